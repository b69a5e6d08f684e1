// Stand-in for the DJI Mobile SDK (a device): registration results of DJISDKManager.registerApp.
package dji.common.error;

public class DJISDKError extends DJIError {
    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration succeeded", 0);
    public static final DJISDKError INVALID_APP_KEY =
            new DJISDKError("App key not accepted: registration needs DJI's licence server", -2);

    private DJISDKError(String description, int errorCode) {
        super(description, errorCode);
    }
}
