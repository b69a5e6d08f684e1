/*
 * Serializable per-user settings record: user id, last-use and pro-upgrade timestamps, a pro flag,
 * the app version and whether a welcome pack was sent. It declares no constructor, so the longs
 * start at 0, the booleans at false and the strings at null until set.
 */
package app.valsanor.models;

import java.io.Serializable;

public class UserSettingsModel implements Serializable {
    private String user_id;
    /**
     * Both timestamps are plain longs; nothing here sets, checks or converts their units.
     */
    private long timestamp_last_use_utc;
    private long timestamp_upgraded_pro_utc;
    private boolean pro_enabled;
    private String app_version;
    private boolean welcome_pack_sent;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getTimestamp_last_use_utc() {
        return timestamp_last_use_utc;
    }

    public void setTimestamp_last_use_utc(long timestamp_last_use_utc) {
        this.timestamp_last_use_utc = timestamp_last_use_utc;
    }

    public long getTimestamp_upgraded_pro_utc() {
        return timestamp_upgraded_pro_utc;
    }

    public void setTimestamp_upgraded_pro_utc(long timestamp_upgraded_pro_utc) {
        this.timestamp_upgraded_pro_utc = timestamp_upgraded_pro_utc;
    }

    public boolean isPro_enabled() {
        return pro_enabled;
    }

    public void setPro_enabled(boolean pro_enabled) {
        this.pro_enabled = pro_enabled;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public boolean isWelcome_pack_sent() {
        return welcome_pack_sent;
    }

    public void setWelcome_pack_sent(boolean welcome_pack_sent) {
        this.welcome_pack_sent = welcome_pack_sent;
    }
}
