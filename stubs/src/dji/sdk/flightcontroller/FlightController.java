// Stand-in for the DJI Mobile SDK (a device): the aircraft's flight controller.
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightOrientationMode;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.util.CommonCallbacks;
import dji.simulator.SimulatedAircraft;

/**
 * Commands answer at once on the caller's thread. The simulation always flies virtual stick the
 * way VirtualStickCommander sets it up (velocities in the body frame, yaw as an angle), so the
 * mode setters change nothing.
 */
public class FlightController {
    private final Compass compass = new Compass();

    public Compass getCompass() {
        return compass;
    }

    public FlightControllerState getState() {
        return SimulatedAircraft.state();
    }

    /** Called from the simulation's ticker thread while the aircraft is connected. */
    public void setStateCallback(FlightControllerState.Callback callback) {
        SimulatedAircraft.stateCallback = callback;
    }

    /** Called from the simulation's ticker thread while the aircraft is connected. */
    public void setIMUStateCallback(IMUState.Callback callback) {
        SimulatedAircraft.imuCallback = callback;
    }

    public void startTakeoff(CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.takeOff();
        callback.onResult(null);
    }

    /** Flies home at the current altitude, then lands. */
    public void startGoHome(CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.goingHome = SimulatedAircraft.flying;
        callback.onResult(null);
    }

    public void setFlightOrientationMode(FlightOrientationMode mode, CommonCallbacks.CompletionCallback callback) {
        callback.onResult(null);
    }

    public void setMultipleFlightModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        callback.onResult(null);
    }

    public void setTripodModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        callback.onResult(null);
    }

    public void setTerrainFollowModeEnabled(Boolean enabled, CommonCallbacks.CompletionCallback callback) {
        callback.onResult(null);
    }

    public void setVerticalControlMode(VerticalControlMode mode) {
    }

    public void setRollPitchControlMode(RollPitchControlMode mode) {
    }

    public void setYawControlMode(YawControlMode mode) {
    }

    public void setRollPitchCoordinateSystem(FlightCoordinateSystem system) {
    }

    public void setVirtualStickAdvancedModeEnabled(boolean enabled) {
    }

    /** Switching either way drops the last command, so the aircraft hovers. */
    public void setVirtualStickModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.virtualStickEnabled = enabled;
        SimulatedAircraft.lastStick = null;
        callback.onResult(null);
    }

    public boolean isVirtualStickControlModeAvailable() {
        return SimulatedAircraft.virtualStickEnabled;
    }

    /** The command holds until the next one; it moves the aircraft only while flying under virtual stick. */
    public void sendVirtualStickFlightControlData(FlightControlData data, CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.lastStick = data;
        callback.onResult(null);
    }
}
