// Stand-in for the DJI Mobile SDK (a device): a connected DJI product.
package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.simulator.SimulatedAircraft;

public abstract class BaseProduct {
    private final Camera camera = new Camera();
    private final Battery battery = new Battery();
    private final Gimbal gimbal = new Gimbal();

    public BaseProduct(DJISDKManager.SDKManagerCallback callback) {
    }

    /**
     * All instances read SimulatedAircraft's static fields, so model and connection are shared,
     * not per product.
     */
    public Model getModel() {
        return SimulatedAircraft.model;
    }

    public boolean isConnected() {
        return SimulatedAircraft.connected;
    }

    public Camera getCamera() {
        return camera;
    }

    public Battery getBattery() {
        return battery;
    }

    public Gimbal getGimbal() {
        return gimbal;
    }
}
