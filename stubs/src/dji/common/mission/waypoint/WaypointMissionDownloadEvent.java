// Stand-in for the DJI Mobile SDK (a device): a download update of a waypoint mission.
package dji.common.mission.waypoint;

public class WaypointMissionDownloadEvent {
}
