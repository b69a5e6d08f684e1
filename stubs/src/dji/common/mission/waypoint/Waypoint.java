// Stand-in for the DJI Mobile SDK (a device): a mission waypoint.
package dji.common.mission.waypoint;

import dji.common.model.LocationCoordinate2D;

public class Waypoint {
    public LocationCoordinate2D coordinate;

    /** Only the position is kept: the app flies every waypoint at the one mission altitude. */
    public Waypoint(double latitude, double longitude, float altitude) {
        coordinate = new LocationCoordinate2D(latitude, longitude);
    }
}
