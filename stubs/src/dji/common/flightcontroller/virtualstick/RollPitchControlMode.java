// Stand-in for the DJI Mobile SDK (a device): the meaning of the horizontal virtual stick values.
package dji.common.flightcontroller.virtualstick;

public enum RollPitchControlMode {
    VELOCITY
}
