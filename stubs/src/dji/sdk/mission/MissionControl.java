// Stand-in for the DJI Mobile SDK (a device): access to the mission operators.
package dji.sdk.mission;

import dji.sdk.mission.waypoint.WaypointMissionOperator;

public class MissionControl {
    private static final MissionControl INSTANCE = new MissionControl();

    private final WaypointMissionOperator waypointMissionOperator = new WaypointMissionOperator();

    public static MissionControl getInstance() {
        return INSTANCE;
    }

    public WaypointMissionOperator getWaypointMissionOperator() {
        return waypointMissionOperator;
    }
}
