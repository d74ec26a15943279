/* Stand-in for the AMap search SDK's GeocodeSearch (not served by any registry). It stands in for the
 * geocoding server: a reverse lookup answers with an address made from the coordinates it is given
 * ("lat 31.23000, lon 121.47000"), with the SDK's success code 1000, posted on the main looper like the
 * SDK's answer. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    /** Coordinates in the map's own (GCJ-02) system. */
    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        LatLonPoint p = query.getPoint();
        String text = String.format(Locale.US, "lat %.5f, lon %.5f", p.getLatitude(), p.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }
}
