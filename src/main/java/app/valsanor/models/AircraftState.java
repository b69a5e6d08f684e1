/*
 * Plain mutable holder of aircraft telemetry with no checks. Each getter returns whatever its
 * setter last stored, or 0 before any set. The class keeps no link between its fields, so the
 * caller must set each one.
 */
package app.valsanor.models;

/**
 * Snapshot of the aircraft's position, heading and velocities that VirtualStickCommander reads
 * on every loop tick.
 */
public class AircraftState {
    private float velocityX;
    private float velocityY;
    private float velocityZ;
    private float heading;
    private float altitude;
    /**
     * Latitude and longitude are doubles while the velocities, heading and altitude are floats, so
     * coordinates keep full double precision.
     */
    private double latitude;
    private double longitude;
    /**
     * Speed is stored on its own and is never computed from the three velocity components, so it
     * can differ from their magnitude if a caller sets it that way.
     */
    private double speed;

    public float getVelocityX() {
        return velocityX;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public float getVelocityZ() {
        return velocityZ;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
