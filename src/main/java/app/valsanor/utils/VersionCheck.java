/*
 * Compares the installed version name with the one from a JSON service and offers an update alert.
 * The installed version is read first, and if that fails nothing is requested. The response's
 * latest_version is compared with isNewer, and an OK-only alert is shown only if it is higher and
 * the activity is not finishing. Parse and request errors are only logged.
 */
package app.valsanor.utils;

import android.app.Activity;
import android.util.Log;

import app.valsanor.R;
import app.valsanor.dialogs.ValsaNorAlertDialog;

import org.json.JSONObject;

/**
 * Asks the version service (its URL is the version_service_url setting) for the latest version
 * and tells the user when it is newer than the installed one. Errors show nothing.
 */
public class VersionCheck {
    private static final String TAG = VersionCheck.class.getName();

    public void CheckForLatestVersion(Activity activity) {
        String installedVersion;
        try {
            // Any failure reading the package info returns silently, before any request is made.
            installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return;
        }
        ApiClient.get(activity.getString(R.string.version_service_url), "", null, new ApiClient.ApiResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String latestVersion = new JSONObject(response).getString("latest_version");
                    // The isFinishing check keeps the dialog from being shown on an activity that
                    // is closing by the time the response arrives.
                    if (isNewer(latestVersion, installedVersion) && !activity.isFinishing()) {
                        ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(activity);
                        // show() comes before setTitleAndMessage, as ValsaNorAlertDialog requires.
                        alertDialog.show();
                        alertDialog.setTitleAndMessage(
                                "Update available",
                                "Version " + latestVersion + " is available. You have version " + installedVersion + ".",
                                false,
                                () -> {}
                        );
                    }
                } catch (Exception e) {
                    // A missing key, malformed JSON or a non-numeric version part
                    // (NumberFormatException from isNewer) all end here with only a log line.
                    Log.e(TAG, "Bad version response: " + e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Version check failed: " + e.getMessage());
            }
        }, null);
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    static boolean isNewer(String latest, String installed) {
        String[] latestParts = latest.split("\\.");
        String[] installedParts = installed.split("\\.");
        // The loop runs to the longer array's length, and the first differing part decides. "1.10"
        // against "1.9" gives 10 > 9, so true. "2.0" against "2" pads the second with 0, finds no
        // difference and returns false.
        for (int i = 0; i < Math.max(latestParts.length, installedParts.length); i++) {
            // Parts are compared as integers, not strings, so "10" ranks above "9".
            int l = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
            int n = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
            if (l != n) {
                return l > n;
            }
        }
        return false;
    }
}
