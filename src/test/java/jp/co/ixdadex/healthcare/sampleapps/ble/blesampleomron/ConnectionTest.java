/*
 * Drives ConnectionActivity through Robolectric's Bluetooth shadows. Before each test, location
 * permissions are granted, the adapter is enabled, a named remote device exists, and a patient
 * with no measurements is stored. open builds the screen and feeds every registered LE scan
 * callback one advertisement. connect taps the listed row and plays the monitor's GATT side.
 * indicate and disconnect then send readings and a disconnection with a chosen bond state. The
 * tests cover the new-patient and return paths, the parser fed by direct messages, a monitor that
 * is not bonded, and the ten-second timeout.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper.GattUUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding and pairing the monitor, played through Robolectric's Bluetooth shadows. */
public class ConnectionTest extends AppTest {

    /**
     * One address ties together the remote device, its scan result and the GATT shadow's
     * connection and disconnection notices.
     */
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    /** 120/80 mmHg, mean 93, at 2026-12-15 08:30:00, pulse 70, status 0. */
    private static final byte[] READING = {0x16, 120, 0, 80, 0, 93, 0, (byte) 0xEA, 0x07, 12, 15, 8, 30, 0, 70, 0, 0, 0};

    private BluetoothDevice device;
    private Patient patient;

