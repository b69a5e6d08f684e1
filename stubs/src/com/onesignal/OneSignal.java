// Stand-in for the OneSignal push SDK (a push service): keeps what it is told and logs it.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static final String TAG = "OneSignal";
    private static Context context;
    private static String appId;
    private static boolean unsubscribeWhenDisabled;
    private static boolean promptedForPush;

    public static void initWithContext(Context ctx) {
        context = ctx;
        Log.i(TAG, "initWithContext");
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
        Log.i(TAG, "setAppId " + newAppId);
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenDisabled = set;
        Log.i(TAG, "unsubscribeWhenNotificationsAreDisabled " + set);
    }

    /**
     * Unlike the OneSignal SDK, this shows no permission prompt; it only records that it was
     * called.
     */
    public static void promptForPushNotifications() {
        promptedForPush = true;
        Log.i(TAG, "promptForPushNotifications");
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean wasPromptedForPush() {
        return promptedForPush;
    }
}
