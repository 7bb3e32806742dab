/*
 * Stand-in for GattUUID of the BLE library jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper,
 * which can't be had: the Bluetooth SIG UUIDs that the app uses, with only the members it calls.
 */
package jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper;

import java.util.UUID;

public class GattUUID {

    /**
     * A 16-bit SIG number on the Bluetooth base UUID.
     */
    private static UUID sig(int number) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", number));
    }

    public enum Service {
        BloodPressureService(0x1810),
        DeviceInformationService(0x180A);

        private final UUID mUuid;

        Service(int number) {
            mUuid = sig(number);
        }

        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum Characteristic {
        BloodPressureMeasurement(0x2A35),
        BloodPressureFeature(0x2A49),
        SerialNumberString(0x2A25),
        ManufacturerNameString(0x2A29),
        ModelNumberString(0x2A24);

        private final UUID mUuid;

        Characteristic(int number) {
            mUuid = sig(number);
        }

        public UUID getUuid() {
            return mUuid;
        }
    }

    public enum Descriptor {
        ClientCharacteristicConfiguration(0x2902);

        private final UUID mUuid;

        Descriptor(int number) {
            mUuid = sig(number);
        }

        public UUID getUuid() {
            return mUuid;
        }
    }
}
