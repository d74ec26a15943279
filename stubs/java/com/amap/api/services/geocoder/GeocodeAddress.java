/* Stand-in for the AMap search SDK's GeocodeAddress (not served by any registry). The app starts no forward
 * geocoding, so none is ever made; the type is there for the listener the app implements. */
package com.amap.api.services.geocoder;

public class GeocodeAddress {
    private String formatAddress;

    public String getFormatAddress() {
        return formatAddress;
    }
}
