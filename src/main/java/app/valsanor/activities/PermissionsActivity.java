/*
 * Holds app start until runtime permissions are granted. onCreate picks a permission list by API
 * level, wires the single button, and opens ConnectionActivity at once when every listed
 * permission is already granted. Otherwise the button shows an explanatory dialog whose callback
 * prompts for push notifications and requests only the permissions still missing.
 * onRequestPermissionsResult then opens ConnectionActivity, or logs each missing permission and
 * shows a toast.
 */
package app.valsanor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.valsanor.R;
import app.valsanor.dialogs.ValsaNorAlertDialog;
import app.valsanor.utils.AnalyticsService;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>Activity for permissions that should be provided to ValsaNor.
 */
public class PermissionsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = PermissionsActivity.class.getName();

    private Button mBtnPermissions;
    private String[] permissionArrays;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results under any
     * other code add nothing to the missing list.
     */
    private static final int REQUEST_PERMISSION_CODE = 12345;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 33 and above the read and write external storage permissions are left out; the
        // two lists are otherwise the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionArrays = new String[] {
                    Manifest.permission.VIBRATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
            };
        } else {
            permissionArrays = new String[] {
                    Manifest.permission.VIBRATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
            };
        }

        setContentView(R.layout.activity_permissions);
        initUI();

        // finish is not called, so this activity stays beneath ConnectionActivity in the back
        // stack.
        if (allPermissionsGranted()) {
            startActivity(new Intent(PermissionsActivity.this, ConnectionActivity.class));
        }
    }

    /**
     * Checks the status of the provided permission vector.
     *
     * <p>This will return true if it has been allowed/granted. False otherwise.
     */
    public boolean allPermissionsGranted() {
        // Returns false at the first permission that is not granted.
        for (String eachPermission : permissionArrays) {
            if (ContextCompat.checkSelfPermission(this, eachPermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prompts the user for permissions required.
     *
     * <p>This gives an overview of the permissions required, prior to navigating to a
     * system dialog to accept them.
     */
    public void promptForPermissions() {
        ValsaNorAlertDialog alertDialog;
        // Does nothing when everything is already granted, so a button press then has no visible
        // effect.
        if (!allPermissionsGranted()) {
            alertDialog = new ValsaNorAlertDialog(this);
            alertDialog.show();
            // The system request runs only from this dialog's callback, so the explanation always
            // comes before the system prompt.
            alertDialog.setTitleAndMessage(
                    "Permissions required",
                    "Please allow the following permissions",
                    false,
                    this::checkAndRequestPermissions
            );
        }
    }

    /**
     * Callback invoked by the requested system dialog. This records any missing
     * permissions as a list and displays a {@link android.widget.Toast} notification,
     * prompting the user to the permission dialogs.
     *
     * @see androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> missingPermission = new ArrayList<>();
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Scans from last to first, so missingPermission lists denials in reverse request
            // order.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    missingPermission.add(permissions[i]);
                }
            }
        }
        // If all permissions are granted, continue to the connection screen
        if (missingPermission.isEmpty() && allPermissionsGranted()) {
            AnalyticsService.logEvent("connection_permissions_granted", null);
            runOnUiThread(() ->
                    startActivity(new Intent(PermissionsActivity.this, ConnectionActivity.class)));
        } else {
            for (int i = 0; i < missingPermission.size(); i++) {
                Log.e(TAG, String.format("MISSING_PERMISSION: %s", missingPermission.get(i)));
            }
            AnalyticsService.logEvent("connection_missing_permissions", null);
            showToast("Missing permissions!!!");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_permissions) {
            promptForPermissions();
        }
    }

    /**
     * The OneSignal push prompt runs each time the dialog callback fires, before and regardless of
     * the permission check.
     */
    private void checkAndRequestPermissions() {
        // And request for push notifications
        OneSignal.promptForPushNotifications();

        // Check for permissions
        List<String> missingPermission = new ArrayList<>();
        for (String eachPermission : permissionArrays) {
            if (ContextCompat.checkSelfPermission(this, eachPermission) != PackageManager.PERMISSION_GRANTED) {
                missingPermission.add(eachPermission);
            }
        }
        // Request for missing permissions
        if (missingPermission.isEmpty()) {
            return;
        }
        // Only the permissions still denied are requested; their results come back under
        // REQUEST_PERMISSION_CODE.
        ActivityCompat.requestPermissions(this,
                missingPermission.toArray(new String[missingPermission.size()]),
                REQUEST_PERMISSION_CODE);
    }

    private void initUI() {
        // The layout must provide btn_permissions, or setOnClickListener throws a
        // NullPointerException.
        mBtnPermissions = findViewById(R.id.btn_permissions);
        mBtnPermissions.setOnClickListener(this);
    }

    private void showToast(final String toastMsg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
