// Stand-in for the DJI Mobile SDK (a device): the IMU sensor states pushed by the aircraft.
package dji.common.flightcontroller.imu;

public class IMUState {
    private SensorState gyroscopeState;
    private SensorState accelerometerState;

    public SensorState getGyroscopeState() {
        return gyroscopeState;
    }

    public void setGyroscopeState(SensorState gyroscopeState) {
        this.gyroscopeState = gyroscopeState;
    }

    public SensorState getAccelerometerState() {
        return accelerometerState;
    }

    public void setAccelerometerState(SensorState accelerometerState) {
        this.accelerometerState = accelerometerState;
    }

    public interface Callback {
        void onUpdate(IMUState imuState);
    }
}
