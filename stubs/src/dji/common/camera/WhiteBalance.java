// Stand-in for the DJI Mobile SDK (a device): a white balance preset for the camera.
package dji.common.camera;

public class WhiteBalance {
    private final SettingsDefinitions.WhiteBalancePreset preset;

    public WhiteBalance(SettingsDefinitions.WhiteBalancePreset preset) {
        this.preset = preset;
    }

    public SettingsDefinitions.WhiteBalancePreset getWhiteBalancePreset() {
        return preset;
    }
}
