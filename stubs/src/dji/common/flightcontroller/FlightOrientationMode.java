// Stand-in for the DJI Mobile SDK (a device): the orientation mode VirtualStickCommander sets.
package dji.common.flightcontroller;

public enum FlightOrientationMode {
    AIRCRAFT_HEADING
}
