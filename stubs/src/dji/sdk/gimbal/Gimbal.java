// Stand-in for the DJI Mobile SDK (a device): the camera gimbal; pitch from -90 (down) to 30.
package dji.sdk.gimbal;

import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;
import dji.common.util.DJIParamMinMaxCapability;
import dji.simulator.SimulatedAircraft;

import java.util.Collections;
import java.util.Map;

public class Gimbal {
    public Map<CapabilityKey, DJIParamCapability> getCapabilities() {
        return Collections.singletonMap(CapabilityKey.ADJUST_PITCH, new DJIParamMinMaxCapability(true, -90, 30));
    }

    /** Kept as setting "GimbalPitch". */
    public void rotate(Rotation rotation, CommonCallbacks.CompletionCallback callback) {
        SimulatedAircraft.settings.put("GimbalPitch", rotation.getPitch());
        callback.onResult(null);
    }
}
