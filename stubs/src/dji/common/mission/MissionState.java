// Stand-in for the DJI Mobile SDK (a device): a mission operator's state.
package dji.common.mission;

public class MissionState {
    public static final MissionState CANNOT_START = new MissionState("CANNOT_START");
    public static final MissionState CANNOT_CONFIRM = new MissionState("CANNOT_CONFIRM");
    public static final MissionState CAN_NOT_START = new MissionState("CAN_NOT_START");

    private final String name;

    public MissionState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
