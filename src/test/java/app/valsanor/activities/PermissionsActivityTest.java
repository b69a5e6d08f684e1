/*
 * Drives the permissions screen under Robolectric. Each test grants a baseline set of permissions
 * on the shadow application, builds and starts the activity, then reads which activity it launched
 * next. The tests cover four cases: moving straight on to the connection screen when nothing is
 * missing; the dialog's OK button requesting exactly the two missing permissions and prompting for
 * push; and the result handler's reaction to a grant, a denial, a mismatched request code and an
 * empty result.
 */
package app.valsanor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import app.valsanor.R;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the permissions screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    /**
     * Granted before every activity start, so only the entries of MISSING are left for the screen
     * to request.
     */
    private static final String[] GRANTED_AT_START = {
            Manifest.permission.VIBRATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    /**
     * Order matters here, because the request is compared element by element with
     * assertArrayEquals.
     */
    private static final String[] MISSING = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    /**
     * The second entry is denied, so a handler that checks every result sees one failure.
     */
    private static final int[] ONE_DENIED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

    private final Application app = RuntimeEnvironment.getApplication();

    private PermissionsActivity start() {
        // Grants must be in place before setup(), which runs the lifecycle through resume; the
        // first test shows the decision to move on is made during that pass.
        shadowOf(app).grantPermissions(GRANTED_AT_START);
        return Robolectric.buildActivity(PermissionsActivity.class).setup().get();
    }

    private String nextStarted() {
        android.content.Intent next = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, which the tests use to assert the screen stayed
        // put.
        return next == null ? null : next.getComponent().getClassName();
    }

    private ShadowActivity.PermissionsRequest okOnPermissionsDialog(PermissionsActivity activity) {
        activity.findViewById(R.id.btn_permissions).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permissions required", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        dialog.findViewById(R.id.alert_btn_ok).performClick();
        // Drops any starts queued so far, so a later nextStarted() sees only what the permission
        // result launches.
        shadowOf(app).clearNextStartedActivities();
        // The shadow's recorded request carries both the permission list and the request code that
        // the result must echo.
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void allGrantedOpensConnectionScreenAtOnce() {
        shadowOf(app).grantPermissions(MISSING);
        start();
        assertEquals(ConnectionActivity.class.getName(), nextStarted());
    }

    @Test
    public void dialogOkRequestsMissingPermissionsThenGrantOpensConnectionScreen() throws Exception {
        // Resets OneSignal's private static prompt flag through reflection, so the later
        // wasPromptedForPush check proves the OK click triggered the prompt rather than an earlier
        // test in the same JVM.
        java.lang.reflect.Field prompted = OneSignal.class.getDeclaredField("promptedForPush");
        prompted.setAccessible(true);
        prompted.setBoolean(null, false);
        PermissionsActivity activity = start();
        assertNull(nextStarted());

        ShadowActivity.PermissionsRequest request = okOnPermissionsDialog(activity);
        assertTrue(OneSignal.wasPromptedForPush());
        assertArrayEquals(MISSING, request.requestedPermissions);
        // The grant is applied on the shadow as well as passed as GRANTED, so the screen sees the
        // permissions both in the result and in any later check.
        shadowOf(app).grantPermissions(MISSING);
        activity.onRequestPermissionsResult(request.requestCode, MISSING, GRANTED);
        assertEquals(ConnectionActivity.class.getName(), nextStarted());
    }

    /** A denial shows the toast and stays; so do a result with another request code and an empty (cancelled) one. */
    @Test
    public void permissionResults() {
        PermissionsActivity activity = start();
        int code = okOnPermissionsDialog(activity).requestCode;

        activity.onRequestPermissionsResult(code, MISSING, ONE_DENIED);
        assertEquals("Missing permissions!!!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // A different request code must be ignored, even though it reports a denial.
        activity.onRequestPermissionsResult(code + 1, MISSING, ONE_DENIED);
        assertNull(nextStarted());
        // Empty arrays stand for a cancelled request; the screen must neither move on nor throw.
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertNull(nextStarted());
    }
}
