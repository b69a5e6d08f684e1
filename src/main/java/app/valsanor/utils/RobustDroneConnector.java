/*
 * Wraps DJI SDK registration and connection behind one lazily created instance. initialize must
 * run before startRegistration, because registerApp receives the stored context. After a
 * successful registration the SDK is asked to connect, and its connect and disconnect callbacks
 * are fanned out to the listener list. Every step first goes through setState, which logs it and
 * calls onStateChanged on each listener; connect and disconnect then also call the matching
 * product callback.
 */
package app.valsanor.utils;

import android.content.Context;
import android.util.Log;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton between the app and the DJI SDK: registers the app with the SDK, starts the connection
 * to the product once registered, and reports every step, failures included, to its listeners.
 * SDK callbacks arrive on SDK threads, so listeners must post UI work themselves.
 */
public class RobustDroneConnector {
    private static final String TAG = RobustDroneConnector.class.getName();
    /**
     * Created on the first getInstance call, which is synchronized so that two threads cannot each
     * create one.
     */
    private static RobustDroneConnector instance;

    public enum State {
        REGISTERING,
        REGISTRATION_FAILED,
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    public interface ConnectionStateListener {
        void onStateChanged(State state, String message);
        void onProductConnected(BaseProduct product);
        void onProductDisconnected();
    }

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a callback loop iterates. Each
     * loop walks a snapshot, so a listener removed during a dispatch can still receive that
     * dispatch.
     */
    private final List<ConnectionStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until initialize runs.
     */
    private Context context;

    public static synchronized RobustDroneConnector getInstance() {
        if (instance == null) {
            instance = new RobustDroneConnector();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Stores the application context rather than the one passed in, so an Activity handed to
        // initialize is not kept alive by this singleton.
        this.context = context.getApplicationContext();
    }

    public void addListener(ConnectionStateListener listener) {
        // Adding the same listener twice is ignored, so each listener receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectionStateListener listener) {
        listeners.remove(listener);
    }

    public void startRegistration() {
        setState(State.REGISTERING, "Registering with the DJI SDK...");
        DJISDKManager.getInstance().registerApp(context, new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError djiError) {
                // The error is compared by reference with the success constant. Any other value,
                // null included, takes the failure branch.
                if (djiError == DJISDKError.REGISTRATION_SUCCESS) {
                    setState(State.CONNECTING, "Registered. Connecting to the drone...");
                    DJISDKManager.getInstance().startConnectionToProduct();
                } else {
                    // A null error is reported as "unknown error" instead of calling
                    // getDescription on null.
                    setState(State.REGISTRATION_FAILED, "Registration failed: "
                            + (djiError == null ? "unknown error" : djiError.getDescription()));
                }
            }

            @Override
            public void onProductDisconnect() {
                // State goes out before the product callback, so listeners see DISCONNECTED in
                // onStateChanged before onProductDisconnected runs. The connect branch below
                // follows the same order.
                setState(State.DISCONNECTED, "Drone disconnected");
                for (ConnectionStateListener listener : listeners) {
                    listener.onProductDisconnected();
                }
            }

            @Override
            public void onProductConnect(BaseProduct product) {
                setState(State.CONNECTED, "Drone connected");
                for (ConnectionStateListener listener : listeners) {
                    listener.onProductConnected(product);
                }
            }

            // Product changes are ignored, so neither state nor listeners are updated for them.
            @Override
            public void onProductChanged(BaseProduct product) {
            }
        });
    }

    private void setState(State state, String message) {
        Log.i(TAG, state + ": " + message);
        for (ConnectionStateListener listener : listeners) {
            listener.onStateChanged(state, message);
        }
    }

    /**
     * Static and read straight from the SDK, so it works without initialize. As
     * getCameraInstance's null check implies, it returns null while no product is connected.
     */
    public static BaseProduct getProductInstance() {
        return DJISDKManager.getInstance().getProduct();
    }

    /**
     * Null when no product is connected.
     */
    public static Camera getCameraInstance() {
        BaseProduct product = getProductInstance();
        return product == null ? null : product.getCamera();
    }
}
