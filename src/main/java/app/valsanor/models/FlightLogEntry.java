/*
 * Pairs a local time with a log message; the fields are public, and the getters and setters read
 * and write them directly.
 */
package app.valsanor.models;

import java.util.Date;

public class FlightLogEntry {
    public Date LocalTime;
    public String LogMessage;

    public Date getLocalTime() {
        return LocalTime;
    }

    public void setLocalTime(Date localTime) {
        LocalTime = localTime;
    }

    public String getLogMessage() {
        return LogMessage;
    }

    public void setLogMessage(String logMessage) {
        LogMessage = logMessage;
    }
}
