/*
 * Runs the pairing step of an exam. It scans for peripherals that advertise the Bluetooth blood
 * pressure service, refreshes the list every 500 ms, and connects to the device the user taps. A
 * tap stops scanning, marks the row LOADING and arms a 10-second failure timer. The base activity
 * makes the connection and reports back through onReceiveMessage. Measurement notifications become
 * Measurement objects and history lines, device-information notifications fill the serial,
 * manufacturer and model fields, and a bonded disconnection saves the data and then marks the row
 * SELECTED and enables Next. Lifecycle callbacks pause and resume scanning, the timer and both
 * receivers.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.adapter.BleAdapter;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.StepsUtil;
import jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper.BleScanner;
import jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper.DiscoverPeripheral;
import jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper.GattUUID;

/**
 * Implements BleAdapter.OnActionListener so that row taps and changes in whether the scan list is
 * empty come back into this activity.
 */
public class ConnectionActivity extends BaseBleActivity implements BleAdapter.OnActionListener {

    /**
     * Location permissions requested at runtime on Android 6.0 and later; scanning starts only
     * once every entry is granted, as checked by requestRuntimePermissions and
     * isAllowRuntimePermissions.
     */
    private static final String[] sRequiredPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private BleScanner mBleScanner;
    /**
     * mHandler runs both the 500 ms scan refresh and the 10-second failure timer on the main
     * thread, so each removeCallbacks call names its specific runnable; mHandlerCheck only has its
     * what-0 messages cleared in stopCheckFail.
     */
    private Handler mHandler, mHandlerCheck;
    // Set the scan refresh rate to 500ms.
    private static final int mRefreshInterval = 500;
    /**
     * Service UUIDs passed to every startScan call; onCreate sets it to the blood pressure service
     * so only those peripherals are listed.
     */
    private UUID[] mScanFilteringServiceUuids = null;

    /**
     * Adapter row of the device being connected; the FAIL and SELECTED updates and the bond check
     * on DidDisconnection all address this row.
     */
    private int mPosition;

    /**
     * True for a returning patient: a bonded disconnection then also saves the collected
     * measurements, and Next opens StepSendMeasurements instead of StepStartExam.
     */
    private boolean mIsReturnPatient;
    private Patient mPatient;

    //Static variable
    private static String ACTION_PAIRING_REQUEST;

    private IntentFilter mFilterState;
    private CardView mCardErrorBluetooth, mCardAlertBluetooth, mCardAlertLocation;
    private Button mBtnOnBluetooth, mBtnOnLocation;

    private BleAdapter mBleScanAdapter;

    private Button btnNext;

    /**
     * Set by stopCheckFail and cleared by startCheckFail. While true, showAlert no longer marks the
     * row failed or shows the dialog.
     */
    private boolean mIsCheckFail =  false;

    /**
     * Filled from device-information notifications and copied into each history line and onto
     * mPatient when a measurement is accepted; null until the matching notification arrives.
     */
    private String serialNumber;
    private String modelNumber;
    private String manufacturerName;

    /**
     * Measurements gathered from the current connection; cleared on each new row selection and
     * bulk-inserted by saveMeasures.
     */
    private List<Measurement> listMeasurements = new ArrayList<>();

