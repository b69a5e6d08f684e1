package app.valsanor.utils;

import org.locationtech.jts.geom.Coordinate;

import java.util.Comparator;

/**
 * Orders RayCasting's intersection coordinates by latitude, which they hold in x.
 */
public class SortByLatitude implements Comparator<Coordinate> {
    @Override
    public int compare(Coordinate a, Coordinate b) {
        return Double.compare(a.x, b.x);
    }
}
