package app.valsanor;

import android.content.Context;
import android.content.Intent;

import app.valsanor.config.AppConfig;
import app.valsanor.utils.RobustDroneConnector;

import dji.sdk.base.BaseProduct;

/**
 * Created by MApplication: keeps the application context and hands every product connect and
 * disconnect on as the AppConfig.FLAG_CONNECTION_CHANGE broadcast that the screens register for.
 */
public class DroneSurveyorApplication implements RobustDroneConnector.ConnectionStateListener {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void onCreate() {
        RobustDroneConnector.getInstance().addListener(this);
    }

    @Override
    public void onStateChanged(RobustDroneConnector.State state, String message) {
    }

    @Override
    public void onProductConnected(BaseProduct product) {
        notifyStatusChange();
    }

    @Override
    public void onProductDisconnected() {
        notifyStatusChange();
    }

    private void notifyStatusChange() {
        context.sendBroadcast(new Intent(AppConfig.FLAG_CONNECTION_CHANGE));
    }
}
