/*
 * Runs a preflight check on the connected aircraft and shows one status row per check. onCreate
 * binds six icon and text pairs and the two buttons. onStart builds the go-fly action, then, if a
 * connected Aircraft is found, hands it to PreflightTestUtil with a UI callback that paints every
 * row; otherwise it shows a failure dialog. Each row gets a success or warning icon plus a short
 * text. The Go Fly button runs the action that onStart stored, so onStart must have run before
 * that button is tapped.
 */
package app.valsanor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.valsanor.R;
import app.valsanor.dialogs.ValsaNorAlertDialog;
import app.valsanor.utils.AnalyticsService;
import app.valsanor.utils.PreflightTestUtil;
import app.valsanor.utils.RobustDroneConnector;

import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

public class PreflightChecklistActivity extends FragmentActivity implements View.OnClickListener {

    private Button mBackButton;

    /**
     * Icons for the six checks; each is paired with the TextView of the same suffix below, and
     * both are set together when results arrive.
     */
    private ImageView mStatusImgIMU;
    private ImageView mStatusImgCompass;
    private ImageView mStatusImgSportMode;
    private ImageView mStatusImgBattery;
    private ImageView mStatusImgGPS;
    private ImageView mStatusImgSDCard;

    private TextView mStatusTextIMU;
    private TextView mStatusTextCompass;
    private TextView mStatusTextSportMode;
    private TextView mStatusTextBattery;
    private TextView mStatusTextGPS;
    private TextView mStatusTextSDCard;

    /**
     * Set in onStart only when a connected Aircraft is found; the result callback reads every
     * answer from it.
     */
    private PreflightTestUtil mPreflightTestUtil;

    private Button mGoFlyButton;

    /**
     * Assigned in onStart and run by the Go Fly button; Android calls onStart before the activity
     * takes input, so it is set by the first click.
     */
    Runnable mGoFly;

