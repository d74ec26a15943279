/* Stand-in for the AMap navigation SDK's AMapNaviLocation (not served by any registry): a position during
 * navigation. The app only names it as a callback parameter; no navigation runs here, so none is made. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
