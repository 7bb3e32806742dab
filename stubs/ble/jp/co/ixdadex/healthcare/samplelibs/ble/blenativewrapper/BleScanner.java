/*
 * Stand-in for BleScanner of the BLE library jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper,
 * which can't be had: a scan for devices that advertise given services, over Android's Bluetooth
 * LE API, with only the members the app calls.
 */
package jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleScanner {

    public enum Reason {
        StopRequest, Timeout, BluetoothOff, ScanFailed
    }

    public interface ScanListener {
        void onScanStarted();

        void onScanStartFailure(Reason reason);

        void onScan(DiscoverPeripheral discoverPeripheral);

        void onScanStopped(Reason reason);
    }

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** One peripheral per device address, in the order found; kept across scans. */
    private final Map<String, DiscoverPeripheral> mResults = new LinkedHashMap<>();
    private BluetoothLeScanner mScanner;
    private ScanListener mListener;

    public BleScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager != null ? manager.getAdapter() : null;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            DiscoverPeripheral peripheral = mResults.get(address);
            if (peripheral == null) {
                peripheral = new DiscoverPeripheral(result);
                mResults.put(address, peripheral);
            } else {
                peripheral.update(result);
            }
            if (mListener != null) {
                mListener.onScan(peripheral);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            mScanner = null;
            if (mListener != null) {
                mListener.onScanStartFailure(Reason.ScanFailed);
            }
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stop(Reason.Timeout);
        }
    };

    /**
     * Scans for devices that advertise any of serviceUuids, for duration milliseconds, or until
     * stopped when duration is 0. A scan already running starts again.
     */
    public void startScan(UUID[] serviceUuids, int duration, ScanListener listener) {
        stop(Reason.StopRequest);
        mListener = listener;
        if (mAdapter == null || !mAdapter.isEnabled() || mAdapter.getBluetoothLeScanner() == null) {
            listener.onScanStartFailure(Reason.BluetoothOff);
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        if (serviceUuids != null) {
            for (UUID uuid : serviceUuids) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanner = mAdapter.getBluetoothLeScanner();
        mScanner.startScan(filters, settings, mScanCallback);
        listener.onScanStarted();
        if (duration > 0) {
            mHandler.postDelayed(mTimeout, duration);
        }
    }

    public List<DiscoverPeripheral> getScanResults() {
        return new ArrayList<>(mResults.values());
    }

    public void stopScan() {
        stop(Reason.StopRequest);
    }

    public void destroy() {
        stopScan();
        mResults.clear();
        mListener = null;
    }

    private void stop(Reason reason) {
        mHandler.removeCallbacks(mTimeout);
        if (mScanner == null) {
            return;
        }
        if (mAdapter.isEnabled()) {
            mScanner.stopScan(mScanCallback);
        }
        mScanner = null;
        if (mListener != null) {
            mListener.onScanStopped(reason);
        }
    }
}
