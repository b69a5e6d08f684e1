/*
 * Gathers preflight readings from a DJI aircraft. The constructor registers battery, camera
 * storage and IMU callbacks; these cache the latest charge percentage, available capture count and
 * gyro and accelerometer states, and run onTestCompleted after every update. The query methods
 * return these cached values or read the compass, flight mode and satellite count straight from
 * the flight controller. An exception during setup or during a direct read runs the failure
 * runnable and is recorded in Crashlytics.
 */
package app.valsanor.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dji.common.battery.BatteryState;
import dji.common.camera.StorageState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.imu.SensorState;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;

public class PreflightTestUtil {
    private FlightController mFlightController;
    private Aircraft mAircraft;
    private int mAircraftBatteryPercentage;
    private long mAvailableCaptureCount;
    private SensorState mGyroState;
    private SensorState mAccelState;
    private Runnable mOnFailedToGetPreflight;

    public PreflightTestUtil(Aircraft aircraft, Runnable onTestCompleted, Runnable onFailedToGetPreflight) {
        // A null aircraft runs the failure runnable, but execution continues, and the dereference
        // below then reaches the catch, which runs it again.
        if (aircraft == null) {
            onFailedToGetPreflight.run();
        }

        mOnFailedToGetPreflight = onFailedToGetPreflight;
        try {
            mFlightController = aircraft.getFlightController();
            mAircraft = aircraft;

            mAircraft.getBattery().setStateCallback(new BatteryState.Callback() {
                @Override
                public void onUpdate(BatteryState batteryState) {
                    mAircraftBatteryPercentage = batteryState.getChargeRemainingInPercent();
                    // onTestCompleted fires on every battery update, not once, so it can run many
                    // times and before the storage or IMU readings arrive.
                    onTestCompleted.run();
                }
            });

            mAircraft.getCamera().setStorageStateCallBack(new StorageState.Callback() {
                @Override
                public void onUpdate(StorageState storageState) {
                    mAvailableCaptureCount = storageState.getAvailableCaptureCount();
                    onTestCompleted.run();
                }
            });

            mAircraft.getFlightController().setIMUStateCallback(new IMUState.Callback() {
                @Override
                public void onUpdate(IMUState imuState) {
                    mGyroState = imuState.getGyroscopeState();
                    mAccelState = imuState.getAccelerometerState();
                    onTestCompleted.run();
                }
            });
        } catch (Exception e) {
            onFailedToGetPreflight.run();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public boolean CompassPass() {
        try {
            return !mFlightController.getCompass().hasError();
        } catch (Exception e) {
            mOnFailedToGetPreflight.run();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    public boolean IMUPass() {
        // Before the first IMU update both states are null, and null is not LARGE_BIAS, so this
        // returns true.
        return mGyroState != SensorState.LARGE_BIAS && mAccelState != SensorState.LARGE_BIAS;
    }

    public boolean NonSportModePass() {
        try {
            // Only GPS sport mode fails; every other flight mode passes.
            return mFlightController.getState().getFlightMode() != FlightMode.GPS_SPORT;
        } catch (Exception e) {
            mOnFailedToGetPreflight.run();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    public int AircraftBatteryPercentage() {
        // Returns 0 until the first battery update arrives.
        return mAircraftBatteryPercentage;
    }

    public long SDCardPhotoAvailableCount() {
        return mAvailableCaptureCount;
    }

    public int GPSSatelliteCount() {
        try {
            return mFlightController.getState().getSatelliteCount();
        } catch (Exception e) {
            mOnFailedToGetPreflight.run();

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // On failure this returns 1 rather than 0.
        return 1;
    }
}
