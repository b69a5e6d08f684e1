/*
 * Flies a DJI aircraft through a list of waypoints by streaming virtual stick commands from
 * background threads. RunMission checks its inputs and sets the controller's virtual stick modes.
 * It then applies a chain of flight settings whose callbacks lead to takeoff (when not already
 * flying), then FlyToAltitude, then FlyToWayPoints. FlyToAltitude runs one loop thread that climbs
 * or descends to the target altitude. FlyToWayPoints runs one thread per waypoint that turns to
 * face it, keeps steering toward it briefly, flies to it and, on arrival, starts the thread for
 * the next one. The threads share the waypoint index, the stop flag, the speed limit and the
 * flight log, and report the outcome through the Runnable callbacks passed to RunMission.
 */
package app.valsanor.utils;

import android.widget.ProgressBar;

import app.valsanor.models.AircraftState;
import app.valsanor.models.FlightLogEntry;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightOrientationMode;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.mission.waypoint.Waypoint;
import dji.sdk.flightcontroller.Compass;
import dji.sdk.flightcontroller.FlightController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the state of one mission at a time; RunMission overwrites these fields on each call, and
 * the loop threads read the fields of this object on every tick.
 */
public class VirtualStickCommander {

    /**
     * Only latitude and longitude of each waypoint are read; the height flown comes from
     * mAltitude. The caller's list itself is stored, so the loops see changes made to it later.
     */
    private List<Waypoint> mWayPoints = new ArrayList<>();
    private float mAltitude = 0;
    private float mMaxSpeed = 0;
    private FlightController mFlightController;

    /**
     * Vertical speed used while the aircraft is 8 or more away from the target altitude; closer
     * in, FlyToAltitude scales the speed down.
     */
    private final float MAX_VERTICAL_SPEED = 4;

    private Runnable mOnMissionFailed;
    private Runnable mOnFlyawayDetected;

    private List<FlightLogEntry> mCurrentFlightLog;

    /**
     * Index into mWayPoints of the waypoint being flown to; reset to 0 by RunMission and advanced
     * only by the flight loop on arrival, so it also counts the waypoints already reached.
     */
    private int mCurrentWayPointTargetIndex = 0;

    private Runnable mOnReachedFirstWaypoint;
    private Runnable mOnIncrementWaypointIndex;

    private ProgressBar mFlightProgress;

    /**
     * Sleep between control ticks, so each loop sends about 20 commands a second; the flyaway and
     * honing counts are measured in these ticks.
     */
    private final long LOOP_INTERVAL_MS = 50;
    private final long HONING_FOR_MS = 500;
    /**
     * Number of ticks with a growing error that a loop tolerates; at 50 ms a tick that is about 5
     * s of moving away in total, since the count is never lowered within one loop.
     */
    private final float FLYAWAY_COUNT = 100;

    /**
     * Set by StopMission from another thread and polled once per tick by every loop; volatile so
     * the loop threads see the write. On seeing it the loops exit without calling any callback.
     */
    private volatile boolean mMissionSwitchOff = false;

