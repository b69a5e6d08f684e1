package app.valsanor.models;

import java.io.Serializable;

/**
 * One timestamped message of a FlightDiagnostic. Serializable so that it is saved with its record.
 */
public class FlightDiagnosticEntry implements Serializable {
    public long timestamp;
    public String message;
}
