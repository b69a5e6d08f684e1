// Stand-in for the DJI Mobile SDK (a device): the aircraft's flight mode.
package dji.common.flightcontroller;

public enum FlightMode {
    GPS_ATTI,
    GPS_SPORT
}
