// Stand-in for the DJI Mobile SDK (a device): what a waypoint mission does at a waypoint.
package dji.common.mission.waypoint;

public enum WaypointMissionExecuteState {
    FINISHED_ACTION
}
