/*
 * Shows the stored patients in a searchable list and opens a patient's measures when one is
 * tapped. onCreate sets up the toolbar, the list and the search box, and each onResume reloads the
 * patients on a background task. The search box and each reload both filter the same adapter
 * field, mAdapter, which a reload replaces. The adapter reports back through onActionClickListener
 * and onActionEmptyListener.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.adapter.AllMeasuresAdapter;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;

/**
 * Lists every stored patient, filtered by the search text. Tapping one opens its measures, from
 * where they can be sent.
 */
public class AllMeasuresActivity extends AppCompatActivity implements AllMeasuresAdapter.OnActionListener {

    private RecyclerView rvPatients;
    /**
     * Null until the first load finishes and replaced by a new adapter on every reload, so its
     * filter state does not outlive a reload.
     */
    private AllMeasuresAdapter mAdapter;
    private EditText edtSearchPatient;
    private TextView txtNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_measures);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Todas as medidas");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The entry slide is undone by the matching exit slide in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

        rvPatients = findViewById(R.id.rvPatients);
        rvPatients.setLayoutManager(new LinearLayoutManager(this));
        txtNotFound = findViewById(R.id.txtNotFound);
        edtSearchPatient = findViewById(R.id.edtSearchPatient);
        edtSearchPatient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text typed before the first load finishes is not applied here; onPostExecute
                // applies the box's current text once the list exists.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Reloads the list whenever the screen returns, so a patient just sent shows its return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPatients();
    }

    private void getPatients() {
        class GetPatients extends AsyncTask<Void, Void, List<Patient>> {

            @Override
            protected List<Patient> doInBackground(Void... voids) {
                // Runs off the main thread, and the list is handed to onPostExecute on the main
                // thread.
                return AppDatabase.getAppDatabase(getApplicationContext()).patientDao().getPatientsWithMeasures();
            }

            @Override
            protected void onPostExecute(List<Patient> patientList) {
                super.onPostExecute(patientList);
                // The new adapter starts unfiltered, so the next lines reapply the search. For
                // example, with "Ana" in the box, coming back to this screen loads every patient
                // and then narrows the list to the matches for "Ana" again.
                mAdapter = new AllMeasuresAdapter(AllMeasuresActivity.this, AllMeasuresActivity.this, patientList);
                rvPatients.setAdapter(mAdapter);
                if (edtSearchPatient.length() > 0) {
                    mAdapter.getFilter().filter(edtSearchPatient.getText());
                }
            }
        }
        new GetPatients().execute();
    }

    @Override
    public void onActionClickListener(Patient patient) {
        startActivity(SeeMeasuresActivity.newInstance(this, patient, true));
    }

    @Override
    public void onActionEmptyListener(Boolean empty) {
        // Shows the not-found label when the adapter reports an empty list and hides it otherwise.
        txtNotFound.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right, the reverse of the entry animation set in onCreate.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    /**
     * The screen needs no extras, so the intent only names the class.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, AllMeasuresActivity.class);
    }
}
