// Stand-in for the DJI Mobile SDK (a device): the aircraft's camera.
package dji.sdk.camera;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.StorageState;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaFileInfo;
import dji.simulator.SimulatedAircraft;

/**
 * Setters keep the value in SimulatedAircraft.settings under the setter's name without "set"
 * and answer at once with no error.
 */
public class Camera {
    /** Called from the simulation's ticker thread while the aircraft is connected. */
    public void setStorageStateCallBack(StorageState.Callback callback) {
        SimulatedAircraft.storageCallback = callback;
    }

    public void setNewGeneratedMediaFileInfoCallback(MediaFile.NewFileInfoCallback callback) {
        SimulatedAircraft.newFileCallback = callback;
    }

    /** The simulated camera switches modes with setMode. */
    public boolean isFlatCameraModeSupported() {
        return false;
    }

    public void enterPlayback(CommonCallbacks.CompletionCallback callback) {
        set("Playback", true, callback);
    }

    public void exitPlayback(CommonCallbacks.CompletionCallback callback) {
        set("Playback", false, callback);
    }

    public void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback callback) {
        set("Mode", mode, callback);
    }

    /** Fails with COMMON_TIMEOUT while SimulatedAircraft.failingPhotos is above 0 (counting it down). */
    public void startShootPhoto(CommonCallbacks.CompletionCallback callback) {
        // failingPhotos and the counters change under SimulatedAircraft's class lock, so
        // concurrent shots each use up at most one pending failure.
        synchronized (SimulatedAircraft.class) {
            if (SimulatedAircraft.failingPhotos > 0) {
                SimulatedAircraft.failingPhotos--;
                callback.onResult(DJIError.COMMON_TIMEOUT);
                return;
            }
            SimulatedAircraft.photosTaken++;
            // A shot still succeeds when the count is already 0; the count just stays at 0.
            if (SimulatedAircraft.availableCaptureCount > 0) {
                SimulatedAircraft.availableCaptureCount--;
            }
        }
        // Read once into a local, so a setter swapping the callback to null between the check and
        // the call cannot cause a NullPointerException.
        MediaFile.NewFileInfoCallback newFile = SimulatedAircraft.newFileCallback;
        if (newFile != null) {
            // The index is the running photosTaken total, read after this shot's increment.
            newFile.onNewFileInfo(new MediaFileInfo(new MediaFileInfo.Builder().index(SimulatedAircraft.photosTaken)));
        }
        callback.onResult(null);
    }

    public void setShootPhotoMode(SettingsDefinitions.ShootPhotoMode mode, CommonCallbacks.CompletionCallback callback) {
        set("ShootPhotoMode", mode, callback);
    }

    public void setPhotoAspectRatio(SettingsDefinitions.PhotoAspectRatio ratio, CommonCallbacks.CompletionCallback callback) {
        set("PhotoAspectRatio", ratio, callback);
    }

    public void setPhotoFileFormat(SettingsDefinitions.PhotoFileFormat format, CommonCallbacks.CompletionCallback callback) {
        set("PhotoFileFormat", format, callback);
    }

    public void setExposureMode(SettingsDefinitions.ExposureMode mode, CommonCallbacks.CompletionCallback callback) {
        set("ExposureMode", mode, callback);
    }

    public void setMeteringMode(SettingsDefinitions.MeteringMode mode, CommonCallbacks.CompletionCallback callback) {
        set("MeteringMode", mode, callback);
    }

    public void setAELock(boolean locked, CommonCallbacks.CompletionCallback callback) {
        set("AELock", locked, callback);
    }

    /** Kept as its preset. */
    public void setWhiteBalance(WhiteBalance whiteBalance, CommonCallbacks.CompletionCallback callback) {
        set("WhiteBalance", whiteBalance.getWhiteBalancePreset(), callback);
    }

    public void setFocusMode(SettingsDefinitions.FocusMode mode, CommonCallbacks.CompletionCallback callback) {
        set("FocusMode", mode, callback);
    }

    private static void set(String name, Object value, CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.settings.put(name, value);
        callback.onResult(null);
    }
}
