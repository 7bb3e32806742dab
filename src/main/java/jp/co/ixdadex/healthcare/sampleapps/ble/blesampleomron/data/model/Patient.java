/*
 * Maps one row of the patient table and is Serializable so it can be passed between screens. Its
 * dates are stored through the Room converters. isReturn is derived from the regressed date. The
 * formatting helpers all go through the static format method, which Measurement also uses.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A patient of an exam. It travels between the screens as a Serializable intent extra.
 */
@Entity(tableName = "patient")
public class Patient implements Serializable {

    /**
     * Holds 0 until the row is inserted; Room then assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "patient_id")
    private long patientId;

    @ColumnInfo(name = "name")
    private String name;

    /**
     * Set when the patient's measurements are sent to the platform.
     */
    @ColumnInfo(name = "regressed_date")
    private Date regressedDate;

    @ColumnInfo(name = "started_date")
    private Date startedDate;

    /**
     * A boxed Boolean, so it can be null when never set.
     */
    @ColumnInfo(name = "was_sended")
    private Boolean wasSended;

    @ColumnInfo(name = "serial_number")
    private String serialNumber;

    @ColumnInfo(name = "manufacturer_name")
    private String manufacturerName;

    @ColumnInfo(name = "model_number")
    private String modelNumber;

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getRegressedDate() {
        return regressedDate;
    }

    public void setRegressedDate(Date regressedDate) {
        this.regressedDate = regressedDate;
    }

    public Date getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public Boolean getWasSended() {
        return wasSended;
    }

    public void setWasSended(Boolean wasSended) {
        this.wasSended = wasSended;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * A patient has returned once the regressed date is set.
     */
    public boolean isReturn() {
        // Depends only on the regressed date; wasSended is not checked.
        return regressedDate != null;
    }

    /**
     * dd/MM/yyyy HH:mm:ss, also the date part of the tag sent to the platform.
     */
    public String getStartedDateFormat() {
        return format("dd/MM/yyyy HH:mm:ss", startedDate);
    }

    public String getStartedDateSimple() {
        // The date part only, with no time.
        return format("dd/MM/yyyy", startedDate);
    }

    public String getRegressedDateFormat() {
        // Null until the regressed date is set.
        return format("dd/MM/yyyy HH:mm:ss", regressedDate);
    }

    static String format(String pattern, Date date) {
        // A new formatter each call means no formatter state is shared between threads. Locale.US
        // keeps the output the same on any device locale, and a null date gives null rather than
        // an exception.
        return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
