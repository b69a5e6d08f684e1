/*
 * Checks that DroneMediaModeChanger picks between the camera's playback calls and its set-mode
 * call, and that SDK errors and exceptions reach the failure callback. TestCamera extends the SDK
 * Camera to choose flat-mode support, inject an error or throw. When it neither errors nor throws,
 * it defers to the base methods, whose effect is read from SimulatedAircraft.settings. both()
 * switches to media and back to photo, appending each callback label and the settings map into
 * calls after each step.
 */
package app.valsanor.utils;

import static org.junit.Assert.assertEquals;

import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;
import dji.simulator.SimulatedAircraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 24: switching the camera between media and shoot-photo mode. */
@RunWith(RobolectricTestRunner.class)
public class DroneMediaModeChangerTest {
    private final DroneMediaModeChanger changer = new DroneMediaModeChanger();
    private final StringBuilder calls = new StringBuilder();

    /** A camera, flat-mode or not, that answers its mode calls with the given error or throws. */
    private static class TestCamera extends Camera {
        /**
         * When true, the changer uses enterPlayback and exitPlayback instead of setMode, as the
         * first test expects.
         */
        final boolean flat;
        /**
         * When non-null, every mode call answers with this error at once and never reaches the
         * base method, so settings stay empty.
         */
        final DJIError error;
        /**
         * Makes the flat-mode query throw, to check that an exception raised before any mode call
         * still reaches the failure callback.
         */
        final boolean throwing;

        TestCamera(boolean flat, DJIError error, boolean throwing) {
            this.flat = flat;
            this.error = error;
            this.throwing = throwing;
        }

        @Override
        public boolean isFlatCameraModeSupported() {
            if (throwing) {
                throw new IllegalStateException("camera gone");
            }
            return flat;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void enterPlayback(CommonCallbacks.CompletionCallback callback) {
            if (error != null) {
                callback.onResult(error);
            } else {
                super.enterPlayback(callback);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void exitPlayback(CommonCallbacks.CompletionCallback callback) {
            if (error != null) {
                callback.onResult(error);
            } else {
                super.exitPlayback(callback);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void setMode(CameraMode mode, CommonCallbacks.CompletionCallback callback) {
            if (error != null) {
                callback.onResult(error);
            } else {
                super.setMode(mode, callback);
            }
        }
    }

    private void both(Camera camera) {
        changer.ChangeModeToMedia(camera, () -> calls.append("media "), () -> calls.append("media-failed "));
        // Settings are appended after each change because both changes write to the same map; a
        // space separates the media part from the photo part.
        calls.append(SimulatedAircraft.settings).append(' ');
        changer.ChangeModeToShootPhoto(camera, () -> calls.append("photo "), () -> calls.append("photo-failed "));
        calls.append(SimulatedAircraft.settings);
    }

    @Before
    public void setUp() {
        SimulatedAircraft.reset();
    }

    @Test
    public void setModeOrPlaybackByCamera() {
        // A plain Camera takes the setMode route: MEDIA_DOWNLOAD for media and SHOOT_PHOTO for
        // photo.
        both(new Camera());
        assertEquals("media {Mode=" + CameraMode.MEDIA_DOWNLOAD + "} photo {Mode=" + CameraMode.SHOOT_PHOTO + "}",
                calls.toString());
        calls.setLength(0);
        // Calls and settings are cleared by hand, because setUp's reset runs only once per test.
        SimulatedAircraft.settings.clear();
        both(new TestCamera(true, null, false));
        // The photo step overwrites the Playback entry, so the map shows only the latest value.
        assertEquals("media {Playback=true} photo {Playback=false}", calls.toString());
    }

    /** An SDK error or a thrown exception runs the failure callback. */
    @Test
    public void errorsRunFailureCallback() {
        // Errors are checked on both paths and the thrown exception separately; all three runs
        // leave settings empty, and no space follows the last map, so the three runs join without
        // a gap.
        both(new TestCamera(false, DJIError.COMMON_TIMEOUT, false));
        both(new TestCamera(true, DJIError.COMMON_TIMEOUT, false));
        both(new TestCamera(true, null, true));
        assertEquals("media-failed {} photo-failed {}media-failed {} photo-failed {}media-failed {} photo-failed {}",
                calls.toString());
    }
}
