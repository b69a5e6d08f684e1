// Stand-in for the DJI Mobile SDK (a device): the remote controller linked to the aircraft.
package dji.sdk.remotecontroller;

import dji.common.remotecontroller.HardwareState;
import dji.simulator.SimulatedAircraft;

public class RemoteController {
    /** Called from the simulation's ticker thread while the aircraft is connected. */
    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
        SimulatedAircraft.hardwareCallback = callback;
    }
}
