/* Stand-in for the AMap search SDK's GeocodeResult (not served by any registry). The app starts no forward
 * geocoding, so none is ever made; the type is there for the listener the app implements. */
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeResult {
    private final List<GeocodeAddress> addresses = new ArrayList<>();

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
