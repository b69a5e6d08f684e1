// Stand-in for Google Play services maps (the map renderer needs the Play services app): a marker on the map; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private float rotation;
    private float alpha;
    private final float zIndex;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        rotation = options.rotation;
        alpha = options.alpha;
        zIndex = options.zIndex;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getZIndex() {
        return zIndex;
    }
}
