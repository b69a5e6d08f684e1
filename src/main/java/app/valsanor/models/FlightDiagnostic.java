/*
 * Serializable record that collects diagnostic entries together with a timestamp and a survey id.
 */
package app.valsanor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlightDiagnostic implements Serializable {
    private List<FlightDiagnosticEntry> entries;
    private long timestamp;
    private String survey_id;

    public List<FlightDiagnosticEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<FlightDiagnosticEntry> entries) {
        this.entries = entries;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    /**
     * Starts with an empty list so addEntry and getEntries work at once.
     */
    public FlightDiagnostic() {
        this.setEntries(new ArrayList<FlightDiagnosticEntry>());
    }

    public void addEntry(FlightDiagnosticEntry entry) {
        // setEntries can store null, so the list is recreated here on demand instead of add
        // throwing.
        if (this.entries == null)
            this.entries = new ArrayList<FlightDiagnosticEntry>();

        this.entries.add(entry);
    }
}
