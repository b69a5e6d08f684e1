/*
 * Checks the preflight checklist screen against the simulated aircraft. Each test resets the
 * simulator, optionally registers and connects it, builds the activity, and renders the six status
 * rows as text plus the icon each one shows. Values reach the rows asynchronously, so expectRows
 * polls until the rendered string matches or five seconds pass, idling the main looper between
 * tries. The tests pin each row's pass and warning thresholds, the failure dialog shown with no
 * aircraft, and the two buttons.
 */
package app.valsanor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import app.valsanor.R;
import app.valsanor.utils.RobustDroneConnector;

import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.imu.SensorState;
import dji.simulator.SimulatedAircraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: the preflight checklist. */
@RunWith(RobolectricTestRunner.class)
public class PreflightChecklistActivityTest {
    /**
     * Each pair is a row's text view followed by its status image; this order fixes the order of
     * the parts in rows().
     */
    private static final int[][] ROWS = {
            {R.id.status_imu_text, R.id.status_imu_image}, {R.id.status_compass_text, R.id.status_compass_image},
            {R.id.status_sport_text, R.id.status_sport_image}, {R.id.status_battery_text, R.id.status_battery_image},
            {R.id.status_gps_text, R.id.status_gps_image}, {R.id.status_sdcard_text, R.id.status_sdcard_image}};

    private PreflightChecklistActivity activity;

    @Before
    public void setUp() {
        // SimulatedAircraft keeps static fields, so it is reset before each test to stop values
        // leaking between tests.
        SimulatedAircraft.reset();
    }

    private void open(boolean connected) {
        if (connected) {
            // Registration starts before the simulator connects; open(false) skips both, which
            // leaves the screen with no aircraft.
            RobustDroneConnector.getInstance().startRegistration();
            SimulatedAircraft.connect();
        }
        activity = Robolectric.buildActivity(PreflightChecklistActivity.class).setup().get();
    }

    /** Each row as "text +" (success image) or "text !" (warning image), joined by " | ". */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int[] row : ROWS) {
            ImageView image = activity.findViewById(row[1]);
            // A missing drawable maps to 0, which renders as " ?", so an unset icon can never pass
            // as success or warning.
            int res = image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
            rows.append(rows.length() == 0 ? "" : " | ").append(((TextView) activity.findViewById(row[0])).getText())
                    .append(res == R.drawable.success ? " +" : res == R.drawable.warning ? " !" : " ?");
        }
        return rows.toString();
    }

    private void expectRows(String expected) throws InterruptedException {
        // Rows can change from background callbacks, so the loop sleeps 20 ms and drains the main
        // looper until the rows match or the 5000 ms deadline passes; the assert after the loop
        // then reports the last rendering.
        for (long end = System.currentTimeMillis() + 5000; !rows().equals(expected) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, rows());
    }

    @Test
    public void connectedAircraftRowsShowItsValues() throws Exception {
        SimulatedAircraft.batteryPercent = 87;
        SimulatedAircraft.satelliteCount = 3;
        open(true);
        // With 3 satellites, below the limit of 6, only the GPS row warns; the capture count is
        // left at its reset value, which shows as 1000.
        expectRows("pass + | pass + | pass + | 87% + | 3 satellites ! | space for 1000 photos +");
    }

    /** Pass limits: battery above 40, 6+ satellites, room for 200+ photos, no LARGE_BIAS, compass, GPS_SPORT. */
    @Test
    public void rowThresholds() throws Exception {
        // Each value sits exactly on its pass boundary: 41 is the lowest passing battery percent,
        // and 6 satellites and 200 photos are the lowest passing counts.
        SimulatedAircraft.batteryPercent = 41;
        SimulatedAircraft.satelliteCount = 6;
        SimulatedAircraft.availableCaptureCount = 200;
        open(true);
        expectRows("pass + | pass + | pass + | 41% + | 6 satellites + | space for 200 photos +");

        // One step below each boundary, plus a gyroscope bias, a compass error and sport mode,
        // turns every row to warning without reopening the screen, so the rows must follow live
        // changes.
        SimulatedAircraft.batteryPercent = 40;
        SimulatedAircraft.satelliteCount = 5;
        SimulatedAircraft.availableCaptureCount = 199;
        SimulatedAircraft.gyroscopeState = SensorState.LARGE_BIAS;
        SimulatedAircraft.compassError = true;
        SimulatedAircraft.flightMode = FlightMode.GPS_SPORT;
        expectRows("warning ! | warning ! | warning ! | 40% ! | 5 satellites ! | space for 199 photos !");

        // An accelerometer bias alone must still fail the IMU row, and counts of 1 check the
        // singular wording.
        SimulatedAircraft.gyroscopeState = SensorState.NORMAL_BIAS;
        SimulatedAircraft.accelerometerState = SensorState.LARGE_BIAS;
        SimulatedAircraft.satelliteCount = 1;
        SimulatedAircraft.availableCaptureCount = 1;
        expectRows("warning ! | warning ! | warning ! | 40% ! | 1 satellite ! | space for 1 photo !");
    }

    @Test
    public void noAircraftShowsFailureDialog() {
        open(false);
        // Idling runs the queued main-thread work, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preflight checklist failed",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
    }

    @Test
    public void backClosesAndGoFlyOpensSurveyScreen() {
        open(false);
        // Neither button needs an aircraft, so the screen is opened disconnected.
        activity.findViewById(R.id.btn_preflight_gofly).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_preflight_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
