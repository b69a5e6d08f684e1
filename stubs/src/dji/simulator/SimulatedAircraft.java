// Stand-in for the DJI Mobile SDK (a device): the one simulated aircraft, and the host's controls for tests and tries.
package dji.simulator;

import dji.common.battery.BatteryState;
import dji.common.camera.StorageState;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.imu.SensorState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.remotecontroller.HardwareState;
import dji.common.Stick;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.media.MediaFile;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A 10 Hz daemon ticker moves the aircraft and, while it is connected, pushes the flight
 * controller, battery, storage, IMU and remote-controller callbacks from its own thread.
 * Each tick advances 0.1 s times timeScale of simulated time. Under virtual stick the last
 * command holds: yaw is the absolute heading (taken at once), roll the forward and pitch the
 * rightward speed along it, vertical throttle the climb rate, all in m/s.
 * Tests set the public fields (reset() restores the defaults) and call connect()/disconnect().
 */
public final class SimulatedAircraft {
    /** Metres per degree of latitude on the 6371 km sphere that HaversineDistance uses. */
    private static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180;
    private static final double TAKEOFF_ALTITUDE = 1.2;
    private static final double GO_HOME_SPEED = 10;
    private static final double LANDING_SPEED = 3;

    // Set by the host.
    public static volatile Model model;
    public static volatile double latitude, longitude, homeLatitude, homeLongitude;
    /** Metres above the take-off point. */
    public static volatile double altitude;
    public static volatile int batteryPercent, satelliteCount;
    public static volatile long availableCaptureCount;
    public static volatile FlightMode flightMode;
    public static volatile boolean compassError;
    public static volatile SensorState gyroscopeState, accelerometerState;
    public static volatile int leftStickHorizontal, leftStickVertical, rightStickHorizontal, rightStickVertical;
    public static volatile boolean goHomeButtonClicked;
    /** This many next photos fail with DJIError.COMMON_TIMEOUT. */
    public static volatile int failingPhotos;
    /** Simulated seconds per real second; above 2 the climb can step over the 0.1 m the commander waits for. */
    public static volatile double timeScale;

    // Kept by the simulation and the SDK classes; tests may read them.
    public static volatile boolean connected, flying, goingHome, virtualStickEnabled;
    /** Degrees from -180 to 180, 0 north, 90 east. */
    public static volatile double heading;
    public static volatile double velocityNorth, velocityEast, velocityUp;
    public static volatile FlightControlData lastStick;
    public static volatile int photosTaken;
    public static volatile long videoBytesDecoded;
    /** The last value of each camera/gimbal setting, keyed by the setter's name without "set". */
    public static final Map<String, Object> settings = new ConcurrentHashMap<>();
    public static volatile Aircraft aircraft;

    // Handed over by the SDK classes.
    public static volatile DJISDKManager.SDKManagerCallback sdkCallback;
    public static volatile FlightControllerState.Callback stateCallback;
    public static volatile BatteryState.Callback batteryCallback;
    public static volatile StorageState.Callback storageCallback;
    public static volatile IMUState.Callback imuCallback;
    public static volatile HardwareState.HardwareStateCallback hardwareCallback;
    public static volatile MediaFile.NewFileInfoCallback newFileCallback;

