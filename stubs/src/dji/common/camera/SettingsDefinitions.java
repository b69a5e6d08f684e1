// Stand-in for the DJI Mobile SDK (a device): the camera setting values the app uses.
package dji.common.camera;

public class SettingsDefinitions {
    public enum CameraMode { SHOOT_PHOTO, MEDIA_DOWNLOAD }

    public enum PhotoAspectRatio { RATIO_4_3 }

    public enum MeteringMode { AVERAGE }

    public enum FocusMode { AUTO }

    public enum ShootPhotoMode { SINGLE }

    public enum PhotoFileFormat { JPEG }

    public enum ExposureMode { PROGRAM }

    public enum WhiteBalancePreset { SUNNY, CLOUDY }
}
