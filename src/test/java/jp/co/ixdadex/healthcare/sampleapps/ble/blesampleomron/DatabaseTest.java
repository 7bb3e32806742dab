/*
 * Checks the DAO behaviour the screens depend on, each test starting from an empty database. It
 * covers the row id that insert returns and the relations that join patients to measurements. It
 * also covers how getWasSend treats a null flag and the newest-first order of the measurement and
 * patient queries.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.MeasurementAndPatient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.PatientAndMeasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of the local database that the screens rest on. */
public class DatabaseTest extends AppTest {

    @Test
    public void insertGivesTheRowIdAndRelationsJoinPatientsToMeasurements() {
        // An empty user table gives null, not an empty user.
        assertNull(db().userDao().getUser());
        Patient ana = storePatient("Ana", 2);
        Patient bruno = storePatient("Bruno", 0);
        // Consecutive inserts get consecutive ids: Bruno's is one more than Ana's.
        assertEquals(ana.getPatientId() + 1, bruno.getPatientId());
        assertEquals("Bruno", db().patientDao().findByName("Bruno").getName());

        List<PatientAndMeasurement> patients = db().patientDao().getPatientAndMeasurement();
        assertEquals(2, patients.size());
        // Relations follow insertion order here: Ana, with her two measurements, comes first.
        assertEquals(2, patients.get(0).measurements.size());
        assertEquals(0, patients.get(1).measurements.size());
        List<MeasurementAndPatient> measurements = db().measurementDao().getMeasurementAndPatient();
        // Only Ana has measurements, so the second joined row belongs to her too.
        assertEquals("Ana", measurements.get(1).patient.getName());
        assertEquals(2, db().measurementDao().countPatientMeasurements(ana.getPatientId()));
    }

    @Test
    public void wasSendedSelectsNeitherNullNorTheOtherValue() {
        Patient unknown = storePatient("Nulo", 0);
        // storePatient stores false; the update turns this patient's flag into null.
        unknown.setWasSended(null);
        db().patientDao().update(unknown);
        storePatient("Pendente", 0);
        Patient sent = storePatient("Enviado", 0);
        sent.setWasSended(true);
        db().patientDao().update(sent);

        assertEquals("Pendente", db().patientDao().getWasSend(false).get(0).getName());
        // Each query returns exactly one patient, so the null flag matches neither false nor true.
        assertEquals(1, db().patientDao().getWasSend(false).size());
        assertEquals("Enviado", db().patientDao().getWasSend(true).get(0).getName());
        assertEquals(1, db().patientDao().getWasSend(true).size());
    }

    @Test
    public void newestComesFirst() {
        Patient patient = storePatient("Ana", 0);
        Calendar at = Calendar.getInstance();
        Measurement[] measurements = new Measurement[3];
        for (int i = 0; i < 3; i++) {
            measurements[i] = new Measurement();
            measurements[i].setSystolic(110 + i);
            measurements[i].setPatientOwnerId(patient.getPatientId());
        }
        // set with three fields keeps the current time of day; only the date changes.
        at.set(2026, Calendar.JANUARY, 1);
        // measurements[1] gets no timestamp at all.
        measurements[0].setTimestamp(at.getTime());
        at.set(2026, Calendar.MARCH, 1);
        measurements[2].setTimestamp(at.getTime());
        db().measurementDao().insert(Arrays.asList(measurements));

        List<Measurement> newestFirst = db().measurementDao().getPatientMeasurement(patient.getPatientId());
        // Newest first: March (112), then January (110), then the one with a null timestamp last.
        assertEquals(112, newestFirst.get(0).getSystolic());
        assertEquals(110, newestFirst.get(1).getSystolic());
        assertNull(newestFirst.get(2).getTimestamp());

        Patient earlier = storePatient("Antigo", 0);
        at.set(2020, Calendar.JANUARY, 1);
        // Antigo is backdated to 2020, while Ana and Novo keep their store-time dates.
        earlier.setStartedDate(at.getTime());
        db().patientDao().update(earlier);
        storePatient("Novo", 0);
        List<Patient> forReturn = db().patientDao().getPatientsWithMeasures();
        // Patients come newest started date first: Novo, stored last, then Ana, then the backdated
        // Antigo.
        assertEquals(Arrays.asList("Novo", "Ana", "Antigo"),
                Arrays.asList(forReturn.get(0).getName(), forReturn.get(1).getName(), forReturn.get(2).getName()));
    }
}
