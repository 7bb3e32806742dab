/*
 * Base for the Robolectric tests, giving each one the application object cast to HistoryData, the
 * database behind AppDatabase, and helpers that store rows, read view text and step through
 * IlustraActivity. await drains the main looper in a loop until a condition holds or ten seconds
 * of wall-clock time pass. This lets results the app posts back from other threads arrive. After
 * every test, dropDatabase closes and nulls AppDatabase's INSTANCE field, so the next db() call
 * gets a new database.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app, its database (a new one for each test) and waiting for the app's
 * background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The cast needs HistoryData to be the application class Robolectric builds, or every subclass
     * fails when it is created.
     */
    protected final HistoryData app = (HistoryData) RuntimeEnvironment.getApplication();

    /**
     * Each call goes through AppDatabase's static getter; dropDatabase resets the INSTANCE field
     * behind it after each test.
     */
    protected AppDatabase db() {
        return AppDatabase.getAppDatabase(app);
    }

    @After
    public void dropDatabase() throws Exception {
        // getDeclaredField plus setAccessible reach the static field whatever its visibility; the
        // null argument to get and set below marks it as static.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The open database is closed before the reference is dropped, so its connection does not
        // outlive the test.
        if (instance.get(null) != null) {
            ((AppDatabase) instance.get(null)).close();
        }
        // With INSTANCE null, the next test's db() call cannot return this test's database.
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time, so it also covers threads outside the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task already queued on the main looper, delivering callbacks the app
            // posted from other threads before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop ends here on timeout.
                fail("timed out");
            }
            try {
                // The short sleep gives background threads time to post their results before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens IlustraActivity with the intent and goes on: the intent that opens ConnectionActivity. */
    protected static Intent throughIlustra(Intent toIlustra) {
        IlustraActivity ilustra = Robolectric.buildActivity(IlustraActivity.class, toIlustra).setup().get();
        ilustra.goToNext(null);
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after this one.
        Intent toConnection = shadowOf(ilustra).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), toConnection.getComponent().getClassName());
        return toConnection;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void storeEmail(String email) {
        User user = new User();
        user.setEmail(email);
        db().userDao().insert(user);
    }

    /** A stored patient with count measurements, one a minute from 2026-12-01 08:00 on. */
    protected Patient storePatient(String name, int count) {
        Patient patient = new Patient();
        patient.setName(name);
        // The started date is the current time, so patients stored later in a test get the same or
        // a later date unless a test changes it.
        patient.setStartedDate(Calendar.getInstance().getTime());
        patient.setWasSended(false);
        patient.setSerialNumber("SN1");
        patient.setModelNumber("HEM-1");
        // insert returns the new row id; writing it back lets the measurements below point to the
        // patient, and gives the caller the id.
        patient.setPatientId(db().patientDao().insert(patient));
        List<Measurement> measurements = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Measurement m = new Measurement();
            // Systolic values tell rows apart: with count 3 they are 120, 121 and 122, at 08:00,
            // 08:01 and 08:02.
            m.setSystolic(120 + i);
            m.setDiastolic(80);
            m.setPulseRate(70);
            Calendar at = Calendar.getInstance();
            // Calendar.set with six fields leaves the milliseconds of getInstance in place, so
            // timestamps are exact only to the second.
            at.set(2026, Calendar.DECEMBER, 1, 8, i, 0);
            m.setTimestamp(at.getTime());
            m.setPatientOwnerId(patient.getPatientId());
            measurements.add(m);
        }
        // All the measurements go in through one list insert.
        db().measurementDao().insert(measurements);
        return patient;
    }
}
