package app.valsanor.utils;

import app.valsanor.activities.MainActivity;

import com.github.underscore.U;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class RayCasting {

    /**
     * Returns the gridline/polygon intersection points, ordered for a flight path. Coordinates use
     * x = latitude, y = longitude. Any exception is recorded and an empty list returned, because
     * returnValue is filled only after every intersection succeeds.
     */
    public List<LatLng> getGridIntersections(
            double polygonPoints[][],
            List<LatLng> polygonLatLng,
            double angle,
            float capturePitch,
            GoogleMap googleMap,
            MainActivity activity
    ) {
        List<LatLng> returnValue = new ArrayList<LatLng>();
        List<LatLng> intersections = new ArrayList<LatLng>();

        try {
            GeometryFactory factory = new GeometryFactory();

            List<LatLng> squareBoundary = this.getSquareBoundary(polygonLatLng, capturePitch);
            // Points come as one west/east pair per row, and rotation keeps that order, so chunks
            // of 2 are gridline segments.
            List<LatLng> rotatedBoundary = this.rotateSquareBoundary(squareBoundary, angle, polygonLatLng, googleMap);

            // popuate square boundary gridLines from rotatedBoundary List<LatLng>
            List < List<LatLng> > gridLines = U.chunk(rotatedBoundary, 2);

            // create polygon geometry from polygonPoints
            Coordinate intersectionLineStringCoordinates[] = new Coordinate[polygonPoints.length + 1];
            for (int i=0; i<polygonPoints.length; i++) {
                intersectionLineStringCoordinates[i] = new Coordinate(polygonPoints[i][0], polygonPoints[i][1]);
            }
            // polygon must not be closed in arc from points, so we must close it for jts
            intersectionLineStringCoordinates[polygonPoints.length] = new Coordinate(polygonPoints[0][0], polygonPoints[0][1]);
            GeometryFactory gf = new GeometryFactory();
            // JTS needs a closed ring of at least 4 coordinates, so fewer than 3 polygon points
            // throw here.
            LinearRing shellReg = gf.createLinearRing(intersectionLineStringCoordinates);
            LinearRing holesReg[] = null;
            Polygon polyReg = new Polygon(shellReg, holesReg, factory);

            // get List<LatLng> of all polygon / gridLines intersections
            for (int j=0; j<gridLines.size(); j++) {
                Coordinate coords[] = new Coordinate[]{
                        new Coordinate(gridLines.get(j).get(0).latitude, gridLines.get(j).get(0).longitude),
                        new Coordinate(gridLines.get(j).get(1).latitude, gridLines.get(j).get(1).longitude)
                };
                GeometryFactory factory2 = new GeometryFactory();
                Geometry line = factory2.createLineString(coords);
                Geometry intersection = line.intersection(polyReg);
                // A concave polygon can give more than two points per gridline; a line that misses
                // gives none.
                Coordinate coordinates[] = intersection.getCoordinates();
                // The sort key switches from longitude to latitude once |angle| exceeds 45
                // degrees.
                if (Math.abs(angle) > 45.0) {
                    Arrays.sort(coordinates, new SortByLatitude());
                } else {
                    Arrays.sort(coordinates, new SortByLongitude());
                }
                for (int k=0; k<coordinates.length; k++) {
                    intersections.add(new LatLng(coordinates[k].x, coordinates[k].y));
                }
            }

            // populate returnValue list
            for (int i=0; i<intersections.size(); i++) {
                returnValue.add(new LatLng(intersections.get(i).latitude, intersections.get(i).longitude));
            }

            // squaring polygon geometry reverses order of the gridline pairs
            // swap every 2 pairs so it doesn't affect our GoogleMap Polyline later
            for (int i=2; i<intersections.size(); i+=4) {
                // Swaps indices 2-3, 6-7, and so on: A0 A1 B0 B1 C0 C1 becomes A0 A1 B1 B0 C0 C1,
                // a back-and-forth path. This assumes two points per gridline; a trailing odd
                // index is left alone.
                if (!((i+1) > (intersections.size()-1))) {
                    returnValue.set(i, intersections.get(i+1));
                    returnValue.set(i+1, intersections.get(i));
                }
            }

        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        return returnValue;

    }

    public boolean isRegionAcceptableSize(List<LatLng> points, int acceptableSizeInSquareMeters) {
        // Strictly less than: an area equal to the limit is rejected.
        return (getAreaSquareMeters(points) < acceptableSizeInSquareMeters);
    }

    /**
     * Planar area in lat/lng degrees times 1e10. Example: 0.001 by 0.001 degrees is 1e-6 square
     * degrees, giving 10000. Needs at least 3 points.
     */
    public double getAreaSquareMeters(List<LatLng> points) {
        GeometryFactory factory = new GeometryFactory();

        Coordinate coordinates[] = new Coordinate[points.size()+1];
        for (int i=0; i<points.size(); i++) {
            coordinates[i] = new Coordinate(points.get(i).latitude, points.get(i).longitude);
        }
        // region must not be closed in arc from points, so we must close it
        coordinates[points.size()] = new Coordinate(points.get(0).latitude, points.get(0).longitude);

        GeometryFactory gf = new GeometryFactory();
        LinearRing shell = gf.createLinearRing(coordinates);
        LinearRing holes[] = null;

        Polygon poly = new Polygon(shell, holes, factory);

        // the planar area in squared degrees is very small, so it is scaled
        // up to an approximate square-meter value
        return poly.getArea() * 10000000 * 1000;
    }

    public LatLng getCentroid(List<LatLng> points) {
        GeometryFactory factory = new GeometryFactory();

        Coordinate coordinates[] = new Coordinate[points.size()+1];
        for (int i=0; i<points.size(); i++) {
            coordinates[i] = new Coordinate(points.get(i).latitude, points.get(i).longitude);
        }
        // region must not be closed in arc from points, so we must close it
        coordinates[points.size()] = new Coordinate(points.get(0).latitude, points.get(0).longitude);

        GeometryFactory gf = new GeometryFactory();
        LinearRing shell = gf.createLinearRing(coordinates);
        LinearRing holes[] = null;

        Polygon poly = new Polygon(shell, holes, factory);

        // Gets the approximate geometric center of the object.
        // The centroid is equal to the centroid of the set of component Geometrys
        // of highest dimension (since the lower-dimension geometries contribute
        // zero "weight" to the centroid).
        Point returnValue = poly.getCentroid();
        // x holds latitude, so it goes back as the first LatLng argument.
        return new LatLng(returnValue.getX(), returnValue.getY());
    }

    // builds west-east gridline pairs over a square around the polygon,
    // so the gridlines still cover the polygon once they are rotated
    public List<LatLng> getSquareBoundary(List<LatLng> points, double metersPitchGrid) {
        // points must be non-empty; get(0) throws otherwise.
        double minLat = points.get(0).latitude;
        double minLng = points.get(0).longitude;
        double maxLat = points.get(0).latitude;
        double maxLng = points.get(0).longitude;
        List<LatLng> squareBoundary = new ArrayList<LatLng>();

        // find bounds
        for (int i=0; i<points.size(); i++) {
            LatLng point = points.get(i);

            if (point.latitude > maxLat) { maxLat = point.latitude; }
            if (point.longitude > maxLng) { maxLng = point.longitude; }
            if (point.latitude < minLat) { minLat = point.latitude; }
            if (point.longitude < minLng) { minLng = point.longitude; }
        }

        // Both spans are measured along the equator or a meridian, so the width does not depend on
        // the polygon's latitude.
        double lngWidth = HaversineDistance.Calculate(0, minLng, 0, maxLng);
        double latHeight = HaversineDistance.Calculate(minLat, 0, maxLat, 0);

        // we will first make a square the size of the longest dimension
        double pitchSize = lngWidth > latHeight ? lngWidth : latHeight;

        // pad the square by 500 meters
        pitchSize += 500;

        // metersPitchGrid is divided by 100 here and in the row step below. Example: a 1000 m span
        // with pitch 2000 gives pitchSize 1500, rows = ceil(1500 / 20) = 75 rows, 20 m apart.
        int rows = (int) Math.ceil((pitchSize) / (metersPitchGrid/100));

        LatLng centroid = getCentroid(points);

        // west edge of the square, level with the centroid
        LatLng westEdge = new LatLng(centroid.latitude, (centroid.longitude - convertMetersToLongitudeDegress((pitchSize) / 2)));

        // north-west corner of the square
        LatLng northWestCorner = new LatLng((westEdge.latitude + convertMetersToLatitudeDegress(pitchSize / 2)), westEdge.longitude);
        double northWestLng = northWestCorner.longitude;
        double northWestLat = northWestCorner.latitude;
        LatLng rowStart = new LatLng(northWestCorner.latitude, northWestCorner.longitude);

        // one west/east point pair per gridline, stepping south
        for (int i=0; i<rows; i++) {
            LatLng west = new LatLng(rowStart.latitude, rowStart.longitude);
            squareBoundary.add(new LatLng(west.latitude, west.longitude));
            LatLng northWest = new LatLng(northWestLat, northWestLng);
            LatLng east = new LatLng(northWest.latitude, northWest.longitude + convertMetersToLongitudeDegress(pitchSize));
            squareBoundary.add(new LatLng(west.latitude, east.longitude));
            // Each row restarts at the west edge. East keeps the north-west longitude plus
            // pitchSize.
            rowStart = new LatLng(rowStart.latitude - convertMetersToLatitudeDegress(metersPitchGrid / 100.0), northWestLng);
        }
        return squareBoundary;
    }

    // rotates each point of the square boundary about the polygon centroid in screen space
    public List<LatLng> rotateSquareBoundary(List<LatLng> squareBoundary, double angle, List<LatLng> points, GoogleMap googleMap) {
        // Rotation happens in screen pixels of the current map projection, so the result depends
        // on the camera at call time. It must run on the main thread, as GoogleMap requires.
        // Pixels are truncated to int.
        LatLng centroid = getCentroid(points);
        List<LatLng> rotatedBoundary = new ArrayList<LatLng>();

        // get rotation factors from angle
        double radiansFactor = 0.01745329251994329576923690768489; // pi * 2 / 360;
        double theta = radiansFactor * angle;
        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);

        for (int i=0; i<squareBoundary.size(); i++) {
            android.graphics.Point point1 = googleMap.getProjection().toScreenLocation(centroid);
            android.graphics.Point point2 = googleMap.getProjection().toScreenLocation(squareBoundary.get(i));

            // Screen y grows downward, so a positive angle turns the points clockwise on screen.
            int x = (int) (point1.x + ((point2.x - point1.x) * cosTheta) - ((point2.y - point1.y) * sinTheta));
            int y = (int) (point1.y + ((point2.x - point1.x) * sinTheta) + ((point2.y - point1.y) * cosTheta));

            android.graphics.Point newPoint = new android.graphics.Point(x, y);
            rotatedBoundary.add(googleMap.getProjection().fromScreenLocation(newPoint));
        }
        return rotatedBoundary;
    }


    /**
     * Example: 1500 m is 1500 / 111319.8 ≈ 0.01347 degrees of latitude and of longitude.
     */
    public double convertMetersToLatitudeDegress(double meters) { return meters/111319.8; }
    public double convertMetersToLongitudeDegress(double meters) { return meters/111319.8; }

}
