/*
 * The GATT callbacks form a chain: connected leads to service discovery, and discovery fills
 * mReads and calls next. Each read result calls next again, and an empty queue leads to the
 * indication write. The callbacks can run off the main thread, so every result goes through
 * mMessageHandler. mReads, mGatt and mConnected are shared between onConnect and the callbacks.
 * Subclasses start the chain with onConnect, override onReceiveMessage to take results, and supply
 * setScanFilteringServiceUuids.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper.DiscoverPeripheral;
import jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper.GattUUID;

/**
 * Talks GATT to one blood-pressure monitor: connects, discovers the services, reads the device
 * information and the Blood Pressure Feature, then enables Blood Pressure Measurement indications,
 * one GATT operation at a time. Each result reaches onReceiveMessage on the main thread, with
 * msg.what the MessageType's ordinal and msg.obj the bytes.
 */
public abstract class BaseBleActivity extends AppCompatActivity {

    public enum MessageType {
        BluetoothOn,
        BluetoothOff,
        ConnectionFailed,
        DidDisconnection,
        Disconnected,
        SerialNumberRcv,
        ManufacturerNameRcv,
        modelNumberRcv,
        BPFDataRcv,
        BPMDataRcv
    }

    /**
     * Bound to the main looper, so onReceiveMessage runs on the UI thread whichever thread posted
     * the message.
     */
    private final Handler mMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onReceiveMessage(msg);
        }
    };

    /** Characteristics still to be read on the current connection. */
    private final Queue<BluetoothGattCharacteristic> mReads = new LinkedList<>();
    /**
     * The latest connection, closed in onDestroy.
     */
    private BluetoothGatt mGatt;
    /**
     * Set when the link comes up and used to tell a drop after connecting from a failure to
     * connect.
     */
    private boolean mConnected;

    protected abstract void setScanFilteringServiceUuids(UUID[] uuids);

    protected void onConnect(DiscoverPeripheral peripheral) {
        // Reset so that a disconnect before any connection is reported as ConnectionFailed.
        mConnected = false;
        mGatt = peripheral.getDevice().connectGatt(this, false, mGattCallback);
        // A null handle means no connection attempt started, so failure is posted at once.
        if (mGatt == null) {
            send(MessageType.ConnectionFailed, null);
        }
    }

    protected void onReceiveMessage(Message msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so onReceiveMessage is not called after the activity is destroyed.
        mMessageHandler.removeCallbacksAndMessages(null);
        if (mGatt != null) {
            mGatt.close();
        }
    }

    private void send(MessageType type, Object obj) {
        // what holds the ordinal, so receivers compare msg.what with a MessageType's ordinal();
        // reordering the enum changes those numbers.
        mMessageHandler.obtainMessage(type.ordinal(), obj).sendToTarget();
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, GattUUID.Service service, GattUUID.Characteristic characteristic) {
        BluetoothGattService gattService = gatt.getService(service.getUuid());
        // Null when either the service or the characteristic is absent; callers skip nulls.
        return gattService == null ? null : gattService.getCharacteristic(characteristic.getUuid());
    }

    /**
     * Reads the next queued characteristic; when none is left, enables the measurement
     * indications.
     */
    private void next(BluetoothGatt gatt) {
        // Android's BluetoothGatt handles one pending operation at a time, so each read is started
        // only from the previous read's callback.
        BluetoothGattCharacteristic characteristic = mReads.poll();
        if (characteristic != null) {
            gatt.readCharacteristic(characteristic);
            return;
        }
        BluetoothGattCharacteristic measurement = find(gatt, GattUUID.Service.BloodPressureService, GattUUID.Characteristic.BloodPressureMeasurement);
        if (measurement == null) {
            AppLog.e("No Blood Pressure Measurement characteristic.");
            return;
        }
        // Enables local delivery of changes; the descriptor write below is what asks the device to
        // send indications.
        gatt.setCharacteristicNotification(measurement, true);
        BluetoothGattDescriptor descriptor = measurement.getDescriptor(GattUUID.Descriptor.ClientCharacteristicConfiguration.getUuid());
        // Without the descriptor only the local part is enabled, and the device is never asked to
        // indicate.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            AppLog.bleInfo("Connection state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                // Discovery is the next step, and its callback starts the reads.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link that came up and then dropped posts DidDisconnection then Disconnected. A
                // link that never came up posts ConnectionFailed then Disconnected.
                send(mConnected ? MessageType.DidDisconnection : MessageType.ConnectionFailed, null);
                mConnected = false;
                gatt.close();
                send(MessageType.Disconnected, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Cleared so a repeated discovery does not queue the same reads twice.
            mReads.clear();
            // Array order sets the read order: serial number, manufacturer name, model number,
            // then Blood Pressure Feature; any that are missing are skipped.
            BluetoothGattCharacteristic[] reads = {
                    find(gatt, GattUUID.Service.DeviceInformationService, GattUUID.Characteristic.SerialNumberString),
                    find(gatt, GattUUID.Service.DeviceInformationService, GattUUID.Characteristic.ManufacturerNameString),
                    find(gatt, GattUUID.Service.DeviceInformationService, GattUUID.Characteristic.ModelNumberString),
                    find(gatt, GattUUID.Service.BloodPressureService, GattUUID.Characteristic.BloodPressureFeature)};
            for (BluetoothGattCharacteristic characteristic : reads) {
                if (characteristic != null) {
                    mReads.add(characteristic);
                }
            }
            next(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read posts nothing, but next still runs below so the chain goes on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID uuid = characteristic.getUuid();
                if (uuid.equals(GattUUID.Characteristic.SerialNumberString.getUuid())) {
                    send(MessageType.SerialNumberRcv, characteristic.getValue());
                } else if (uuid.equals(GattUUID.Characteristic.ManufacturerNameString.getUuid())) {
                    send(MessageType.ManufacturerNameRcv, characteristic.getValue());
                } else if (uuid.equals(GattUUID.Characteristic.ModelNumberString.getUuid())) {
                    send(MessageType.modelNumberRcv, characteristic.getValue());
                } else {
                    // Only these four characteristics are queued, so any other read here is the
                    // Blood Pressure Feature.
                    send(MessageType.BPFDataRcv, characteristic.getValue());
                }
            }
            next(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only Blood Pressure Measurement changes are posted; others are dropped.
            if (characteristic.getUuid().equals(GattUUID.Characteristic.BloodPressureMeasurement.getUuid())) {
                send(MessageType.BPMDataRcv, characteristic.getValue());
            }
        }
    };
}
