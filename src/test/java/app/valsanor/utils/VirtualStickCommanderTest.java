/*
 * Runs VirtualStickCommander against RecordingController, a FlightController whose stick commands
 * only store the data, set the compass heading to the yaw and lower SimulatedAircraft.altitude by
 * sink. Meanwhile the test thread moves SimulatedAircraft by hand and waits for the expected
 * throttle or roll. run places waypoints at latitude 47 and 30 m up, a given number of metres east
 * of longitude 8. It passes RunMission callbacks that append labelled events to a thread-safe
 * list. setUp resets SimulatedAircraft's static fields and marks it flying before each test.
 */
package app.valsanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;

import dji.common.error.DJIError;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.mission.waypoint.Waypoint;
import dji.common.util.CommonCallbacks;
import dji.sdk.flightcontroller.Compass;
import dji.sdk.flightcontroller.FlightController;
import dji.simulator.SimulatedAircraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VirtualStickCommander's rules on the simulated aircraft's state, with a flight controller that records the commands instead of flying them. */
@RunWith(RobolectricTestRunner.class)
public class VirtualStickCommanderTest {
    /**
     * Metres per degree on a 6371 km sphere, about 111195 m.
     */
    private static final double M = 6371000.0 * Math.PI / 180;

    /** Takes each yaw as the heading at once; sinks the aircraft by sink metres per command. */
    static class RecordingController extends FlightController {
        final AtomicInteger sent = new AtomicInteger();
        /**
         * Starts as all-zero data so the waitFor conditions can read it before the first command.
         */
        volatile FlightControlData last = new FlightControlData(0, 0, 0, 0);
        volatile float yaw;
        volatile double sink;

        @Override
        public void sendVirtualStickFlightControlData(FlightControlData data, CommonCallbacks.CompletionCallback callback) {
            last = data;
            yaw = data.getYaw();
            // With sink above zero the aircraft drops on every command, however the commander
            // steers.
            SimulatedAircraft.altitude -= sink;
            sent.incrementAndGet();
            // Reports success at once with a null error, so each command counts as accepted before
            // this method returns.
            callback.onResult(null);
        }

        @Override
        public Compass getCompass() {
            // A new Compass on each call, reading the yaw of the latest command.
            return new Compass() {
                @Override
                public float getHeading() {
                    return yaw;
                }
            };
        }
    }

    private final RecordingController fc = new RecordingController();
    private final VirtualStickCommander commander = new VirtualStickCommander();
    /**
     * The commander appends to this from its own threads while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        SimulatedAircraft.reset();
        SimulatedAircraft.flying = true;
    }

    private static double lng(double east) {
        // One degree of longitude at 47° is M × cos 47° ≈ 75835 m, so lng(100) ≈ 8.0013187.
        return 8 + east / (M * Math.cos(Math.toRadians(47)));
    }

    private void run(FlightController controller, double... waypointsEast) {
        List<Waypoint> waypoints = new ArrayList<>();
        for (double east : waypointsEast) {
            waypoints.add(new Waypoint(47, lng(east), 30));
        }
        commander.RunMission(waypoints, 30, 5, controller, () -> events.add("complete"), () -> events.add("failed"),
                () -> events.add("flyaway"), new CopyOnWriteArrayList<>(), new ProgressBar(RuntimeEnvironment.getApplication()),
                () -> events.add("first"), () -> events.add("next"));
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once millis pass without the condition holding, polling every
            // 20 ms.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Vertical speed: 4 m/s from 8 m away, half the distance closer in, at least 0.5, downwards too; at the altitude the waypoints follow. */
    @Test
    public void altitudeSpeeds() throws Exception {
        SimulatedAircraft.altitude = 10;
        run(fc, 0);
        // Rows are {altitude, expected throttle} toward 30 m. From 10 m the gap of 20 m gives 4.
        // From 25 m the gap of 5 m gives 2.5. From 29.8 m the gap of 0.2 m gives 0.1, raised to
        // 0.5. From 40 m the result is -4. From 33 m it is -1.5.
        float[][] cases = {{10, 4}, {25, 2.5f}, {29.8f, 0.5f}, {40, -4}, {33, -1.5f}};
        for (float[] c : cases) {
            SimulatedAircraft.altitude = c[0];
            waitFor(() -> fc.last.getVerticalThrottle() == c[1], 1000);
        }
        SimulatedAircraft.altitude = 30;
        waitFor(() -> events.contains("complete"), 3000);
        // A one-waypoint mission raises neither "first" nor "next", only "complete".
        assertEquals(Arrays.asList("complete"), events);
    }

    /** Forward speed: the maximum beyond 4 x max speed from the waypoint, distance / 8 inside, at least 1; waypoints in order. */
    @Test
    public void slowDownNearWaypoint() throws Exception {
        SimulatedAircraft.altitude = 30;
        run(fc, 0, 100);
        waitFor(() -> events.contains("next"), 3000);
        // Rows are {metres short of the 100 m waypoint, expected roll}. 60 m gives 5. 16 m gives
        // 16 / 8 = 2. 4 m gives 0.5, raised to 1.
        double[][] cases = {{60, 5}, {16, 2}, {4, 1}};
        for (double[] c : cases) {
            SimulatedAircraft.longitude = lng(100 - c[0]);
            waitFor(() -> Math.abs(fc.last.getRoll() - c[1]) < 0.01, 3000);
            // Both waypoints lie due east, so the yaw is 90.
            assertEquals(90, fc.last.getYaw(), 0.1);
        }
        // Stopping 0.2 m short of the last waypoint counts as reached.
        SimulatedAircraft.longitude = lng(99.8);
        waitFor(() -> events.contains("complete"), 1000);
        assertEquals(Arrays.asList("first", "next", "complete"), events);
    }

    /** A distance to the target that grows on more than 100 ticks is a flyaway. */
    @Test
    public void flyawayDetected() throws Exception {
        SimulatedAircraft.altitude = 25;
        // At 25 m with a 30 m target, each command sinks the aircraft 0.2 m, so the distance to
        // the target keeps growing.
        fc.sink = 0.2;
        run(fc, 0);
        waitFor(() -> !events.isEmpty(), 10000);
        assertEquals(Arrays.asList("flyaway"), events);
        // At least 100 commands were sent before the flyaway was declared.
        assertTrue(fc.sent.get() >= 100);
    }

    /** StopMission ends the loops without a callback; a missing flight controller or a refused virtual stick mode fails at once. */
    @Test
    public void stopAndStartFailures() throws Exception {
        SimulatedAircraft.altitude = 10;
        run(fc, 0);
        waitFor(() -> fc.sent.get() > 2, 1000);
        commander.StopMission();
        // Gives the loops 150 ms to end; the count must then hold still for a further 300 ms.
        Thread.sleep(150);
        int sent = fc.sent.get();
        Thread.sleep(300);
        assertEquals(sent, fc.sent.get());
        assertTrue(events.isEmpty());
        run(null, 0);
        // No wait is needed, because "failed" is added before run returns.
        assertEquals(Arrays.asList("failed"), events);
        events.clear();
        run(new FlightController() {
            @Override
            public void setVirtualStickModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
                // Refuses virtual stick mode with a timeout error, delivered synchronously.
                callback.onResult(DJIError.COMMON_TIMEOUT);
            }
        }, 0);
        assertEquals(Arrays.asList("failed"), events);
    }
}
