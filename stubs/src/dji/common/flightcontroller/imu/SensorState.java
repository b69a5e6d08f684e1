// Stand-in for the DJI Mobile SDK (a device): the state of one IMU sensor.
package dji.common.flightcontroller.imu;

public enum SensorState {
    NORMAL_BIAS,
    LARGE_BIAS
}
