/*
 * Shows one patient's stored measurements and drives a single button whose label and effect depend
 * on that patient and on how the screen was opened. The patient and a saved-locally flag arrive as
 * Intent extras built by newInstance. onCreate loads the patient's measurements on a background
 * task, submits them to SeeMeasuresAdapter and sets the button through updateState. When the flag
 * is set, onSendData disables the button and hands the patient, the list and the user's email to
 * SendDataPresenter, which reports back through showProgress, showSuccess and showAlert. Without
 * the flag, the button only returns RESULT_OK to the caller and closes the screen.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.adapter.SeeMeasuresAdapter;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.Constants;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.SendDataInterface;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.SendDataPresenter;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.UserRepository;

public class SeeMeasuresActivity extends AppCompatActivity implements SeeMeasuresAdapter.OnActionListener,
    SendDataInterface.View {

  /**
   * Created at field initialisation with this activity as its view; the view callbacks wrap their
   * work in runOnUiThread, so they can be called from any thread.
   */
  private SendDataPresenter mPresenter = new SendDataPresenter(this);
  private Patient mPatient;
  private SeeMeasuresAdapter mAdapter;
  private Button mBtnSend;
  private ProgressBar mPbLoading;
  private TextView mTxtEmpty;
  /**
   * Threshold for the warning label in updateState; because the test is <=, a count equal to it
   * still counts as too few.
   */
  private static int MINIMUM_MEASURES = Constants.TOTAL_MINIMUM_MEASURES;
  /**
   * Read from EXTRA_SAVED with a default of false; it decides whether the button sends the data or
   * just finishes with RESULT_OK.
   */
  private boolean mSavedLocal;
  private String mEmail;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_see_measures);
    // The patient is read just below without a null check, so callers are expected to build the
    // Intent with newInstance.
    if (getIntent().getExtras() != null) {
      mPatient = (Patient) getIntent().getSerializableExtra("EXTRA_PATIENT");
      mSavedLocal = getIntent().getBooleanExtra("EXTRA_SAVED", false);
    }
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(mPatient.getName());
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
    mAdapter = new SeeMeasuresAdapter(this, this);
    RecyclerView rvMeasures = findViewById(R.id.rvMeasures);
    rvMeasures.setLayoutManager(new LinearLayoutManager(this));
    rvMeasures.setAdapter(mAdapter);

    mBtnSend = findViewById(R.id.btnSend);
    mPbLoading = findViewById(R.id.pbLoading);
    mTxtEmpty = findViewById(R.id.txtEmpty);

    getMeasures();

    overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
  }

  /**
   * Switching to the loading state disables the button first, so repeated taps cannot start a
   * second send while one is running.
   */
  public void onSendData(View view) {
    if (mSavedLocal) {
      updateState(States.MEASURES_LOADING);
      mPresenter.sendData(mPatient, mAdapter.getList(), getEmail());
    } else {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Reads the email from UserRepository on first use and caches it, so later sends from this
   * screen reuse the same value.
   */
  private String getEmail() {
    if (mEmail == null) {
      mEmail = new UserRepository(this).getUser().getEmail();
    }
    return mEmail;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
  }

  @Override
  public void onActionEmptyListener(Boolean empty) {
    mTxtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
  }

  private void getMeasures() {
    class GetPatientMeasurements extends AsyncTask<Void, Void, List<Measurement>> {

      @Override
      protected List<Measurement> doInBackground(Void... voids) {
        // Queries only the measurements stored under this patient's id.
        return AppDatabase.getAppDatabase(getApplicationContext()).measurementDao().getPatientMeasurement(mPatient.getPatientId());
      }

      @Override
      protected void onPostExecute(List<Measurement> measures) {
        super.onPostExecute(measures);
        // The list goes in first, since MEASURES_OK picks the label from the adapter's count.
        // MEASURES_OK enables the button, so the empty check must run after it to leave the button
        // disabled when there are no measurements.
        mAdapter.submitList(measures);
        updateState(States.MEASURES_OK);
        if (measures.size() == 0) {
          mBtnSend.setEnabled(false);
        }
      }
    }
    new GetPatientMeasurements().execute();
  }

  /**
   * For MEASURES_OK the label checks run in priority order: an already-sent patient gets the
   * resend label, otherwise a count at or below the minimum gets the send-anyway label, otherwise
   * the flag chooses between sending and finishing. Example: an unsent patient opened with the
   * flag set and more measurements than the minimum shows "Enviar Medidas".
   */
  private void updateState(States state) {
    switch (state) {
      case MEASURES_LOADING:
        mBtnSend.setEnabled(false);
        break;
      case MEASURES_FEW:
        mBtnSend.setEnabled(true);
        break;
      case MEASURES_OK:
        mBtnSend.setEnabled(true);
        if (mPatient.getWasSended()) {
          mBtnSend.setText("Reenviar");
        } else if (mAdapter.getItemCount() <= MINIMUM_MEASURES) {
          mBtnSend.setText("Enviar mesmo assim");
        } else if (mSavedLocal) {
          mBtnSend.setText("Enviar Medidas");
        } else {
          mBtnSend.setText("Finalizar Exame");
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void showProgress(boolean showProgress) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The flag is read inside the posted Runnable, which runs later on the UI thread.
        mPbLoading.setVisibility(showProgress ? View.VISIBLE : View.GONE);
      }
    });
  }

  @Override
  public void showSuccess() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Returning to MEASURES_OK re-enables the button disabled by onSendData and recomputes its
        // label from the current patient and item count.
        updateState(States.MEASURES_OK);
        new AlertDialog.Builder(SeeMeasuresActivity.this)
            .setTitle("Sucesso")
            .setMessage("Medidas enviadas com sucesso.")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              // An empty handler is enough here: since the dialog is not cancelable, the OK button
              // is the only way to close it.
              @Override
              public void onClick(DialogInterface dialogInterface, int i) { }
            })
            .setIcon(R.drawable.ic_success_circle)
            .setCancelable(false)
            .show();
      }
    });
  }

  @Override
  public void showAlert(final String message) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The button is re-enabled on failure as well, so the user can try to send again.
        updateState(States.MEASURES_OK);
        new AlertDialog.Builder(SeeMeasuresActivity.this)
            .setTitle("Ops!")
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) { }
            })
            .setCancelable(false)
            .setIcon(R.drawable.ic_alert_red)
            .show();
      }
    });
  }

  /**
   * The extra keys must match the ones onCreate reads, and the patient is put in as a
   * Serializable, matching the getSerializableExtra cast there.
   */
  public static Intent newInstance(Context context, Patient patient, boolean savedLocal) {
    Intent intent = new Intent(context, SeeMeasuresActivity.class);
    intent.putExtra("EXTRA_PATIENT", patient);
    intent.putExtra("EXTRA_SAVED", savedLocal);

    return intent;
  }

  /**
   * Button states used by updateState; MEASURES_LOADING disables the button, while MEASURES_FEW
   * and MEASURES_OK enable it.
   */
  enum States {
    MEASURES_LOADING,
    MEASURES_FEW,
    MEASURES_OK
  }
}
