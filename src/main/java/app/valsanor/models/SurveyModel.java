/*
 * Serializable description of one survey mission: flight parameters such as altitude, angle, photo
 * distance, sparsity and speed, the region as a list of SimpleLatLong points, the aircraft model
 * and field of view, camera temperature, save and auto-calculate flags, and a link to its
 * processed composite. Every field is private with plain getters and setters. The constructor
 * stamps the creation time from the system clock.
 */
package app.valsanor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyModel implements Serializable {
    private String user_id;
    private String device_id;
    /**
     * Milliseconds since the epoch from System.currentTimeMillis in the constructor; the setter
     * can replace it.
     */
    private long timestamp_created_utc;
    private float altitude;
    private float angle;
    private float photo_distance;
    private float sparsity;
    private float speed;
    /**
     * Null until set; no default is chosen, even though CameraTemperature has UNKNOWN.
     */
    private CameraTemperature camera_temperature;
    private String mission_location;
    private String aircraft_model;
    private float aircraft_fov;
    /**
     * Both flags stay false until their setters run.
     */
    private boolean auto_calculate;
    private boolean mission_is_saved;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Starts as an empty list, but setRegion stores whatever list it is given, including null, and
     * getRegion hands back that same list, so callers can change it in place.
     */
    private List<SimpleLatLong> region = new ArrayList<SimpleLatLong>();

    /**
     * Null until a processed result is attached; ProcessedComposite is Serializable, so it is
     * serialized with this object.
     */
    private ProcessedComposite processed_composite;
    /**
     * Kept as a string beside the numeric timestamp; nothing here keeps the two in step.
     */
    private String datetime_local_string;

    public boolean isMission_is_saved() {
        return mission_is_saved;
    }

    public void setMission_is_saved(boolean mission_is_saved) {
        this.mission_is_saved = mission_is_saved;
    }

    public String getDatetime_local_string() {
        return datetime_local_string;
    }

    public void setDatetime_local_string(String datetime_local_string) {
        this.datetime_local_string = datetime_local_string;
    }

    public String getMission_location() {
        return mission_location;
    }

    public void setMission_location(String mission_location) {
        this.mission_location = mission_location;
    }

    public float getAircraft_fov() {
        return aircraft_fov;
    }

    public void setAircraft_fov(float aircraft_fov) {
        this.aircraft_fov = aircraft_fov;
    }

    public String getAircraft_model() {
        return aircraft_model;
    }

    public void setAircraft_model(String aircraft_model) {
        this.aircraft_model = aircraft_model;
    }

    public long getTimestamp_created_utc() {
        return timestamp_created_utc;
    }

    public void setTimestamp_created_utc(long timestamp_created_utc) {
        this.timestamp_created_utc = timestamp_created_utc;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public boolean isAuto_calculate() {
        return auto_calculate;
    }

    public void setAuto_calculate(boolean auto_calculate) {
        this.auto_calculate = auto_calculate;
    }

    public float getPhoto_distance() {
        return photo_distance;
    }

    public void setPhoto_distance(float photo_distance) {
        this.photo_distance = photo_distance;
    }

    public float getSparsity() {
        return sparsity;
    }

    public void setSparsity(float sparsity) {
        this.sparsity = sparsity;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public List<SimpleLatLong> getRegion() {
        return region;
    }

    public void setRegion(List<SimpleLatLong> region) {
        this.region = region;
    }

    public ProcessedComposite getProcessed_composite() {
        return processed_composite;
    }

    public void setProcessed_composite(ProcessedComposite processed_composite) {
        this.processed_composite = processed_composite;
    }

    public CameraTemperature getCamera_temperature() {
        return camera_temperature;
    }

    public void setCamera_temperature(CameraTemperature camera_temperature) {
        this.camera_temperature = camera_temperature;
    }

    /**
     * Java deserialization does not run this constructor, so a restored survey keeps its stored
     * creation time rather than a fresh one.
     */
    public SurveyModel() {
        setTimestamp_created_utc(System.currentTimeMillis());
    }
}
