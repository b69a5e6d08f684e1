// Stand-in for the DJI Mobile SDK (a device): the SDK entry point; registration always refuses (DJI's app-key licence server).
package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseProduct;
import dji.sdk.mission.MissionControl;
import dji.simulator.SimulatedAircraft;

public class DJISDKManager {
    private static final DJISDKManager INSTANCE = new DJISDKManager();

    public static synchronized DJISDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers onRegister with DJISDKError.INVALID_APP_KEY from another thread. The callback is
     * kept: SimulatedAircraft.connect()/disconnect() report the aircraft through it.
     */
    public void registerApp(Context context, SDKManagerCallback callback) {
        SimulatedAircraft.sdkCallback = callback;
        new Thread(() -> callback.onRegister(DJISDKError.INVALID_APP_KEY), "dji-register").start();
    }

    /** The aircraft connects when the host calls SimulatedAircraft.connect(). */
    public boolean startConnectionToProduct() {
        return true;
    }

    /** The aircraft while it is connected, else null. */
    public BaseProduct getProduct() {
        return SimulatedAircraft.connected ? SimulatedAircraft.aircraft : null;
    }

    public MissionControl getMissionControl() {
        return MissionControl.getInstance();
    }

    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onProductChanged(BaseProduct product);
    }
}
