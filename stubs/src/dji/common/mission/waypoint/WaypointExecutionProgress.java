// Stand-in for the DJI Mobile SDK (a device): progress of an executing waypoint mission.
package dji.common.mission.waypoint;

public class WaypointExecutionProgress {
    public int targetWaypointIndex;
    public boolean isWaypointReached;
    public WaypointMissionExecuteState executeState;
}
