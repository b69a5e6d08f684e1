// Stand-in for the DJI Mobile SDK (a device): the simulated aircraft as the app sees it.
package dji.sdk.products;

import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

public class Aircraft extends BaseProduct {
    private final FlightController flightController = new FlightController();
    private final RemoteController remoteController = new RemoteController();

    public Aircraft(DJISDKManager.SDKManagerCallback callback) {
        super(callback);
    }

    public FlightController getFlightController() {
        return flightController;
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }
}