    /**
     * Posts a short toast through runOnUiThread, so it can be called from any thread.
     */
    private void setResultToUserToast(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PreflightChecklistActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt on every onStart; a lambda keeps the enclosing this, so the Intent is built from
        // this activity and opens MainActivity after the analytics event is logged.
        mGoFly = () -> {
            AnalyticsService.logEvent("connection_successful_enter_flightmode", null);

            Intent startMain = new Intent(this, MainActivity.class);
            startActivity(startMain);
        };

        // Shared failure path for a missing, disconnected or non-Aircraft product and for
        // PreflightTestUtil's failure callback; it posts to the UI thread so callers on any thread
        // can use it.
        Runnable errFail = () -> {
            // something went wrong, bail out
            runOnUiThread(() -> {
                ValsaNorAlertDialog alertD = new ValsaNorAlertDialog(this);
                // The dialog is shown before its title and message are set; its button action only
                // hides it, leaving the user on this screen.
                alertD.show();
                alertD.setTitleAndMessage("Preflight checklist failed", "ValsaNor was unable to check all settings on the Preflight Checklist. Please proceed with caution.", false, () -> {
                    alertD.hide();
                });
            });
        };


        // Looked up on every onStart, so returning to this screen reruns the checks against
        // whatever product is connected now.
        final BaseProduct product = RobustDroneConnector.getProductInstance();

        if (product != null && product.isConnected()) {
            if (product instanceof Aircraft) {
                // The second lambda is the result callback and errFail the failure one; the result
                // path posts to the UI thread because it writes to views.
                mPreflightTestUtil =
                        new PreflightTestUtil((Aircraft) product, () -> runOnUiThread(
                                () -> {
                                    // The field is assigned only after the constructor returns, so
                                    // a result delivered before then sees null and every row falls
                                    // back to warning.
                                    if (this.mPreflightTestUtil == null) {
                                        mStatusImgIMU.setImageResource(R.drawable.warning);
                                        mStatusTextIMU.setText("warning");

                                        mStatusImgCompass.setImageResource(R.drawable.warning);
                                        mStatusTextCompass.setText("warning");

                                        mStatusImgSportMode.setImageResource(R.drawable.warning);
                                        mStatusTextSportMode.setText("warning");

                                        mStatusTextBattery.setText("warning");
                                        mStatusImgBattery.setImageResource(R.drawable.warning);

                                        mStatusTextGPS.setText("warning");
                                        mStatusImgGPS.setImageResource(R.drawable.warning);

                                        mStatusTextSDCard.setText("warning");
                                        mStatusImgSDCard.setImageResource(R.drawable.warning);
                                        return;
                                    }

                                    // IMU
                                    if (this.mPreflightTestUtil.IMUPass()) {
                                        mStatusImgIMU.setImageResource(R.drawable.success);
                                        mStatusTextIMU.setText("pass");
                                    } else {
                                        mStatusImgIMU.setImageResource(R.drawable.warning);
                                        mStatusTextIMU.setText("warning");
                                    }

                                    // Compass
                                    if (this.mPreflightTestUtil.CompassPass()) {
                                        mStatusImgCompass.setImageResource(R.drawable.success);
                                        mStatusTextCompass.setText("pass");
                                    } else {
                                        mStatusImgCompass.setImageResource(R.drawable.warning);
                                        mStatusTextCompass.setText("warning");
                                    }

                                    // Sport Mode
                                    if (this.mPreflightTestUtil.NonSportModePass()) {
                                        mStatusImgSportMode.setImageResource(R.drawable.success);
                                        mStatusTextSportMode.setText("pass");
                                    } else {
                                        mStatusImgSportMode.setImageResource(R.drawable.warning);
                                        mStatusTextSportMode.setText("warning");
                                    }

                                    // Battery
                                    int batteryPercentage = this.mPreflightTestUtil.AircraftBatteryPercentage();
                                    // The text always shows the percentage; the success icon needs
                                    // more than 40, so 40% warns and 41% passes.
                                    mStatusTextBattery.setText(String.valueOf(batteryPercentage) + "%");
                                    if (batteryPercentage > 40) {
                                        mStatusImgBattery.setImageResource(R.drawable.success);
                                    } else {
                                        mStatusImgBattery.setImageResource(R.drawable.warning);
                                    }

                                    // Satellite Count
                                    int satelliteCount = this.mPreflightTestUtil.GPSSatelliteCount();
                                    // The plural "s" is dropped only for exactly one, so 1 gives
                                    // "1 satellite" and 0 gives "0 satellites"; six or more earns
                                    // the success icon, five warns.
                                    mStatusTextGPS.setText(String.format("%s satellite%s", satelliteCount, satelliteCount == 1 ? "" : "s"));
                                    if (satelliteCount >= 6) {
                                        mStatusImgGPS.setImageResource(R.drawable.success);
                                    } else {
                                        mStatusImgGPS.setImageResource(R.drawable.warning);
                                    }

                                    // sd card
                                    long photoAvailableCount = this.mPreflightTestUtil.SDCardPhotoAvailableCount();
                                    // Same pluralising as the GPS row; 200 or more available
                                    // photos earns the success icon, while 199 warns.
                                    mStatusTextSDCard.setText(String.format("space for %s photo%s", photoAvailableCount, photoAvailableCount == 1 ? "" : "s"));
                                    if (photoAvailableCount >= 200) {
                                        mStatusImgSDCard.setImageResource(R.drawable.success);
                                    } else {
                                        mStatusImgSDCard.setImageResource(R.drawable.warning);
                                    }
                                }), () -> errFail.run());
            } else {
                // A connected product that is not an Aircraft cannot be checked, so it takes the
                // failure path.
                errFail.run();
            }
        } else {
            errFail.run();
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound here because onStart's callbacks write to them, and Android calls
        // onCreate before onStart.
        setContentView(R.layout.activity_preflight_checklist);

        mBackButton = findViewById(R.id.btn_preflight_back);
        mGoFlyButton = findViewById(R.id.btn_preflight_gofly);

        mBackButton.setOnClickListener(this);
        mGoFlyButton.setOnClickListener(this);

        mStatusTextIMU = findViewById(R.id.status_imu_text);
        mStatusTextCompass = findViewById(R.id.status_compass_text);
        mStatusTextSportMode = findViewById(R.id.status_sport_text);
        mStatusTextBattery = findViewById(R.id.status_battery_text);
        mStatusTextGPS = findViewById(R.id.status_gps_text);
        mStatusTextSDCard = findViewById(R.id.status_sdcard_text);

        mStatusImgIMU = findViewById(R.id.status_imu_image);
        mStatusImgCompass = findViewById(R.id.status_compass_image);
        mStatusImgSportMode = findViewById(R.id.status_sport_image);
        mStatusImgBattery = findViewById(R.id.status_battery_image);
        mStatusImgGPS = findViewById(R.id.status_gps_image);
        mStatusImgSDCard = findViewById(R.id.status_sdcard_image);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_preflight_back:
                AnalyticsService.logEvent("on_tap_btn_preflight_back", null);
                // Back only closes this screen and never starts the flight view.
                finish();
                break;
            case R.id.btn_preflight_gofly:
                AnalyticsService.logEvent("on_tap_btn_preflight_gofly", null);
                mGoFly.run();
                break;
            default:
                break;
        }
    }
}
