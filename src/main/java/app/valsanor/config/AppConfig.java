/*
 * Holds app-wide string constants: a preferences name, a connection-change flag and an app id.
 */
package app.valsanor.config;

public class AppConfig {
    public static final String SHARED_PREFERENCES = "ValsaNorPreferences";
    public static final String FLAG_CONNECTION_CHANGE = "dji_sdk_connection_change";
    public static final String ONE_SIGNAL_API_KEY = "YOUR_ONESIGNAL_APP_ID";
}
