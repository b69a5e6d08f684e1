/*
 * Camera temperature choices that a SurveyModel can store.
 */
package app.valsanor.models;

public enum CameraTemperature {
    SUNNY,
    CLOUDY,
    UNKNOWN
}
