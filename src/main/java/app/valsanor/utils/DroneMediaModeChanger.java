/*
 * Switches a DJI camera between media playback and photo shooting. The API is chosen by whether
 * the camera supports flat camera mode: enterPlayback or exitPlayback when it does, and setMode
 * with MEDIA_DOWNLOAD or SHOOT_PHOTO when it does not. The outcome arrives later in the SDK's
 * completion callback, which runs the success runnable or the failure runnable. Every failure is
 * also recorded in Crashlytics.
 */
package app.valsanor.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dji.common.camera.SettingsDefinitions;
import dji.sdk.camera.Camera;

public class DroneMediaModeChanger {

    public void ChangeModeToMedia(Camera camera, Runnable completion, Runnable mediaModeFailed) {
        try {
            if (camera.isFlatCameraModeSupported()) {
                // A null error means success; a non-null error is wrapped in an Exception prefixed
                // with the method name, so the Crashlytics report shows which switch failed.
                camera.enterPlayback(djiError -> {
                   if(djiError != null) {
                       FirebaseCrashlytics.getInstance().recordException((new Exception("DroneMediaModeChange.ChangeModeToMedia: " + djiError.getDescription())));
                       mediaModeFailed.run();
                   }else{
                       completion.run();
                   }
                });
            }else{
                camera.setMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD, djiError -> {
                    if(djiError != null) {
                        FirebaseCrashlytics.getInstance().recordException((new Exception("DroneMediaModeChange.ChangeModeToMedia: " + djiError.getDescription())));
                        mediaModeFailed.run();
                    }else{
                        completion.run();
                    }
                });
            }
        } catch (Exception exception) {
            // Synchronous exceptions, such as a null camera, run the failure runnable before
            // recording, so the caller is told even if recording throws.
            mediaModeFailed.run();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Mirrors ChangeModeToMedia: it leaves playback or sets SHOOT_PHOTO, with the same callback
     * and error handling.
     */
    public void ChangeModeToShootPhoto(Camera camera, Runnable changeCompleted, Runnable changeFailed) {
        try {
            if (camera.isFlatCameraModeSupported()) {
                camera.exitPlayback(djiError -> {
                    if(djiError != null) {
                        FirebaseCrashlytics.getInstance().recordException((new Exception("DroneMediaModeChange.ChangeModeToShootPhoto: " + djiError.getDescription())));
                        changeFailed.run();
                    }else{
                        changeCompleted.run();
                    }
                });
            }else{
                camera.setMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, djiError -> {
                    if(djiError != null) {
                        FirebaseCrashlytics.getInstance().recordException((new Exception("DroneMediaModeChange.ChangeModeToShootPhoto: " + djiError.getDescription())));
                        changeFailed.run();
                    }else{
                        changeCompleted.run();
                    }
                });
            }
        } catch (Exception exception) {
            changeFailed.run();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }
}
