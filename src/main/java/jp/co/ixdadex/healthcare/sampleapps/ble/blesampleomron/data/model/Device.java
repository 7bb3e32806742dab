package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The monitor, as the platform takes it in a submission.
 */
public class Device {

    private final String brand;

    @SerializedName("serial_number")
    private final String serialNumber;

    private final String model;

    public Device(String brand, String serialNumber, String model) {
        this.brand = brand;
        this.serialNumber = serialNumber;
        this.model = model;
    }
}
