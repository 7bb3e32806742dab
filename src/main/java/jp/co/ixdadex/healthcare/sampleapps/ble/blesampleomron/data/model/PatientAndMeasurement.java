/*
 * Room loads the patient row and then every measurement whose patient_owner_id equals its
 * patient_id; a patient with none gets an empty list.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A patient with all of its measurements.
 */
public class PatientAndMeasurement {

    @Embedded
    public Patient patient;

    @Relation(parentColumn = "patient_id", entityColumn = "patient_owner_id")
    public List<Measurement> measurements;
}
