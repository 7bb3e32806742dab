package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao;

import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.PatientAndMeasurement;

/**
 * <p>
 * Data access object responsible only to write and read Patient table data from local database
 * </p>
 */
public interface PatientDao {
    List<Patient> getAll();

    Patient findByName(String name);

    int countUsers();

    Long insert(Patient patient);

    void update(Patient patient);

    void delete(Patient patient);

    List<PatientAndMeasurement> getPatientAndMeasurement();

    List<Patient> getWasSend(boolean wasSended);

    List<Patient> getPatientsWithMeasures();
}
