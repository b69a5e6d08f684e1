// Stand-in for the DJI Mobile SDK (a device): the aircraft's compass.
package dji.sdk.flightcontroller;

import dji.simulator.SimulatedAircraft;

public class Compass {
    /** Degrees from -180 to 180, 0 north. */
    public float getHeading() {
        return (float) SimulatedAircraft.heading;
    }

    public boolean hasError() {
        return SimulatedAircraft.compassError;
    }
}
