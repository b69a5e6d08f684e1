// Stand-in for the DJI Mobile SDK (a device): the waypoint mission operator's state.
package dji.common.mission.waypoint;

import dji.common.mission.MissionState;

public final class WaypointMissionState extends MissionState {
    public static final WaypointMissionState UNKNOWN = new WaypointMissionState("UNKNOWN");
    public static final WaypointMissionState DISCONNECTED = new WaypointMissionState("DISCONNECTED");
    public static final WaypointMissionState NOT_SUPPORTED = new WaypointMissionState("NOT_SUPPORTED");
    public static final WaypointMissionState READY_TO_UPLOAD = new WaypointMissionState("READY_TO_UPLOAD");

    private WaypointMissionState(String name) {
        super(name);
    }
}
