// Stand-in for the DJI Mobile SDK (a device): the aircraft's battery.
package dji.sdk.battery;

import dji.common.battery.BatteryState;
import dji.simulator.SimulatedAircraft;

public class Battery {
    /** Called from the simulation's ticker thread while the aircraft is connected. */
    public void setStateCallback(BatteryState.Callback callback) {
        SimulatedAircraft.batteryCallback = callback;
    }
}