    /**
     * Starts a mission and returns at once; the outcome is reported later from SDK callbacks or
     * loop threads through onMissionComplete, onMissionFailed or onFlyawayDetected, or not at all
     * if StopMission is called first. onMissionFailed must not be null, as it may run before
     * anything else is checked.
     */
    public void RunMission(
            List<Waypoint> wayPoints,
            float altitude,
            float maxSpeed,
            FlightController fc,
            Runnable onMissionComplete,
            Runnable onMissionFailed,
            Runnable onFlyawayDetected,
            List<FlightLogEntry> currentFlightLog,
            ProgressBar flightProgress,
            Runnable onReachedFirstWaypoint,
            Runnable onIncrementWaypointIndex)
    {
        // Without a controller nothing can be commanded, so the mission fails at once, before any
        // field is set and without a log entry, since the log list is not stored yet.
        if (fc == null || flightProgress == null){
            onMissionFailed.run();
            return;
        }

        // Reset before the new mission so that waypoint counting starts at the first entry and a
        // stop from an earlier mission does not end this one.
        mCurrentWayPointTargetIndex = 0;
        mMissionSwitchOff = false;

        mWayPoints = wayPoints;
        mAltitude = altitude;
        mMaxSpeed = maxSpeed;

        mFlightController = fc;

        if (mFlightController != null){
            // These modes set how later FlightControlData values are read: pitch and roll as
            // velocities in the aircraft's body frame, vertical throttle as a vertical velocity,
            // and yaw as an absolute heading angle rather than a turn rate.
            mFlightController.setVirtualStickAdvancedModeEnabled(true);
            mFlightController.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
            mFlightController.setRollPitchCoordinateSystem(FlightCoordinateSystem.BODY);
            mFlightController.setVerticalControlMode(VerticalControlMode.VELOCITY);
            mFlightController.setYawControlMode(YawControlMode.ANGLE);
        }

        mOnMissionFailed = onMissionFailed;
        mOnFlyawayDetected = onFlyawayDetected;
        mCurrentFlightLog = currentFlightLog;

        mFlightProgress = flightProgress;

        mOnReachedFirstWaypoint = onReachedFirstWaypoint;
        mOnIncrementWaypointIndex = onIncrementWaypointIndex;

        // These settings are chained through their callbacks so that each is applied only after
        // the previous one answers. A failure is logged and the chain goes on. The one exception
        // is enabling virtual stick mode: that failure ends the mission as failed.
        mFlightController.setTripodModeEnabled(false, tripodError -> {
            if (tripodError != null) {
                WriteLogEntry("Failed to setTripodModeEnabled: " + tripodError.getDescription());
            }

            mFlightController.setTerrainFollowModeEnabled(false, terrainError -> {
                if (terrainError != null) {
                    WriteLogEntry("Failed to setTerrainFollowModeEnabled: " + terrainError.getDescription());
                }

                mFlightController.setFlightOrientationMode(FlightOrientationMode.AIRCRAFT_HEADING, orientationError -> {
                    if (orientationError != null) {
                        WriteLogEntry("Failed to setFlightOrientationMode: " + orientationError.getDescription());
                    }

                    mFlightController.setMultipleFlightModeEnabled(true, multipleFlightError -> {
                        if (multipleFlightError != null) {
                            WriteLogEntry("Failed to setMultipleFlightModeEnabled: " + multipleFlightError.getDescription());
                        }

                        mFlightController.setVirtualStickModeEnabled(true, virtualStickError -> {
                            if (virtualStickError != null) {
                                WriteLogEntry("Failed to setVirtualStickModeEnabled: " + virtualStickError.getDescription());
                                mOnMissionFailed.run();
                                return;
                            }

                            WriteLogEntry("Started running mission. way points: " + mWayPoints.size() + ". altitude: " + mAltitude + ". max speed: " + mMaxSpeed);

                            // Validate virtual stick mode available
                            if (!mFlightController.isVirtualStickControlModeAvailable()){
                                WriteLogEntry("Virtual stick mode not available");
                                mOnMissionFailed.run();
                                return;
                            }

                            // Check if drone is flying
                            if (mFlightController.getState().isFlying()){
                                // An aircraft already in the air skips takeoff and goes straight
                                // to FlyToAltitude from its current height.
                                WriteLogEntry("Is flying");

                                // Jump straight into altitude
                                try {
                                    FlyToAltitude(() -> {
                                        //reached altitude
                                        try {
                                            WriteLogEntry("Start flying to waypoints");
                                            FlyToWayPoints(
                                                    () -> {
                                                        // Reached all waypoints successfully
                                                        onMissionComplete.run();
                                                    },
                                                    () -> {
                                                        // failed to reach waypoints
                                                        mOnMissionFailed.run();
                                                    },
                                                    () -> {
                                                        // flyaway
                                                        mOnFlyawayDetected.run();
                                                    });
                                        } catch (Exception e){
                                            // Only exceptions thrown while starting FlyToWayPoints
                                            // land here; failures inside its loop thread are
                                            // reported by that thread through onFailed.
                                            mOnMissionFailed.run();
                                        }
                                    }, //reached altitude
                                            () -> {
                                                // failed to reach altitude
                                                mOnMissionFailed.run();
                                            }, //failed to reach altitude
                                            () -> {
                                                // flyaway
                                                mOnFlyawayDetected.run();
                                            }); //flyaway
                                } catch (Exception e) {
                                    mOnMissionFailed.run();
                                }
                            }
                            else {
                                WriteLogEntry("Start take off");
                                // Start to take off
                                mFlightController.startTakeoff(djiError -> {
                                    // A takeoff error ends the mission; on success the move to
                                    // mAltitude starts inside this callback, from whatever height
                                    // takeoff has reached.
                                    if (djiError != null) {
                                        WriteLogEntry("Take off failed: " + djiError.getDescription());
                                        mOnMissionFailed.run();
                                        return;
                                    }
                                    WriteLogEntry("Take off successful");

                                    // FlyToAltitude only starts its thread, so an exception caught
                                    // here comes from starting it, not from the climb itself.
                                    try {
                                        // Fly to desired altitude
                                        FlyToAltitude(() -> {
                                            //reached altitude
                                            try {
                                                WriteLogEntry("Start flying to waypoints");
                                                FlyToWayPoints(
                                                        () -> {
                                                            // Reached all waypoints successfully
                                                            onMissionComplete.run();
                                                        },
                                                        () -> {
                                                            // failed to reach waypoints
                                                            mOnMissionFailed.run();
                                                        },
                                                        () -> {
                                                            // flyaway
                                                            mOnFlyawayDetected.run();
                                                        });
                                            } catch (Exception e){
                                                WriteLogEntry("FlyToAltitude, caught exception: " + e.getMessage());
                                                mOnMissionFailed.run();
                                            }
                                        }, //reached altitude
                                                () -> {
                                                    // failed to reach altitude
                                                    mOnMissionFailed.run();
                                                }, //failed to reach altitude
                                                () -> {
                                                    // flyaway
                                                    mOnFlyawayDetected.run();
                                                }); //flyaway
                                    } catch (Exception e) {
                                        WriteLogEntry("startTakeoff, caught exception: " + e.getMessage());
                                        mOnMissionFailed.run();
                                    }
                                }); // take off listener
                            }
                        }); // virtual stick mode listener
                    }); // multi-flight mode listener
                }); // orientation mode listener
            }); //terrain follow mode listener
        }); //tripod mode listener
    }

