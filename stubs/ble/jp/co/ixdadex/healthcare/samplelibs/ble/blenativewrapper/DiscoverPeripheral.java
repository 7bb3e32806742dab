/*
 * Stand-in for DiscoverPeripheral of the BLE library
 * jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper, which can't be had: a device found by
 * BleScanner, with the state of its row in the app's list. Only the members the app calls.
 */
package jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class DiscoverPeripheral {

    public enum States {
        NONE, LOADING, SELECTED, FAIL
    }

    private ScanResult mScanResult;
    private States mSelected = States.NONE;

    DiscoverPeripheral(ScanResult scanResult) {
        mScanResult = scanResult;
    }

    void update(ScanResult scanResult) {
        mScanResult = scanResult;
    }

    public BluetoothDevice getDevice() {
        return mScanResult.getDevice();
    }

    /**
     * The advertised name, else the device's name, else its address.
     */
    public String getLocalName() {
        String name = mScanResult.getScanRecord() != null ? mScanResult.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = getDevice().getName();
        }
        return name != null ? name : getDevice().getAddress();
    }

    public int getBondState() {
        return getDevice().getBondState();
    }

    public States getSelected() {
        return mSelected;
    }

    public void setSelected(States selected) {
        mSelected = selected;
    }
}
