package app.valsanor.models;

import java.io.Serializable;

/**
 * One region point of a SurveyModel, in degrees. Serializable so that it is saved with the survey.
 */
public class SimpleLatLong implements Serializable {
    public double latitude;
    public double longitude;
}
