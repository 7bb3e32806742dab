/*
 * Shows the fourth exam step screen. onCreate reads the patient and a return-patient flag from the
 * intent, then sets up the toolbar and the step indicator. goToNext opens FinishDialogFragment.
 * Back navigation, from the toolbar arrow or the system back action, returns to FirstActivity and
 * closes the rest of the task.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.StepsUtil;

public class StepStartExam extends AppCompatActivity {
    private boolean mIsReturnPatient;
    private Patient mPatient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_start_exam);

        // Both extras are read only when the intent carries extras; if the flag is absent it
        // defaults to false.
        if (getIntent().getExtras() != null) {
            mPatient = (Patient) getIntent().getSerializableExtra("EXTRA_PATIENT");
            mIsReturnPatient = getIntent().getBooleanExtra("EXTRA_PATIENT_IS_RETURN", false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Iniciar Exame");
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
        // Unlike the send step, no step text is set here; only the step position is shown.
        stepsUtil.setStep(StepsUtil.Step.Fourth);
        stepsUtil.show();


    }




    /**
     * Takes a View so it can serve as a click handler. The dialog is added under the tag
     * "FinishDialogFragment".
     */
    public void goToNext(View v) {
        new FinishDialogFragment().show(getSupportFragmentManager(), "FinishDialogFragment");

    }

    /**
     * Skips the default back behaviour. It relaunches FirstActivity with CLEAR_TOP and finishes
     * every activity in this task.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
        startActivity(FirstActivity.newInstance(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ActivityCompat.finishAffinity(this);
    }


    /**
     * Keys must match those read in onCreate. The flag is written as a boolean extra, which is how
     * onCreate reads it.
     */
    public static Intent newInstance(Context context, Patient patient, boolean isReturnPatient){
        Intent intent = new Intent(context, StepStartExam.class);
        intent.putExtra("EXTRA_PATIENT", patient);
        intent.putExtra("EXTRA_PATIENT_IS_RETURN", isReturnPatient);
        return  intent;
    }
}
