/* Stand-in for the AMap 3D map SDK's Marker (not served by any registry): a marker on an AMap, keeping its
 * options. showInfoWindow() asks the map's InfoWindowAdapter for the bubble view and keeps it. */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private View infoWindow;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    // A marker taken off the map (clear()) shows nothing any more.
    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter == null || !map.getMapScreenMarkers().contains(this)) {
            return;
        }
        View view = adapter.getInfoWindow(this);
        if (view == null) {
            view = adapter.getInfoContents(this);
        }
        infoWindow = view;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    /** Not in the SDK: the bubble view shown by showInfoWindow(), or null while hidden. */
    public View getInfoWindowView() {
        return infoWindow;
    }
}
