// Stand-in for the DJI Mobile SDK (a device): the waypoint mission operator; the app flies by virtual stick, so no mission runs here.
package dji.sdk.mission.waypoint;

import dji.common.mission.waypoint.WaypointMissionState;
import dji.simulator.SimulatedAircraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WaypointMissionOperator {
    private final List<WaypointMissionOperatorListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(WaypointMissionOperatorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WaypointMissionOperatorListener listener) {
        listeners.remove(listener);
    }

    public WaypointMissionState getCurrentState() {
        return SimulatedAircraft.connected ? WaypointMissionState.READY_TO_UPLOAD : WaypointMissionState.DISCONNECTED;
    }
}
