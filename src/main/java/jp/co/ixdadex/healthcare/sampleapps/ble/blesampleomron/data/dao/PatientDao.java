package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.PatientAndMeasurement;

/**
 * <p>
 * Data access object responsible only to write and read Patient table data from local database
 * </p>
 */
@Dao
public interface PatientDao {
    @Query("SELECT * FROM patient")
    List<Patient> getAll();

    @Query("SELECT * FROM patient WHERE name = :name LIMIT 1")
    Patient findByName(String name);

    @Query("SELECT COUNT(*) FROM patient")
    int countPatients();

    @Insert
    Long insert(Patient patient);

    @Update
    void update(Patient patient);

    @Delete
    void delete(Patient patient);

    @Transaction
    @Query("SELECT * FROM patient")
    List<PatientAndMeasurement> getPatientAndMeasurement();

    @Query("SELECT * FROM patient WHERE was_sended = :wasSended")
    List<Patient> getWasSend(boolean wasSended);

    /**
     * Every patient, newest first, including those with no measurements yet.
     */
    @Query("SELECT * FROM patient ORDER BY started_date DESC, patient_id DESC")
    List<Patient> getPatientsWithMeasures();
}
