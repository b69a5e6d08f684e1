/*
 * Sets up process-wide services at app start. attachBaseContext runs Helper.install and creates a
 * DroneSurveyorApplication bound to this context; onCreate then initializes the
 * RobustDroneConnector singleton, forwards onCreate to that object, publishes this instance and
 * starts OneSignal.
 */
package app.valsanor;

import android.app.Application;
import android.content.Context;

import app.valsanor.utils.RobustDroneConnector;

import com.secneo.sdk.Helper;
import com.onesignal.OneSignal;

/**
 * MApplication is created to initialize the DJI SDK required context as the
 * base application for ValsaNor.
 */
public class MApplication extends Application {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    /**
     * Assigned only in onCreate, so getInstance returns null until the application's onCreate has
     * run.
     */
    private static MApplication instance;
    private DroneSurveyorApplication droneSurveyorApplication;

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        Helper.install(MApplication.this);
        if (droneSurveyorApplication == null) {
            droneSurveyorApplication = new DroneSurveyorApplication();
            droneSurveyorApplication.setContext(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RobustDroneConnector.getInstance().initialize(this);

        // Relies on attachBaseContext having created droneSurveyorApplication; Android calls
        // attachBaseContext before onCreate.
        droneSurveyorApplication.onCreate();
        instance = this;

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // Unsubscribe when the user has disabled notifications
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
    }
}
