// Stand-in for Google Play services maps (the map renderer needs the Play services app): keeps markers, polygons, polylines, camera, click listener, map type and UI settings; the getters not in the real API are for tests.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private static final double MAX_LATITUDE = 85.05112878;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener onMapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    // A tap on the MapView at this screen point.
    void click(Point point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // Bounds are centred; the zoom fits them into the view less padding, or stays when the view has no room.
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            setCamera(update.target.latitude, update.target.longitude, update.zoom);
            return;
        }
        LatLngBounds bounds = update.bounds;
        double east = bounds.northeast.longitude < bounds.southwest.longitude ? bounds.northeast.longitude + 360 : bounds.northeast.longitude;
        double north = Projection.mercator(Math.min(bounds.northeast.latitude, MAX_LATITUDE));
        double south = Projection.mercator(Math.max(bounds.southwest.latitude, -MAX_LATITUDE));
        double dx = (east - bounds.southwest.longitude) / 360 * 256;
        double dy = (north - south) / (2 * Math.PI) * 256;
        double width = view.getWidth() - 2 * update.padding;
        double height = view.getHeight() - 2 * update.padding;
        float newZoom = zoom;
        // In this stub the zoom stays unchanged when the view has no room left after padding,
        // whereas the real GoogleMap throws IllegalStateException for newLatLngBounds(bounds,
        // padding) before the map has been laid out.
        if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
            newZoom = (float) (Math.log(Math.min(width / dx, height / dy)) / Math.log(2));
        }
        setCamera(Projection.latitude((north + south) / 2), (bounds.southwest.longitude + east) / 2, newZoom);
    }

    private void setCamera(double latitude, double longitude, float newZoom) {
        target = new LatLng(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)), longitude);
        zoom = Math.max(2, Math.min(21, newZoom));
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0, 0);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }
}
