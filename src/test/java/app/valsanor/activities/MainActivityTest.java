/*
 * Drives MainActivity end to end under Robolectric against SimulatedAircraft, whose static fields
 * each test sets before or during the run and which setUp resets. ll turns metre offsets north and
 * east of the start (47, 8) into coordinates, and dist measures from the aircraft's current
 * simulated position. open optionally registers and connects, builds the activity, captures the
 * GoogleMap, then waits for the aircraft marker and centres the camera. click, touch and tap act
 * and then idle the main looper, so posted UI work is done before an assertion. waitFor polls in
 * real time because flight state changes over time.
 */
package app.valsanor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.valsanor.R;
import app.valsanor.dialogs.TakeOffDialog;
import app.valsanor.dialogs.ValsaNorAlertDialog;
import app.valsanor.utils.HaversineDistance;
import app.valsanor.utils.RobustDroneConnector;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.product.Model;
import dji.sdk.flightcontroller.FlightController;
import dji.simulator.SimulatedAircraft;

import java.time.Duration;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The survey screen (jobs 10-22), with the simulated aircraft connected through the SDK callback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Metres per degree of latitude on a sphere of radius 6,371,000 m: 6371000·π/180 ≈ 111,195 m.
     */
    private static final double M = 6371000.0 * Math.PI / 180;
    /**
     * Both are set in open; map stays null until the getMapAsync callback runs when the looper is
     * idled.
     */
    private MainActivity a;
    private GoogleMap map;

    @Before
    public void setUp() {
        SimulatedAircraft.reset();
    }

    /** n metres north and e metres east of the aircraft's start (47, 8). */
    static LatLng ll(double n, double e) {
        // A degree of longitude is shorter by cos(latitude), so east offsets divide by M·cos 47°.
        // For example, ll(30, 0) gives latitude 47 + 30/111195 ≈ 47.00027.
        return new LatLng(47 + n / M, 8 + e / (M * Math.cos(Math.toRadians(47))));
    }

    static double dist(LatLng p) {
        // Measured from the simulator's current position, so the same point gives a different
        // distance as the aircraft moves.
        return HaversineDistance.Calculate(SimulatedAircraft.latitude, SimulatedAircraft.longitude, p.latitude, p.longitude);
    }

    /**
     * Unlike the connection test's helper, this one idles the looper before every check and takes
     * its timeout as a parameter. It sleeps 30 ms between rounds.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }

    private void open(boolean connected) throws InterruptedException {
        if (connected) {
            // Registration and the simulated connect happen before the activity is built.
            RobustDroneConnector.getInstance().startRegistration();
            SimulatedAircraft.connect();
        }
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MapView) a.findViewById(R.id.map)).getMapAsync(g -> map = g);
        shadowOf(Looper.getMainLooper()).idle();
        if (connected) {
            // Markers at z-index 20 are the ones telemetryFromStateCallback finds at the
            // aircraft's position, so a non-empty list means the state callback has run.
            waitFor(() -> !markers(20).isEmpty(), 2000);
            // recenter_map moves the camera once the state callback has given the aircraft's position.
            waitFor(() -> {
                // The button is clicked on every poll, because it has no effect until the aircraft
                // position is known. Zoom 16 shows that the camera has moved.
                click(R.id.recenter_map);
                return map.getCameraPosition().zoom == 16;
            }, 2000);
        }
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private SeekBar bar(int id) {
        return a.findViewById(id);
    }

    /**
     * Tests use z-index 20 for the marker at the aircraft, 10 for the one left at the start, and 1
     * for region corners and path points.
     */
    private List<Marker> markers(float zIndex) {
        return map.getMarkers().stream().filter(m -> m.getZIndex() == zIndex).collect(Collectors.toList());
    }

    private List<LatLng> path() {
        // Takes the first polyline and throws if there is none, so tests that expect no path check
        // getPolylines().isEmpty() instead.
        return map.getPolylines().get(0).getPoints();
    }

    private static String dialogTitle() {
        // Reads the title of the most recent dialog whether or not it is still showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString();
    }

    private static float roll() {
        FlightControlData stick = SimulatedAircraft.lastStick;
        // -1 means no stick command has been sent yet, so a wait for roll 2 or 1 cannot succeed
        // too early.
        return stick == null ? -1 : stick.getRoll();
    }

    /** A tap on the MapView at the screen point of (n, e). */
    private void tap(double n, double e) {
        // The point is projected to screen pixels so the tap passes through the MapView's own
        // touch handling.
        Point p = map.getProjection().toScreenLocation(ll(n, e));
        touch(a.findViewById(R.id.map), p.x, p.y);
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same time and position form a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void region(double south) {
        region(south, 20);
    }

    private void region(double south, double east) {
        // Corners are tapped in order from 2 m north of the start: north-west, north-east,
        // south-east, south-west. region(40) is thus 20 m wide and 40 m tall.
        tap(2, 0);
        tap(2, east);
        tap(2 - south, east);
        tap(2 - south, 0);
    }

    /** Fly step for an 18 x 12 m region, 10 m sparsity: START 1.6 m south of the aircraft, FINISH 17.9 m east of it. */
    private void toFlyStep(int speed, int photoDist) {
        // Turning auto-calc off unlocks the sparsity and photo-distance bars. Progress is the
        // value times 100 for those two, so 1000 means 10.00 m. Altitude progress 5 is the 5 m
        // that flyWholeMission expects.
        SimulatedAircraft.timeScale = 2;
        a.findViewById(R.id.auto_calc_switch).performClick();
        bar(R.id.altitudeadjuster).setProgress(5);
        bar(R.id.speedadjuster).setProgress(speed);
        bar(R.id.sparsityadjuster).setProgress(1000);
        bar(R.id.phodistadjuster).setProgress(photoDist);
        click(R.id.btn_create_new_mission);
        region(12, 18);
        click(R.id.btn_finishedregion);
        click(R.id.btn_finished_params);
    }

    /** Job 10: the state callback fills the telemetry bar and the markers; recenter_map follows the aircraft. */
    @Test
    public void telemetryFromStateCallback() throws Exception {
        // Puts the aircraft 30 m north of the start, so the start marker and the distance label
        // both sit 30 m away.
        SimulatedAircraft.latitude = ll(30, 0).latitude;
        SimulatedAircraft.altitude = 12;
        SimulatedAircraft.satelliteCount = 9;
        SimulatedAircraft.batteryPercent = 60;
        open(true);
        waitFor(() -> text(R.id.distance_to_drone).equals("30m"), 2000);
        assertEquals("12m", text(R.id.altitude_icon));
        assertEquals("9", text(R.id.no_satellites));
        assertEquals("60%", text(R.id.battery_percent));
        assertEquals("0m/s", text(R.id.speed_icon));
        assertEquals(0, dist(markers(20).get(0).getPosition()), 0.01);
        assertEquals(30, dist(markers(10).get(0).getPosition()), 0.01);

        FlightController fc = SimulatedAircraft.aircraft.getFlightController();
        SimulatedAircraft.flying = true;
        fc.setVirtualStickModeEnabled(true, e -> { });
        // The speed label is expected to read 5 m/s, the length of a (3, 4) vector, while the
        // aircraft moves more than 3 m further north.
        fc.sendVirtualStickFlightControlData(new FlightControlData(0, 3, 0, 4), e -> { });
        waitFor(() -> text(R.id.speed_icon).equals("5m/s") && SimulatedAircraft.latitude > ll(33, 0).latitude, 3000);
        fc.sendVirtualStickFlightControlData(new FlightControlData(0, 0, 0, 0), e -> { });
        waitFor(() -> text(R.id.speed_icon).equals("0m/s"), 2000);
        LatLng before = map.getCameraPosition().target;
        click(R.id.recenter_map);
        LatLng target = map.getCameraPosition().target;
        assertEquals(0, dist(target), 0.01);
        // The aircraft moved more than 2 m since the last recentre, so this shows that the camera
        // followed it.
        assertTrue(HaversineDistance.Calculate(before.latitude, before.longitude, target.latitude, target.longitude) > 2);
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }

    /** Battery icon by range: the ranges share their end points and the last match wins. */
    @Test
    public void batteryIconByRange() throws Exception {
        open(true);
        // 20, 25 and 75 lie on shared range ends, and each maps to the higher of its two icons.
        int[][] cases = {{10, R.drawable.battery00}, {20, R.drawable.battery25}, {25, R.drawable.battery50},
                {60, R.drawable.battery75}, {75, R.drawable.battery100}, {80, R.drawable.battery100}};
        for (int[] c : cases) {
            SimulatedAircraft.batteryPercent = c[0];
            // Waiting for the label first makes sure the state callback carrying the new percent
            // has been handled before the icon is read.
            waitFor(() -> text(R.id.battery_percent).equals(c[0] + "%"), 2000);
            ImageView icon = a.findViewById(R.id.battery_remaining_image);
            assertEquals(c[0] + "%", c[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** Job 11: Done starts disabled; map taps add red points to a growing polygon, 3 points show the area, clear empties the map. */
    @Test
    public void regionFromMapTaps() throws Exception {
        open(true);
        click(R.id.btn_create_new_mission);
        assertTrue(shown(R.id.step_01));
        assertFalse(shown(R.id.step_00));
        assertFalse(a.findViewById(R.id.btn_finishedregion).isEnabled());
        // A touch on the disabled Done button changes nothing, so the region step stays.
        touch(a.findViewById(R.id.btn_finishedregion), 1, 1);
        assertTrue(shown(R.id.step_01));
        tap(0, 0);
        tap(0, 20);
        // Two taps give two red markers and a two-point polygon, but no area label and Done stays
        // disabled.
        assertEquals(2, markers(1).size());
        assertEquals(2, map.getPolygons().get(0).getPoints().size());
        assertFalse(shown(R.id.txt_region_area));
        assertFalse(a.findViewById(R.id.btn_finishedregion).isEnabled());
        tap(-12, 0);
        List<LatLng> p = map.getPolygons().get(0).getPoints();
        assertEquals(3, markers(1).size());
        // The expected label recomputes the triangle's area from the polygon points: half the
        // absolute cross product of the two edge vectors in degrees, times 1e10, rounded.
        double area = Math.abs((p.get(1).latitude - p.get(0).latitude) * (p.get(2).longitude - p.get(0).longitude)
                - (p.get(2).latitude - p.get(0).latitude) * (p.get(1).longitude - p.get(0).longitude)) / 2 * 1e10;
        assertEquals("Area: " + Math.round(area) + " m\u00b2", text(R.id.txt_region_area));
        assertTrue(shown(R.id.txt_region_area));
        assertTrue(a.findViewById(R.id.btn_finishedregion).isEnabled());

        click(R.id.btn_clearregion);
        assertTrue(markers(1).isEmpty());
        assertTrue(map.getPolygons().isEmpty());
        assertFalse(shown(R.id.txt_region_area));
        assertFalse(a.findViewById(R.id.btn_finishedregion).isEnabled());
        // After clear, taps add nothing until btn_createregion re-arms region drawing.
        tap(0, 0);
        assertTrue(markers(1).isEmpty());
        click(R.id.btn_createregion);
        tap(0, 0);
        assertEquals(1, markers(1).size());
    }

    /** Job 12: a region of 500,000 m² or more is refused; a smaller one opens the parameter step with its grid path, a strip between two rows none. */
    @Test
    public void finishRegionDrawsGridPath() throws Exception {
        open(true);
        click(R.id.btn_create_new_mission);
        // 800 m by 800 m is 640,000 m², above the 500,000 m² limit.
        region(800, 800);
        click(R.id.btn_finishedregion);
        assertEquals("Area too large", dialogTitle());
        assertTrue(shown(R.id.step_01));

        click(R.id.btn_clearregion);
        click(R.id.btn_createregion);
        region(40);
        click(R.id.btn_finishedregion);
        assertTrue(shown(R.id.step_02));
        assertFalse(shown(R.id.step_01));
        List<LatLng> path = path();
        assertEquals(4, path.size());
        assertEquals(a.gridIntersections, path);
        // The first four z-index-1 markers are the region corners, and the next four are the path
        // points in path order.
        List<Marker> pathMarkers = markers(1).subList(4, 8);
        for (int i = 0; i < 4; i++) {
            assertEquals(path.get(i), pathMarkers.get(i).getPosition());
            assertEquals(0, pathMarkers.get(i).getAlpha(), 0);
        }
        // The path markers start fully transparent and must be fully visible after 500 ms of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Marker m : pathMarkers) {
            assertEquals(1, m.getAlpha(), 0);
        }

        // A 7 x 34 m strip between two 38 m rows has no path, at 0 or 10 degrees; a redraw keeps its 4 points.
        click(R.id.btn_back_to_region);
        click(R.id.btn_clearregion);
        click(R.id.btn_createregion);
        // 7 m tall by 34 m wide.
        region(7, 34);
        click(R.id.btn_finishedregion);
        String area = text(R.id.txt_region_area);
        assertTrue(map.getPolylines().isEmpty());
        // A redraw at 10 degrees still yields no polyline, and the area label and the four corner
        // markers stay unchanged.
        bar(R.id.angleadjuster).setProgress(10);
        assertEquals(area, text(R.id.txt_region_area));
        assertEquals(4, markers(1).size());
    }

    /** Job 13: bars and labels; auto-calc derives sparsity and photo distance from altitude and FOV (75 for a model without an entry) and locks them (sparsity at least 1 m); angle and sparsity redraw the path. */
    @Test
    public void parametersAndAutoCalc() throws Exception {
        SimulatedAircraft.model = Model.INSPIRE_2;
        open(true);
        click(R.id.btn_create_new_mission);
        region(40);
        click(R.id.btn_finishedregion);
        SeekBar sparsity = bar(R.id.sparsityadjuster);
        SeekBar photoDist = bar(R.id.phodistadjuster);
        // Defaults are altitude 30.0, speed 5.0 and angle 0.0. Auto-calc gives sparsity 14.50 and
        // photo distance 10.87, and their bars hold the same values times 100.
        assertEquals("30.0 5.0 0.0 14.50 10.87", text(R.id.altitude) + " " + text(R.id.speed) + " " + text(R.id.angle)
                + " " + text(R.id.sparsity) + " " + text(R.id.photodist));
        assertEquals(1450, sparsity.getProgress());
        assertEquals(1087, photoDist.getProgress());
        assertFalse(sparsity.isEnabled() || photoDist.isEnabled());
        assertEquals(R.id.rb_temp_sunny, ((RadioGroup) a.findViewById(R.id.rb_temp_selector)).getCheckedRadioButtonId());

        a.findViewById(R.id.auto_calc_switch).performClick();
        assertTrue(sparsity.isEnabled() && photoDist.isEnabled());
        List<LatLng> before = path();
        // A smaller line spacing, 7 m instead of 14.5 m, gives more grid lines and so more path
        // points.
        sparsity.setProgress(700);
        assertEquals("7.00", text(R.id.sparsity));
        assertTrue(path().size() > before.size());
        before = path();
        bar(R.id.angleadjuster).setProgress(60);
        assertEquals("60", text(R.id.angle));
        // The angle change replaces the polyline instead of adding a second one.
        assertEquals(1, map.getPolylines().size());
        assertNotEquals(before, path());
        bar(R.id.altitudeadjuster).setProgress(60);
        bar(R.id.speedadjuster).setProgress(8);
        // Labels set by moving a bar show no decimal for altitude and speed ("60", "8"), unlike
        // the initial "30.0" and "5.0".
        assertEquals("60 8 7.00", text(R.id.altitude) + " " + text(R.id.speed) + " " + text(R.id.sparsity));

        // Turning auto-calc back on recomputes from the current altitude of 60: sparsity 37.00 and
        // photo distance 27.75, then locks both bars again.
        a.findViewById(R.id.auto_calc_switch).performClick();
        assertEquals(3700, sparsity.getProgress());
        assertEquals(2775, photoDist.getProgress());
        assertEquals("37.00 27.75", text(R.id.sparsity) + " " + text(R.id.photodist));
        assertFalse(sparsity.isEnabled() || photoDist.isEnabled());

        before = path();
        bar(R.id.altitudeadjuster).setProgress(10);
        // At altitude 10 the derived sparsity is raised to the 1.00 minimum, which gives a denser
        // path.
        assertEquals("1.00", text(R.id.sparsity));
        assertTrue(path().size() > before.size());
    }

    /** Job 14: btn_finished_params opens the fly step; the back buttons go back one step each. */
    @Test
    public void stepsForwardAndBack() throws Exception {
        open(true);
        click(R.id.btn_create_new_mission);
        region(40);
        click(R.id.btn_finishedregion);
        // The marker count is saved so the return from the fly step can be shown to keep the path
        // and markers as they were.
        int markerCount = map.getMarkers().size();
        click(R.id.btn_finished_params);
        assertTrue(shown(R.id.step_03));
        assertFalse(shown(R.id.step_02));
        click(R.id.btn_back_to_params);
        assertTrue(shown(R.id.step_02));
        assertFalse(shown(R.id.step_03));
        assertEquals(1, map.getPolylines().size());
        assertEquals(markerCount, map.getMarkers().size());
        click(R.id.btn_back_to_region);
        assertTrue(shown(R.id.step_01));
        click(R.id.btn_back_tostart);
        assertTrue(shown(R.id.step_00));
        assertFalse(shown(R.id.step_01));
    }

    /** Job 15: without aircraft state btn_fly only toasts; once the aircraft connects, sport mode is refused. */
    @Test
    public void flyRefusedWithoutAircraftOrInSportMode() throws Exception {
        // With no product connected, btn_fly only shows the toast.
        open(false);
        click(R.id.btn_fly);
        assertEquals("Aircraft not available.  Please restart app.", ShadowToast.getTextOfLatestToast());
        // The mode is set before the connect, so the first state the activity receives already
        // reports GPS_SPORT.
        SimulatedAircraft.flightMode = FlightMode.GPS_SPORT;
        RobustDroneConnector.getInstance().startRegistration();
        SimulatedAircraft.connect();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_fly);
        assertEquals("Sport mode", dialogTitle());
        // The refusal happens before any flight command: virtual stick is never enabled and the
        // aircraft never takes off.
        assertFalse(SimulatedAircraft.virtualStickEnabled || SimulatedAircraft.flying);
    }

    /** Job 15: take-off, START then FINISH at the mission altitude with photos after the first waypoint, "Mission completed", reset. */
    @Test
    public void flyWholeMission() throws Exception {
        open(true);
        // Speed 3 and photo distance 3.00 m (progress 300).
        toFlyStep(3, 300);
        List<LatLng> path = path();
        int mapMarkers = markers(1).size();
        click(R.id.btn_fly);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TakeOffDialog);
        assertTrue(shown(R.id.btn_stop) && shown(R.id.flight_progress));
        ProgressBar progress = a.findViewById(R.id.flight_progress);
        // Records the highest progress, the highest z-index-1 marker count and the closest
        // approach to START seen while polling.
        double[] seen = {0, 0, 1e9};
        waitFor(() -> {
            seen[0] = Math.max(seen[0], progress.getProgress());
            seen[1] = Math.max(seen[1], markers(1).size());
            seen[2] = Math.min(seen[2], dist(path.get(0)));
            return ShadowDialog.getLatestDialog() instanceof ValsaNorAlertDialog;
        }, 40000);
        assertEquals("Mission completed", dialogTitle());
        // The 18 x 12 m region with 10 m spacing yields only START and FINISH.
        assertEquals(2, path.size());
        assertTrue(seen[2] < 0.7);
        assertTrue(dist(path.get(1)) < 0.7);
        // The aircraft ends within 0.3 m of the 5 m mission altitude set by toFlyStep.
        assertEquals(5, SimulatedAircraft.altitude, 0.3);
        assertTrue(seen[0] > 0);
        assertTrue(SimulatedAircraft.photosTaken > 0);
        // More z-index-1 markers appeared during the flight than the map had before it.
        assertTrue(seen[1] > mapMarkers);
        assertTrue(shown(R.id.step_00));
        assertFalse(shown(R.id.btn_stop));
        // After completion the screen is back at the first step, and the path and red markers are
        // gone.
        assertTrue(map.getPolylines().isEmpty() && markers(1).isEmpty());
    }

    /** Job 16: within 2 m of the mission altitude (30 m) the camera is set up, white balance from the weather radio. */
    @Test
    public void cameraSetupNearMissionAltitude() throws Exception {
        open(true);
        a.findViewById(R.id.rb_temp_cloudy).performClick();
        // Cleared after connecting, so only camera settings applied from here on are seen.
        SimulatedAircraft.settings.clear();
        SimulatedAircraft.altitude = 28;
        waitFor(() -> text(R.id.altitude_icon).equals("28m"), 2000);
        // The pause gives a wrongly triggered setup time to appear. 28 m is exactly 2 m below 30,
        // so the 2 m rule is strict.
        Thread.sleep(300);
        assertTrue(SimulatedAircraft.settings.isEmpty());
        SimulatedAircraft.altitude = 29;
        waitFor(() -> SimulatedAircraft.settings.containsKey("PhotoAspectRatio"), 3000);
        // A TreeMap sorts the keys, so the comparison does not depend on the order in which
        // settings were applied.
        assertEquals("{AELock=false, ExposureMode=PROGRAM, FocusMode=AUTO, GimbalPitch=-90.0, MeteringMode=AVERAGE, Mode=SHOOT_PHOTO, "
                + "PhotoAspectRatio=RATIO_4_3, PhotoFileFormat=JPEG, ShootPhotoMode=SINGLE, WhiteBalance=CLOUDY}",
                new TreeMap<>(SimulatedAircraft.settings).toString());
    }

    /** Job 17: photos failing with a timeout lower the speed by 1 down to 1 (3 -> 2 -> 1 -> 1), and the user is told. */
    @Test
    public void photoTimeoutSlowsDrone() throws Exception {
        open(true);
        toFlyStep(3, 100);
        LatLng finish = path().get(1);
        // The simulator's failing-photo counter; the test later expects it to have dropped to 0.
        SimulatedAircraft.failingPhotos = 1;
        click(R.id.btn_fly);
        waitFor(() -> "Drone slowed so it can capture photos".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // After one timeout the roll command drops from 3 to 2.
        waitFor(() -> roll() == 2, 3000);
        SimulatedAircraft.failingPhotos = 2;
        // Two more timeouts bring roll to 1 and hold it there, while the aircraft is still more
        // than 8.5 m from FINISH.
        waitFor(() -> SimulatedAircraft.failingPhotos == 0 && roll() == 1 && dist(finish) > 8.5, 5000);
        // Stops the mission so it does not keep running after the test.
        click(R.id.btn_stop);
    }

    /** Job 18: btn_stop ends the flight and resets the map and the steps. */
    @Test
    public void stopButtonEndsMission() throws Exception {
        open(true);
        toFlyStep(3, 300);
        click(R.id.btn_fly);
        // Above 2 m means take-off is under way before the stop.
        waitFor(() -> SimulatedAircraft.altitude > 2, 5000);
        click(R.id.btn_stop);
        assertFalse(SimulatedAircraft.virtualStickEnabled);
        assertTrue(shown(R.id.step_00));
        assertFalse(shown(R.id.btn_stop) || shown(R.id.flight_progress));
        assertTrue(map.getPolygons().isEmpty() && map.getPolylines().isEmpty() && markers(1).isEmpty());
        double altitude = SimulatedAircraft.altitude;
        Thread.sleep(500);
        // Altitude stays unchanged for 500 ms after the stop, so no further climb commands reach
        // the aircraft.
        assertEquals(altitude, SimulatedAircraft.altitude, 0);
        // The latest dialog is still the take-off one, so stopping shows no alert.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TakeOffDialog);
    }

    /** Job 19: go_home_btn asks first; OK resets the screen and sends the aircraft home 3 s later. */
    @Test
    public void goHomeAfterConfirm() throws Exception {
        SimulatedAircraft.flying = true;
        SimulatedAircraft.altitude = 5;
        SimulatedAircraft.latitude = ll(20, 0).latitude;
        open(true);
        click(R.id.btn_create_new_mission);
        // A partly drawn region makes the reset after OK visible.
        region(12);
        click(R.id.go_home_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Go home", dialogTitle());
        assertTrue(dialog.findViewById(R.id.alert_btn_cancel).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long start = System.currentTimeMillis();
        assertTrue(shown(R.id.step_00));
        assertTrue(map.getPolygons().isEmpty());
        // Right after OK the aircraft is not yet going home.
        assertFalse(SimulatedAircraft.goingHome);
        waitFor(() -> SimulatedAircraft.goingHome, 6000);
        // The 2.5 s bound leaves margin below the 3 s delay for timing jitter.
        assertTrue(System.currentTimeMillis() - start > 2500);
    }

    /** Job 20: during a mission a stick beyond ±10, or the go-home button, stops it with "Manual override". */
    @Test
    public void manualOverrideStopsMission() throws Exception {
        open(true);
        toFlyStep(3, 300);
        // Exactly -10 is not beyond the limit, so the mission must continue with this stick held.
        SimulatedAircraft.leftStickVertical = -10;
        click(R.id.btn_fly);
        waitFor(() -> SimulatedAircraft.altitude > 2, 5000);
        assertTrue(SimulatedAircraft.virtualStickEnabled);
        // 11 is beyond ±10, which triggers the override.
        SimulatedAircraft.rightStickHorizontal = 11;
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ValsaNorAlertDialog, 2000);
        assertEquals("Manual override", dialogTitle());
        assertFalse(SimulatedAircraft.virtualStickEnabled);
        assertTrue(shown(R.id.step_00));

        SimulatedAircraft.rightStickHorizontal = 0;
        // The first alert is kept so the wait below can tell a new dialog apart from it.
        Dialog first = ShadowDialog.getLatestDialog();
        click(R.id.btn_create_new_mission);
        region(12);
        click(R.id.btn_finishedregion);
        click(R.id.btn_finished_params);
        click(R.id.btn_fly);
        // A second mission can start after an override.
        assertTrue(SimulatedAircraft.virtualStickEnabled);
        SimulatedAircraft.goHomeButtonClicked = true;
        waitFor(() -> ShadowDialog.getLatestDialog() != first, 2000);
        assertEquals("Manual override", dialogTitle());
        assertFalse(SimulatedAircraft.virtualStickEnabled);
    }

    /** Job 21: video data reaches the decoder once the preview surface is there; the expander toggles full and small size. */
    @Test
    public void videoFeedAndExpander() throws Exception {
        open(true);
        SimulatedAircraft.sendVideo(new byte[8]);
        // Without a preview surface, video data is not decoded.
        assertEquals(0, SimulatedAircraft.videoBytesDecoded);
        TextureView surface = a.findViewById(R.id.video_previewer_surface);
        // The surface arrives at 110 x 62, the small preview size that the second expander click
        // restores.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 110, 62);
        SimulatedAircraft.sendVideo(new byte[8]);
        assertEquals(8, SimulatedAircraft.videoBytesDecoded);

        View full = a.findViewById(R.id.full_size_for_texture);
        View box = a.findViewById(R.id.video_preview_container);
        click(R.id.btn_video_previewer_expander);
        // Expanded, the container takes full_size_for_texture's size, which is wider than the 110
        // px preview.
        assertTrue(full.getWidth() > 110);
        assertEquals(full.getWidth() + "x" + full.getHeight(), box.getLayoutParams().width + "x" + box.getLayoutParams().height);
        assertEquals(full.getWidth(), surface.getLayoutParams().width);
        click(R.id.btn_video_previewer_expander);
        assertEquals("110x62", box.getLayoutParams().width + "x" + box.getLayoutParams().height);
        assertEquals(62, surface.getLayoutParams().height);
    }

    /** Job 22: txt_btn_go_back_connection closes the survey screen. */
    @Test
    public void backToConnectionFinishes() throws Exception {
        open(false);
        click(R.id.txt_btn_go_back_connection);
        assertTrue(a.isFinishing());
    }

    /** checkGpsCoordination: strict bounds; an exact 0 in either part, NaN and the 181 start value are rejected. */
    @Test
    public void gpsCoordinationRule() {
        assertTrue(MainActivity.checkGpsCoordination(45.5, -73.6));
        assertTrue(MainActivity.checkGpsCoordination(-89.9, 179.9));
        assertFalse(MainActivity.checkGpsCoordination(0, 10));
        assertFalse(MainActivity.checkGpsCoordination(10, 0));
        assertFalse(MainActivity.checkGpsCoordination(90, 10));
        // The bounds are strict, so 90 and -180 fail just as 0 does, and NaN fails every
        // comparison.
        assertFalse(MainActivity.checkGpsCoordination(-10, -180));
        assertFalse(MainActivity.checkGpsCoordination(181, 181));
        assertFalse(MainActivity.checkGpsCoordination(Double.NaN, 10));
    }
}
