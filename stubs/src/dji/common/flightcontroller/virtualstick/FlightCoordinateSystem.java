// Stand-in for the DJI Mobile SDK (a device): the coordinate system of the horizontal virtual stick values.
package dji.common.flightcontroller.virtualstick;

public enum FlightCoordinateSystem {
    BODY
}
