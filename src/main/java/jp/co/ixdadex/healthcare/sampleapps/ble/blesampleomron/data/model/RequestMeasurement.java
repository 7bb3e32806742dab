/*
 * Holds one reading for the submission; fields are final and set once by the constructor. Gson
 * writes them under the keys PAS, PAD, FC, date and time.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One reading in a submission: date is yyyy-MM-dd and time HH:mm:ss.
 */
public class RequestMeasurement {

    @SerializedName("PAS")
    private final int systolic;

    @SerializedName("PAD")
    private final int diastolic;

    @SerializedName("FC")
    private final int pulseRate;

    private final String date;

    private final String time;

    public RequestMeasurement(int systolic, int diastolic, int pulseRate, String date, String time) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulseRate = pulseRate;
        this.date = date;
        this.time = time;
    }
}
