/*
 * Runs a grid survey flight from one screen: the user taps map points to outline a region, tunes
 * altitude, speed, line spacing, photo spacing and angle on sliders, and RayCasting turns the
 * region into grid points that are drawn as a path and copied into mWaypointList. The fly button
 * hands that list to VirtualStickCommander, while flight controller, battery and remote controller
 * callbacks feed updateDroneTelemetry and the manual override check. Telemetry moves the drone and
 * home markers, fills the progress bar, and takes a photo whenever the drone has travelled
 * mPhotoDist from mReferenceCoordinate. selectStep switches the visible panel,
 * finishMissionAndReset and stopVirtualStickMission return everything to step 0, and a one-shot
 * camera setup chain starts once the drone first comes within 2 m of the mission altitude.
 * onCreate must run initUI before the icons and sliders are built, and onResume binds the flight
 * controller and video feed every time the screen returns.
 */
package app.valsanor.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.valsanor.R;
import app.valsanor.config.AppConfig;
import app.valsanor.dialogs.ValsaNorAlertDialog;
import app.valsanor.dialogs.TakeOffDialog;
import app.valsanor.models.CameraTemperature;
import app.valsanor.models.FlightLogEntry;
import app.valsanor.utils.AnalyticsService;
import app.valsanor.utils.DebounceHelper;
import app.valsanor.utils.DroneMediaModeChanger;
import app.valsanor.utils.HaversineDistance;
import app.valsanor.utils.PreflightTestUtil;
import app.valsanor.utils.RayCasting;
import app.valsanor.utils.RobustDroneConnector;
import app.valsanor.utils.VirtualStickCommander;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dji.common.battery.BatteryState;
import dji.common.camera.SettingsDefinitions;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecuteState;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.product.Model;
import dji.common.useraccount.UserAccountState;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamMinMaxCapability;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.flightcontroller.Compass;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaFileInfo;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdk.useraccount.UserAccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The activity is its own click, map-click, map-ready and texture listener. onClick dispatches on
 * the view id, onMapReady stores the map once, and the texture callbacks create or rebuild the
 * video decoder whenever the preview surface appears or changes size.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback, TextureView.SurfaceTextureListener {

    protected static final String TAG = "DroneSurveyorActivity";
    /**
     * Filled in onCreate according to the OS level; Android 13 and later get a list without the
     * two external-storage permissions.
     */
    private String[] permissionArrays;
    private TextView mBatteryPercent, mNumberOfSatellites, mDistanceToDrone, mCraftAltitude, mAircraftSpeed;
    private ImageView mBatteryPercentImage;

    private MapView mapView;
    private BitmapDescriptor mBitmapDescriptorStart, mBitmapDescriptorFinish, mBitmapDescriptorGreenDot, mBitmapDescriptorBlueDot, mBitmapDescriptorRedDot,
            mBitmapDescriptorDrone, mBitmapDescriptorHome;
    private WaypointMissionOperatorListener eventNotificationListener;

    private Button mCreateRegion, mFinishedRegion, mClearRegion, mFinishedParams, fly, mStop, mCreateNewMission, mBackToRegion, mBackToParams, mBackToHome;
    private TextView mBackToConnectionBtn, mMissionArea;
    private FrameLayout mFullSizeForTexture;
    private ImageButton mPreviewerExpander, mRecenterMap, mGoHomeButton;

    private LinearLayout step00, step01, step02, step03;
    private GoogleMap mGmap;
    private FlightController mFlightController;
    private Switch mAutoCalculate;

    private List<LatLng> boundaryPoints;
    private PolygonOptions regionOptions;
    private Polygon region;
    private Polyline missionPath;
    /**
     * ARGB colour for the mission polyline built in drawFlightPath; missionAreaColor below is used
     * as the stroke of the region polygon in addPointToArea.
     */
    private int missionPathColor = 0x95FFFFFF;
    private int missionAreaColor = 0x30FF0000;
    private int selectedMissionColour = 0x403441BC;
    private int unSelectedMissionColour = 0xFFFFFFFF;
    /**
     * Gates setResultToToast. While it is false, the status messages sent through that method are
     * dropped and only setResultToUserToast reaches the screen.
     */
    private boolean mDebugMode = false;
    private RadioGroup mWeatherRadioGroup;
    private boolean mRedrawAllowed = true;
    private ProgressBar mFlightProgress;
    private SeekBar mSpeedAdjuster, mAltitudeAdjuster, mSparsityAdjuster, mPhoDistAdjuster, mAngleAdjuster;
    /**
     * Screen density, which is 1 until initUI reads the real value. Field initialisers that use
     * it, such as the small preview size, therefore start in raw pixels and are recomputed in
     * initUI.
     */
    float dp = 1;
    protected VideoFeeder.VideoDataListener mReceivedVideoDataListener = null;


    private boolean mIsCreatingRegion = false;
    protected TextureView mVideoSurface = null;
    private FrameLayout mVideoSurfaceContainer = null;
    private DJICodecManager mCodecManager = null;
    private Date startMissionTime;
    private List<FlightLogEntry> mCurrentFlightLog;

    /**
     * 181 lies outside the valid latitude and longitude range, so checkGpsCoordination rejects
     * these positions and no drone or home marker is drawn, nor the camera moved, until the first
     * flight-controller update overwrites them.
     */
    private double mDroneLocationLat = 181, mDroneLocationLng = 181;
    private double mDroneHomeLocationLat = 181, mDroneHomeLocationLng = 181;
    /**
     * Every marker added through addMapMarker is stored under a tag: HOME, DRONE, START, FINISH,
     * or a WAYPOINT_, BOUNDARY_ or PHOTO_ prefix followed by a random UUID. drawFlightPath removes
     * only the path entries, and clearMap replaces the whole map.
     */
    private HashMap<String, Marker> markerMap = new HashMap<String, Marker>();
    private Marker mDroneMarker = null;
    /**
     * Set by clearMap after GoogleMap.clear(), which removes every marker. updateDroneTelemetry
     * then adds a fresh marker instead of moving the removed one, and resets the flag.
     */
    private boolean mDroneMarkerCleared = false;
    private Marker mHomeMarker = null;
    private boolean mHomeMarkerCleared = false;
    /**
     * Spacing between grid lines in hundredths of a metre: 1000 means 10 m. mPhotoDist uses the
     * same unit, mAltitude is in metres, and mSpeed and mAngle hold the raw slider values.
     */
    private float mSparsity = 1000;
    private float mAltitude = 30;
    private float mPhotoDist = 1000;
    private float mSpeed = 5;
    private float mAngle = 0;
    private boolean mAutoCalcEnabled = true;
    /**
     * Camera setup state read by attemptToSetupCamera. mStartCameraSetup makes sure only one retry
     * thread starts per mission, and mCameraSetupComplete ends that thread's loop; the fly button
     * resets both.
     */
    private boolean mCameraSetupComplete = false;
    private boolean mStartCameraSetup = false;
    private int mCameraSetupAttemptCount = 0;
    private final int mCameraSetupAttemptCountLimit = 5;
    /**
     * Counts reached waypoints during a mission. updateDroneTelemetry only computes progress once
     * it is above 0, and finishMissionAndReset and stopVirtualStickMission put it back to 0.
     */
    private int currentMissionWaypointIndex = 0;
    private int currentMissionPhotoIndex = 0;
    private List<Waypoint> mWaypointList = new ArrayList<Waypoint>();
    /**
     * Position of the last distance-triggered photo. While it is non-null, every telemetry update
     * measures the drone's distance from it and shoots when that reaches mPhotoDist; null turns
     * distance capture off.
     */
    private Waypoint mReferenceCoordinate = null;
    /**
     * Grid points returned by RayCasting for the current region and settings. They are drawn by
     * drawFlightPath and copied into mWaypointList when the parameters are confirmed.
     */
    List<LatLng> gridIntersections = new ArrayList<LatLng>();
    private Camera mDroneCamera;
    private int mMapMarkerDimension = 30;
    /**
     * Field of view used by getCameraCoverageHorizontal. initUI replaces the default with
     * getProductFOV, which keeps 75 for models it does not list or when no aircraft is connected.
     */
    private int mCameraFOV = 75;
    private PreflightTestUtil mPreflightTestUtil;
    private String mMissionLocation = "Unknown";
    private String mCurrentSurveyId = "";
    private String internalDateFormatString = "yyyyMMddHHmmss";
    private boolean isFromMissionLoader = false;
    private Map<Integer, LatLng> mPhotoPositions = new HashMap<>();
    private boolean mIsFlyingMission = false;
    private VirtualStickCommander mVirtualStickCommander = new VirtualStickCommander();
    private String mVersionName = "?.??";
    private String mSelectedMissionDocumentId;
    private Boolean mVideoIsExpanded = false;
    /**
     * Computed with dp still at 1 during construction; initUI recomputes both from the real
     * density before the preview is ever collapsed.
     */
    private int mVideoPreviewWidthSmall = (int) (110 * dp), mVideoPreviewHeightSmall = (int) (62 * dp);
    private final DebounceHelper debounceHelper = new DebounceHelper();

    /**
     * Every broadcast with AppConfig.FLAG_CONNECTION_CHANGE rebinds the flight controller
     * callbacks and logs into the user account. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onProductConnectionChange();
        }
    };

    /**
     * The waypoint mission listener is built here and attached in onCreate through addListener.
     * Its callbacks come from the SDK, so UI work inside them goes through runOnUiThread or the
     * toast helpers.
     */
    public MainActivity() {
        eventNotificationListener = new WaypointMissionOperatorListener() {
            @Override
            public void onDownloadUpdate(WaypointMissionDownloadEvent waypointMissionDownloadEvent) {
            }

            @Override
            public void onUploadUpdate(WaypointMissionUploadEvent waypointMissionUploadEvent) {
            }

            @Override
            public void onExecutionUpdate(WaypointMissionExecutionEvent waypointMissionExecutionEvent) {
                WaypointExecutionProgress progress = waypointMissionExecutionEvent.getProgress();
                // With no waypoints loaded there is nothing to track, so any execution update ends
                // the mission and resets the screen right away.
                if (mWaypointList.size() == 0) {
                    finishMissionAndReset(true);
                    return;
                }

                // Each waypoint that is reached with its action finished takes a photo at the
                // drone's last reported position. The parity of the target index then decides
                // whether distance capture continues: odd targets clear mReferenceCoordinate,
                // while index 0 and other even targets set it to that waypoint. Example: target 4
                // makes waypoint 4 the reference, so photos follow every mPhotoDist from there,
                // and target 5 stops them.
                if (progress.isWaypointReached && progress.executeState == WaypointMissionExecuteState.FINISHED_ACTION) {
                    if ((progress.targetWaypointIndex != 0) && (progress.targetWaypointIndex % 2 != 0)) {
                        LatLng pos = new LatLng(mDroneLocationLat, mDroneLocationLng);
                        capturePhoto(pos);
                        mReferenceCoordinate = null;
                        setResultToToast("capture disabled");
                    } else {
                        LatLng pos = new LatLng(mDroneLocationLat, mDroneLocationLng);
                        capturePhoto(pos);
                        mReferenceCoordinate = mWaypointList.get(progress.targetWaypointIndex);
                        setResultToToast("capture enabled");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread so the change is ordered with the telemetry
                            // runnables there, which read this index to compute progress.
                            currentMissionWaypointIndex++;                    // runs for each reached waypoint
                        }
                    });
                }

                // Reaching the last waypoint turns distance capture off, so no extra photos are
                // taken after the final point even when its index is even.
                if (progress.isWaypointReached && (progress.targetWaypointIndex == mWaypointList.size() - 1) && progress.executeState == WaypointMissionExecuteState.FINISHED_ACTION) {
                    mReferenceCoordinate = null;
                }
            }

            @Override
            public void onExecutionStart() {
                Bundle bundle = new Bundle();
                bundle.putString("event", "start");
                AnalyticsService.logEvent("mission_state", bundle);
            }

            @Override
            public void onExecutionFinish(DJIError djiError) {
                // The toast only shows in debug mode. The finished state always goes to analytics
                // before the reset that follows.
                setResultToToast("Execution finished: " + (djiError == null ? "Success!" : djiError.getDescription()));
                Bundle bundle = new Bundle();
                bundle.putString("event", "finished");
                AnalyticsService.logEvent("mission_state", bundle);

                Date endMissionTime = new Date();
                try {
                    if (startMissionTime != null) {
                        long diff = Math.abs(endMissionTime.getTime() - startMissionTime.getTime());
                        long seconds = diff / 1000;
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                // Ends the run the same way as the stop button: virtual stick is disabled, the map
                // is cleared and step 0 is shown.
                finishMissionAndReset(true);
            }
        };
    }

    @Override
    protected void onResume() {
        // The previewer goes first so the video listener is attached as soon as a product is
        // present. Then the flight controller callbacks are rebound, and the camera is fetched and
        // switched to photo mode ahead of any mission.
        super.onResume();
        onProductChange();
        initFlightController();
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        switchCameraModeToShootPhoto(() -> {
        });
        // MapView needs every lifecycle call forwarded from its activity; onPause and onDestroy
        // below forward theirs too.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the video data listener that initPreviewer attached on resume, so no frames go
        // to the decoder while the screen is paused.
        uninitPreviewer();
        mapView.onPause();

    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate, and takes the mission listener off the
        // operator before the activity goes away.
        unregisterReceiver(mReceiver);
        removeListener();
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Start and finish icons are scaled to 130×52 pixels and the dots to 25×25. The drone and home
     * icons go through getMarkerIconFromDrawable, which uses dp, so this must run after initUI has
     * set the density.
     */
    private void setupFlightIcons() {

        mBitmapDescriptorStart = BitmapDescriptorFactory.fromBitmap(
                bitmapSizeByScale(BitmapFactory.decodeResource(getResources(), R.mipmap.start_marker), 130, 52));
        mBitmapDescriptorFinish = BitmapDescriptorFactory.fromBitmap(
                bitmapSizeByScale(BitmapFactory.decodeResource(getResources(), R.mipmap.finish_marker), 130, 52));
        mBitmapDescriptorGreenDot = BitmapDescriptorFactory.fromBitmap(
                bitmapSizeByScale(BitmapFactory.decodeResource(getResources(), R.mipmap.greendot), 25, 25));
        mBitmapDescriptorBlueDot = BitmapDescriptorFactory.fromBitmap(
                bitmapSizeByScale(BitmapFactory.decodeResource(getResources(), R.mipmap.bluedot), 25, 25));
        mBitmapDescriptorRedDot = BitmapDescriptorFactory.fromBitmap(
                bitmapSizeByScale(BitmapFactory.decodeResource(getResources(), R.mipmap.reddot), 25, 25));

        Drawable circleDrawableDrone = getResources().getDrawable(R.mipmap.ic_droneicon);
        mBitmapDescriptorDrone = getMarkerIconFromDrawable(circleDrawableDrone);
        Drawable circleDrawableHome = getResources().getDrawable(R.mipmap.ic_homeicon);
        mBitmapDescriptorHome = getMarkerIconFromDrawable(circleDrawableHome);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 13 and later get a list without the external-storage permissions; older versions
        // ask for them too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionArrays = new String[]{
                    Manifest.permission.VIBRATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissionArrays = new String[]{
                    Manifest.permission.VIBRATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO
            };
        }
        // BitmapDescriptorFactory, used by setupFlightIcons further down, needs the maps library
        // to be initialised first.
        MapsInitializer.initialize(getApplicationContext());

        try {
            // If the package lookup fails, the exception is recorded and mVersionName keeps its
            // placeholder.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionName = pInfo.versionName;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // Request code 1 identifies this permission request.
        ActivityCompat.requestPermissions(this, permissionArrays, 1);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.FLAG_CONNECTION_CHANGE);
        // From Android 13 the receiver is registered with an explicit exported flag; older
        // versions use the two-argument overload, which has none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // Must come before setupFlightIcons (it sets dp) and before the adjuster setup (it finds
        // the SeekBar views those methods use).
        initUI();
        setupFlightIcons();

        // Raw frames from the video feed go straight to the decoder. Frames that arrive before
        // onSurfaceTextureAvailable has created mCodecManager are dropped.
        mReceivedVideoDataListener = new VideoFeeder.VideoDataListener() {
            @Override
            public void onReceive(byte[] videoBuffer, int size) {
                if (mCodecManager != null) {
                    mCodecManager.sendDataToDecoder(videoBuffer, size);
                }
            }
        };

        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously in onMapReady. Until then mGmap is null, and marker,
        // polygon and camera calls skip their map work.
        mapView.getMapAsync(this);
        // The operator can still be null if mission control is not available yet; in that case no
        // listener is attached.
        addListener();

        // The listeners are set up before setAdjustersAutomatically runs. Its setProgress calls
        // therefore fire them, which copies the computed values into mSparsity and mPhotoDist.
        // setupAutoCalcSwitch checks the switch before attaching its own listener, so that first
        // setChecked does not recompute anything.
        setupSparsityAdjuster();
        setupAltitudeAdjuster();
        setupSpeedAdjuster();
        setupPhoDistAdjuster();
        setupAngleAdjuster();
        setupAutoCalcSwitch();
        setAdjustersAutomatically();
        getSharedPreferences(AppConfig.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only the first map is kept and configured. Any later call still refreshes telemetry and
        // centres the camera on the drone if its position is valid.
        if (mGmap == null) {
            mGmap = googleMap;
            setUpMap();
        }
        updateDroneTelemetry();
        cameraUpdate();
    }

    @Override
    public void onMapClick(LatLng point) {
        // Taps add boundary points only after CREATE REGION or CREATE NEW MISSION has set creation
        // mode; otherwise the tap only produces a hint.
        if (mIsCreatingRegion) {
            addPointToArea(point);
            Bundle bundle = new Bundle();
            bundle.putString("coordinates", String.format("%s,%s", point.latitude, point.longitude));
            AnalyticsService.logEvent("creating_region_tap_map", bundle);
        } else {
            setResultToToast("Tap 'CREATE REGION' to start making the region.");
        }
    }

    /**
     * Maps a weather radio button id to a label; any id that is not one of the two buttons,
     * including -1 for no selection, gives "UNKNOWN".
     */
    public String getTemperatureString(int radioButtonId) {
        switch (radioButtonId) {
            case R.id.rb_temp_cloudy:
                return "CLOUDY";
            case R.id.rb_temp_sunny:
                return "SUNNY";
            default:
                return "UNKNOWN";
        }
    }

    public CameraTemperature getTemperatureEnum(int radioButtonId) {
        switch (radioButtonId) {
            case R.id.rb_temp_cloudy:
                return CameraTemperature.CLOUDY;
            case R.id.rb_temp_sunny:
                return CameraTemperature.SUNNY;
            default:
                return CameraTemperature.UNKNOWN;
        }
    }

    /**
     * Returns 0 for null, UNKNOWN or any other value, and callers treat 0 as "leave the radio
     * group unchanged".
     */
    public int getTemperatureRadioId(CameraTemperature temperature) {
        if (temperature != null) {
            switch (temperature) {
                case CLOUDY:
                    return R.id.rb_temp_cloudy;
                case SUNNY:
                    return R.id.rb_temp_sunny;
                default:
                    return 0;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Expanding sizes the preview to the full-size frame's current width and height.
            // Collapsing restores the density-scaled small size, and the flag flips only when both
            // views exist.
            case R.id.btn_video_previewer_expander: {
                if (mVideoSurface != null && mVideoSurfaceContainer != null) {
                    int width = mFullSizeForTexture.getWidth();
                    int height = mFullSizeForTexture.getHeight();
                    if (!mVideoIsExpanded) {
                        AnalyticsService.logEvent("on_tap_expand_video_preview", null);
                        mVideoSurfaceContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                        mVideoSurface.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    } else {
                        AnalyticsService.logEvent("on_tap_collapse_video_preview", null);
                        mVideoSurfaceContainer.setLayoutParams(new FrameLayout.LayoutParams(mVideoPreviewWidthSmall, mVideoPreviewHeightSmall));
                        mVideoSurface.setLayoutParams(new FrameLayout.LayoutParams(mVideoPreviewWidthSmall, mVideoPreviewHeightSmall));
                    }
                    mVideoIsExpanded = !mVideoIsExpanded;
                }
                break;
            }
            // Enters boundary-tapping mode and swaps CREATE REGION for the clear button.
            case R.id.btn_createregion: {
                isFromMissionLoader = false;
                AnalyticsService.logEvent("on_tap_main_btn_createregion", null);
                mIsCreatingRegion = true;
                enableCancel();
                break;
            }
            case R.id.recenter_map: {
                isFromMissionLoader = false;
                AnalyticsService.logEvent("on_tap_main_recenter_map", null);
                cameraUpdate(); // Pan to the drone's location
                break;
            }
            case R.id.btn_finishedregion: {
                AnalyticsService.logEvent("on_tap_main_btn_finishedregion", null);
                getSharedPreferences(AppConfig.SHARED_PREFERENCES, Context.MODE_PRIVATE);
                RayCasting rayCaster = new RayCasting();
                // Regions of 500,000 m² or more, as measured by RayCasting, are refused and the
                // user stays on step 1. The finish button is only enabled once addPointToArea has
                // collected three points, so boundaryPoints is filled by then.
                boolean isAcceptableSize = rayCaster.isRegionAcceptableSize(boundaryPoints, 500000);
                rayCaster.isRegionAcceptableSize(boundaryPoints, 5000);
                if (!isAcceptableSize) {
                    AnalyticsService.logEvent("main_mission_size_too_large", null);
                    ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(MainActivity.this);
                    alertDialog.show();
                    alertDialog.setTitleAndMessage(
                            "Area too large",
                            "Area selected exceeds 500,000m\u00b2.  Please choose a smaller area.",
                            false, () -> {
                            }
                    );
                } else {
                    isFromMissionLoader = false;
                    mIsCreatingRegion = false;
                    // Creation mode ends before the params step is shown, and then the grid is
                    // computed and drawn from the current slider values.
                    selectStep(2);
                    setupFlightPath();
                }
                break;
            }
            case R.id.btn_clearregion: {
                isFromMissionLoader = false;
                AnalyticsService.logEvent("on_tap_main_btn_clearregion", null);
                mIsCreatingRegion = false;
                // Removes every marker, the polygon and the waypoints. Then CREATE REGION comes
                // back and the finish button and area label are reset until three new points are
                // tapped.
                clearMap();
                enableCreateRegion();
                mFinishedRegion.setEnabled(false);
                mMissionArea.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_back_tostart: {
                AnalyticsService.logEvent("on_tap_main_btn_back_tostart", null);
                isFromMissionLoader = false;
                selectStep(0);
                break;
            }
            case R.id.txt_btn_go_back_connection: {
                AnalyticsService.logEvent("on_tap_main_btn_go_back_connection", null);
                // Closes this screen and returns to the previous activity in the back stack.
                finish();
                break;
            }
            case R.id.btn_create_new_mission: {
                AnalyticsService.logEvent("on_tap_main_btn_create_new_mission", null);
                mIsCreatingRegion = true;
                enableCancel();
                isFromMissionLoader = false;
                selectStep(1);
                break;
            }
            case R.id.btn_back_to_region: {
                AnalyticsService.logEvent("on_tap_main_btn_back_to_region", null);
                // When the mission came from the loader, step 5 hides every panel instead of
                // reopening region editing; the flag is cleared either way.
                if (isFromMissionLoader) {
                    selectStep(5);
                } else {
                    selectStep(1);
                }
                isFromMissionLoader = false;
                break;
            }
            case R.id.btn_finished_params: {
                AnalyticsService.logEvent("on_tap_main_btn_finished_params", null);
                selectStep(3);
                // The list is emptied before being rebuilt, so confirming twice does not duplicate
                // waypoints. Each grid point becomes one waypoint at the current mAltitude.
                clearWaypoints();
                for (LatLng coordinate : this.gridIntersections) {
                    final Waypoint waypoint = new Waypoint(coordinate.latitude, coordinate.longitude, mAltitude);
                    // Add all of the waypoints to the list
                    mWaypointList.add(waypoint);
                }
                break;
            }
            case R.id.btn_back_to_params: {
                AnalyticsService.logEvent("on_tap_main_btn_back_to_params", null);
                mIsCreatingRegion = false;
                selectStep(2);
                setupFlightPath();
                break;
            }
            case R.id.btn_fly: {
                // All per-flight state is reset before the checks below, so a refused start still
                // leaves counters, camera setup flags and the progress bar cleared.
                mCurrentFlightLog = new ArrayList<>();
                mPhotoPositions = new HashMap<>();
                isFromMissionLoader = false;
                AnalyticsService.logEvent("on_tap_main_btn_fly", null);
                Aircraft drone = getAircraft();
                String modelName = drone != null && drone.getModel() != null ? drone.getModel().getDisplayName() : "";
                mCameraSetupComplete = false;
                mStartCameraSetup = false;
                mCameraSetupAttemptCount = 0;
                startMissionTime = new Date();
                currentMissionWaypointIndex = 0;
                currentMissionPhotoIndex = 0;
                mFlightProgress.setProgress(0);

                // Without a connected aircraft, a flight controller and its state, the mission
                // cannot start and only a toast is shown.
                if (!isAircraftStateAvaiable()) {
                    AnalyticsService.logEvent("main_aircraft_not_available", null);
                    setResultToUserToast("Aircraft not available.  Please restart app.");
                    break;
                }

                // Only GPS_ATTI mode passes isInSupportedMode. Any other mode, or a missing state,
                // shows the sport mode dialog instead.
                if (isInSupportedMode()) {
                    // Set before RunMission so the remote controller callback can abort the
                    // mission from its first stick movement.
                    mIsFlyingMission = true;
                    try {
                        // A take-off prompt is shown only when the drone reports it is not flying.
                        // A failure while reading the state is recorded and the mission still
                        // starts.
                        if (!mFlightController.getState().isFlying()) {
                            TakeOffDialog takeOffDialog = new TakeOffDialog(this);
                            takeOffDialog.show();
                        }
                    } catch (Exception flightEx) {
                        FirebaseCrashlytics.getInstance().recordException(flightEx);
                    }
                    // The commander flies mWaypointList at mAltitude and mSpeed. Completion,
                    // failure and early exit each stop virtual stick and show a dialog on the UI
                    // thread. The log list and progress bar are handed over to be filled, and the
                    // last two callbacks either point mReferenceCoordinate at the first waypoint
                    // or count one more reached waypoint.
                    mVirtualStickCommander.RunMission(mWaypointList, mAltitude, mSpeed, mFlightController, () -> {
                        stopVirtualStickMission();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(MainActivity.this);
                                alertDialog.show();
                                alertDialog.setTitleAndMessage(
                                        "Mission completed",
                                        "The drone has completed the mission successfully.",
                                        false, () -> {
                                        }
                                );
                            }
                        });
                    }, () -> {
                        stopVirtualStickMission();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(MainActivity.this);
                                alertDialog.show();
                                alertDialog.setTitleAndMessage(
                                        "Mission failed",
                                        "The drone failed to complete the mission. Please try again.",
                                        false, () -> {
                                        }
                                );
                            }
                        });
                    }, () -> {
                        stopVirtualStickMission();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(MainActivity.this);
                                alertDialog.show();
                                alertDialog.setTitleAndMessage(
                                        "Mission exited early",
                                        "The drone is having trouble flying the mission, probably due to high wind. Please try flying during calm conditions.",
                                        false, () -> {
                                        }
                                );
                            }
                        });
                    }, mCurrentFlightLog, mFlightProgress,
                            () -> {
                                mReferenceCoordinate = mWaypointList.get(0);
                            }, () -> {
                                currentMissionWaypointIndex++;
                            }
                    );
                    // Step 4 hides all panels and shows the stop button and progress bar for the
                    // running mission.
                    selectStep(4);
                } else {
                    AnalyticsService.logEvent("main_aircraft_bad_support_mode", null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(MainActivity.this);
                            alertDialog.show();
                            alertDialog.setTitleAndMessage(
                                    "Sport mode",
                                    "Cannot start mission while the drone is in sport mode.",
                                    false, () -> {
                                    }
                            );
                        }
                    });
                }
                break;
            }
            case R.id.btn_stop: {
                isFromMissionLoader = false;
                AnalyticsService.logEvent("on_tap_main_btn_stop", null);
                // Stopping goes through the same reset as a finished mission, including disabling
                // virtual stick.
                finishMissionAndReset(true);
                break;
            }
            case R.id.go_home_btn: {
                AnalyticsService.logEvent("on_tap_main_go_home_button", null);
                ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(MainActivity.this);
                alertDialog.show();
                alertDialog.setTitleAndMessage(
                        "Go home",
                        "Are you sure you want to send your drone home? If you're currently in a mission, the mission will stop and your drone will fly to the home point on the map.",
                        true, () -> {
                            AnalyticsService.logEvent("on_tap_main_go_home_button_confirm", null);
                            // The mission is reset first. startGoHome is sent 3 s later from a
                            // background thread, and any exception there, including a missing
                            // flight controller, is caught and recorded by setTimeout.
                            finishMissionAndReset(true);
                            setTimeout(() -> {
                                mFlightController.startGoHome(error -> {
                                });
                            }, 3000);
                        }
                );
                break;
            }
            default:
                break;
        }
    }

    private void setupCamera(int millisToWait) {
        AnalyticsService.logEvent("main_mission_start_camera_setup", null);
        // Camera setup is a chain of asynchronous steps, each started from the previous step's
        // completion. Most steps continue whether or not the SDK reports an error. The delay is
        // given in seconds and turned into milliseconds: setupCamera(0) starts the chain at once
        // on a new thread. Only the final step sets mCameraSetupComplete, so a chain that stops
        // partway, for example in faceGimbalDown, lets attemptToSetupCamera try again.
        setTimeout(() ->
                        faceGimbalDown(() ->
                                setCameraFocusMode(() ->
                                        setShootModeToPhoto(() ->
                                                setPhotoFileFormatToJpeg(() ->
                                                        switchCameraModeToShootPhoto(() ->
                                                                setExposureModeToAuto(() ->
                                                                        setAEUnlocked(() ->
                                                                                setMeteringMode(() ->
                                                                                        setCameraTemperature(() ->
                                                                                                setPhotoAspectRatio(() -> {
                                                                                                            AnalyticsService.logEvent("main_mission_camera_setup_completed", null);
                                                                                                            mCameraSetupComplete = true;
                                                                                                            mCameraSetupAttemptCount = 0;
                                                                                                        }
                                                                                                )
                                                                                        )
                                                                                )
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                , millisToWait * 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A PreflightTestUtil is created only when a connected Aircraft is present at start; both
        // of its callbacks do nothing.
        BaseProduct baseProduct = RobustDroneConnector.getProductInstance();
        if (baseProduct != null && baseProduct.isConnected()) {
            if (baseProduct instanceof Aircraft) {
                mPreflightTestUtil = new PreflightTestUtil(
                        (Aircraft) baseProduct,
                        () -> {
                        },
                        () -> {
                        });
            }
        }
    }

    /**
     * Final step of the setup chain; it moves on to the completion action whatever the result.
     */
    private void setPhotoAspectRatio(Runnable nextAction) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        mDroneCamera.setPhotoAspectRatio(SettingsDefinitions.PhotoAspectRatio.RATIO_4_3, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                nextAction.run();
            }
        });
    }

    private void setMeteringMode(Runnable nextAction) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        mDroneCamera.setMeteringMode(SettingsDefinitions.MeteringMode.AVERAGE, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                nextAction.run();
            }
        });
    }

    /**
     * Looks up a field of view for the connected model and logs the model label with the value.
     * Example: PHANTOM_4_PRO gives 84 and the label PHANTOM_4_XXX. Models with an
     * underscore-prefixed label, unlisted models and a missing aircraft all keep 75.
     */
    private int getProductFOV() {
        String refModel = "UNKNOWN";
        int fov = 75;
        Aircraft drone = getAircraft();
        if (drone != null) {
            Model model = drone.getModel();
            if (model != null) {
                int mavic2Fov = 77;
                int mavic2ZoomFov = 83;
                switch (model) {
                    case PHANTOM_4:
                    case PHANTOM_4_PRO:
                    case PHANTOM_4_PRO_V2:
                    case PHANTOM_4_ADVANCED:
                    case PHANTOM_4_RTK: {
                        fov = 84;
                        refModel = "PHANTOM_4_XXX";
                        break;
                    }
                    case Phantom_3_4K:
                        fov = 94;
                        refModel = "Phantom_3_4K";
                        break;
                    case Spark: {
                        refModel = "Spark";
                        fov = 82;
                        break;
                    }
                    case MAVIC_AIR: {
                        refModel = "MAVIC_AIR";
                        fov = 85;
                        break;
                    }
                    case MAVIC_PRO:
                        fov = 79;
                        refModel = "MAVIC_PRO";
                        break;
                    case MAVIC_MINI: {
                        fov = mavic2ZoomFov;
                        refModel = "MAVIC_MINI";
                        break;
                    }
                    case MAVIC_2_PRO:
                        fov = mavic2Fov;
                        refModel = "MAVIC_2_PRO";
                        break;
                    case MAVIC_2_ZOOM:
                        fov = mavic2ZoomFov;
                        refModel = "MAVIC_2_ZOOM";
                        break;
                    case A3:
                        refModel = "_A3";
                        break;
                    case DISCONNECT:
                        refModel = "_DISCONNECT";
                        break;
                    case INSPIRE_1:
                        refModel = "_INSPIRE_1";
                        break;
                    case INSPIRE_1_PRO:
                        refModel = "_INSPIRE_1_PRO";
                        break;
                    case INSPIRE_1_RAW:
                        refModel = "_INSPIRE_1_RAW";
                        break;
                    case INSPIRE_2:
                        refModel = "_INSPIRE_2";
                        break;
                    case MATRICE_100:
                        refModel = "_MATRICE_100";
                        break;
                    case MATRICE_200:
                        refModel = "_MATRICE_200";
                        break;
                    case MATRICE_200_V2:
                        refModel = "_MATRICE_200_V2";
                        break;
                    case MATRICE_210:
                        refModel = "_MATRICE_210";
                        break;
                    case MATRICE_210_RTK:
                        refModel = "_MATRICE_210_RTK";
                        break;
                    case MATRICE_210_V2:
                        refModel = "_MATRICE_210_V2";
                        break;
                    case MATRICE_210_RTK_V2:
                        refModel = "_MATRICE_210_RTK_V2";
                        break;
                    case MATRICE_300_RTK:
                        refModel = "_MATRICE_300_RTK";
                        break;
                    case MATRICE_600:
                        refModel = "_MATRICE_600";
                        break;
                    case MATRICE_600_PRO:
                        refModel = "_MATRICE_600_PRO";
                        break;
                    case MAVIC_2:
                        refModel = "_MAVIC_2";
                        break;
                    case MAVIC_2_ENTERPRISE:
                        refModel = "_MAVIC_2_ENTERPRISE";
                        break;
                    case MAVIC_2_ENTERPRISE_DUAL:
                        refModel = "_MAVIC_2_ENTERPRISE_DUAL";
                        break;
                    case N3:
                        refModel = "_N3";
                        break;
                    case OSMO:
                        refModel = "_OSMO";
                        break;
                    case OSMO_MOBILE:
                        refModel = "_OSMO_MOBILE";
                        break;
                    case OSMO_MOBILE_2:
                        refModel = "_OSMO_MOBILE_2";
                        break;
                    case OSMO_PLUS:
                        refModel = "_OSMO_PLUS";
                        break;
                    case OSMO_PRO:
                        refModel = "_OSMO_PRO";
                        break;
                    case OSMO_RAW:
                        refModel = "_OSMO_RAW";
                        break;
                    case P_4_MULTISPECTRAL:
                        refModel = "_P_4_MULTISPECTRAL";
                        break;
                    case PHANTOM_3_ADVANCED:
                        refModel = "_PHANTOM_3_ADVANCED";
                        break;
                    case PHANTOM_3_PROFESSIONAL:
                        refModel = "_PHANTOM_3_PROFESSIONAL";
                        break;
                    case Phantom_3_SE:
                        refModel = "_Phantom_3_SE";
                        break;
                    case PHANTOM_3_STANDARD:
                        refModel = "_PHANTOM_3_STANDARD";
                        break;
                    case UNKNOWN_AIRCRAFT:
                        refModel = "_UNKNOWN_AIRCRAFT";
                        break;
                    case UNKNOWN_HANDHELD:
                        refModel = "_UNKNOWN_HANDHELD";
                        break;
                    default:
                        refModel = "UNKNOWN";
                        break;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("model", refModel);
        bundle.putString("fov", Integer.toString(fov));
        AnalyticsService.logEvent("get_model_fov", bundle);
        return fov;
    }

    private void initUI() {
        // The density is read first because the small preview size and the map marker bitmaps
        // depend on it.
        dp = getResources().getDisplayMetrics().density;
        mVideoPreviewWidthSmall = (int) (110 * dp);
        mVideoPreviewHeightSmall = (int) (62 * dp);

        mVideoSurface = findViewById(R.id.video_previewer_surface);
        mVideoSurfaceContainer = findViewById(R.id.video_preview_container);
        mAltitudeAdjuster = findViewById(R.id.altitudeadjuster);
        mSpeedAdjuster = findViewById(R.id.speedadjuster);
        mPhoDistAdjuster = findViewById(R.id.phodistadjuster);
        mSparsityAdjuster = findViewById(R.id.sparsityadjuster);
        mAngleAdjuster = findViewById(R.id.angleadjuster);
        mFullSizeForTexture = findViewById(R.id.full_size_for_texture);
        mWeatherRadioGroup = findViewById(R.id.rb_temp_selector);
        mAutoCalculate = findViewById(R.id.auto_calc_switch);
        // STEPS
        step00 = findViewById(R.id.step_00); // setup
        // Step panels 0 to 3. selectStep shows at most one of them, and steps 4 and 5 hide all
        // four.
        step01 = findViewById(R.id.step_01); // region
        step02 = findViewById(R.id.step_02); // params
        step03 = findViewById(R.id.step_03); // fly
        // BUTTONS
        mFinishedRegion = findViewById(R.id.btn_finishedregion);
        mBackToRegion = findViewById(R.id.btn_back_to_region);
        mFinishedParams = findViewById(R.id.btn_finished_params);
        mBackToParams = findViewById(R.id.btn_back_to_params);
        fly = findViewById(R.id.btn_fly);
        mPreviewerExpander = findViewById(R.id.btn_video_previewer_expander);
        mFlightProgress = findViewById(R.id.flight_progress);
        mStop = findViewById(R.id.btn_stop);
        mRecenterMap = findViewById(R.id.recenter_map);
        mGoHomeButton = findViewById(R.id.go_home_btn);
        mBackToConnectionBtn = findViewById(R.id.txt_btn_go_back_connection);
        mCreateNewMission = findViewById(R.id.btn_create_new_mission);
        mBackToHome = findViewById(R.id.btn_back_tostart);

        mFinishedRegion.setOnClickListener(this);
        mBackToRegion.setOnClickListener(this);
        mFinishedParams.setOnClickListener(this);
        mBackToParams.setOnClickListener(this);
        mPreviewerExpander.setOnClickListener(this);
        fly.setOnClickListener(this);
        mStop.setOnClickListener(this);
        mRecenterMap.setOnClickListener(this);
        mGoHomeButton.setOnClickListener(this);
        mCreateNewMission.setOnClickListener(this);
        mBackToHome.setOnClickListener(this);
        mBackToConnectionBtn.setOnClickListener(this);

        mCreateRegion = findViewById(R.id.btn_createregion);
        mClearRegion = findViewById(R.id.btn_clearregion);
        mCreateRegion.setOnClickListener(this);
        mClearRegion.setOnClickListener(this);
        // Sunny is selected by default, so setCameraTemperature uses the sunny white balance
        // unless the user picks cloudy.
        mWeatherRadioGroup.check(R.id.rb_temp_sunny);

        // While the preview is expanded, it is resized to the frame whenever the frame's layout
        // changes, so it keeps filling the available area.
        mFullSizeForTexture.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mVideoIsExpanded) {
                    mVideoSurfaceContainer.setLayoutParams(new FrameLayout.LayoutParams(v.getWidth(), v.getHeight()));
                    mVideoSurface.setLayoutParams(new FrameLayout.LayoutParams(v.getWidth(), v.getHeight()));
                }
            }
        });
        mBatteryPercent = findViewById(R.id.battery_percent);
        mDistanceToDrone = findViewById(R.id.distance_to_drone);
        mNumberOfSatellites = findViewById(R.id.no_satellites);
        mAircraftSpeed = findViewById(R.id.speed_icon);
        mBatteryPercentImage = findViewById(R.id.battery_remaining_image);
        mCraftAltitude = findViewById(R.id.altitude_icon);
        mMissionArea = findViewById(R.id.txt_region_area);
        mMissionArea.setVisibility(View.GONE);

        selectStep(0);
        if (null != mVideoSurface) {
            mVideoSurface.setSurfaceTextureListener(this);
        }

        // Looked up once here. A drone that connects later keeps whatever value was found at this
        // point.
        mCameraFOV = getProductFOV();
    }

    /**
     * Posts to the UI thread so SDK callbacks can call it. The toast only appears when mDebugMode
     * is set.
     */
    private void setResultToToast(final String string) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDebugMode) {
                    Toast.makeText(MainActivity.this, string, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Always shown, and safe to call from any thread because it posts to the UI thread.
     */
    private void setResultToUserToast(final String string) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Step 0 is setup, 1 region, 2 parameters, 3 fly, 4 the running mission with stop and
     * progress, and 5 hides every panel. The analytics event is sent on the calling thread, and
     * the visibility changes run on the UI thread; a number outside 0–5 changes nothing.
     */
    private void selectStep(int step) {
        AnalyticsService.logEvent("main_select_ui_step_" + step, null);
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case 0: {
                        step00.setVisibility(View.VISIBLE);
                        step01.setVisibility(View.GONE);
                        step02.setVisibility(View.GONE);
                        step03.setVisibility(View.GONE);
                        mStop.setVisibility(View.GONE);
                        mFlightProgress.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        step00.setVisibility(View.GONE);
                        step01.setVisibility(View.VISIBLE);
                        step02.setVisibility(View.GONE);
                        step03.setVisibility(View.GONE);
                        mStop.setVisibility(View.GONE);
                        mFlightProgress.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        step00.setVisibility(View.GONE);
                        step01.setVisibility(View.GONE);
                        step02.setVisibility(View.VISIBLE);
                        step03.setVisibility(View.GONE);
                        mStop.setVisibility(View.GONE);
                        mFlightProgress.setVisibility(View.GONE);
                        break;
                    }
                    case 3: {
                        step00.setVisibility(View.GONE);
                        step01.setVisibility(View.GONE);
                        step02.setVisibility(View.GONE);
                        step03.setVisibility(View.VISIBLE);
                        mStop.setVisibility(View.GONE);
                        mFlightProgress.setVisibility(View.GONE);
                        break;
                    }
                    case 4: {
                        // Flying a mission: show stop button and progress
                        step00.setVisibility(View.GONE);
                        step01.setVisibility(View.GONE);
                        step02.setVisibility(View.GONE);
                        step03.setVisibility(View.GONE);
                        mStop.setVisibility(View.VISIBLE);
                        mFlightProgress.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 5: {
                        step00.setVisibility(View.GONE);
                        step01.setVisibility(View.GONE);
                        step02.setVisibility(View.GONE);
                        step03.setVisibility(View.GONE);
                        mStop.setVisibility(View.GONE);
                        mFlightProgress.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
    }

    private void onProductConnectionChange() {
        initFlightController();
        // The controller callbacks are rebound before login so telemetry resumes even if login
        // fails.
        loginAccount();
    }

    private void loginAccount() {
        UserAccountManager.getInstance().logIntoDJIUserAccount(this,
                new CommonCallbacks.CompletionCallbackWith<UserAccountState>() {
                    @Override
                    public void onSuccess(final UserAccountState userAccountState) {
                    }

                    @Override
                    public void onFailure(DJIError error) {
                        // Login failures only appear as a debug toast; nothing else depends on
                        // login in this class.
                        setResultToToast("Login Error:"
                                + error.getDescription());
                    }
                });
    }

    /**
     * Returns the product only when it is connected and is an Aircraft; handhelds, a disconnected
     * product or no product give null.
     */
    private Aircraft getAircraft() {
        BaseProduct product = RobustDroneConnector.getProductInstance();
        if (product != null && product.isConnected() && product instanceof Aircraft) {
            return (Aircraft) product;
        }
        return null;
    }

    private void initFlightController() {
        Aircraft aircraft = getAircraft();
        if (aircraft != null) {
            mFlightController = aircraft.getFlightController();
            Battery battery = aircraft.getBattery();
            // RC stick input or the go home button overrides a running mission
            RemoteController remoteController = aircraft.getRemoteController();
            // The remote controller counts as an override when any stick axis is more than 10 from
            // centre or the go-home button is pressed, and this only matters while
            // mIsFlyingMission is set. Example: a left vertical value of 11 aborts the mission,
            // while 10 does not. The override resets everything and explains why in a dialog.
            if (remoteController != null) {
                remoteController.setHardwareStateCallback(remoteControllerHardwareState -> {
                    // Manual override conditions
                    int maxRemoteInputThreshold = 10;
                    int leftStickHorizontalValue = remoteControllerHardwareState.getLeftStick().getHorizontalPosition();
                    int leftStickVerticalValue = remoteControllerHardwareState.getLeftStick().getVerticalPosition();
                    int rightStickHorizontalValue = remoteControllerHardwareState.getRightStick().getHorizontalPosition();
                    int rightStickVerticalValue = remoteControllerHardwareState.getRightStick().getVerticalPosition();
                    boolean goHomeButtonValue = remoteControllerHardwareState.getGoHomeButton().isClicked();
                    boolean remoteMoved = Math.abs(leftStickVerticalValue) > maxRemoteInputThreshold
                            || Math.abs(leftStickHorizontalValue) > maxRemoteInputThreshold
                            || Math.abs(rightStickVerticalValue) > maxRemoteInputThreshold
                            || Math.abs(rightStickHorizontalValue) > maxRemoteInputThreshold
                            || goHomeButtonValue;
                    if (remoteMoved && mIsFlyingMission) {
                        isFromMissionLoader = false;
                        finishMissionAndReset(true);
                        runOnUiThread(() -> {
                            ValsaNorAlertDialog alertDialog = new ValsaNorAlertDialog(MainActivity.this);
                            alertDialog.show();
                            alertDialog.setTitleAndMessage(
                                    "Manual override",
                                    "The mission has exited early due to manual stick override.",
                                    false, () -> {
                                    }
                            );
                        });
                    }
                });
            }
            // The battery picture is chosen by range checks that share their boundaries, so a
            // later match replaces an earlier one. Example: 25% first matches the 25 image, then
            // the 50 image, and shows the 50 one; 12% shows the empty image. Values outside 0–100
            // change only the text.
            if (battery != null) {
                battery.setStateCallback(new BatteryState.Callback() {
                    @Override
                    public void onUpdate(final BatteryState batteryState) {
                        if (batteryState == null) {
                            return;
                        }
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int percent = batteryState.getChargeRemainingInPercent();
                                mBatteryPercent.setText(String.valueOf(percent) + "%");
                                if (percent >= 0 && percent <= 12.5) {
                                    mBatteryPercentImage.setImageResource(R.drawable.battery00);
                                }
                                if (percent >= 12.5 && percent <= 25) {
                                    mBatteryPercentImage.setImageResource(R.drawable.battery25);
                                }
                                if (percent >= 25 && percent <= 50) {
                                    mBatteryPercentImage.setImageResource(R.drawable.battery50);
                                }
                                if (percent >= 50 && percent <= 75) {
                                    mBatteryPercentImage.setImageResource(R.drawable.battery75);
                                }
                                if (percent >= 75 && percent <= 100) {
                                    mBatteryPercentImage.setImageResource(R.drawable.battery100);
                                }
                            }
                        });

                    }
                });
            }


            if (mFlightController != null) {
                // Virtual stick is switched off whenever the controller is bound, so the drone
                // starts in normal stick control until a mission turns it on.
                mFlightController.setVirtualStickAdvancedModeEnabled(false);
                mFlightController.setVirtualStickModeEnabled(false, error -> {
                });
                mFlightController.setStateCallback(
                        new FlightControllerState.Callback() {
                            @Override
                            public void onUpdate(FlightControllerState djiFlightControllerCurrentState) {
                                // Every state update stores the aircraft and home positions that
                                // updateDroneTelemetry and capturePhoto use, then refreshes
                                // telemetry.
                                mDroneLocationLat = djiFlightControllerCurrentState.getAircraftLocation().getLatitude();
                                mDroneLocationLng = djiFlightControllerCurrentState.getAircraftLocation().getLongitude();
                                mDroneHomeLocationLat = djiFlightControllerCurrentState.getHomeLocation().getLatitude();
                                mDroneHomeLocationLng = djiFlightControllerCurrentState.getHomeLocation().getLongitude();
                                updateDroneTelemetry();
                            }
                        });

            }
        }
    }

    private void addListener() {
        // The operator is looked up on each call, so these only attach or detach while mission
        // control exists.
        if (getWaypointMissionOperator() != null) {
            getWaypointMissionOperator().addListener(eventNotificationListener);
        }
    }

    private void removeListener() {
        if (getWaypointMissionOperator() != null) {
            getWaypointMissionOperator().removeListener(eventNotificationListener);
        }
    }

    /**
     * Adds the haversine distances of consecutive legs from the given index to the end. Example:
     * with four waypoints and start 2, only the leg 2→3 counts; start 0 gives the whole route.
     * Fewer than two waypoints give 0.
     */
    private double getTripLength(Integer startingWaypointIndex) {
        Integer waypointIndex = 0;
        double wp2wpDist = 0;
        for (Waypoint waypoint : mWaypointList) {
            if ((waypointIndex < (mWaypointList.size() - 1)) && (waypointIndex >= startingWaypointIndex)) {
                double wpLat = waypoint.coordinate.getLatitude();
                double wpLng = waypoint.coordinate.getLongitude();
                wp2wpDist += HaversineDistance.Calculate(
                        mWaypointList.get(waypointIndex + 1).coordinate.getLatitude(),
                        mWaypointList.get(waypointIndex + 1).coordinate.getLongitude(),
                        wpLat, wpLng);
            }
            waypointIndex += 1;
        }
        return wp2wpDist;
    }

    /**
     * Distance from the given position to the waypoint at that index, or 0 once the index is past
     * the end of the list.
     */
    private double distanceToNextWaypoint(int waypointIndex, double currentLat, double currentLng) {
        double distToNextWp = 0;
        if (waypointIndex < mWaypointList.size()) {
            double nextWpLat = mWaypointList.get(waypointIndex).coordinate.getLatitude();
            double nextWpLng = mWaypointList.get(waypointIndex).coordinate.getLongitude();
            distToNextWp = HaversineDistance.Calculate(
                    nextWpLat, nextWpLng,
                    currentLat, currentLng);
        }
        return distToNextWp;
    }

    public WaypointMissionOperator getWaypointMissionOperator() {
        // Cached after the first lookup. While mission control is unavailable it returns null and
        // tries again on the next call.
        if (mWaypointMissionOperator == null) {
            if (DJISDKManager.getInstance().getMissionControl() == null) {
                return null;
            }
            mWaypointMissionOperator = DJISDKManager.getInstance().getMissionControl().getWaypointMissionOperator();
        }
        return mWaypointMissionOperator;
    }

    private WaypointMissionOperator mWaypointMissionOperator;

    private void setUpMap() {
        if (mGmap != null) {
            // The map reports taps to onMapClick, shows satellite imagery, and cannot be tilted or
            // rotated, so north stays up while regions are drawn.
            mGmap.setOnMapClickListener(this);// add the click listener for the map
            mGmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            mGmap.getUiSettings().setTiltGesturesEnabled(false);
            // disable rotation of map by user
            mGmap.getUiSettings().setRotateGesturesEnabled(false);
        }
    }

    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        // The cast applies to dp before the multiplication, so the bitmap is the truncated density
        // times 30 pixels square. Example: a density of 2.75 gives 2 × 30 = 60 pixels.
        Bitmap bitmap = Bitmap.createBitmap((int) dp * mMapMarkerDimension, (int) dp * mMapMarkerDimension, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, (int) dp * mMapMarkerDimension, (int) dp * mMapMarkerDimension);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);

    }

    private void updateDroneTelemetry() {
        Aircraft aircraft = getAircraft();
        if (aircraft != null) {
            FlightController flightController = mFlightController;
            if (flightController != null) {
                // Sensor values are read on the calling thread, which is often the SDK callback
                // thread, and captured in locals; markers, text and photo decisions then run on
                // the UI thread.
                FlightControllerState flightControllerState = flightController.getState();
                if (flightControllerState != null) {
                    LocationCoordinate3D loc = flightControllerState.getAircraftLocation();
                    Compass compass = mFlightController.getCompass();
                    int numberOfSatelites = flightControllerState.getSatelliteCount();
                    float velocityX = flightControllerState.getVelocityX();
                    float velocityY = flightControllerState.getVelocityY();
                    float velocityZ = flightControllerState.getVelocityZ();
                    float compassheading = compass.getHeading();
                    int altitude = Math.round(loc.getAltitude());
                    double latitude = loc.getLatitude();
                    double longitude = loc.getLongitude();
                    // Checked on every telemetry update; the camera setup starts the first time
                    // the drone comes near the mission altitude.
                    attemptToSetupCamera(altitude);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LatLng drone = new LatLng(latitude, longitude);  // given to marker
                            LatLng home = new LatLng(mDroneHomeLocationLat, mDroneHomeLocationLng);
                            // Progress is the share of the route already flown: remaining distance
                            // is the legs from the current index plus the way to that waypoint.
                            // Example: total 400 m, legs from index 2 add up to 150 m, with 50 m
                            // to waypoint 2, gives 200 m remaining and 50%. A total of 0 produces
                            // NaN, which the int cast turns into 0.
                            if (currentMissionWaypointIndex > 0) {
                                double totalMissionDistance = getTripLength(0);
                                double distanceRemaining = getTripLength(currentMissionWaypointIndex);
                                distanceRemaining += distanceToNextWaypoint(currentMissionWaypointIndex, latitude, longitude);
                                double ratioCompleted = (totalMissionDistance - distanceRemaining) / totalMissionDistance;
                                mFlightProgress.setProgress((int) (Math.ceil(ratioCompleted * 100)));
                            }

                            MarkerOptions homemarker = new MarkerOptions();
                            homemarker.position(home).zIndex(10);
                            homemarker.icon(mBitmapDescriptorHome).anchor(0.5f, 0.5f);

                            // A home marker that still exists is moved. After a clear, or before
                            // the first valid home position, a new one is added once the
                            // coordinates pass checkGpsCoordination and the map is ready.
                            if (mHomeMarker != null && !mHomeMarkerCleared) {
                                mHomeMarker.setPosition(home);
                            } else {
                                if (checkGpsCoordination(mDroneHomeLocationLat, mDroneHomeLocationLng) && mGmap != null) {
                                    mHomeMarker = addMapMarker("HOME", homemarker);
                                    mHomeMarkerCleared = false;
                                }
                            }
                            MarkerOptions dronemarker = new MarkerOptions();
                            dronemarker.position(drone).zIndex(20);

                            dronemarker.icon(mBitmapDescriptorDrone).rotation(compassheading).anchor(0.5f, 0.5f);

                            // The drone marker works the same way and is also rotated to the
                            // compass heading; it sits above the home marker on zIndex 20 against
                            // 10.
                            if (mDroneMarker != null && !mDroneMarkerCleared){
                                mDroneMarker.setPosition(drone);
                                mDroneMarker.setRotation(compassheading);
                            } else {
                                if (checkGpsCoordination(latitude, longitude) && mGmap != null) {
                                    mDroneMarker = addMapMarker("DRONE", dronemarker);
                                    mDroneMarkerCleared = false;
                                }
                            }

                            // The field is read once into a local because SDK callbacks on other
                            // threads can change it between the check and the use.
                            Waypoint reference2Photopoint = mReferenceCoordinate;

                            if (reference2Photopoint != null) {
                                double distance = HaversineDistance.Calculate(
                                        reference2Photopoint.coordinate.getLatitude(),
                                        reference2Photopoint.coordinate.getLongitude(),
                                        drone.latitude, drone.longitude);
                                distance *= 100;  // photo distance is stored in hundredths of a meter
                                // Example: with mPhotoDist at 1087 and the drone 11 m from the
                                // reference, 1100 ≥ 1087, so a photo is taken and the reference
                                // moves to the current position for the next interval.
                                if (distance >= mPhotoDist) {
                                    mReferenceCoordinate = new Waypoint(drone.latitude, drone.longitude, mAltitude);
                                    capturePhoto(drone);
                                }
                            }


                            // Straight-line distance from home rounded to whole metres; speed is
                            // the length of the three velocity components, so climbing also
                            // counts.
                            mDistanceToDrone.setText(String.valueOf(Math.round(HaversineDistance.Calculate(
                                    mDroneHomeLocationLat, mDroneHomeLocationLng, latitude, longitude))) + "m");
                            mNumberOfSatellites.setText(Integer.toString(numberOfSatelites));

                            double speed = Math.sqrt(velocityX * velocityX + velocityY * velocityY + velocityZ * velocityZ);
                            mAircraftSpeed.setText(Math.round(speed) + "m/s");
                            mCraftAltitude.setText(String.format("%sm", altitude));

                        }
                    });


                }
            }
        }
    }

    private void attemptToSetupCamera(int altitude) {
        // The retry thread starts once per mission, when the rounded altitude is within 2 m of
        // mAltitude. Example: with a target of 30, 29 starts it and 28 does not. It calls
        // setupCamera every 10 s, up to 5 times. After the fifth try it marks setup complete so
        // the loop ends even though the camera was never confirmed.
        if (Math.abs(mAltitude - altitude) < 2 && !mStartCameraSetup) {
            mStartCameraSetup = true;
            new Thread(() -> {
                while (!mCameraSetupComplete) {
                    try {
                        if (mCameraSetupAttemptCount < mCameraSetupAttemptCountLimit) {
                            setupCamera(0);
                            mCameraSetupAttemptCount++;
                        } else {
                            mCameraSetupComplete = true;
                            mCameraSetupAttemptCount = 0;
                        }
                        Thread.sleep(10000);
                    } catch (Exception setupEx) {
                        FirebaseCrashlytics.getInstance().recordException(setupEx);
                        mCameraSetupAttemptCount++;
                    }
                }
            }).start();
        }
    }

    private void addPointToArea(LatLng point) {
        // Each tap gets a red boundary marker under a unique BOUNDARY_ tag. The polygon options
        // are created with the first point, and the polygon itself is added once the map exists.
        MarkerOptions markerpoint = new MarkerOptions();
        markerpoint.position(point).zIndex(1);
        markerpoint.icon(mBitmapDescriptorRedDot).anchor(0.5f, 0.5f);
        if (mGmap != null) {
            addMapMarker(String.format("BOUNDARY_%s", UUID.randomUUID()), markerpoint);
        }
        if (regionOptions == null) {
            regionOptions = new PolygonOptions().strokeColor((missionAreaColor)).add(point);
        }

        if (region == null && mGmap != null) {
            region = mGmap.addPolygon(regionOptions);
        }

        if (boundaryPoints == null) {
            boundaryPoints = new ArrayList<>();
        }
        boundaryPoints.add(point);

        // The finish button and the area readout need at least three points, the fewest that
        // enclose an area; with fewer the button stays disabled.
        if (boundaryPoints.size() >= 3) {
            RayCasting rayCaster = new RayCasting();
            mFinishedRegion.setEnabled(true);
            double regionArea = rayCaster.getAreaSquareMeters(boundaryPoints);
            mMissionArea.setVisibility(View.VISIBLE);
            mMissionArea.setText(String.format("Area: %s m\u00B2", String.valueOf(Math.round(regionArea))));
        } else {
            mFinishedRegion.setEnabled(false);
            mMissionArea.setVisibility(View.GONE);
        }
        // The polygon is redrawn from the whole list after each tap, so the shape always follows
        // the tap order.
        region.setPoints(boundaryPoints);
    }

    private double metersToDecimalDegrees(double meters, double latitude) {
        // Converts metres to degrees of longitude at a given latitude: one degree is about 111,320
        // m at the equator and shrinks with the cosine of latitude. Example: 111.32 m at latitude
        // 60 gives 111.32 / (0.5 × 111320) = 0.002°.
        return meters / (Math.cos(latitude * (Math.PI / 180)) * 111320);
    }

    private void setupFlightPath() {
        // Does nothing until at least one boundary point exists; the grid and the drawn path keep
        // their previous values.
        if (boundaryPoints == null || boundaryPoints.isEmpty()) {
            return;
        }
        RayCasting rayCaster = new RayCasting();
        int boundaryPointsQty = boundaryPoints.size();
        double[][] subject = new double[boundaryPointsQty][2];
        LatLng firstPoint = boundaryPoints.get(0);
        double minLat = firstPoint.latitude;
        double minLng = firstPoint.longitude;
        double maxLat = firstPoint.latitude;
        double maxLng = firstPoint.longitude;
        for (int i = 0; i < boundaryPointsQty; i++) {
            LatLng point = boundaryPoints.get(i);
            subject[i][0] = point.latitude;
            subject[i][1] = point.longitude;
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            minLng = Math.min(minLng, point.longitude);
            maxLng = Math.max(maxLng, point.longitude);
        }
        // The grid comes from the boundary as a latitude/longitude array plus the LatLng list, the
        // line angle and the line spacing in hundredths of a metre. The result replaces
        // gridIntersections and is drawn at once.
        this.gridIntersections = rayCaster.getGridIntersections(subject, boundaryPoints, mAngle, mSparsity, mGmap, this);
        drawFlightPath(this.gridIntersections);
    }

    private void drawFlightPath(List<LatLng> points) {
        // Needs points and a ready map; otherwise the old path stays on screen.
        if (points == null || points.isEmpty() || mGmap == null) {
            return;
        }
        boolean firstRun = true;
        PolylineOptions pathFinder = new PolylineOptions().color(missionPathColor);
        List<LatLng> polyPoints = new ArrayList<>();
        // remove the previously drawn path markers
        for (Iterator<String> itr = markerMap.keySet().iterator(); itr.hasNext(); ) {
            String key = itr.next();  // must be called before you can call itr.remove()
            // Removal goes through the iterator so markerMap can shrink inside the loop.
            // BOUNDARY_, PHOTO_, HOME and DRONE entries stay.
            if (key.startsWith("WAYPOINT_") || key == "START" || key == "FINISH") {
                Marker marker = markerMap.get(key);
                if (marker != null) {
                    marker.remove();
                }
                itr.remove();
            }
        }
        if (missionPath != null) {
            missionPath.remove();
        }
        ArrayList<String> markersToFadeIn = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            LatLng point = new LatLng(points.get(i).latitude, points.get(i).longitude);
            polyPoints.add(point);
            MarkerOptions markerpoint = new MarkerOptions().position(point).zIndex(1);
            // New path markers start invisible and are faded in together by the debounced task
            // below, so quick slider changes that redraw repeatedly only reveal the last path.
            markerpoint = markerpoint.alpha(0);
            String key;
            // The first point gets the start flag, the last the finish flag, and the rest blue
            // dots. A one-point path only gets START, because that branch is checked first.
            if (firstRun) {
                markerpoint = markerpoint.icon(mBitmapDescriptorStart).anchor(0.5f, 1f);
                key = "START";
                firstRun = !firstRun;
            } else if (i == points.size() - 1) {
                markerpoint = markerpoint.icon(mBitmapDescriptorFinish).anchor(0.5f, 1f);
                key = "FINISH";
            } else {
                markerpoint = markerpoint.icon(mBitmapDescriptorBlueDot).anchor(0.5f, 0.5f);
                key = "WAYPOINT_" + UUID.randomUUID();
            }

            addMapMarker(key, markerpoint);
            markersToFadeIn.add(key);
        }
        // The polyline joins the points in list order, which is the order the drone flies them.
        missionPath = mGmap.addPolyline(pathFinder
                .clickable(false)
                .addAll(polyPoints));
        debounceHelper.debounce(() -> {
            runOnUiThread(() -> {
                for (String key : markersToFadeIn) {
                    Marker marker = markerMap.get(key);
                    if (marker != null) {
                        marker.setAlpha(1f);
                    }
                }
            });
        });
    }

    /**
     * Shows CREATE REGION and hides the clear button; enableCancel below does the reverse. Both
     * post to the UI thread, so SDK callbacks can call them.
     */
    private void enableCreateRegion() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mClearRegion.setVisibility(View.GONE);
                mClearRegion.setEnabled(false);
                mCreateRegion.setVisibility(View.VISIBLE);
                mCreateRegion.setEnabled(true);
            }
        });
    }

    private void enableCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mClearRegion.setVisibility(View.VISIBLE);
                mClearRegion.setEnabled(true);
                mCreateRegion.setVisibility(View.GONE);
                mCreateRegion.setEnabled(false);
            }
        });
    }

    private boolean isInSupportedMode() {
        Aircraft aircraft = getAircraft();
        if (aircraft != null) {
            FlightController flightController = mFlightController;
            if (flightController != null) {
                FlightControllerState flightControllerState = flightController.getState();
                if (flightControllerState != null) {
                    // GPS_ATTI is the only mode that counts as supported; any other mode, or
                    // missing aircraft, controller or state, gives false.
                    if (flightControllerState.getFlightMode() == FlightMode.GPS_ATTI) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean canFlyWaypointsMissions() {
        try {
            WaypointMissionOperator djiMissionOperator = getWaypointMissionOperator();
            // A null operator or state throws here and is caught below, which gives false the same
            // way as the blocking states listed next.
            WaypointMissionState djiMissionState = djiMissionOperator.getCurrentState();
            Log.i("DRONESURVEYOR", String.format("currentWaypointsMissionState: %s", djiMissionState));
            Log.i("DRONESURVEYOR", String.format("currentWaypointsMissionState: %s", djiMissionState.getName()));
            if (djiMissionState == WaypointMissionState.NOT_SUPPORTED
                    || djiMissionState == WaypointMissionState.UNKNOWN
                    || djiMissionState == WaypointMissionState.CAN_NOT_START
                    || djiMissionState == WaypointMissionState.CANNOT_START
                    || djiMissionState == WaypointMissionState.CANNOT_CONFIRM) {
                AnalyticsService.logEvent("main_fly_waypoint_mission_disabled", null);
                return false;
            }

            AnalyticsService.logEvent("main_fly_waypoint_mission_enabled", null);
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.i("DRONESURVEYOR", String.format("currentWaypointsMissionState: Exception: %s", ex.getMessage()));
            return false;
        }
    }


    /**
     * True only when a connected aircraft, its flight controller and a current state are all
     * present.
     */
    private boolean isAircraftStateAvaiable() {
        Aircraft aircraft = getAircraft();
        if (aircraft != null) {
            FlightController flightController = mFlightController;
            if (flightController != null) {
                FlightControllerState flightControllerState = flightController.getState();
                if (flightControllerState != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private void finishMissionAndReset(boolean isStopVirtualStick) {
        // The index and reference are cleared right away on the calling thread, so distance
        // capture and progress stop before the UI reset runs. Every call in this file passes true,
        // which also stops the commander and disables virtual stick.
        currentMissionWaypointIndex = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFlightProgress.setProgress(0);
                mFinishedRegion.setEnabled(false);
            }
        });
        mReferenceCoordinate = null;
        if (isStopVirtualStick) {
            stopVirtualStickMission();
        }
        clearMap();
        enableCreateRegion();
        selectStep(0);
    }

    private void clearMap() {
        AnalyticsService.logEvent("main_clear_map", null);
        // Nothing is cleared while markerMap is empty. Otherwise the map and polygon are wiped on
        // the UI thread, and the cleared flags make telemetry add HOME and DRONE again. The
        // waypoint list is emptied on the calling thread straight away.
        if (markerMap.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mGmap != null) {
                        mGmap.clear();
                        mHomeMarkerCleared = true;
                        mDroneMarkerCleared = true;
                    }
                    if (region != null) {
                        region.remove();
                    }
                    regionOptions = null;
                    region = null;
                    boundaryPoints = null;
                    markerMap = new HashMap<String, Marker>();
                }
            });
            clearWaypoints();
        }
    }

    private void clearWaypoints() {
        // Refreshes telemetry after emptying the list so the screen reflects the change at once;
        // an empty list is left alone.
        if (mWaypointList.size() > 0) {
            mWaypointList.clear();
            updateDroneTelemetry();  // force update telemetry
        }
    }

    /**
     * When no START marker exists and the region is not on the map, each boundary point is passed
     * to addPointToArea again. A copy is iterated and boundaryPoints is emptied first, because
     * addPointToArea appends to it.
     */
    private void redrawRegionAndPath() {
        boolean missionExists = markerMap.keySet().contains("START");
        try {
            List<LatLng> points2Redraw = new ArrayList<>();
            if (boundaryPoints != null) {
                for (LatLng point : boundaryPoints) {
                    points2Redraw.add(new LatLng(point.latitude, point.longitude));
                }
            }

            if (!missionExists && region == null) {
                boundaryPoints = null;
                for (LatLng point : points2Redraw) {
                    addPointToArea(point);
                }
            }

            setupFlightPath();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Zoom level 16 centred on the drone. Positions that checkGpsCoordination rejects, such as the
     * 181 start value, leave the camera where it is.
     */
    private void cameraUpdate() {
        LatLng pos = new LatLng(mDroneLocationLat, mDroneLocationLng);
        if (!checkGpsCoordination(pos.latitude, pos.longitude)) {
            return;
        }
        float zoomlevel = 16;
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(pos, zoomlevel);
        if (mGmap != null) {
            mGmap.moveCamera(cu);
        }
    }

    private int getCameraCoverageHorizontal(int altitude, int fov) {
        // Ground footprint width from altitude and field of view; fov / 2 uses integer division.
        // Example: 30 m and 75° give 75 / 2 = 37, tan(53°) ≈ 1.327, and 60 / 1.327 ≈ 45.2, which
        // becomes 45 m.
        return (int) (((altitude * 2) / (Math.tan(Math.toRadians(90 - (fov / 2))))));
    }

    /**
     * Line spacing is half the footprint minus 8 m, and photo spacing is three eighths of it minus
     * 6 m, both stored ×100. With a 45 m footprint, sparsity is 22.5 − 8 = 14.5 → 1450 and photo
     * distance is 16.875 − 6 = 10.875 → 1087. Low altitudes can give small or negative values:
     * the sparsity bar clamps them to its 1 m minimum, the photo-distance bar to 0. Setting
     * progress fires the bars' listeners, which copy the values into mSparsity and mPhotoDist;
     * the sparsity listener also redraws the path.
     */
    private void setAdjustersAutomatically() {
        float imageProjectedHorizontal = getCameraCoverageHorizontal(mAltitudeAdjuster.getProgress(), mCameraFOV);
        float sparsityM = (imageProjectedHorizontal / 2) - 8;
        float photoDistM = (0.75f * imageProjectedHorizontal / 2) - 6;
        mSparsityAdjuster.setProgress((int) (100 * sparsityM));
        mPhoDistAdjuster.setProgress((int) (100 * photoDistM));
    }

    private void setupAutoCalcSwitch() {
        // The switch is checked before its listener is attached, so the initial state does not
        // recompute anything. Turning auto on locks both bars and recalculates them from the
        // altitude; turning it off unlocks them and keeps their values.
        mAutoCalculate.setChecked(mAutoCalcEnabled);
        mAutoCalculate.setOnCheckedChangeListener((btn, isChecked) -> {
            mAutoCalcEnabled = isChecked;
            if (isChecked) {
                mSparsityAdjuster.setEnabled(false);
                mPhoDistAdjuster.setEnabled(false);
                setAdjustersAutomatically();
            } else {
                mSparsityAdjuster.setEnabled(true);
                mPhoDistAdjuster.setEnabled(true);
            }
        });
    }


    private void setAltitudeProgress() {
        TextView wpAltitude_TV = findViewById(R.id.altitude);
        // Once the listener is attached, setProgress fires it when the value changes, and in auto
        // mode that also recalculates sparsity and photo distance.
        mAltitudeAdjuster.setProgress((int) mAltitude);
        wpAltitude_TV.setText(Float.toString(mAltitude));
    }

    private void setupAltitudeAdjuster() {

        final TextView wpAltitude_TV = findViewById(R.id.altitude);
        setAltitudeProgress();
        mAltitudeAdjuster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every altitude change, from the user or from code, updates mAltitude. In auto
                // mode the recalculation moves the sparsity bar, whose listener redraws the path.
                mAltitude = progress;
                wpAltitude_TV.setText(Integer.toString(progress));
                if (mAutoCalcEnabled) {
                    setAdjustersAutomatically();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setSparsityProgress() {
        DecimalFormat decimal = new DecimalFormat("##.00");
        TextView wpSparsity_TV = findViewById(R.id.sparsity);
        // The bar holds hundredths of a metre and the label shows metres with two decimals.
        // Example: 1450 shows as "14.50". The bar is disabled here because auto-calculation starts
        // on.
        mSparsityAdjuster.setProgress((int) mSparsity);
        mSparsityAdjuster.setEnabled(false);
        wpSparsity_TV.setText(decimal.format(mSparsity / 100));
    }

    private void setupSparsityAdjuster() {
        DecimalFormat decimal = new DecimalFormat("##.00");
        final TextView wpSparsity_TV = findViewById(R.id.sparsity);
        setSparsityProgress();
        mSparsityAdjuster.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While auto-calculation is on, the touch is consumed and never reaches the
                // SeekBar, so the user cannot drag the value.
                return mAutoCalcEnabled;     // Return true to disable the touch
            }
        });

        mSparsityAdjuster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change redraws the region if needed and recomputes the grid with the new
                // spacing.
                mSparsity = progress;
                wpSparsity_TV.setText(decimal.format(mSparsity / 100));
                redrawRegionAndPath();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setSpeedProgress() {
        TextView wpSpeed_TV = findViewById(R.id.speed);
        mSpeedAdjuster.setProgress((int) mSpeed);
        wpSpeed_TV.setText(Float.toString(mSpeed));
    }

    private void setupSpeedAdjuster() {
        final TextView wpSpeed_TV = findViewById(R.id.speed);

        setSpeedProgress();

        mSpeedAdjuster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The speed is only stored here; the fly button passes it to
                // VirtualStickCommander.RunMission.
                mSpeed = progress;
                wpSpeed_TV.setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setPhoDistProgress() {
        DecimalFormat decimal = new DecimalFormat("##.00");
        TextView wpDist_TV = findViewById(R.id.photodist);
        // Same units as sparsity: 1087 shows as "10.87" m. updateDroneTelemetry compares the
        // stored value against the distance times 100.
        mPhoDistAdjuster.setProgress((int) mPhotoDist);
        mPhoDistAdjuster.setEnabled(false);
        wpDist_TV.setText(decimal.format(mPhotoDist / 100));
    }

    private void setupPhoDistAdjuster() {
        DecimalFormat decimal = new DecimalFormat("##.00");
        final TextView wpDist_TV = findViewById(R.id.photodist);
        setPhoDistProgress();
        mPhoDistAdjuster.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Like the sparsity bar, touches are swallowed while auto-calculation is on.
                return mAutoCalcEnabled; // Return true to disable the touch

            }
        });

        mPhoDistAdjuster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPhotoDist = progress;
                wpDist_TV.setText(decimal.format(mPhotoDist / 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setAngleProgress() {
        TextView wpAngle_TV = findViewById(R.id.angle);
        mAngleAdjuster.setProgress((int) mAngle);
        wpAngle_TV.setText(Float.toString(mAngle));
    }

    private void setupAngleAdjuster() {
        final TextView wpAngle_TV = findViewById(R.id.angle);
        setAngleProgress();
        mAngleAdjuster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A new angle rebuilds the grid at that orientation through redrawRegionAndPath.
                mAngle = progress;
                wpAngle_TV.setText(Integer.toString(progress));
                redrawRegionAndPath();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Runs the callback on a new background thread after the delay, not on the UI thread. Any
     * exception, including one thrown by the callback, is recorded and printed instead of crashing
     * the app.
     */
    private static void setTimeout(Runnable completeCallback, int timeoutMillis) {
        new Thread(() -> {
            try {
                Thread.sleep(timeoutMillis);
                completeCallback.run();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                System.err.println(ex.getMessage());
            }
        }).start();
    }

    private void stopVirtualStickMission() {
        AnalyticsService.logEvent("main_stop_virtual_stick_mission", null);
        // Cleared first so the remote controller callback stops treating stick input as an
        // override. Then the commander is stopped and both virtual stick modes are turned off.
        mIsFlyingMission = false;
        if (mVirtualStickCommander != null) {
            mVirtualStickCommander.StopMission();
        }

        if (mFlightController != null) {
            mFlightController.setVirtualStickAdvancedModeEnabled(false);
        }

        if (mFlightController != null) {
            // Whatever the outcome of the disable request, its callback repeats the reset: index,
            // progress, reference, map, buttons and step 0.
            mFlightController.setVirtualStickModeEnabled(false, error -> {
                currentMissionWaypointIndex = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFlightProgress.setProgress(0);
                        mFinishedRegion.setEnabled(false);
                    }
                });
                mReferenceCoordinate = null;
                clearMap();
                enableCreateRegion();
                selectStep(0);
            });
        }
    }

    private void faceGimbalDown(Runnable nextAction) {
        setResultToToast("Start recording");
        Aircraft aircraft = getAircraft();
        // With no connected aircraft the chain stops here, and the retry thread in
        // attemptToSetupCamera calls setupCamera again later.
        if (aircraft != null) {
            Gimbal gimbal = aircraft.getGimbal();
            try {
                // The pitch target is the lowest angle the gimbal's ADJUST_PITCH capability
                // allows. The next step starts right after the rotate request is sent, without
                // waiting for the gimbal to finish.
                Number minAngle = ((DJIParamMinMaxCapability) gimbal.getCapabilities().get(CapabilityKey.ADJUST_PITCH)).getMin();
                Rotation.Builder builder = new Rotation.Builder();
                builder.mode(RotationMode.ABSOLUTE_ANGLE);
                builder.pitch(minAngle.floatValue());
                setGimbalToPosition(builder.build(), gimbal);
                if (nextAction != null) {
                    nextAction.run();
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Sets automatic focus and continues the chain whatever the result; the following setters
     * share this pattern and fetch the camera lazily the same way.
     */
    private void setCameraFocusMode(Runnable onComplete) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        // Set focus mode
        mDroneCamera.setFocusMode(SettingsDefinitions.FocusMode.AUTO, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * Single-shot mode means each startShootPhoto call in capturePhoto takes one picture.
     */
    private void setShootModeToPhoto(Runnable onComplete) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        // Set single shot photo mode
        mDroneCamera.setShootPhotoMode(SettingsDefinitions.ShootPhotoMode.SINGLE, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    private void setPhotoFileFormatToJpeg(Runnable onComplete) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        // Set photo file format
        mDroneCamera.setPhotoFileFormat(SettingsDefinitions.PhotoFileFormat.JPEG, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * Delegates to DroneMediaModeChanger and passes onComplete as its success action; the second
     * callback is empty.
     */
    private void switchCameraModeToShootPhoto(Runnable onComplete) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        DroneMediaModeChanger droneMediaModeChanger = new DroneMediaModeChanger();
        droneMediaModeChanger.ChangeModeToShootPhoto(mDroneCamera, onComplete, () -> {
        });
    }

    /**
     * Program exposure mode, the camera's automatic exposure, followed by unlocking auto exposure
     * in the next step.
     */
    private void setExposureModeToAuto(Runnable onComplete) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        // Set AE mode
        mDroneCamera.setExposureMode(SettingsDefinitions.ExposureMode.PROGRAM, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                onComplete.run();
            }
        });
    }

    private void setAEUnlocked(Runnable onComplete) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        // Unlock AE
        mDroneCamera.setAELock(false, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                onComplete.run();
            }
        });
    }

    private void setCameraTemperature(Runnable onComplete) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        WhiteBalance whiteBalance = new WhiteBalance(SettingsDefinitions.WhiteBalancePreset.SUNNY);
        // The white balance follows the radio group: cloudy when that button is checked, sunny for
        // anything else, including no selection.
        int selectedTemp = mWeatherRadioGroup.getCheckedRadioButtonId();
        if (selectedTemp == R.id.rb_temp_cloudy) {
            whiteBalance = new WhiteBalance(SettingsDefinitions.WhiteBalancePreset.CLOUDY);
        }
        mDroneCamera.setWhiteBalance(whiteBalance, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                onComplete.run();
            }
        });
    }

    private void setupPhotoCaptureForMission(String missionId) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        String saveDateTime = GetCurrentDateString();

        // Each new media file reported by the camera has its index saved under the given mission
        // id through saveImageIndex.
        if (mDroneCamera != null) {
            mDroneCamera.setNewGeneratedMediaFileInfoCallback(
                    new MediaFile.NewFileInfoCallback() {
                        @Override
                        public void onNewFileInfo(MediaFileInfo mediaFileInfo) {
                            int index = mediaFileInfo.getIndex();
                            saveImageIndex(missionId, index);
                        }
                    }
            );
        }

    }

    private void SlowDownOnCameraFailures(DJIError djiError) {
        // Only a timeout error slows the drone, by 1 per failure down to a floor of 1. Example: 5
        // becomes 4, and 1 stays 1. The new value goes to the commander at once and to the speed
        // used by the next RunMission.
        if (djiError.getErrorCode() == (DJIError.COMMON_TIMEOUT.getErrorCode())) {
            // slow the drone down
            mSpeed -= 1;
            if (mSpeed < 1) {
                mSpeed = 1;
            }
            AnalyticsService.logEvent("main_camera_fail_slowdown", null);
            setResultToUserToast("Drone slowed so it can capture photos");
            mVirtualStickCommander.SetMaxSpeed(mSpeed);
        }
    }

    private String GetCurrentDateString() {
        // Fixed-width timestamp in the internal yyyyMMddHHmmss pattern, for example 20240131235959
        // style digits for year through second, in the device's time zone.
        SimpleDateFormat inputFormatter = new SimpleDateFormat(internalDateFormatString);
        try {
            return inputFormatter.format(new Date());
        } catch (ParseException pe) {
            FirebaseCrashlytics.getInstance().recordException(pe);
            pe.printStackTrace();
            return "";
        }
    }

    public Bitmap bitmapSizeByScale(
            Bitmap bitmapToScale, float scale) {

        // The scaled size is rounded to whole pixels. Example: scale 0.5 on a 61-pixel width gives
        // 30.5, which rounds to 31.
        return Bitmap.createScaledBitmap(bitmapToScale, Math.round(bitmapToScale.getWidth() * scale), Math.round(bitmapToScale.getHeight() * scale), true);
    }

    public Bitmap bitmapSizeByScale(
            Bitmap bitmapToScale, int xSize, int ySize) {
        return Bitmap.createScaledBitmap(bitmapToScale, xSize, ySize, true);
    }

    private void capturePhoto(LatLng pos) {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }

        if (mDroneCamera != null) {
            // On success the photo counter goes up and a green marker is placed at the position
            // passed in, which is where the drone was when the capture was triggered. On failure
            // SlowDownOnCameraFailures decides whether to reduce speed.
            mDroneCamera.startShootPhoto(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null) {
                        setResultToToast("take photo: success");
                        currentMissionPhotoIndex += 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MarkerOptions markerpoint = new MarkerOptions();
                                markerpoint.position(pos).zIndex(1);
                                markerpoint.icon(mBitmapDescriptorGreenDot).anchor(0.5f, 0.5f);
                                if (mGmap != null) {
                                    addMapMarker(String.format("PHOTO_%s", UUID.randomUUID()), markerpoint);
                                }
                            }
                        });

                        Bundle bundle = new Bundle();
                        bundle.putString("coordinates", String.format("%s,%s", pos.latitude, pos.longitude));
                        AnalyticsService.logEvent("capture_photo", bundle);
                    } else {
                        AnalyticsService.logEvent("capture_photo_failed", null);
                        SlowDownOnCameraFailures(djiError);
                    }
                }
            });
        }
    }

    private void setGimbalToPosition(Rotation rotation, Gimbal gimbal) {
        try {
            // The rotation is sent without waiting for its result; any exception while sending it
            // is recorded.
            gimbal.rotate(rotation, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public String getCurrentDateTime() {
        String DATE_FORMAT_NOW = "dd-MMM-yyyy hh:mm aaa";
        // Human-readable local time, day-month-year with a 12-hour clock and AM/PM marker.
        return new SimpleDateFormat(DATE_FORMAT_NOW).format(Calendar.getInstance().getTime());
    }

    private void onPressMissionItem(JSONObject document) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads a saved mission from JSON. Regions with two or fewer points are
                    // ignored, numeric fields are stored as strings and parsed with Float.valueOf,
                    // and any missing key or parse error is caught and recorded.
                    mSelectedMissionDocumentId = document.getString("id");
                    if (!document.isNull("region")) {
                        JSONArray geofence = document.getJSONArray("region");
                        if (geofence.length() > 2) {
                            LatLng startPoint = new LatLng(
                                    geofence.getJSONObject(0).getDouble("latitude"),
                                    geofence.getJSONObject(0).getDouble("longitude"));
                            // Adding the first point puts a BOUNDARY_ entry in markerMap when the
                            // map is ready, so the clearMap call that follows actually clears it;
                            // clearMap skips everything while the map is empty.
                            addPointToArea(startPoint);
                            clearMap();
                            mAltitude = Float.valueOf(document.getString("altitude"));
                            mPhotoDist = Float.valueOf(document.getString("photo_distance"));
                            mSparsity = Float.valueOf(document.getString("sparsity"));
                            mSpeed = Float.valueOf(document.getString("speed"));
                            mAutoCalcEnabled = true;
                            mAngle = Float.valueOf(document.getString("angle"));
                            // Only the exact string SUNNY selects sunny; any other value,
                            // including UNKNOWN, becomes cloudy.
                            CameraTemperature cameraTemperature = "SUNNY".equals(document.getString("camera_temperature")) ? CameraTemperature.SUNNY : CameraTemperature.CLOUDY;
                            int cameraTemp = getTemperatureRadioId(cameraTemperature);
                            if (cameraTemp != 0) {
                                mWeatherRadioGroup.check(cameraTemp);
                            }
                            List<LatLng> pointList = new ArrayList<LatLng>();
                            for (int point = 0; point < geofence.length(); point++) {
                                JSONObject coordinate = geofence.getJSONObject(point);
                                LatLng currentPoint = new LatLng(
                                        Float.valueOf(coordinate.getString("latitude")),
                                        Float.valueOf(coordinate.getString("longitude")));
                                pointList.add(currentPoint);
                            }
                            // The boundary is replaced in one step, so redrawRegionAndPath sees no
                            // polygon and no START marker and redraws every point through
                            // addPointToArea.
                            boundaryPoints = pointList;
                            setSpeedProgress();
                            setAltitudeProgress();
                            setPhoDistProgress();
                            setSparsityProgress();
                            setAngleProgress();
                            mAutoCalculate.setChecked(mAutoCalcEnabled);
                            mIsCreatingRegion = false;
                            redrawRegionAndPath();
							recenterMap();
                        }
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });
    }
	
    private void recenterMap() {
        // Starts from inverted extremes so the first point sets all four values. The camera then
        // fits the region's bounding box with no padding.
        double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
        for (LatLng point : boundaryPoints) {
            minLat = (point.latitude < minLat) ? point.latitude : minLat;
            minLng = (point.longitude < minLng) ? point.longitude : minLng;
            maxLat = (point.latitude > maxLat) ? point.latitude : maxLat;
            maxLng = (point.longitude > maxLng) ? point.longitude : maxLng;
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        if (mGmap != null) {
            mGmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

    protected void onProductChange() {
        initPreviewer();
    }

    private void initPreviewer() {
        Aircraft aircraft = getAircraft();
        // The texture listener is attached again on every resume. Video data is requested only for
        // known aircraft models, and only while one is connected.
        if (aircraft != null && aircraft.isConnected()) {
            if (null != mVideoSurface) {
                mVideoSurface.setSurfaceTextureListener(this);
            }
            if (!aircraft.getModel().equals(Model.UNKNOWN_AIRCRAFT)) {
                VideoFeeder.getInstance().getPrimaryVideoFeed().addVideoDataListener(mReceivedVideoDataListener);
            }
        }
    }

    private void uninitPreviewer() {
        if (mDroneCamera == null) {
            mDroneCamera = RobustDroneConnector.getCameraInstance();
        }
        // The listener is removed only when a camera instance can be found; with no camera the
        // video listener stays attached.
        if (mDroneCamera != null) {
            // Removes the listener that initPreviewer added on resume
            VideoFeeder.getInstance().getPrimaryVideoFeed().removeVideoDataListener(mReceivedVideoDataListener);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The decoder is created once, at the surface's first size; later size changes go through
        // onSurfaceTextureSizeChanged.
        if (mCodecManager == null) {
            mCodecManager = new DJICodecManager(this, surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The decoder is bound to one surface size, so it is released and rebuilt with the new
        // dimensions.
        if (mCodecManager != null) {
            mCodecManager.cleanSurface();
            mCodecManager = null;
        }
        if (mCodecManager == null) {
            mCodecManager = new DJICodecManager(this, surface, width, height);
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself, as its
        // contract says; the decoder is cleaned and dropped first.
        if (mCodecManager != null) {
            mCodecManager.cleanSurface();
            mCodecManager = null;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void saveImageIndex(String missionId, int index) {
        File filesDir = getFilesDir();

        // Create save file name
        String saveFileName = String.format("%s_%s_index_0_thm.txt", missionId, index);

        String saveLocation = null;
        if (filesDir != null) {
            saveLocation = filesDir.toString();
            File missionDir = new File(saveLocation, missionId);

            missionDir.mkdirs();
            File indexFile = new File(missionDir, saveFileName);
            try {
                FileOutputStream fileOut = new FileOutputStream(indexFile);

                try {
                    fileOut.write("".getBytes());
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.d("MainActivity", e.getMessage());
                } finally {
                    fileOut.close();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("MainActivity", e.getMessage());
            }
        }
    }

    /**
     * Returns null and stores nothing before the map is ready. Reusing a tag replaces its
     * markerMap entry, while the earlier marker stays on the map with no entry left to remove it
     * by.
     */
    private Marker addMapMarker(String markerTag, MarkerOptions markerOptions) {
        Marker output = null;
        if (mGmap != null) {
            output = mGmap.addMarker(markerOptions);
            markerMap.put(markerTag, output);
        }
        return output;
    }

    /**
     * Bounds are exclusive, so exactly ±90 or ±180 fail, as does the 181 start value. A latitude
     * or longitude of exactly 0 is also rejected, so (0, 10) gives false.
     */
    public static boolean checkGpsCoordination(double latitude, double longitude) {
        return (latitude > -90 && latitude < 90 && longitude > -180 && longitude < 180) && (latitude != 0f && longitude != 0f);
    }
}
