/*
 * Exercises ConnectionActivity against SimulatedAircraft, which setUp resets before each activity
 * is built and tearDown destroys afterwards. The activity runs real registration through
 * RobustDroneConnector. connect() first waits for the registration refusal on the status text,
 * then connects the simulated aircraft and drains the main looper. Assertions read view visibility
 * and text, the latest dialog, broadcasts, and activities started through the application shadow.
 */
package app.valsanor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.valsanor.R;
import app.valsanor.config.AppConfig;
import app.valsanor.utils.RobustDroneConnector;

import dji.common.product.Model;
import dji.simulator.SimulatedAircraft;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4, 5 and 6: the connection screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
    /**
     * The application shadow records broadcasts and started activities, which the tests inspect
     * here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ConnectionActivity> controller;
    private ConnectionActivity activity;

    @Before
    public void setUp() {
        // Reset comes before building the activity, so each test starts from the simulator's
        // defaults unless it sets a model afterwards.
        SimulatedAircraft.reset();
        controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Polls every 20 ms, idling the main looper each round so posted UI updates run, and fails
     * after 5 s of real time. The condition is checked before any idling, so an already true
     * condition returns at once.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Registers (the refusal arrives first, as on a device) and connects the aircraft. */
    private void connect() throws InterruptedException {
        RobustDroneConnector.getInstance().startRegistration();
        // The refusal must have reached the status text before the aircraft connects, so the
        // connect updates are not overwritten by the late registration result.
        waitFor(() -> text(R.id.text_center_status).startsWith("Registration failed"));
        SimulatedAircraft.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever created and when the latest one has been
        // dismissed.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString();
    }

    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // and a second call after one start returns null.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startInitShowsConnectingUiAndRegistrationRefusal() throws Exception {
        // The click switches the layout at once: the connecting container shows, the start
        // container hides, and the first status is the REGISTERING message.
        activity.findViewById(R.id.btn_start_init).performClick();
        assertTrue(shown(R.id.connecting_container));
        assertFalse(shown(R.id.start_init_container));
        assertEquals("Registering with the DJI SDK...", text(R.id.text_center_status));
        waitFor(() -> text(R.id.text_center_status).startsWith("Registration failed: "));
        // The status is mirrored: the centre text and the connection status text show the same
        // failure message.
        assertEquals(text(R.id.text_center_status), text(R.id.text_connection_status));
    }

    @Test
    public void aircraftConnectAndDisconnectUpdateUi() throws Exception {
        SimulatedAircraft.model = Model.MAVIC_2_PRO;
        connect();
        assertTrue(shown(R.id.initialize_container) && shown(R.id.status_bar_container) && shown(R.id.bottom_bar));
        // get(0) is the first broadcast recorded in this test, so the connection-change action
        // must be sent on connect before any other broadcast.
        assertEquals(AppConfig.FLAG_CONNECTION_CHANGE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("Connected", text(R.id.text_connection_status));
        // The product info text shows the model's display name, here "Mavic 2 Pro" for
        // MAVIC_2_PRO.
        assertEquals("Mavic 2 Pro", text(R.id.text_product_info));

        SimulatedAircraft.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        // On disconnect the layout returns to the connecting view, and both texts fall back to
        // their string resources.
        assertTrue(shown(R.id.connecting_container) && !shown(R.id.bottom_bar) && !shown(R.id.initialize_container));
        assertEquals(activity.getString(R.string.product_information), text(R.id.text_product_info));
        assertEquals(activity.getString(R.string.connection_loose), text(R.id.text_connection_status));
    }

    @Test
    public void openWithKnownModelOpensPreflightChecklist() throws Exception {
        connect();
        activity.findViewById(R.id.btn_open).performClick();
        assertEquals(PreflightChecklistActivity.class.getName(), nextStarted());
    }

    /** Not connected: a dialog and no navigation; an unknown model: a cancellable warning whose OK goes on. */
    @Test
    public void openWhenNotConnectedOrUnknownModel() throws Exception {
        activity.findViewById(R.id.btn_open).performClick();
        // Without a connected product, Open shows this alert and starts nothing.
        assertEquals("Drone not connected", dialogTitle());
        assertNull(nextStarted());

        SimulatedAircraft.model = Model.UNKNOWN_AIRCRAFT;
        connect();
        activity.findViewById(R.id.btn_open).performClick();
        assertEquals("Warning: drone not supported", dialogTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The unsupported-model warning shows its cancel button, and no activity starts until OK
        // is clicked.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_btn_cancel).getVisibility());
        assertNull(nextStarted());
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        // OK continues to the checklist, proving that the warning's callback runs the same
        // navigation as the known-model case.
        assertEquals(PreflightChecklistActivity.class.getName(), nextStarted());
    }
}