    static {
        reset();
        Thread ticker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                    tick();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "dji-simulated-aircraft");
        ticker.setDaemon(true);
        ticker.start();
    }

    private SimulatedAircraft() {
    }

    /** Disconnected, on the ground at 47.0, 8.0 (also home), Phantom 4 Pro, all checks passing. */
    public static synchronized void reset() {
        model = Model.PHANTOM_4_PRO;
        latitude = homeLatitude = 47.0;
        longitude = homeLongitude = 8.0;
        altitude = heading = velocityNorth = velocityEast = velocityUp = 0;
        batteryPercent = 90;
        satelliteCount = 12;
        availableCaptureCount = 1000;
        flightMode = FlightMode.GPS_ATTI;
        compassError = false;
        gyroscopeState = accelerometerState = SensorState.NORMAL_BIAS;
        leftStickHorizontal = leftStickVertical = rightStickHorizontal = rightStickVertical = 0;
        goHomeButtonClicked = false;
        failingPhotos = 0;
        timeScale = 1;
        connected = flying = goingHome = virtualStickEnabled = false;
        lastStick = null;
        photosTaken = 0;
        videoBytesDecoded = 0;
        settings.clear();
        sdkCallback = null;
        stateCallback = null;
        batteryCallback = null;
        storageCallback = null;
        imuCallback = null;
        hardwareCallback = null;
        newFileCallback = null;
        VideoFeeder.getInstance().getPrimaryVideoFeed().getListeners().clear();
        aircraft = new Aircraft(null);
    }

    /** Connects the aircraft; the SDKManagerCallback from registerApp, if any, hears onProductConnect. */
    public static void connect() {
        connected = true;
        DJISDKManager.SDKManagerCallback callback = sdkCallback;
        if (callback != null) {
            callback.onProductConnect(aircraft);
        }
    }

    public static void disconnect() {
        connected = false;
        DJISDKManager.SDKManagerCallback callback = sdkCallback;
        if (callback != null) {
            callback.onProductDisconnect();
        }
    }

    /** Feeds video bytes to the primary video feed's listeners. */
    public static void sendVideo(byte[] data) {
        for (VideoFeeder.VideoDataListener listener : VideoFeeder.getInstance().getPrimaryVideoFeed().getListeners()) {
            listener.onReceive(data, data.length);
        }
    }

    /** Altitude is reported in steps of 0.1 m, as the aircraft does (VirtualStickCommander's climb waits for the exact value). */
    public static FlightControllerState state() {
        FlightControllerState state = new FlightControllerState();
        state.setAircraftLocation(new LocationCoordinate3D(latitude, longitude, Math.round(altitude * 10) / 10f));
        state.setHomeLocation(new LocationCoordinate2D(homeLatitude, homeLongitude));
        state.setVelocityX((float) velocityNorth);
        state.setVelocityY((float) velocityEast);
        state.setVelocityZ((float) -velocityUp);
        state.setFlying(flying);
        state.setFlightMode(flightMode);
        state.setSatelliteCount(satelliteCount);
        return state;
    }

    private static void tick() {
        move(0.1 * timeScale);
        if (!connected) {
            return;
        }
        FlightControllerState.Callback state = stateCallback;
        if (state != null) {
            state.onUpdate(state());
        }
        BatteryState.Callback battery = batteryCallback;
        if (battery != null) {
            battery.onUpdate(new BatteryState.Builder().chargeRemainingInPercent(batteryPercent).build());
        }
        StorageState.Callback storage = storageCallback;
        if (storage != null) {
            storage.onUpdate(new StorageState.Builder().availableCaptureCount(availableCaptureCount).build());
        }
        IMUState.Callback imu = imuCallback;
        if (imu != null) {
            IMUState imuState = new IMUState();
            imuState.setGyroscopeState(gyroscopeState);
            imuState.setAccelerometerState(accelerometerState);
            imu.onUpdate(imuState);
        }
        HardwareState.HardwareStateCallback hardware = hardwareCallback;
        if (hardware != null) {
            hardware.onUpdate(new HardwareState.Builder()
                    .leftStick(new Stick(leftStickHorizontal, leftStickVertical))
                    .rightStick(new Stick(rightStickHorizontal, rightStickVertical))
                    .goHomeButton(new HardwareState.Button(true, goHomeButtonClicked))
                    .build());
        }
    }

    private static synchronized void move(double dt) {
        double north = 0, east = 0, up = 0;
        FlightControlData stick = lastStick;
        if (flying && goingHome) {
            double toNorth = (homeLatitude - latitude) * METRES_PER_DEGREE;
            double toEast = (homeLongitude - longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude));
            double distance = Math.hypot(toNorth, toEast);
            if (distance > 0.01) {
                double speed = Math.min(GO_HOME_SPEED, distance / dt);
                north = toNorth / distance * speed;
                east = toEast / distance * speed;
                heading = Math.toDegrees(Math.atan2(toEast, toNorth));
            } else {
                up = -LANDING_SPEED;
            }
        } else if (flying && virtualStickEnabled && stick != null) {
            heading = Math.IEEEremainder(stick.getYaw(), 360);
            double h = Math.toRadians(heading);
            north = stick.getRoll() * Math.cos(h) - stick.getPitch() * Math.sin(h);
            east = stick.getRoll() * Math.sin(h) + stick.getPitch() * Math.cos(h);
            up = stick.getVerticalThrottle();
        }
        latitude += north * dt / METRES_PER_DEGREE;
        longitude += east * dt / (METRES_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
        altitude = Math.max(0, altitude + up * dt);
        velocityNorth = north;
        velocityEast = east;
        velocityUp = up;
        if (goingHome && altitude == 0) {
            flying = goingHome = false;
        }
    }

    /** startTakeoff: straight up to about 1.2 m. */
    public static synchronized void takeOff() {
        if (!flying) {
            flying = true;
            altitude = TAKEOFF_ALTITUDE;
        }
    }
}
