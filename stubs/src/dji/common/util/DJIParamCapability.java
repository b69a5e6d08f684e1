// Stand-in for the DJI Mobile SDK (a device): whether a component supports a parameter.
package dji.common.util;

public class DJIParamCapability {
    protected boolean isSupported;

    public DJIParamCapability(boolean isSupported) {
        this.isSupported = isSupported;
    }
}
