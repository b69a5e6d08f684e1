// Stand-in for the DJI Mobile SDK (a device): the meaning of the virtual stick yaw value.
package dji.common.flightcontroller.virtualstick;

public enum YawControlMode {
    ANGLE
}