    /**
     * Only raises the stop flag; each loop notices it at the start of its next tick, so at most
     * one more command per loop can follow the call.
     */
    public void StopMission() {
        mMissionSwitchOff = true;
    }

    /**
     * Takes effect during a mission: the flight loop reads mMaxSpeed on every tick, so a new value
     * changes both the cruise speed and the slow-down range from the next tick.
     */
    public void SetMaxSpeed(float maxSpeed) {
        mMaxSpeed = maxSpeed;
    }

    /**
     * Starts a loop thread that moves the aircraft vertically to mAltitude while holding its
     * heading, and returns at once. onFinished runs from the callback of the final stop command,
     * onFailed after any exception in the loop, and onFlyaway when the altitude error keeps
     * growing.
     */
    private void FlyToAltitude(Runnable onFinished, Runnable onFailed, Runnable onFlyaway) throws InterruptedException {

        // All four control values zero; sent once, when the target altitude is reached, to end the
        // vertical move.
        FlightControlData nullData = new FlightControlData(0, 0, 0, 0);

        WriteLogEntry("Start flying to altitude");

        // Flying to altitude...
        new Thread(() -> {
            // Starts at 0, so on the first tick any positive error already counts as one growing
            // step.
            double lastAltitudeDistance = 0;
            int flyawayCount = 0;
            try {
                while (true) {
                    if (mMissionSwitchOff) {
                        return;
                    }

                    AircraftState aircraftState = GetAircraftState();

                    // Is the target altitude below our current altitude?
                    int altitudeDirectionFlag = aircraftState.getAltitude() > mAltitude ? -1 : 1;

                    // Multiplying by the direction flag makes this the absolute distance to the
                    // target: at 30 with a target of 50 the flag is 1 and the distance 20; at 60
                    // the flag is -1 and (50 - 60) * -1 gives 10.
                    float altitudeDistance = (mAltitude - aircraftState.getAltitude()) * altitudeDirectionFlag;

                    // Holds the same value as altitudeDistance; kept as a double for the flyaway
                    // comparison.
                    double currentAltitudeDistanceError = altitudeDirectionFlag == -1 ? aircraftState.getAltitude() - mAltitude : mAltitude - aircraftState.getAltitude();
                    // Flyaway detection
                    if (currentAltitudeDistanceError - lastAltitudeDistance > 0) {
                        // Counts every tick on which the error grew since the previous tick; the
                        // count never goes down, so 101 such ticks in total, not necessarily in a
                        // row, trigger the flyaway callback.
                        flyawayCount++;
                        if (flyawayCount > FLYAWAY_COUNT){
                            WriteLogEntry("FlyToAltitude: flyaway detected, exiting loop");
                            onFlyaway.run();
                            return;
                        }
                    }
                    lastAltitudeDistance = currentAltitudeDistanceError;

                    FlightControlData controlData;

                    // Within 8 of the target the vertical speed is half the remaining distance
                    // with a floor of 0.5, so the approach slows without stalling: 6 gives 3, and
                    // 0.6 gives 0.3, raised to 0.5. The direction flag sets the sign, and yaw
                    // stays at the current heading so the aircraft does not turn.
                    if (altitudeDistance < 8){
                        float speed = altitudeDistance / 2;
                        if (speed < 0.5){
                            speed = 0.5f;
                        }
                        controlData = new FlightControlData(
                                0,
                                0,
                                aircraftState.getHeading(),
                                speed * altitudeDirectionFlag);
                    }
                    else {
                        controlData = new FlightControlData(
                                0,
                                0,
                                aircraftState.getHeading(),
                                MAX_VERTICAL_SPEED * altitudeDirectionFlag);
                    }

                    // A send error is only logged; the loop goes on with the next tick.
                    mFlightController.sendVirtualStickFlightControlData(controlData, djiError -> {
                        if (djiError != null){
                            WriteLogEntry(djiError.getDescription());
                        }
                    });

                    // Are we close enough to target altitude to break loop?
                    if (altitudeDirectionFlag == 1
                            ? (aircraftState.getAltitude() >= mAltitude) // Flying up
                            : (mAltitude >= aircraftState.getAltitude())){ // Flying down

                        // now stop the go up
                        mFlightController.sendVirtualStickFlightControlData(nullData, djiError -> {
                            // onFinished runs only from this callback, so the next phase begins
                            // after the stop command has been answered, whether or not it reported
                            // an error.
                            WriteLogEntry("Finished flying to altitude");
                            if (djiError != null){
                                WriteLogEntry(djiError.getDescription());
                            }
                            onFinished.run();
                        });
                        // The check comes after the command is sent, so the tick that reaches or
                        // passes the target still sends one last vertical command before the stop.
                        // Starting at exactly the target altitude gives flag 1 and ends on the
                        // first tick.
                        return;
                    }
                    Thread.sleep(LOOP_INTERVAL_MS);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is recorded in Crashlytics and
                // logged before the mission is reported failed.
                FirebaseCrashlytics.getInstance().recordException(e);
                WriteLogEntry("FlyToAltitude thread caught exception");
                WriteLogEntry(e.getMessage());
                onFailed.run();
            }
        }).start();
    }

    /**
     * Starts one thread for the waypoint at mCurrentWayPointTargetIndex and returns at once. The
     * thread turns to face the waypoint, keeps steering toward it for about HONING_FOR_MS, then
     * flies to it. On arrival it either finishes the mission or advances the index and calls
     * itself to start a thread for the next waypoint. A null or empty list, or an index past the
     * end, makes every phase exit without calling any callback.
     */
    private void FlyToWayPoints(Runnable onFinished, Runnable onFailed, Runnable onFlyaway) throws InterruptedException {
        new Thread(() ->
        {
            try {
                /****************** Rotate to face way point ******************/
                WriteLogEntry("Face waypoint point first");
                // Declared before the phases and left at 0 until the flight loop, so the first
                // distance measured there counts as one growing step when it is positive.
                double lastDistance = 0;

                while (true){
                    if (mMissionSwitchOff) {
                        break;
                    }

                    AircraftState aircraftState = GetAircraftState();

                    if (mWayPoints == null || mWayPoints.size() <= mCurrentWayPointTargetIndex) {
                        // all way points reached
                        break;
                    }
                    Waypoint targetWayPoint = mWayPoints.get(mCurrentWayPointTargetIndex);

                    double targetLat = targetWayPoint.coordinate.getLatitude();
                    double targetLon = targetWayPoint.coordinate.getLongitude();

                    // Recomputed every tick from the live position, in degrees from -180 to 180 as
                    // GetBearingToTarget returns it.
                    float bearing = (float)GetBearingToTarget(
                            aircraftState.getLatitude(),
                            aircraftState.getLongitude(),
                            targetLat,
                            targetLon);

                    // Have we finished aligning the drone to the way point?
                    float bearingDiff = Math.abs(bearing - aircraftState.getHeading());

                    // Turning ends once the absolute difference between compass heading and
                    // bearing is at most 0.3 degrees.
                    if (bearingDiff <= 0.3){
                        break;
                    }

                    // Zero velocities with yaw set to the bearing, so the aircraft rotates in
                    // place toward the waypoint.
                    FlightControlData controlData = new FlightControlData(
                            0,
                            0,
                            bearing,
                            0);

                    mFlightController.sendVirtualStickFlightControlData(controlData, djiError -> { });
                    Thread.sleep(LOOP_INTERVAL_MS);
                }
                /****************** Rotate to face way point ******************/

                /****************** Hone in on target first ******************/
                long honingTicks = 0;
                // Keeps sending the bearing as the yaw target with zero velocity for a fixed time,
                // so the heading can settle after the turning phase.
                WriteLogEntry("Honing in on waypoint for " + HONING_FOR_MS + "ms");
                while (true){
                    if (mMissionSwitchOff) {
                        break;
                    }

                    AircraftState aircraftState = GetAircraftState();

                    if (mWayPoints == null || mWayPoints.size() <= mCurrentWayPointTargetIndex) {
                        // all way points reached
                        break;
                    }
                    Waypoint targetWayPoint = mWayPoints.get(mCurrentWayPointTargetIndex);

                    double targetLat = targetWayPoint.coordinate.getLatitude();
                    double targetLon = targetWayPoint.coordinate.getLongitude();

                    float bearing = (float)GetBearingToTarget(
                            aircraftState.getLatitude(),
                            aircraftState.getLongitude(),
                            targetLat,
                            targetLon);

                    FlightControlData controlData = new FlightControlData(
                            0,
                            0,
                            bearing,
                            0);

                    mFlightController.sendVirtualStickFlightControlData(controlData, djiError -> { });

                    honingTicks++;

                    // 500 / 50 gives 10, so the loop breaks on the eleventh tick, after ten sleeps
                    // or about 500 ms.
                    if (honingTicks > HONING_FOR_MS / LOOP_INTERVAL_MS){
                        break;
                    }

                    Thread.sleep(LOOP_INTERVAL_MS);
                }
                /****************** Hone in on target first ******************/

                WriteLogEntry("Fly to next waypoint");
                int flyawayCount = 0;
                while (true){
                    if (mMissionSwitchOff) {
                        return;
                    }

                    AircraftState aircraftState = GetAircraftState();

                    if (mWayPoints == null || mWayPoints.size() <= mCurrentWayPointTargetIndex) {
                        // all way points reached
                        return;
                    }
                    Waypoint targetWayPoint = mWayPoints.get(mCurrentWayPointTargetIndex);

                    double targetLat = targetWayPoint.coordinate.getLatitude();
                    double targetLon = targetWayPoint.coordinate.getLongitude();

                    double aircraftLat = aircraftState.getLatitude();
                    double aircraftLon = aircraftState.getLongitude();

                    // Distance is in whatever units HaversineDistance.Calculate returns; the 0.5
                    // arrival radius and the slowdown range are compared against it directly.
                    double distance = HaversineDistance.Calculate(aircraftLat, aircraftLon, targetLat, targetLon);

                    // Flyaway detection
                    if (distance - lastDistance > 0) {
                        // Same rule as in FlyToAltitude: each tick on which the distance grew adds
                        // one, and more than FLYAWAY_COUNT such ticks within this waypoint's
                        // thread report a flyaway. The thread for the next waypoint starts again
                        // from 0.
                        flyawayCount++;
                        if (flyawayCount > FLYAWAY_COUNT){
                            WriteLogEntry("FlyToWayPoints: flyaway detected, exiting loop");
                            onFlyaway.run();
                            return;
                        }
                    }
                    lastDistance = distance;

                    float bearing = (float)GetBearingToTarget(aircraftLat,aircraftLon,targetLat,targetLon);

                    float speed = mMaxSpeed;

                    // Within four times mMaxSpeed of the target the speed drops to an eighth of
                    // the distance, never below 1: with mMaxSpeed 10 the slowdown begins at 40 and
                    // gives 5 there, 2 at 16, and 0.75 raised to 1 at 6. Further away the speed is
                    // mMaxSpeed.
                    if (distance <= (mMaxSpeed * 4)){
                        speed = (float)distance / 8;
                        if (speed < 1){
                            speed = 1;
                        }
                    }

                    // Speed goes in the roll slot with body coordinates and yaw set to the
                    // bearing; vertical velocity 0 keeps the height reached in FlyToAltitude.
                    FlightControlData controlData = new FlightControlData(0, speed, bearing, 0);
                    mFlightController.sendVirtualStickFlightControlData(controlData, djiError -> { });

                    // reached the target way point?
                    if (distance < 0.5){
                        // Yaw is an absolute angle, so the stop holds the current heading.
                        FlightControlData nullData = new FlightControlData(0, 0, aircraftState.getHeading(), 0);
                        // On arrival at the last waypoint the aircraft is stopped, advanced and
                        // virtual stick modes are switched off, and onFinished runs from the stop
                        // command's callback; the loop returns right after sending, without
                        // waiting for that callback.
                        if (mCurrentWayPointTargetIndex + 1 == mWayPoints.size()){

                            // reached all way points, send null data
                            if (mFlightController != null){
                                mFlightController.sendVirtualStickFlightControlData(nullData, djiError -> {
                                    if (djiError != null){
                                        WriteLogEntry(djiError.getDescription());
                                    }
                                    if (mFlightController != null){
                                        // Switched off only inside the stop command's callback,
                                        // after the stop has been answered.
                                        mFlightController.setVirtualStickAdvancedModeEnabled(false);
                                        mFlightController.setVirtualStickModeEnabled(false, djiStopStickError -> {

                                        });
                                    }
                                    onFinished.run();
                                    WriteLogEntry("Finished flying to all way points");
                                });
                            }
                            return;
                        }
                        else {
                            // not reached all way points, send null data
                            if (mFlightController != null) {
                                mFlightController.sendVirtualStickFlightControlData(nullData, djiError -> {
                                    if (djiError != null){
                                        WriteLogEntry(djiError.getDescription());
                                    }
                                });
                            }
                        }
                        // Runs only when the first waypoint, index 0, is reached, before the index
                        // moves on.
                        if (mCurrentWayPointTargetIndex == 0) {
                            mOnReachedFirstWaypoint.run();
                        }

                        // The index advances before the next thread starts, so the new thread
                        // targets the next waypoint and onIncrementWaypointIndex already sees the
                        // new value.
                        mCurrentWayPointTargetIndex++;
                        mOnIncrementWaypointIndex.run();
                        // Starts a fresh thread instead of looping, so turning and honing are
                        // repeated for each waypoint and the distance and flyaway tracking
                        // restart; this thread then returns.
                        FlyToWayPoints(onFinished, onFailed, onFlyaway);
                        WriteLogEntry("Going to next way point");
                        return;
                    }
                    Thread.sleep(LOOP_INTERVAL_MS);
                }
            } catch (Exception e) {
                // Same handling as in FlyToAltitude: recorded, logged, then reported through
                // onFailed.
                FirebaseCrashlytics.getInstance().recordException(e);
                WriteLogEntry("FlyToWayPoints thread caught exception");
                WriteLogEntry(e.getMessage());
                onFailed.run();
            }
        }).start();
    }

    /**
     * Builds a snapshot of position, heading and velocity from the controller's current state; the
     * heading comes from the compass rather than from the state object.
     */
    private AircraftState GetAircraftState(){
        FlightControllerState fcState = mFlightController.getState();

        AircraftState aircraftState = new AircraftState();

        if (fcState != null) {
            LocationCoordinate3D loc = fcState.getAircraftLocation();
            Compass compass = mFlightController.getCompass();

            float velocityX = fcState.getVelocityX();
            float velocityY = fcState.getVelocityY();
            float velocityZ = fcState.getVelocityZ();
            float heading = compass.getHeading();
            float altitude = loc.getAltitude();
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            // Speed is the magnitude of the velocity vector: velocities 3, 4 and 0 give 5.
            double speed = Math.sqrt((velocityX * velocityX) + (velocityY * velocityY) + (velocityZ * velocityZ));

            aircraftState.setVelocityX(velocityX);
            aircraftState.setVelocityY(velocityY);
            aircraftState.setVelocityZ(velocityZ);
            aircraftState.setHeading(heading);
            aircraftState.setAltitude(altitude);
            aircraftState.setLatitude(lat);
            aircraftState.setLongitude(lon);
            aircraftState.setSpeed(speed);

            return aircraftState;
        }

        // Without a controller state every value is set to 0.
        aircraftState.setVelocityX(0);
        aircraftState.setVelocityY(0);
        aircraftState.setVelocityZ(0);
        aircraftState.setHeading(0);
        aircraftState.setAltitude(0);
        aircraftState.setLatitude(0);
        aircraftState.setLongitude(0);
        aircraftState.setSpeed(0);

        return aircraftState;
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees from -180 to 180
     * with 0 north and 90 east. Example: both points on the equator with the target further east
     * give y = sin of the longitude gap, above 0, and x = 0, so atan2 yields 90.
     */
    private double GetBearingToTarget(double lat1, double lng1, double lat2, double lng2) {
        lat1 = Math.toRadians(lat1);
        lng1 = Math.toRadians(lng1);
        lat2 = Math.toRadians(lat2);
        lng2 = Math.toRadians(lng2);

        double y = Math.sin(lng2 - lng1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) -
                Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1);

        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Appends a timestamped entry to the log list that RunMission stored, which must have happened
     * first. Called alike from SDK callbacks and the loop threads, with no locking of its own.
     */
    public void WriteLogEntry(String logMessage){
        FlightLogEntry fle = new FlightLogEntry();
        fle.setLocalTime(new Date());
        fle.setLogMessage(logMessage);
        mCurrentFlightLog.add(fle);
    }
}
