/*
 * Sends a named analytics event with its parameter bundle to Firebase Analytics, getting the
 * instance from the application context on every call.
 */
package app.valsanor.utils;

import android.os.Bundle;

import app.valsanor.MApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsService {
    protected static final String TAG = "AnalyticsService";

    public static void logEvent(String eventName, Bundle params) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MApplication.getInstance());
        firebaseAnalytics.logEvent(eventName, params);
    }
}
