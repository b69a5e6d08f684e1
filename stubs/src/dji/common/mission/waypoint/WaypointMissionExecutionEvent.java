// Stand-in for the DJI Mobile SDK (a device): an execution update of a waypoint mission.
package dji.common.mission.waypoint;

public final class WaypointMissionExecutionEvent {
    private final WaypointExecutionProgress progress;

    public WaypointMissionExecutionEvent(WaypointExecutionProgress progress) {
        this.progress = progress;
    }

    public WaypointExecutionProgress getProgress() {
        return progress;
    }
}
