package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao;

import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.MeasurementAndPatient;

/**
 * <p>
 * Data access object responsible only to write and read Measurement table data from local
 * database. Its implementation is the checked-in MeasurementDao_Impl.
 * </p>
 */
public interface MeasurementDao {
    void insert(List<Measurement> measurements);

    void delete(Measurement measurement);

    List<Measurement> getAll();

    Measurement findById(Long measurementId);

    List<MeasurementAndPatient> getMeasurementAndPatient();

    int countPatientMeasurements(long patientId);

    List<Measurement> getPatientMeasurement(long patientId);
}
