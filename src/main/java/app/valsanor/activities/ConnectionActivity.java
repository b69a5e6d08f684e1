/*
 * Shows the drone connection screen and controls entry to the preflight checklist. onCreate
 * inflates the layout, reads the version name, registers a receiver for
 * AppConfig.FLAG_CONNECTION_CHANGE and subscribes to RobustDroneConnector; onDestroy undoes both.
 * Connector callbacks are posted through runOnUiThread, where they swap between the connecting and
 * connected layouts and refresh the product text. productReady, set by those callbacks and by
 * refreshSDKRelativeUI, decides whether the open button proceeds or shows a not-connected dialog.
 * Before opening PreflightChecklistActivity, the button checks Google Play services and warns
 * about models in an unrecognized list.
 */
package app.valsanor.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.valsanor.R;
import app.valsanor.config.AppConfig;
import app.valsanor.dialogs.ValsaNorAlertDialog;
import app.valsanor.utils.AnalyticsService;
import app.valsanor.utils.RobustDroneConnector;
import app.valsanor.utils.VersionCheck;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;

import java.util.Arrays;
import java.util.List;

/**
 * ConnectionActivity establishes a drone connection, using the {@link RobustDroneConnector}.
 */
public class ConnectionActivity extends Activity implements View.OnClickListener, RobustDroneConnector.ConnectionStateListener {
    private static final String TAG = ConnectionActivity.class.getName();

    private TextView mTextConnectionStatus;
    private TextView mTextProduct;
    private Button mBtnOpen;
    private Button mBtnStartInit;
    private TextView mTextCenterStatus;
    private LinearLayout mStartInitContainer;
    private LinearLayout mConnectingContainer;
    private LinearLayout mStatusBarContainer;
    private LinearLayout mBottomBar;
    private LinearLayout mInitializeContainer;

    private TextView mVersionCode;
    /**
     * Kept if the package lookup in onCreate fails; initUI copies whatever value this holds into
     * mVersionCode.
     */
    private String mVersionName = "?.??";

    /**
     * True once a connected product has been seen; onClick reads it to choose between entering the
     * checklist and showing the not-connected dialog.
     */
    private boolean productReady = false;

