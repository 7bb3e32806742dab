package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import androidx.room.Embedded;
import androidx.room.Relation;

/**
 * A measurement with the patient that owns it.
 */
public class MeasurementAndPatient {

    @Embedded
    public Measurement measurement;

    @Relation(parentColumn = "patient_owner_id", entityColumn = "patient_id")
    public Patient patient;
}
