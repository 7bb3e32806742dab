/*
 * Lists the stored patients that have measurements, filters them by search text, and lets the user
 * pick one or register a new one. Each time the screen resumes, the list is reloaded on a
 * background task and handed to PatientAdapter, which reports back through onActionEmptyListener
 * so the not-found label can be toggled. Registration goes through PatientDialogFragment:
 * onNewPatient opens it, its onRegisterPatient callback switches it to loading and starts the
 * insert, and the insert result closes the dialog and appends the new patient to the adapter.
 * Picking a patient opens IlustraActivity for that patient.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.adapter.PatientAdapter;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.StepsUtil;

public class ReturnPatientActivity extends AppCompatActivity implements PatientAdapter.OnActionListener, PatientDialogFragment.OnActionListener {

    private RecyclerView rvPatients;
    private PatientAdapter mAdapter;
    private EditText edtSearchPatient;
    private TextView txtNotFound;
    /**
     * Tracks the registration dialog currently shown; onRegisterPatient and the save result act
     * only when it is non-null, so onNewPatient must have set it first.
     */
    private PatientDialogFragment patientDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_patient);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Retorno de um Paciente");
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
        // Slides this screen in from the right while the previous one stays; onBackPressed uses
        // the reverse pair so leaving mirrors entering.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

        rvPatients = findViewById(R.id.rvPatients);
        rvPatients.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PatientAdapter(this);
        rvPatients.setAdapter(mAdapter);

        edtSearchPatient = findViewById(R.id.edtSearchPatient);
        txtNotFound = findViewById(R.id.txtNotFound);

        StepsUtil stepsUtil = new StepsUtil(findViewById(R.id.frameStep));
        // Marks the first step as current in the shared step indicator.
        stepsUtil.setStep(StepsUtil.Step.First);
        stepsUtil.show();

        TextView stepTxt = findViewById(R.id.txtIndexFour);
        stepTxt.setTextAppearance(this, R.style.Stepper_Indicator_Disabled);
        stepTxt.setTextAppearance(this, R.style.Stepper_Indicator_Disabled);
        // The TextViewCompat call runs last, so its success style is the one the fourth step label
        // ends up with.
        TextViewCompat.setTextAppearance(stepTxt, R.style.Stepper_Indicator_Success);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    /**
     * Runs the database query off the main thread, then submits the result and wires the search
     * box in onPostExecute, which runs on the main thread.
     */
    private void getPatients() {
        class GetPatients extends AsyncTask<Void, Void, List<Patient>> {

            @Override
            protected List<Patient> doInBackground(Void... voids) {
                return AppDatabase.getAppDatabase(getApplicationContext()).patientDao().getPatientsWithMeasures();
            }

            @Override
            protected void onPostExecute(List<Patient> patientList) {
                super.onPostExecute(patientList);
                mAdapter.submitList(patientList);
                // The watcher is attached only once the list has arrived, so text typed before the
                // load finishes triggers no filtering.
                edtSearchPatient.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (mAdapter != null) {
                            // Passes the whole current text of the box, not just the changed part,
                            // to the adapter's filter on every change.
                            mAdapter.getFilter().filter(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }
        new GetPatients().execute();
    }

    /**
     * Called by the dialog with the entered name; the dialog is put into its loading state before
     * the background insert starts, and nothing happens if no dialog is tracked.
     */
    @Override
    public void onRegisterPatient(String name) {
        if (patientDialog != null) {
            patientDialog.updateState(PatientDialogFragment.States.LOADING);
            savePatient(name);
        }
    }

    /**
     * Dismisses any dialog still open before creating a new one, so only one registration dialog
     * is tracked at a time.
     */
    public void onNewPatient(View view) {
        if (patientDialog != null) {
            patientDialog.dismiss();
        }
        patientDialog = new PatientDialogFragment();
        patientDialog.show(getSupportFragmentManager(), "PatientDialogFragment");
    }

    @Override
    public void onActionClickListener(Patient patient) {
        startActivity(IlustraActivity.newInstance(this, patient, true));
    }

    @Override
    public void onActionEmptyListener(Boolean empty) {
        if (empty) {
            txtNotFound.setVisibility(View.VISIBLE);
        } else {
            txtNotFound.setVisibility(View.GONE);
        }
    }

    /**
     * Reloading here means patients added or changed on other screens appear when the user comes
     * back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPatients();
    }

    /**
     * Builds the patient with the current time as start date and marked as not sent, inserts it in
     * the background, and stores the id returned by insert on the object so the item added to the
     * adapter carries its database id.
     */
    private void savePatient(String name) {
        class CreatePatient extends AsyncTask<Void, Void, Patient> {
            final String mName;

            CreatePatient(String name) {
                mName = name;
            }

            @Override
            protected Patient doInBackground(Void... voids) {
                Patient patient = new Patient();
                patient.setName(mName);
                patient.setStartedDate(Calendar.getInstance().getTime());
                patient.setWasSended(false);
                patient.setPatientId(AppDatabase.getAppDatabase(getApplicationContext()).patientDao().insert(patient));
                return patient;
            }

            @Override
            protected void onPostExecute(Patient patient) {
                super.onPostExecute(patient);
                // Runs on the main thread once the insert has finished, so the dialog closes only
                // after the row exists.
                if (patientDialog != null) {
                    patientDialog.actionClose();
                }
                if (mAdapter != null) {
                    mAdapter.addItem(patient);
                }
            }
        }
        new CreatePatient(name).execute();
    }

}
