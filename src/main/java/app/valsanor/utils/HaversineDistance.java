/*
 * Computes the great-circle distance in meters between two latitude/longitude points given in
 * degrees, using the haversine formula on a sphere of radius 6,371,000 m.
 */
package app.valsanor.utils;

public class HaversineDistance
{
    public static double Calculate(double lat1, double lng1, double lat2, double lng2)
    {
        Double radius = 6371000.0;
        Double deltaLat = toRad(lat2-lat1);
        Double deltaLng = toRad(lng2-lng1);

        Double a = Math.sin(deltaLat/2) * Math.sin(deltaLat/2) + Math.cos(toRad(lat1)) * Math.cos(toRad(lat2)) * Math.sin(deltaLng/2) * Math.sin(deltaLng/2);
        Double b = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        return radius * b;
    }

    private static Double toRad(Double value) {
        return value * Math.PI / 180;
    }
}