    private final VersionCheck versionCheck = new VersionCheck();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);

        // Any lookup failure leaves mVersionName at its default; the exception is swallowed so the
        // screen still opens.
        try {
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // ignore
        }

        // Initialize UI
        initUI();

        // Create and register Android broadcast receiver for DJI SDK connectivity state
        IntentFilter filter = new IntentFilter();
        // Broadcasts with this action only trigger refreshSDKRelativeUI; the connector listener
        // registered below drives the layout changes.
        filter.addAction(AppConfig.FLAG_CONNECTION_CHANGE);
        // From API 33 the overload with flags is required, and RECEIVER_EXPORTED lets broadcasts
        // from outside this app reach the receiver; older versions use the two-argument
        // registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistration.register(ConnectionActivity.this, mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter);
        }

        // Registered after initUI because refreshSDKRelativeUI, reached from these callbacks, uses
        // the status and product views without null checks.
        RobustDroneConnector.getInstance().addListener(this);

            versionCheck.CheckForLatestVersion(ConnectionActivity.this);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // Undoes both registrations from onCreate; unregisterReceiver throws
        // IllegalArgumentException if the receiver was never registered.
        RobustDroneConnector.getInstance().removeListener(this);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(RobustDroneConnector.State state, String message) {
        // The same message is mirrored to the center status and the status bar; each view is
        // null-checked because findViewById may have returned null.
        runOnUiThread(() -> {
            if (mTextCenterStatus != null) {
                mTextCenterStatus.setText(message);
            }
            if (mTextConnectionStatus != null) {
                mTextConnectionStatus.setText(message);
            }
        });
    }

    @Override
    public void onProductConnected(BaseProduct product) {
        // productReady is set here before refreshSDKRelativeUI, which sets it true again only if
        // the connector's product reports isConnected.
        runOnUiThread(() -> {
            productReady = true;
            showConnectedUI();
            refreshSDKRelativeUI();
        });
    }

    @Override
    public void onProductDisconnected() {
        runOnUiThread(() -> {
            productReady = false;
            showConnectingUI();
            refreshSDKRelativeUI();
        });
    }

    /**
     * Hides the start and connecting panels and shows the initialized panel with both bars;
     * showConnectingUI reverses every view except the start panel, which both methods hide.
     */
    private void showConnectedUI() {
        if (mStartInitContainer != null) mStartInitContainer.setVisibility(View.GONE);
        if (mConnectingContainer != null) mConnectingContainer.setVisibility(View.GONE);
        if (mInitializeContainer != null) mInitializeContainer.setVisibility(View.VISIBLE);
        if (mStatusBarContainer != null) mStatusBarContainer.setVisibility(View.VISIBLE);
        if (mBottomBar != null) mBottomBar.setVisibility(View.VISIBLE);
    }

    private void showConnectingUI() {
        if (mStartInitContainer != null) mStartInitContainer.setVisibility(View.GONE);
        if (mConnectingContainer != null) mConnectingContainer.setVisibility(View.VISIBLE);
        if (mInitializeContainer != null) mInitializeContainer.setVisibility(View.GONE);
        if (mStatusBarContainer != null) mStatusBarContainer.setVisibility(View.GONE);
        if (mBottomBar != null) mBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Models that are not recognized as supported aircraft; connecting one
        // of these shows a warning before continuing.
        List<Model> unknownModels = Arrays.asList(
                Model.UNKNOWN_AIRCRAFT,
                Model.UNKNOWN_HANDHELD,
                Model.OSMO,
                Model.OSMO_MOBILE,
                Model.OSMO_MOBILE_2,
                Model.OSMO_PRO,
                Model.OSMO_RAW,
                Model.OSMO_PLUS
        );

        // Only btn_open is handled here; btn_start_init gets its own lambda in initUI.
        int id = v.getId();
        if (id == R.id.btn_open) {
            // With no product seen, a dialog asks the user to connect first and nothing else runs.
            if (productReady) {
                // goToMain is built and then run immediately; wrapping the steps in a Runnable
                // lets the Play services branch leave early with return.
                Runnable goToMain = () -> {
                    AnalyticsService.logEvent("on_tap_connection_btn_open", null);
                    // Check for google play services
                    int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                    // Without Play services the user gets a toast and stays on this screen.
                    if (isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
                        AnalyticsService.logEvent("connection_failed_no_google_play", null);
                        GooglePlayServicesUtil.getErrorDialog(isGooglePlayServicesAvailable, this, isGooglePlayServicesAvailable);
                        showToast("Cannot run without Google Play, please check！");
                        return;
                    }

                    // Fetched again from the connector, so it can be null if the product dropped
                    // after productReady was set; a null makes getModel throw inside the try, and
                    // the catch then proceeds as normal.
                    BaseProduct product = RobustDroneConnector.getProductInstance();

                    // Both runnables open the same checklist activity; they differ only in the
                    // analytics event they log.
                    Runnable unknownRunnable = () -> {
                        AnalyticsService.logEvent("connection_warning_enter_preflight_checklist", null);
                        startActivity(new Intent(ConnectionActivity.this, PreflightChecklistActivity.class));
                    };
                    Runnable normalRunnable = () -> {
                        AnalyticsService.logEvent("connection_successful_enter_preflight_checklist", null);
                        startActivity(new Intent(ConnectionActivity.this, PreflightChecklistActivity.class));
                    };
                    // Detect model and track analytics
                    try {
                        Model connectionModel = product.getModel();
                        // Example: a product reporting Model.UNKNOWN_AIRCRAFT matches, its display
                        // name is logged, and the warning dialog receives unknownRunnable as its
                        // callback; a model not in the list goes straight to normalRunnable.
                        if (unknownModels.contains(connectionModel)) {
                            Bundle params = new Bundle();
                            params.putString("aircraft_model", connectionModel.getDisplayName());
                            AnalyticsService.logEvent("connection_failed_unsupported_model", params);
                            ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(this);
                            alertDialog.show();
                            alertDialog.setTitleAndMessage(
                                    "Warning: drone not supported",
                                    "ValsaNor has detected an unknown drone. You may "
                                            + "continue, however please proceed with caution "
                                            + "as the app may not work properly. For support "
                                            + "please email support@company.example",
                                    true,
                                    unknownRunnable::run
                                    );
                            // Returns so normalRunnable is not also run; in this branch the
                            // checklist opens only through the dialog's callback.
                            return;
                        }
                        normalRunnable.run();
                    } catch (Exception err) {
                        // Any failure while reading the model is reported to Crashlytics and
                        // treated as a supported model.
                        FirebaseCrashlytics.getInstance().recordException(err);
                        // Discard exception safely here and continue normally.
                        AnalyticsService.logEvent("got_aircraft_model_failed", null);
                        normalRunnable.run();
                    }
                };

                goToMain.run();
            } else {
                // Given false and an empty callback, so nothing runs after this dialog.
                ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(this);
                alertDialog.show();
                alertDialog.setTitleAndMessage(
                        "Drone not connected",
                        "Please connect your drone before proceeding.",
                        false,
                        () -> {}
                );
            }
        }
    }

    /**
     * Looks up every view used elsewhere; mBtnOpen and mBtnStartInit are dereferenced directly, so
     * the layout must contain both ids.
     */
    private void initUI() {
        // init mTextConnectionStatus
        mTextConnectionStatus = findViewById(R.id.text_connection_status);
        mTextCenterStatus = findViewById(R.id.text_center_status);
        mTextProduct = findViewById(R.id.text_product_info);
        mBtnOpen = findViewById(R.id.btn_open);
        mBtnStartInit = findViewById(R.id.btn_start_init);
        mStartInitContainer = findViewById(R.id.start_init_container);
        mConnectingContainer = findViewById(R.id.connecting_container);
        mInitializeContainer = findViewById(R.id.initialize_container);
        mStatusBarContainer = findViewById(R.id.status_bar_container);
        mBottomBar = findViewById(R.id.bottom_bar);

        mBtnOpen.setOnClickListener(this);
        // The connecting panel is shown first, then registration is handed to the connector, whose
        // listener callbacks move the layout on from there.
        mBtnStartInit.setOnClickListener(v -> {
            showConnectingUI();
            RobustDroneConnector.getInstance().startRegistration();
        });

        // init mVersionCode
        mVersionCode = findViewById(R.id.version_code);
        if (mVersionCode != null) {
            mVersionCode.setText(mVersionName);
        }

    }

    /**
     * Ignores the intent contents; any matching broadcast just re-reads the connector's product
     * state.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSDKRelativeUI();
        }
    };

    /**
     * Reads the connector's current product at call time rather than relying on callback
     * arguments. Connected: productReady becomes true and the model's display name is shown, or
     * the default product text if getModel is null. Otherwise both texts revert to their defaults
     * and productReady is left unchanged.
     */
    private void refreshSDKRelativeUI() {
        BaseProduct product = RobustDroneConnector.getProductInstance();

        if (null != product && product.isConnected()) {
            Log.v(TAG, "refreshSDK: True");
            productReady = true;
            mTextConnectionStatus.setText("Connected");
            if (null != product.getModel()) {
                mTextProduct.setText("" + product.getModel().getDisplayName());
            } else {
                mTextProduct.setText(R.string.product_information);
            }

        } else {
            Log.v(TAG, "refreshSDK: False");
            mTextProduct.setText(R.string.product_information);
            mTextConnectionStatus.setText(R.string.connection_loose);
        }
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread; the toast uses the
     * application context.
     */
    private void showToast(final String toastMsg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
