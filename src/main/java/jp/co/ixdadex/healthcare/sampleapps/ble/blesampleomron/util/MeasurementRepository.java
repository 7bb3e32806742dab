/*
 * Loads one patient's measurements from the app database by running the DAO query in an AsyncTask
 * and blocking until it returns, so callers get a plain list.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;

public class MeasurementRepository {

    private AppDatabase db;
    private Context context;

    public MeasurementRepository(Context context) {
        // A new instance always starts with a null context, so this branch runs on every
        // construction.
        if (this.context == null) {
            this.context = context;
            db = AppDatabase.getAppDatabase(this.context);
        }
    }

    private class GetAllPatientMeasurements extends AsyncTask<Void, Void, List<Measurement>> {

        private Long id;

        public GetAllPatientMeasurements(Long id) {
            this.id = id;
        }

        @Override
        protected List<Measurement> doInBackground(Void... voids) {
            return db.measurementDao().getPatientMeasurement(this.id);
        }
    }

    public List<Measurement> getAllPatientMeasurements(Long patientId) {
        try {
            // execute().get() waits on the calling thread for the background query; any failure,
            // including interruption, returns an empty list instead of throwing.
            return new GetAllPatientMeasurements(patientId).execute().get();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }
}
