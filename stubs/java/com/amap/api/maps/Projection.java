/* Stand-in for the AMap 3D map SDK's Projection (not served by any registry): Web Mercator with 256-pixel
 * tiles, the camera target at the centre of the map view and the camera zoom. */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = worldSize();
        double x = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0;
        double y = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize();
        double wx = (point.x - width / 2.0) / scale + worldX(camera.target.longitude);
        double wy = (point.y - height / 2.0) / scale + worldY(camera.target.latitude);
        double lng = wx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lng);
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    // 0..1 across the world, west to east
    private static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    // 0..1 down the world, north to south
    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
