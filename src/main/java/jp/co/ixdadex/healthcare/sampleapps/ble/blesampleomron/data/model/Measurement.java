/*
 * Maps one row of the measurement table to fields through Room. patientOwnerId points at the
 * owning patient's patient_id, which the two relation classes join on. The four format methods
 * render the timestamp in different patterns through Patient.format, and each returns null when
 * the timestamp is null.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One blood-pressure reading of a patient, as the monitor sent it.
 */
@Entity(tableName = "measurement")
public class Measurement {

    /**
     * Holds 0 until the row is inserted; Room then assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "measurement_id")
    private long measurementId;

    @ColumnInfo(name = "diastolic")
    private int diastolic;

    /**
     * The flags, status and unit fields are kept as plain ints; nothing in this class interprets
     * them.
     */
    @ColumnInfo(name = "flags")
    private int flags;

    @ColumnInfo(name = "mean_arterial_pressure")
    private int meanArterialPressure;

    @ColumnInfo(name = "measurement_status")
    private int measurementStatus;

    @ColumnInfo(name = "pulse_rate")
    private int pulseRate;

    @ColumnInfo(name = "systolic")
    private int systolic;

    /**
     * Stored through Converters as milliseconds since the epoch, and may be null.
     */
    @ColumnInfo(name = "timestamp")
    private Date timestamp;

    @ColumnInfo(name = "unit")
    private int unit;

    /**
     * Matches patient.patient_id in both MeasurementAndPatient and PatientAndMeasurement.
     */
    @ColumnInfo(name = "patient_owner_id")
    private long patientOwnerId;

    public long getMeasurementId() {
        return measurementId;
    }

    public void setMeasurementId(long measurementId) {
        this.measurementId = measurementId;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getMeanArterialPressure() {
        return meanArterialPressure;
    }

    public void setMeanArterialPressure(int meanArterialPressure) {
        this.meanArterialPressure = meanArterialPressure;
    }

    public int getMeasurementStatus() {
        return measurementStatus;
    }

    public void setMeasurementStatus(int measurementStatus) {
        this.measurementStatus = measurementStatus;
    }

    public int getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(int pulseRate) {
        this.pulseRate = pulseRate;
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public long getPatientOwnerId() {
        return patientOwnerId;
    }

    public void setPatientOwnerId(long patientOwnerId) {
        this.patientOwnerId = patientOwnerId;
    }

    /**
     * The date as the platform takes it: yyyy-MM-dd.
     */
    public String getDateServer() {
        // Null when the timestamp is null, so a submission built from an undated reading carries
        // no date.
        return Patient.format("yyyy-MM-dd", timestamp);
    }

    /**
     * The time as the platform takes it: HH:mm:ss.
     */
    public String getTimeFormat() {
        // Uses a 24-hour clock, so afternoon hours come out as 13 to 23.
        return Patient.format("HH:mm:ss", timestamp);
    }

    public String getDateFormat() {
        // Day first, for display on screen, unlike the year-first date sent to the platform.
        return Patient.format("dd/MM/yyyy", timestamp);
    }

    public String getHourFormat() {
        return Patient.format("HH:mm", timestamp);
    }
}
