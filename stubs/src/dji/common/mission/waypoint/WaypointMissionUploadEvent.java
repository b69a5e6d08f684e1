// Stand-in for the DJI Mobile SDK (a device): an upload update of a waypoint mission.
package dji.common.mission.waypoint;

public final class WaypointMissionUploadEvent {
}
