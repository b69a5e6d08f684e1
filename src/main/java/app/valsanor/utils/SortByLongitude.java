package app.valsanor.utils;

import org.locationtech.jts.geom.Coordinate;

import java.util.Comparator;

/**
 * Orders RayCasting's intersection coordinates by longitude, which they hold in y.
 */
public class SortByLongitude implements Comparator<Coordinate> {
    @Override
    public int compare(Coordinate a, Coordinate b) {
        return Double.compare(a.y, b.y);
    }
}
