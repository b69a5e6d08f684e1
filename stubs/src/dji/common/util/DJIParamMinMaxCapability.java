// Stand-in for the DJI Mobile SDK (a device): the range a component supports for a parameter.
package dji.common.util;

public class DJIParamMinMaxCapability extends DJIParamCapability {
    protected Number min;
    protected Number max;

    public DJIParamMinMaxCapability(boolean isSupported, Number min, Number max) {
        super(isSupported);
        this.min = min;
        this.max = max;
    }

    public Number getMin() {
        return min;
    }
}
