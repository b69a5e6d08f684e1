// Stand-in for the DJI Mobile SDK (a device): the meaning of the vertical virtual stick value.
package dji.common.flightcontroller.virtualstick;

public enum VerticalControlMode {
    VELOCITY
}
