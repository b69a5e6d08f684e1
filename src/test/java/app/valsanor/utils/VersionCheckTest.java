/*
 * Tests the connection screen's version display and its update check against a local MockWebServer
 * on port 8089. openWithLatest queues a JSON reply naming latest_version, starts the server,
 * builds ConnectionActivity and waits for its /version request before returning. The reply arrives
 * asynchronously, so idleFor keeps running the main looper until a dialog or log entry appears.
 * Every activity built is kept in opened so tearDown can destroy it after the server stops.
 */
package app.valsanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import app.valsanor.R;
import app.valsanor.activities.ConnectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 7: the installed version on the connection screen and the version service check. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<ConnectionActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        opened.forEach(ActivityController::destroy);
    }

    private Activity open() {
        opened.add(Robolectric.buildActivity(ConnectionActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    private Activity openWithLatest(String latest) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"latest_version\":\"" + latest + "\"}"));
        // The port is fixed rather than random, so the request check below only passes if the
        // activity's version request reaches this port.
        server.start(8089);
        Activity activity = open();
        // takeRequest returns null after 5 s without a request, so a missing request fails here
        // with a NullPointerException.
        assertEquals("/version", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        return activity;
    }

    private static void idleFor(long millis, java.util.function.BooleanSupplier until) throws Exception {
        // Stops at the deadline or as soon as until holds; idleFor never fails by itself, so the
        // assertion after it catches a timeout.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !until.getAsBoolean(); ) {
            Thread.sleep(20);
            // Runs main-looper tasks posted since the last pass, such as the handling of the
            // version reply.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionShowsDialog() throws Exception {
        Activity activity = openWithLatest("1.0.1");
        // The installed version reads 1.0.0, so the served 1.0.1 counts as newer.
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.version_code)).getText().toString());
        idleFor(5000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
    }

    /** The same version, or no version service, shows nothing. */
    @Test
    public void sameVersionOrNoServiceShowsNothing() throws Exception {
        openWithLatest("1.0.0");
        // until is always false, so this waits the full second to give a dialog time to appear.
        idleFor(1000, () -> false);
        assertNull(ShadowDialog.getLatestDialog());

        // With the server down, the second activity's version request fails.
        server.shutdown();
        open();
        // ShadowLog keys entries by tag, which here is VersionCheck's full class name.
        idleFor(5000, () -> ShadowLog.getLogsForTag(VersionCheck.class.getName()).size() > 0);
        assertTrue(ShadowLog.getLogsForTag(VersionCheck.class.getName()).get(0).msg.startsWith("Version check failed"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void isNewerComparesNumericParts() {
        // Parts compare as numbers, so 10 beats 9.
        assertTrue(VersionCheck.isNewer("1.10.0", "1.9.0"));
        assertTrue(VersionCheck.isNewer("2", "1.9.9"));
        assertTrue(VersionCheck.isNewer("1.0.0.1", "1.0"));
        assertFalse(VersionCheck.isNewer("1.0", "1.0.0"));
        assertFalse(VersionCheck.isNewer("1.9.0", "1.10.0"));
    }
}
