/*
 * Collects a patient name, inserts a new patient record on a background thread and opens the next
 * step for that patient. onCreate sets up the toolbar's back navigation, shows the first-step
 * indicator and attaches a text watcher. The watcher re-checks the name on every edit and enables
 * the next button only while the trimmed name is non-empty. showNext runs savePatient, whose task
 * starts IlustraActivity with the saved patient marked as not returning and then closes this
 * screen.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.StepsUtil;

public class CreatePacientActivity extends AppCompatActivity {

    private EditText namePacientEdtText;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pacient);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Novo Exame MRPA");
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

        namePacientEdtText = findViewById(R.id.editText);
        btnNext = findViewById(R.id.btnNext);

        StepsUtil stepsUtil = new StepsUtil(findViewById(R.id.frameStep));
        stepsUtil.setStep(StepsUtil.Step.First);
        stepsUtil.show();

        // The slide-in entry animation pairs with the slide-out played in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

        namePacientEdtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit, so the button state always matches the current text.
                validate();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void showNext(View view) {
        savePatient();
    }

    private void validate() {
        btnNext.setEnabled(isValidateName());
    }

    private boolean isValidateName() {
        // Trimming means whitespace-only input such as "   " counts as empty and keeps the button
        // disabled.
        return !namePacientEdtText.getText().toString().trim().equals("");
    }

    private void savePatient() {
        // The name is read on the UI thread before the task starts, and the local class captures
        // it through this final variable.
        final String sNamePatient = namePacientEdtText.getText().toString().trim();

        class CreatePatient extends AsyncTask<Void, Void, Patient> {
            @Override
            protected Patient doInBackground(Void... voids) {

                Patient patient = new Patient();
                patient.setName(sNamePatient);
                patient.setStartedDate(Calendar.getInstance().getTime());
                patient.setWasSended(false);
                // The value returned by insert is stored as the patient id, so the Patient passed
                // on carries the database-assigned id.
                patient.setPatientId(AppDatabase.getAppDatabase(getApplicationContext()).patientDao().insert(patient));
                return patient;
            }

            @Override
            protected void onPostExecute(Patient patient) {
                super.onPostExecute(patient);
                // false marks a new patient rather than a returning one; finishing afterwards
                // means going back from the next screen skips this one.
                startActivity(IlustraActivity.newInstance(CreatePacientActivity.this, patient, false));
                CreatePacientActivity.this.finish();
            }
        }

        new CreatePatient().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the exit slides out to the right.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }
}
