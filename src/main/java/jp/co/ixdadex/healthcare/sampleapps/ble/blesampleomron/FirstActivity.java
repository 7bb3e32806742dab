/*
 * Home screen that offers a new exam, a returning patient and a list of all measures. Each of
 * these three choices proceeds only when a stored user with an email exists. Otherwise it opens
 * the email configuration dialog. Every check reads the user repository again, so an email saved
 * after this screen opened is picked up. The options menu opens either email configuration or one
 * of two history screens. newInstance builds the intent that other screens use to come back here.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.UserRepository;

public class FirstActivity extends AppCompatActivity {

    private TextView mTxtVersionApp;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        CardView newExamCard = findViewById(R.id.newExamConstraint);
        newExamCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Creating a patient is reached only after an email is set; otherwise the user is
                // sent to configure one first.
                if (userHasEmail()) {
                    Intent intent = new Intent(FirstActivity.this, CreatePacientActivity.class);
                    startActivity(intent);
                } else {
                    goToDialogEmail();
                }

            }
        });

        CardView cardReturn = findViewById(R.id.cardReturnPatient);
        cardReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (userHasEmail()) {
                    Intent intent = new Intent(FirstActivity.this, ReturnPatientActivity.class);
                    startActivity(intent);
                } else {
                    goToDialogEmail();
                }
            }
        });

        TextView allMeasures = findViewById(R.id.allMeasures);
        allMeasures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userHasEmail()) {
                    startActivity(AllMeasuresActivity.newInstance(FirstActivity.this));
                } else {
                    goToDialogEmail();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);

        // An empty title leaves room for the logo image made visible below.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        ImageView logo = findViewById(R.id.toolbar_logo);
        logo.setVisibility(View.VISIBLE);

        mTxtVersionApp = findViewById(R.id.txtVersionApp);
        // The version text is formatted into the app_version string resource.
        mTxtVersionApp.setText(getString(R.string.app_version, "1.0.17"));

        mUser = getStoredUser();
    }

    private User getStoredUser() {
        return new UserRepository(FirstActivity.this).getUser();
    }

    private boolean userHasEmail() {
        // A missing user or a null email gives false. getStoredUser builds a new repository and is
        // called twice here.
        return getStoredUser() != null && getStoredUser().getEmail() != null;
    }

    private void goToDialogEmail() {
        // The same dialog and tag serve every place that asks for an email.
        new ConfigEmailDialogFragment().show(getSupportFragmentManager(), "DialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_app_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no email yet the email item opens the dialog; once one is stored it opens
        // ConfigEmailActivity instead.
        if (item.getItemId() == R.id.email) {

            if (!userHasEmail()) {
                goToDialogEmail();
            } else {
                startActivity(ConfigEmailActivity.newInstance(this));
            }

            return true;
        }
        if (item.getItemId() == R.id.blsHistory) {
            startActivity(new Intent(this, BlsHistoricalActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.wssHistory) {
            startActivity(new Intent(this, WssHistoricalActivity.class));
            return true;
        }
        // Items this screen does not handle fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public static Intent newInstance(final Context context) {
        // CLEAR_TOP finishes any activities above an existing FirstActivity in the task, and
        // NEW_TASK allows starting it from a context that is not an activity.
        return new Intent(context, FirstActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
