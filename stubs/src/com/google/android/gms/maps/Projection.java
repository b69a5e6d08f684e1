// Stand-in for Google Play services maps (the map renderer needs the Play services app): Web Mercator screen pixels at the camera, the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double scale;
    private final double originX;
    private final double originY;

    Projection(LatLng target, float zoom, int width, int height) {
        scale = 256 * Math.pow(2, zoom);
        originX = x(target.longitude) - width / 2.0;
        originY = y(target.latitude) - height / 2.0;
    }

    // Mercator ordinate, ln((1+sin lat)/(1-sin lat))/2: pi at the top of the world.
    static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    static double latitude(double mercator) {
        return Math.toDegrees(Math.atan(Math.sinh(mercator)));
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * scale;
    }

    private double y(double latitude) {
        return (0.5 - mercator(latitude) / (2 * Math.PI)) * scale;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) - originX), (int) Math.round(y(location.latitude) - originY));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = (point.x + originX) / scale * 360 - 180;
        return new LatLng(latitude(Math.PI * (1 - 2 * (point.y + originY) / scale)), longitude);
    }
}
