/* Stand-in for the AMap navigation SDK's AmapNaviPage (not served by any registry). It stands in for the
 * navigation app: showRouteActivity only records the request, in public static fields that can be read back. */
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    /** Not in the SDK: the last request made with showRouteActivity, or null. */
    public static AmapNaviParams lastParams;
    /** Not in the SDK: the callback given with the last request. */
    public static INaviInfoCallback lastCallback;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        lastParams = params;
        lastCallback = callback;
    }
}
