/*
 * Runs the fourth exam step, which sends a patient's stored measurements to the platform. onCreate
 * reads the patient from the intent and counts that patient's measurements in a background
 * AsyncTask. If the count reaches the minimum, sending starts at once. Otherwise a warning state
 * offers "send anyway" or a review of the list. Sending passes the measurements and the user's
 * email to SendDataPresenter; both are loaded on first use and cached in fields. The presenter
 * reports back through showAlert or showSuccess, which switch the screen state on the UI thread.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.Constants;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.MeasurementRepository;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.SendDataInterface;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.SendDataPresenter;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.StepsUtil;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.UserRepository;

public class StepSendMeasurements extends AppCompatActivity implements SendDataInterface.View {
    private States mState;
    private TextView mTxtTitle;
    private TextView mTxtSubTitle;
    private ImageView mCardIcon;
    private TextView mCardTxtTitle;
    private ProgressBar mPbLoading;
    private Button mBtnSendMeasures;
    private Button mBtnSeeMeasures;

    private Patient mPatient;
    private String mEmail;
    private int totalPatientMeasurements = 0;
    /**
     * A count equal to or above this threshold starts the send automatically; a lower count shows
     * the MEASURES_FEW warning.
     */
    private static int MINIMUM_MEASURES = Constants.TOTAL_MINIMUM_MEASURES;
    private SendDataPresenter mPresenter;

    /**
     * Filled on the first call to getMeasurements and reused by every later send, including
     * retries, so measurements stored after that first call are not sent.
     */
    private List<Measurement> mListMeasurement;

    public StepSendMeasurements() {

        mState = States.MEASURES_FEW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_send_measurements);

        // Later steps call mPatient.getPatientId(), so this screen relies on the EXTRA_PATIENT
        // extra that newInstance puts in the intent.
        if (getIntent().getExtras() != null) {
            mPatient = (Patient) getIntent().getSerializableExtra("EXTRA_PATIENT");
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

        mPresenter = new SendDataPresenter(this);

        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);


        StepsUtil stepsUtil = new StepsUtil(findViewById(R.id.frameStep));
        stepsUtil.setStep(StepsUtil.Step.Fourth);
        stepsUtil.setTextStep("Enviando Medidas");
        stepsUtil.show();

        mTxtTitle = findViewById(R.id.txtTitle);
        mTxtSubTitle = findViewById(R.id.txtSubTitle);

        mCardIcon = findViewById(R.id.cardIcon);
        mCardTxtTitle = findViewById(R.id.cardTxtTitle);

        mPbLoading = findViewById(R.id.pbLoading);

        mBtnSeeMeasures = findViewById(R.id.btnSeeMeasures);
        mBtnSendMeasures = findViewById(R.id.btnSendMeasures);

        // This runs only after every view field is bound, because the task's onPreExecute calls
        // updateState, which touches all of them.
        countPatientMeasurements();

        mBtnSeeMeasures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is matched in onActivityResult, where a RESULT_OK return from
                // the list triggers the send.
                startActivityForResult(SeeMeasuresActivity.newInstance(StepSendMeasurements.this, mPatient, false), Constants.REQUEST_CODE_SEND_MEASURES);
            }
        });

    }


    /**
     * First resets every view to a common baseline: spinner hidden, texts and icon shown, review
     * button hidden, and send button shown and wired to sendData. The switch then changes only
     * what differs for the given state, so states can follow each other in any order without
     * leftovers. For example, MEASURES_FEW only adds the review button, the alert icon and the
     * "Enviar mesmo assim" label on top of that baseline.
     */
    private void updateState(States state) {

        mPbLoading.setVisibility(View.GONE);

        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtSubTitle.setVisibility(View.VISIBLE);
        mCardIcon.setVisibility(View.VISIBLE);
        mCardTxtTitle.setVisibility(View.VISIBLE);
        mBtnSeeMeasures.setVisibility(View.INVISIBLE);
        mBtnSendMeasures.setVisibility(View.VISIBLE);
        mBtnSendMeasures.setOnClickListener(null);
        mBtnSendMeasures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });

        switch (state) {
            case MEASURES_REQUEST:
                mPbLoading.setVisibility(View.VISIBLE);
                mCardIcon.setVisibility(View.GONE);
                mCardTxtTitle.setVisibility(View.GONE);
                mTxtTitle.setVisibility(View.GONE);
                mTxtSubTitle.setVisibility(View.GONE);
                mBtnSendMeasures.setVisibility(View.INVISIBLE);
                mBtnSeeMeasures.setVisibility(View.INVISIBLE);
                break;
            case MEASURES_FEW:
                mTxtTitle.setText("Atenção");
                mTxtSubTitle.setText("O paciente não fez todas as medidas necessárias para a conclusão do exame");
                mBtnSeeMeasures.setVisibility(View.VISIBLE);
                mCardIcon.setImageResource(R.drawable.ic_alert_circle);
                // totalPatientMeasurements must be set before this state is entered, which
                // onPostExecute does first; with a count of 3 the card reads "O paciente
                // realizou\napenas 3 medidas.".
                mCardTxtTitle.setText(String.format("O paciente realizou\napenas %d medidas.", totalPatientMeasurements));
                mBtnSendMeasures.setText("Enviar mesmo assim");
                break;
            // The send button keeps its baseline sendData action, so "Enviar Novamente" retries
            // with the cached measurement list and email.
            case MEASURES_FAIL:
                mCardIcon.setImageResource(R.drawable.ic_alert_red);
                mCardTxtTitle.setText("Falhou ao tentar enviar\nmedidas");
                mTxtTitle.setText("Enviando Medidas");
                mTxtSubTitle.setText("Aguarde até o envio finalizar.");
                mBtnSendMeasures.setText("Enviar Novamente");
                break;
            case MEASURES_LOADING:
                mPbLoading.setVisibility(View.VISIBLE);
                mCardIcon.setVisibility(View.GONE);
                mCardTxtTitle.setText("Enviando Medidas\npara a plataforma");
                mTxtTitle.setText("Enviando Medidas");
                mTxtSubTitle.setText("Aguarde até o envio finalizar.");
                mBtnSendMeasures.setVisibility(View.INVISIBLE);
                mBtnSeeMeasures.setVisibility(View.INVISIBLE);
                break;
            case MEASURES_SUCCESS:
                mTxtTitle.setText("Enviando Medidas");
                mTxtSubTitle.setText("Aguarde até o envio finalizar.");
                mCardIcon.setImageResource(R.drawable.ic_success_circle);
                mCardTxtTitle.setText("Medidas enviadas\ncom sucesso.");
                mBtnSeeMeasures.setVisibility(View.VISIBLE);
                mBtnSendMeasures.setText("Concluir");
                // Replaces the baseline send action, so "Concluir" leaves the flow instead of
                // sending again.
                mBtnSendMeasures.setOnClickListener(null);
                mBtnSendMeasures.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                break;
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);

    }


    /**
     * onPreExecute shows the spinner state on the UI thread. doInBackground runs the database
     * count off the main thread. onPostExecute is back on the UI thread, where it stores the count
     * and picks the next state.
     */
    private void countPatientMeasurements() {
        class CountPatientMeasurements extends AsyncTask<Void, Void, Integer> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                updateState(States.MEASURES_REQUEST);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return AppDatabase.getAppDatabase(getApplicationContext()).measurementDao().countPatientMeasurements(mPatient.getPatientId());
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);

                // Stored before updateState is called, because the MEASURES_FEW text formats this
                // field.
                totalPatientMeasurements = count;
                if (count >= MINIMUM_MEASURES) {
                    requestData();
                } else {
                    updateState(States.MEASURES_FEW);
                }

                // This runs after updateState, which never changes the enabled flag. A patient
                // with no measurements therefore cannot use "send anyway", and the button stays
                // disabled for later states on this screen.
                if (count == 0) {
                    mBtnSendMeasures.setEnabled(false);
                }
            }
        }

        new CountPatientMeasurements().execute();
    }

    @Override
    public void showProgress(boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void showAlert(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateState(States.MEASURES_FAIL);
                // Must come after updateState, which sets the fixed failure text; the presenter's
                // message then replaces it.
                mCardTxtTitle.setText(msg);
            }
        });
    }

    @Override
    public void showSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateState(States.MEASURES_SUCCESS);
            }
        });
    }

    /**
     * Click action for the send button in the baseline, MEASURES_FEW and MEASURES_FAIL states.
     */
    private void sendData() {
        requestData();
    }

    /**
     * Switches to the loading state before calling the presenter. getMeasurements and getEmail run
     * on the calling thread, including their first repository reads.
     */
    private void requestData() {
        updateState(States.MEASURES_LOADING);
        mPresenter.sendData(mPatient, getMeasurements(), getEmail());
    }

    /**
     * Fetched from UserRepository on the first send and cached, so retries reuse the same address.
     */
    private String getEmail() {
        if (mEmail == null) {
            mEmail = new UserRepository(this).getUser().getEmail();
        }
        return mEmail;
    }

    /**
     * Loaded once per activity instance by patient id; every later call returns the same list.
     */
    private List<Measurement> getMeasurements() {
        if (mListMeasurement == null) {
            mListMeasurement = new MeasurementRepository(this).getAllPatientMeasurements(mPatient.getPatientId());
        }
        return mListMeasurement;
    }

    /**
     * Does not call super. It starts FirstActivity with CLEAR_TOP and finishAffinity closes this
     * task's activities, so the exam steps are not kept on the back stack. The toolbar arrow and
     * "Concluir" both end up here.
     */
    @Override
    public void onBackPressed() {

        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
        startActivity(FirstActivity.newInstance(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ActivityCompat.finishAffinity(this);

    }


    /**
     * The extra key must match the one onCreate reads.
     */
    public static Intent newInstance(Context context, Patient patient) {
        Intent intent = new Intent(context, StepSendMeasurements.class);
        intent.putExtra("EXTRA_PATIENT", patient);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the measurements list with OK sends the data
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_CODE_SEND_MEASURES) {
            requestData();
        }
    }

    /**
     * One value per screen layout in updateState. MEASURES_REQUEST covers the initial count, and
     * MEASURES_LOADING covers the upload in progress.
     */
    enum States {
        MEASURES_LOADING,
        MEASURES_FEW,
        MEASURES_FAIL,
        MEASURES_SUCCESS,
        MEASURES_REQUEST
    }
}
