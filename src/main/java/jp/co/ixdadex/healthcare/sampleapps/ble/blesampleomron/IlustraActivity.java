/*
 * Second step of the exam flow, shown with the second-step indicator. It receives a patient and a
 * returning-patient flag through the extras that newInstance writes. goToNext passes both
 * unchanged to ConnectionActivity. The extra keys in newInstance and onCreate must stay identical,
 * or the values are lost between screens.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.StepsUtil;

public class IlustraActivity extends AppCompatActivity {

    private Patient mPatient;
    private boolean mIsReturnPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ilustra);

        // With no extras the patient stays null and the flag false, and these are what goToNext
        // forwards.
        if (getIntent().getExtras() != null) {
            // Read back with getSerializableExtra, so the patient travels as a Serializable
            // object.
            mPatient = (Patient) getIntent().getSerializableExtra("EXTRA_PATIENT");
            mIsReturnPatient = getIntent().getBooleanExtra("EXTRA_PATIENT_IS_RETURN", false);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Retorno de exame");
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

        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

        StepsUtil stepsUtil = new StepsUtil(findViewById(R.id.frameStep));
        stepsUtil.setStep(StepsUtil.Step.Second);
        stepsUtil.show();
    }

    public void goToNext(View view) {
        // This screen is not finished, so going back from the connection screen returns here.
        startActivity(ConnectionActivity.newInstance(IlustraActivity.this, mPatient, mIsReturnPatient));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applied after super so the exit slides out to the right, mirroring the entry animation
        // in onCreate.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    /**
     * Callers build the intent here so the keys always match those read in onCreate.
     */
    public static Intent newInstance(final Context context, final Patient patient, Boolean isReturnPatient) {
        Intent intent = new Intent(context, IlustraActivity.class);
        intent.putExtra("EXTRA_PATIENT", patient);
        intent.putExtra("EXTRA_PATIENT_IS_RETURN", isReturnPatient);
        return intent;
    }
}
