// Stand-in for the DJI Mobile SDK (a device): one snapshot of the flight controller's state.
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

/**
 * Holds one flight controller snapshot as plain fields that only these setters fill, so a field
 * never set reads null, zero or false; in the DJI SDK the snapshot passed to Callback is filled
 * from the aircraft.
 */
public class FlightControllerState {
    private LocationCoordinate3D aircraftLocation;
    private LocationCoordinate2D homeLocation;
    private float velocityX;
    private float velocityY;
    private float velocityZ;
    private boolean flying;
    private FlightMode flightMode;
    private int satelliteCount;

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public void setAircraftLocation(LocationCoordinate3D aircraftLocation) {
        this.aircraftLocation = aircraftLocation;
    }

    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(LocationCoordinate2D homeLocation) {
        this.homeLocation = homeLocation;
    }

    /** North velocity in m/s. */
    public float getVelocityX() {
        return velocityX;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    /** East velocity in m/s. */
    public float getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /** Downward velocity in m/s. */
    public float getVelocityZ() {
        return velocityZ;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public FlightMode getFlightMode() {
        return flightMode;
    }

    public void setFlightMode(FlightMode flightMode) {
        this.flightMode = flightMode;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public interface Callback {
        void onUpdate(FlightControllerState state);
    }
}
