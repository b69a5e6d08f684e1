// Stand-in for Google Play services maps (the map renderer needs the Play services app): a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
