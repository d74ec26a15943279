/* Stand-in for the AMap navigation SDK's AmapNaviType (not served by any registry): the kind of route. */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