    static{
        // Chosen once at class load from the running SDK level.
        if (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT) {
            ACTION_PAIRING_REQUEST   = "android.bluetooth.device.action.PAIRING_REQUEST";
        } else {
            ACTION_PAIRING_REQUEST   = actionPairingRequestStringFromKitkat();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection);

        // Extras are optional; without them mPatient stays null and mIsReturnPatient stays false.
        if (getIntent().getExtras() != null){
            mPatient = (Patient) getIntent().getSerializableExtra("EXTRA_PATIENT");
            mIsReturnPatient = getIntent().getBooleanExtra("EXTRA_PATIENT_IS_RETURN", false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Novo Exame MRPA");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /* Check permissions. */
        boolean isRequest = requestRuntimePermissions(sRequiredPermissions);

        mCardErrorBluetooth = findViewById(R.id.cardErrorBluetooth);
        mCardAlertBluetooth = findViewById(R.id.cardAlertBluetooth);
        mCardAlertLocation = findViewById(R.id.cardAlertLocation);

        mBtnOnBluetooth = findViewById(R.id.btnOnBluetooth);
        mBtnOnLocation = findViewById(R.id.btnOnLocation);

        mBleScanner = new BleScanner(this);

        mHandler = new Handler();
        mHandlerCheck = new Handler();

        // Must be set before startScanPolling runs, because that method reads the filter array;
        // both scan start paths come after this line.
        setScanFilteringServiceUuids(new UUID[]{GattUUID.Service.BloodPressureService.getUuid()});

        RecyclerView scanListView = findViewById(R.id.rcList);
        scanListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this activity as its listener, so list events call
        // onActionClickListener and onActionEmptyListener.
        this.mBleScanAdapter = new BleAdapter(this, this);
        scanListView.setAdapter(mBleScanAdapter);

        btnNext =  findViewById(R.id.btnNext);

        StepsUtil stepsUtil = new StepsUtil(findViewById(R.id.frameStep));
        stepsUtil.setStep(StepsUtil.Step.Third);
        stepsUtil.show();

        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

        // mReceiver uses this filter for on/off broadcasts and is registered in onResume; the
        // initial card visibility is read from the adapter here because the receiver reports only
        // later changes.
        mFilterState = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (isBluetoothEnabled()){
            mCardErrorBluetooth.setVisibility(View.GONE);
        }else {
            mCardErrorBluetooth.setVisibility(View.VISIBLE);
        }

        mBtnOnBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enabledBluetooth();
            }
        });

        mBtnOnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsLocation();
            }
        });

        /* Start scanning with the polling process if the permission is not required.
         Otherwise, the polling will begin by permission request response. */
        if (!isRequest) {
            startScanPolling();
        }

        // Sets the location alert card once; mLocationReceiver keeps it current while the activity
        // is resumed.
        locationEnabled();
    }

    /**
     * Returns true only when a permission dialog was actually requested, so that scanning waits
     * for onRequestPermissionsResult. Returns false below Android 6.0 or when every permission is
     * already granted, and onCreate then starts scanning itself. Request code 0 is used.
     */
    private boolean requestRuntimePermissions(final String[] permissions) {
        AppLog.dMethodIn();

        /* Runtime permissions is Android 6.0 and later. */
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            AppLog.i("Unsupported runtime permissions.");
            return false;
        }

        /* Request the runtime permissions if additional permissions are needed. */
        List<String> targetList = new ArrayList<>();
        for (String permission : permissions) {
            // Only denied permissions are requested; if coarse location is granted and fine is
            // denied, the dialog asks for fine alone.
            if (PackageManager.PERMISSION_DENIED == checkSelfPermission(permission)) targetList.add(permission);
        }
        if (targetList.isEmpty()) {
            /* No addition runtime permission. */
            AppLog.i("Runtime permissions are permitted.");
            return false;
        }

        requestPermissions(targetList.toArray(new String[targetList.size()]), 0);
        AppLog.i("Request permissions.");
        return true;

    }

    @Override
    public void onActionClickListener(DiscoverPeripheral bleData, int position) {
        // Only rows in NONE or FAIL respond, so a tap on a LOADING or SELECTED row is ignored.
        // Scanning stops before connecting, the row becomes LOADING and the failure timer starts;
        // if no accepted measurement arrives within 10 seconds, showAlert marks the row FAIL.
        if (bleData.getSelected() == DiscoverPeripheral.States.NONE
                || bleData.getSelected() == DiscoverPeripheral.States.FAIL) {
            // Dropping earlier readings keeps a previous attempt or device out of this
            // connection's save.
            listMeasurements.clear();
            stopScanPolling();
            mPosition = position;
            mBleScanAdapter.updateState(position, DiscoverPeripheral.States.LOADING);
            startCheckFail();
            onConnect(bleData);
        }
    }

    @Override
    public void onActionEmptyListener(Boolean empty) {
        // An empty scan list shows the Bluetooth alert card and disables Next; a non-empty list
        // hides the card but leaves Next unchanged.
        if (empty) {
            mCardAlertBluetooth.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
        }else{
            mCardAlertBluetooth.setVisibility(View.GONE);
        }
    }

    private void startCheckFail() {
        AppLog.dMethodIn();
        // The flag is cleared first so a later showAlert is allowed to act; each call posts
        // another delayed run of mCheckFailRun.
        mIsCheckFail = false;
        mHandler.postDelayed(mCheckFailRun, 10000); //10 segundos
    }

    private final Runnable mCheckFailRun = new Runnable() {
        @Override
        public void run() {
            showAlert();
        }
    };

    /**
     * Runs when the timer expires. Unless stopCheckFail ran first, it marks the current row FAIL,
     * disables Next and asks whether to open Bluetooth settings. Either way it ends with
     * stopCheckFail, so one timeout shows at most one dialog until startCheckFail arms the timer
     * again.
     */
    private void showAlert() {
        if (!mIsCheckFail) {
            mBleScanAdapter.updateState(mPosition, DiscoverPeripheral.States.FAIL);
            new AlertDialog.Builder(this)
                    .setMessage("Houve um problema de comunicação. Você precisará ir nas configurações de Bluetooth esquecer o dispositivo e parear novamente.\nDeseja fazer isso agora?")
                    .setTitle("AVISO")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {}
                    }).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openBluetoothSettings();
                }
            }).setCancelable(false).show();
            btnNext.setEnabled(false);
        }
        stopCheckFail();
    }

    /**
     * Opens the system Bluetooth settings through its action string.
     */
    private void openBluetoothSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
        startActivity(intent);
    }

    /**
     * Switches the default adapter on directly when it is off; mReceiver reports the result later,
     * hiding the error card and retrying the scan on STATE_ON.
     */
    private void enabledBluetooth(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    public boolean isBluetoothEnabled(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Reads the default adapter's enabled state; onCreate uses it for the initial error card
        // visibility.
        return bluetoothAdapter.isEnabled();
    }

    private void openSettingsLocation(){
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Hides the location card when either the GPS or the network provider is on. A provider whose
     * query throws counts as off, so the card shows whenever neither is confirmed on.
     */
    private void locationEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        mCardAlertLocation.setVisibility((gps_enabled || network_enabled) ? View.GONE : View.VISIBLE);

    }

    /**
     * Starts the filtered scan and schedules the first list refresh 500 ms later; the runnable
     * then reschedules itself until stopScanPolling removes it.
     */
    private void startScanPolling() {
        AppLog.dMethodIn();

        /* Start to scan devices with the ScanFilters and the ScanSetting parameters. */
        mBleScanner.startScan(mScanFilteringServiceUuids, 0, mScanListener);

        /* Start the polling process. */
        mHandler.postDelayed(mScanResultRefreshRunnable, mRefreshInterval);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.dMethodIn();

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int result : grantResults) {
            if (PackageManager.PERMISSION_DENIED == result) {
                Toast.makeText(this, R.string.location_permission_denied_message, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        /* Start scanning with the polling process after all permissions are permitted. */
        startScanPolling();
    }

    @Override
    protected void setScanFilteringServiceUuids(UUID[] uuids) {
        mScanFilteringServiceUuids = uuids;
    }

    /**
     * Takes a View so it can serve as a click handler; both possible next steps receive mPatient,
     * and mIsReturnPatient picks which one opens.
     */
    public void showNext(View view) {
        if (mIsReturnPatient)
            startActivity(StepSendMeasurements.newInstance(this, mPatient));
        else
            startActivity(StepStartExam.newInstance(this, mPatient, false));
    }

    private void onStartScan(){
        /* Start scanning on Android 6.0 and later if permissions are granted and no device is loading. */
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT
                && isAllowRuntimePermissions(sRequiredPermissions)
                && !mBleScanAdapter.checkItemLoading()) {
            startScanPolling();
        }
    }

    @Override
    public void onResume() {
        AppLog.dMethodIn();

        super.onResume();

        onStartScan();

        if (mBleScanAdapter.checkItemLoading())
            startCheckFail();

        registerReceiver(mLocationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        registerReceiver(mReceiver, mFilterState);

    }

    @Override
    public void onPause() {
        AppLog.dMethodIn();

        super.onPause();

        if (mReceiver != null)
            unregisterReceiver(mReceiver);

        if (mLocationReceiver != null)
            unregisterReceiver(mLocationReceiver);

        /* Stop the polling process. */
        stopScanPolling();
        stopCheckFail();
    }

    /**
     * Checks without prompting, unlike requestRuntimePermissions: true below Android 6.0 or when
     * all permissions are granted, false at the first denied one.
     */
    private boolean isAllowRuntimePermissions(final String[] permissions) {
        AppLog.dMethodIn();

        /* Runtime permissions is Android 6.0 and later. */
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            AppLog.i("Unsupported runtime permissions.");
            return true;
        }

        /* Determine whether all runtime permissions have been granted. */
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_DENIED == checkSelfPermission(permission)) return false;
        }

        /* All runtime permissions have been granted. */
        return true;
    }

    @Override
    protected void onDestroy() {
        AppLog.dMethodIn();

        // History slot 0 is saved before the scanner is released; the scanner field is nulled, so
        // no scan method may run after this.
        super.onDestroy();

        ((HistoryData) getApplication()).save(0);
        mBleScanner.destroy();
        mBleScanner = null;
    }

    /**
     * Setting the flag makes an already queued showAlert do nothing, and any pending mCheckFailRun
     * is removed. Called on timeout, on an accepted measurement, on a bonded disconnection with
     * measurements, and in onPause.
     */
    private void stopCheckFail() {
        mIsCheckFail = true;
        mHandler.removeCallbacks(mCheckFailRun);
        mHandlerCheck.removeMessages(0);
    }

    private void stopScanPolling() {
        AppLog.dMethodIn();

        /* Stop the polling process. */
        mHandler.removeCallbacks(mScanResultRefreshRunnable);

        /* Stop scanning. */
        mBleScanner.stopScan();
    }

    @Override
    protected void onConnect(DiscoverPeripheral currentDisplayBleDevice) {
        // Logs, then hands the peripheral to the base activity, which owns the connection and
        // posts results back as messages.
        AppLog.dMethodIn();
        
        super.onConnect(currentDisplayBleDevice);
    }
    
    @Override
    protected void onReceiveMessage(Message msg) {
        
        // Handles every message the base activity posts. msg.what is used as a MessageType
        // ordinal, so it must lie within that enum's range. arrayBuf is a two-byte scratch buffer
        // reused for each little-endian 16-bit field.
        super.onReceiveMessage(msg);

        int value = 0;
        byte[] arrayBuf = new byte[2];

        MessageType type = MessageType.values()[msg.what];

        AppLog.d(type.name());

        switch (type) {
            // These two cases mirror the adapter state on the error card.
            case BluetoothOn:
                mCardErrorBluetooth.setVisibility(View.GONE);
                break;
            case BluetoothOff:
                mCardErrorBluetooth.setVisibility(View.VISIBLE);
                break;
            // Marks the connecting row FAIL; the failure timer keeps running, so showAlert can
            // still follow.
            case ConnectionFailed:
                mBleScanAdapter.updateState(mPosition, DiscoverPeripheral.States.FAIL);
                break;
            // Blood Pressure Feature: the first two bytes are read little-endian and masked with
            // 0xFFFF to get an unsigned value, e.g. bytes 0x27, 0x00 give 0x0027. The value is
            // only logged.
            case BPFDataRcv:
                byte[] resBPf = (byte[]) msg.obj;
                AppLog.bleInfo("Blood Pressure Feature Raw Data:" + Utils.byteDataToHexString(resBPf));
                if (resBPf == null || resBPf.length < 2) {
                    AppLog.e("Blood Pressure Feature data too short.");
                    break;
                }
                System.arraycopy(resBPf, 0, arrayBuf, 0, 2);
                ByteBuffer buffer = ByteBuffer.wrap(arrayBuf);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                value = buffer.getShort() & 0xFFFF;
                AppLog.bleInfo("Blood Pressure Feature Data:" + String.format(Locale.US, "%1$04x", value));

                break;
            // Blood Pressure Measurement layout: one flag byte, then systolic, diastolic and mean
            // arterial pressure as 16-bit little-endian values, then the optional fields in
            // flag-bit order.
            case BPMDataRcv:
                byte[] arrayRes = (byte[]) msg.obj;
                /* Parse flag. */
                AppLog.bleInfo("Blood Pressure Measurement Raw Data:" + Utils.byteDataToHexString(arrayRes));
                // Seven bytes is the minimum: the flag byte plus the three pressure fields.
                if (arrayRes == null || arrayRes.length < 7) {
                    AppLog.e("Blood Pressure Measurement data too short.");
                    break;
                }
                // Flag bits: 0x01 unit kPa, 0x02 timestamp, 0x04 pulse rate, 0x08 user ID, 0x10
                // measurement status.
                final byte flagRes = arrayRes[0];
                boolean isTimestampIncluded = (flagRes & 0x02) > 0;
                boolean isPulseRateIncluded = (flagRes & 0x04) > 0;
                boolean isUserIdIncluded = (flagRes & 0x08) > 0;
                boolean isMeasurementStatusIncluded = (flagRes & 0x10) > 0;
                boolean isKpa = (flagRes & 0x01) > 0;

                // Each set flag adds its field size: timestamp 7, pulse 2, user ID 1, status 2.
                // For flags 0x1E the expected length is 7+7+2+1+2 = 19, so a 16-byte packet is
                // rejected; this check keeps every later arraycopy in bounds.
                int expectedLength = 7
                        + (isTimestampIncluded ? 7 : 0)
                        + (isPulseRateIncluded ? 2 : 0)
                        + (isUserIdIncluded ? 1 : 0)
                        + (isMeasurementStatusIncluded ? 2 : 0);
                if (arrayRes.length < expectedLength) {
                    AppLog.e("Blood Pressure Measurement data too short.");
                    break;
                }

                String unit = "mmHg";
                if (isKpa) {
                    unit = "kPa";
                }

                /* Notified data is Little-endian. */
                System.arraycopy(arrayRes, 1, arrayBuf, 0, 2);

                buffer = ByteBuffer.wrap(arrayBuf);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Pressures are read as signed shorts and stored unconverted, in the unit chosen
                // above.
                short systolicValue = buffer.getShort();
                System.arraycopy(arrayRes, 3, arrayBuf, 0, 2);
                buffer = ByteBuffer.wrap(arrayBuf);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                short diastolicValue = buffer.getShort();
                System.arraycopy(arrayRes, 5, arrayBuf, 0, 2);
                buffer = ByteBuffer.wrap(arrayBuf);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                short meanApValue = buffer.getShort();
                AppLog.bleInfo("systolicValue:" + systolicValue + " " + unit);
                AppLog.bleInfo("diastolicValue:" + diastolicValue + " " + unit);
                AppLog.bleInfo("meanApValue:" + meanApValue + " " + unit);

                // index points at the next optional field. Each present field advances it by its
                // size, so a field moves to a lower offset when an earlier one is absent.
                int index = 7;
                // Placeholders kept when no timestamp is sent; "----" then fails to parse further
                // down.
                String date = "--";
                String time = "--";
                String timestamp = "----";
                // Year is two little-endian bytes, e.g. 0xE3, 0x07 gives 2019; month, day, hour,
                // minute and second are single bytes, zero-padded, so month 3 becomes "03".
                if (isTimestampIncluded) {
                    System.arraycopy(arrayRes, index, arrayBuf, 0, 2);
                    buffer = ByteBuffer.wrap(arrayBuf);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    short year = buffer.getShort();
                    String month = String.valueOf(arrayRes[index + 2]);
                    String day = String.valueOf(arrayRes[index + 3]);
                    String hour = String.valueOf(arrayRes[index + 4]);
                    String minutes = String.valueOf(arrayRes[index + 5]);
                    String second = String.valueOf(arrayRes[index + 6]);
                    date = String.format(Locale.US, "%1$04d-%2$02d-%3$02d", year, Integer.parseInt(month), Integer.parseInt(day));
                    time = String.format(Locale.US, "%1$02d:%2$02d:%3$02d", Integer.parseInt(hour), Integer.parseInt(minutes), Integer.parseInt(second));
                    timestamp = date + " " + time;
                    AppLog.bleInfo("Timestamp Data:" + timestamp);
                    index += 7;
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    sdf.parse(timestamp);
                }catch (Exception err){}

                // Pulse rate and status stay 0 when their flags are clear; the user ID is only
                // logged and advances index.
                short pulseRate = 0;
                if (isPulseRateIncluded) {
                    System.arraycopy(arrayRes, index, arrayBuf, 0, 2);
                    index += 2;
                    buffer = ByteBuffer.wrap(arrayBuf);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    pulseRate = buffer.getShort();

                    AppLog.bleInfo("PulseRate Data:" + Short.toString(pulseRate));
                }

                if (isUserIdIncluded) {
                    AppLog.bleInfo("UserID Data:" + String.valueOf(arrayRes[index]));
                    index += 1;
                }

                short measurementStatus = 0;
                if (isMeasurementStatusIncluded) {

                    System.arraycopy(arrayRes, index, arrayBuf, 0, 2);
                    buffer = ByteBuffer.wrap(arrayBuf);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    measurementStatus = buffer.getShort();
                    AppLog.bleInfo("MeasurementStatus Data:" + String.format(Locale.US, "%1$04x", measurementStatus));

                }

                AppLog.d("Add history");
                // A missing timestamp leaves "----". Its parse throws, so the catch skips the
                // history add, but the Measurement below is still built.
                Calendar now = Calendar.getInstance();
                SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat f = new SimpleDateFormat("yyyy");
                /* Replace the timestamp with the current time if its year is before 2019. */
                try {
                    // The history line joins ten comma-separated fields: timestamp, systolic,
                    // diastolic, mean pressure, pulse, unit, status, serial, manufacturer, model.
                    Date fDate = ft.parse(timestamp);
                    int fYear = Integer.parseInt(f.format(fDate));
                    if (fYear < 2019)
                        timestamp = ft.format(now.getTime());
                    ((HistoryData) getApplication()).add(0, timestamp + "," + systolicValue + "," + diastolicValue + "," + meanApValue + "," + pulseRate + "," + unit + "," + measurementStatus + "," + serialNumber + "," + manufacturerName + "," + modelNumber);
                }catch (Exception err){
                    err.printStackTrace();
                }

                // Any other timestamp, including "----", produces a Measurement tied to mPatient's
                // id. The device strings are copied onto the patient, and the failure timer stops
                // because data arrived. When the timestamp does not parse, the Measurement is left
                // without one.
                if (!timestamp.equals("0000-00-00 00:00:00")){
                    Measurement measurement = new Measurement();
                    measurement.setDiastolic(diastolicValue);
                    measurement.setFlags(flagRes);
                    measurement.setMeanArterialPressure(meanApValue);
                    measurement.setMeasurementStatus(measurementStatus);
                    measurement.setPulseRate(pulseRate);
                    measurement.setSystolic(systolicValue);
                    try {
                        measurement.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp));
                    }catch (ParseException error){error.printStackTrace();}
                    measurement.setPatientOwnerId(mPatient.getPatientId());

                    mPatient.setSerialNumber(serialNumber);
                    mPatient.setManufacturerName(manufacturerName);
                    mPatient.setModelNumber(modelNumber);

                    listMeasurements.add(measurement);
                    stopCheckFail();
                }

                // Aggregation log line: the device date and time, the three pressures, and the
                // phone's current time.
                String tempText = "## For aggregation After ## " + date + "," + time;
                tempText += "," + systolicValue;
                tempText += "," + diastolicValue;
                tempText += "," + meanApValue;
                AppLog.i(tempText + "," + ft.format(now.getTime()));

                break;
            // Device-information strings are decoded as UTF-8; each field is reset to empty first,
            // so a decoding exception leaves "" rather than an older value.
            case SerialNumberRcv:
                final byte[] serialNum = (byte[]) msg.obj;
                AppLog.e("Serial Number:" + Utils.byteDataToHexString(serialNum));
                serialNumber = "";
                try {
                    serialNumber = new String(serialNum,"UTF-8");
                    AppLog.e("Serial Number: " + serialNumber);
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                break;
            case ManufacturerNameRcv:
                final byte[] manufacturerNameData = (byte[]) msg.obj;
                AppLog.e("Serial Number:" + Utils.byteDataToHexString(manufacturerNameData));
                manufacturerName = "";
                try {
                    manufacturerName = new String(manufacturerNameData,"UTF-8");
                    AppLog.e("ManufacturerName: " + manufacturerName);
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                break;
            case modelNumberRcv:
                final byte[] modelNumberData = (byte[]) msg.obj;
                AppLog.e("Serial Number:" + Utils.byteDataToHexString(modelNumberData));
                modelNumber = "";
                try {
                    modelNumber = new String(modelNumberData,"UTF-8");
                    AppLog.e("Model Number: " + modelNumber);
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                break;
            case DidDisconnection:
                // The current row's bond state decides the outcome. A bonded new patient is saved
                // and then marked SELECTED. A bonded returning patient with measurements stops the
                // timer and scan, drops the last collected measurement, and saves the rest and
                // then the patient. A bonded returning patient with none, or an unbonded device,
                // becomes FAIL.
                if (mBleScanAdapter.getItem(mPosition).getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (!mIsReturnPatient){
                        savePatient();}
                    else {
                        if (listMeasurements.size()>0){
                            stopCheckFail();
                            stopScanPolling();
                            listMeasurements.remove(listMeasurements.size()-1);
                            saveMeasures();
                        }else {
                            mBleScanAdapter.updateState(mPosition, DiscoverPeripheral.States.FAIL);
                        }
                    }
                } else {
                    mBleScanAdapter.updateState(mPosition, DiscoverPeripheral.States.FAIL);
                }
                break;
            case Disconnected:
                // Only logs; the save and row-state decisions are made on DidDisconnection.
                AppLog.bleInfo("Blood Pressure Measurement Raw Data:");
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void saveMeasures() {
        class SaveMeasures extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabase
                        .getAppDatabase(getApplicationContext())
                        .measurementDao()
                        .insert(listMeasurements);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                this.cancel(true);
                savePatient();
            }
        }
        new SaveMeasures().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void savePatient() {
        class UpdatePatient extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                AppDatabase.getAppDatabase(getApplicationContext()).patientDao().update(mPatient);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                selectDevice();
                this.cancel(true);
            }
        }
        new UpdatePatient().execute();
    }

    /**
     * Success state: enables Next and marks the connected row SELECTED, after which further taps
     * on that row are ignored.
     */
    private void selectDevice() {
        btnNext.setEnabled(true);
        mBleScanAdapter.updateState(mPosition, DiscoverPeripheral.States.SELECTED);
    }


    /* Scan callbacks; only start failures and stops are logged. */
    private final BleScanner.ScanListener mScanListener = new BleScanner.ScanListener() {
        @Override
        public void onScanStarted() {
        }

        @Override
        public void onScanStartFailure(final BleScanner.Reason reason) {
            AppLog.e("Start scan failed. reason:" + reason);
        }

        @Override
        public void onScan(final DiscoverPeripheral discoverPeripheral) {
        }

        @Override
        public void onScanStopped(final BleScanner.Reason reason) {
            AppLog.i("Scan stopped. reason:" + reason);

        }
    };

    /**
     * Off shows the error card; on hides it and retries scanning through onStartScan, whose
     * permission and loading checks still apply. Transitional states are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state) {
                    case BluetoothAdapter.STATE_OFF:
                        mCardErrorBluetooth.setVisibility(View.VISIBLE);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        mCardErrorBluetooth.setVisibility(View.GONE);
                        onStartScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };

    /**
     * Rechecks the location providers whenever they change; broadcasts with no action are ignored.
     */
    private final BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()==null) return;
            if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) locationEnabled();

        }
    };

    /**
     * Supplies the pairing-request action string for Android 4.4 and later.
     */
    private static String actionPairingRequestStringFromKitkat(){
        return "android.bluetooth.device.action.PAIRING_REQUEST";
    }

    /**
     * Every 500 ms, pushes the scanner's current results into the adapter and reschedules itself
     * on mHandler, until stopScanPolling removes it.
     */
    private final Runnable mScanResultRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mBleScanAdapter.submitList(mBleScanner.getScanResults());

            mHandler.postDelayed(this, mRefreshInterval);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide-in transition set in onCreate.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    /**
     * Builds the launch intent; the extra keys must match the ones read in onCreate.
     */
    public static Intent newInstance(Context context, Patient patient,boolean isReturn){
        Intent intent = new Intent(context, ConnectionActivity.class);
        intent.putExtra("EXTRA_PATIENT", patient);
        intent.putExtra("EXTRA_PATIENT_IS_RETURN", isReturn);
        return intent;
    }

}
