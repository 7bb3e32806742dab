package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A measurement submission to the platform. "user" is the e-mail the platform knows the user by.
 */
public class Send {

    private final Device device;

    @SerializedName("user")
    private final String email;

    private final String tag;

    private final List<RequestMeasurement> measurements;

    public Send(Device device, String email, String tag, List<RequestMeasurement> measurements) {
        this.device = device;
        this.email = email;
        this.tag = tag;
        this.measurements = measurements;
    }
}
