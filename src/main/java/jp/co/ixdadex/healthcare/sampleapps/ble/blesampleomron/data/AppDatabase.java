/*
 * Defines the Room database with the patient, measurement and user tables, and gives out a single
 * instance through getAppDatabase. Room provides the patient and user DAOs. measurementDao builds
 * its implementation by hand on every call.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.converts.Converters;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao.MeasurementDao;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao.MeasurementDao_Impl;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao.PatientDao;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao.UserDao;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.Constants;

/**
 * The app's local database. One instance per process; queries may run on the main thread.
 */
@Database(entities = {Patient.class, Measurement.class, User.class}, version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class AppDatabase extends RoomDatabase {

    // Built on first use; the synchronized accessor keeps two threads from building it twice.
    private static AppDatabase INSTANCE;

    public abstract PatientDao patientDao();

    public abstract UserDao userDao();

    /**
     * The measurement DAO is the checked-in MeasurementDao_Impl, not one that Room generates.
     */
    public MeasurementDao measurementDao() {
        // Returns a new DAO object on each call, bound to this database.
        return new MeasurementDao_Impl(this);
    }

    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            // The application context keeps the singleton from holding an activity.
            // allowMainThreadQueries lets callers such as SettingsFragment.getClinicId query on
            // whatever thread they are on.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, Constants.DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