    @Before
    public void monitorNearby() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // getRemoteDevice hands back the shadowed device for this address; its name is the row
        // text the first test checks.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("BP7000");
        // The patient starts with zero measurements, so any row counted later came from the
        // monitor.
        patient = storePatient("Ana Lima", 0);
    }

    private ActivityController<ConnectionActivity> open(boolean isReturn) {
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class,
                ConnectionActivity.newInstance(app, patient, isReturn)).setup();
        // The scan result has no scan record, an RSSI of -50 and a timestamp of 0.
        ScanResult advertisement = new ScanResult(device, null, -50, 0);
        // Every callback the screen registered with the LE scanner receives the same
        // advertisement.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
        // idleFor advances the main looper's clock by 500 ms and runs what falls due, so work the
        // screen delays after a scan result is done before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    private static RecyclerView.ViewHolder row(ConnectionActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rcList);
        // A RecyclerView builds no view holders until measured and laid out; without these two
        // calls findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 0 is the one device the scan reported.
        return list.findViewHolderForAdapterPosition(0);
    }

    private static String status(ConnectionActivity screen) {
        return ((TextView) row(screen).itemView.findViewById(R.id.txtStatus)).getText().toString();
    }

    private static BluetoothGattCharacteristic characteristic(GattUUID.Characteristic uuid, int property, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid.getUuid(), property, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }

    /** Taps the monitor's row and plays the monitor's side of the connection. */
    private BluetoothGatt connect(ConnectionActivity screen) {
        // The status is read right after the tap, before any GATT callback has run.
        row(screen).itemView.performClick();
        assertEquals("Aguarde. Conectando.", status(screen));
        // The tap must have opened a GATT to the device; the first one recorded is taken.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService information = new BluetoothGattService(GattUUID.Service.DeviceInformationService.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        information.addCharacteristic(characteristic(GattUUID.Characteristic.SerialNumberString, read, "SN123".getBytes(StandardCharsets.UTF_8)));
        information.addCharacteristic(characteristic(GattUUID.Characteristic.ManufacturerNameString, read, "Omron".getBytes(StandardCharsets.UTF_8)));
        information.addCharacteristic(characteristic(GattUUID.Characteristic.ModelNumberString, read, "HEM-7".getBytes(StandardCharsets.UTF_8)));
        BluetoothGattService bloodPressure = new BluetoothGattService(GattUUID.Service.BloodPressureService.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        bloodPressure.addCharacteristic(characteristic(GattUUID.Characteristic.BloodPressureFeature, read, new byte[]{0x20, 0}));
        // The measurement characteristic starts with no value; indicate sets one for each reading.
        BluetoothGattCharacteristic measurement = characteristic(GattUUID.Characteristic.BloodPressureMeasurement, BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
        // The client characteristic configuration descriptor gives the app something to write when
        // it turns indications on.
        measurement.addDescriptor(new BluetoothGattDescriptor(GattUUID.Descriptor.ClientCharacteristicConfiguration.getUuid(), BluetoothGattDescriptor.PERMISSION_WRITE));
        bloodPressure.addCharacteristic(measurement);
        // Both services are registered before notifyConnection, so the discovery that follows a
        // connection finds them.
        shadowOf(gatt).addDiscoverableService(information);
        shadowOf(gatt).addDiscoverableService(bloodPressure);
        // This lets the shadow accept the app's request to enable notification on the measurement
        // characteristic.
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        // notifyConnection reports the link as up to the app's GATT callback, which starts the
        // app's side of the exchange.
        shadowOf(gatt).notifyConnection(ADDRESS);
        return gatt;
    }

    private static void indicate(BluetoothGatt gatt, byte[] value) {
        // The characteristic is fetched through the GATT's service, so the object the app
        // discovered is the one that changes.
        BluetoothGattCharacteristic measurement = gatt.getService(GattUUID.Service.BloodPressureService.getUuid())
                .getCharacteristic(GattUUID.Characteristic.BloodPressureMeasurement.getUuid());
        measurement.setValue(value);
        // The app's callback is called directly on the test thread, as an incoming indication
        // would reach it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
    }

    private void disconnect(BluetoothGatt gatt, int bondState) {
        // The bond state is set before the disconnection notice, so the app sees it when it
        // handles the disconnection.
        shadowOf(device).setBondState(bondState);
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    @Test
    public void newPatientGetsTheMonitorsDataAndGoesOnToStartTheExam() {
        ConnectionActivity screen = open(false).get();
        assertEquals("BP7000", ((TextView) row(screen).itemView.findViewById(R.id.txtName)).getText().toString());
        BluetoothGatt gatt = connect(screen);
        indicate(gatt, READING);
        disconnect(gatt, BluetoothDevice.BOND_BONDED);
        // The next button turns on only after the app's background work, so the test polls instead
        // of checking at once.
        await(() -> screen.findViewById(R.id.btnNext).isEnabled());

        assertEquals("Equipamento conectado com sucesso", status(screen));
        // The serial, manufacturer and model read during connect end up on the stored patient.
        Patient stored = db().patientDao().findByName("Ana Lima");
        assertEquals("SN123", stored.getSerialNumber());
        assertEquals("Omron", stored.getManufacturerName());
        assertEquals("HEM-7", stored.getModelNumber());
        screen.findViewById(R.id.btnNext).performClick();
        // A new patient goes on to StepStartExam.
        assertEquals(StepStartExam.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnStoresTheMeasurementsAndGoesOnToSendThem() {
        // A returning patient: isReturn is true.
        ConnectionActivity screen = open(true).get();
        BluetoothGatt gatt = connect(screen);
        for (int minute = 0; minute < 3; minute++) {
            // READING is a shared static array, so each reading is a copy that leaves it unchanged
            // for other tests.
            byte[] reading = READING.clone();
            // Each of the three readings differs from the others by the loop counter written into
            // this byte.
            reading[12] = (byte) minute;
            indicate(gatt, reading);
        }
        disconnect(gatt, BluetoothDevice.BOND_BONDED);
        await(() -> screen.findViewById(R.id.btnNext).isEnabled());

        List<Measurement> stored = db().measurementDao().getPatientMeasurement(patient.getPatientId());
        // Three readings go in and two rows are expected back, the first with the values and time
        // asserted below.
        assertEquals(2, stored.size());
        assertEquals(120, stored.get(0).getSystolic());
        assertEquals(80, stored.get(0).getDiastolic());
        assertEquals(70, stored.get(0).getPulseRate());
        assertEquals("2026-12-15 08:01", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(stored.get(0).getTimestamp()));
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(StepSendMeasurements.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private void receive(ConnectionActivity screen, byte[] value) {
        // The parser is reached without Bluetooth: the message's what is the ordinal of BPMDataRcv
        // and its obj is the raw bytes.
        screen.onReceiveMessage(Message.obtain(null, BaseBleActivity.MessageType.BPMDataRcv.ordinal(), value));
    }

    @Test
    public void measurementParserRules() {
        ConnectionActivity screen = open(false).get();
        // app.get(0, n) reads entry n of list 0, the one the blood-pressure history shows, as a
        // single comma-separated line.
        receive(screen, new byte[]{0x03, 16, 0, 10, 0, 12, 0, (byte) 0xEA, 0x07, 12, 15, 8, 30, 0});
        assertEquals("2026-12-15 08:30:00,16,10,12,0,kPa,0,null,null,null", app.get(0, 0));

        receive(screen, new byte[]{0x02, 120, 0, 80, 0, 93, 0, (byte) 0xDF, 0x07, 1, 2, 3, 4, 5});
        // For this message the stored entry is expected to carry today's date.
        assertTrue(app.get(0, 1).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        receive(screen, new byte[]{0x00, 120, 0, 80, 0, 93});
        receive(screen, new byte[]{0x06, 120, 0, 80, 0, 93, 0, (byte) 0xEA, 0x07, 12, 15, 8, 30, 0, 70});
        // Neither of the two messages above may add an entry, so index 2 stays empty.
        assertNull(app.get(0, 2));
    }

    @Test
    public void anUnbondedMonitorFails() {
        ConnectionActivity screen = open(true).get();
        BluetoothGatt gatt = connect(screen);
        indicate(gatt, READING);
        indicate(gatt, READING);
        // Two readings came in, but with BOND_NONE the attempt must fail, leave next disabled and
        // store none of them.
        disconnect(gatt, BluetoothDevice.BOND_NONE);
        await(() -> status(screen).equals("Falhou ao tentar conectar. Tente novamente"));
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        assertEquals(0, db().measurementDao().countPatientMeasurements(patient.getPatientId()));

        // The first attempt's timeout went with its measurement, so a later retry gets its own ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The retry tap comes after 5 s of looper time.
        row(screen).itemView.performClick();
        // By now 14.9 s of looper time have passed since the first tap and 9.9 s since the retry,
        // so a leftover first timeout would have shown a dialog while the retry's has not yet run
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMonitorThatDoesNotAnswerFailsAfterTenSeconds() {
        ActivityController<ConnectionActivity> controller = open(false);
        // The screen goes through pause and resume before the tap, so the timeout is checked on a
        // resumed screen.
        controller.pause().resume();
        ConnectionActivity screen = controller.get();
        // Nothing plays the monitor's side after this tap, so the connection never answers.
        row(screen).itemView.performClick();
        // At 9.9 s there is no dialog; the next 100 ms reach the 10 s mark, and only then may it
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Houve um problema de comunicação."));
        assertEquals("Falhou ao tentar conectar. Tente novamente", status(screen));
    }
}
