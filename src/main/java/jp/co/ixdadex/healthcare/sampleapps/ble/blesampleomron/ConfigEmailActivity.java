/*
 * Lets the user enter one e-mail address and stores it in the app database's User record. On
 * start, the stored user, if any, fills the field. The save button follows the field and is
 * enabled only while the text matches Android's e-mail address pattern. Saving writes to the
 * database on an AsyncTask and then leaves the screen, with a slide-down animation that matches
 * the slide-up used on entry.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;

public class ConfigEmailActivity extends AppCompatActivity {

    private EditText edtEmail;
    private Button btnSave;
    /**
     * Stored user read in onCreate; saveUser creates one if it is null and reuses it after that.
     */
    private User mUser ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_email);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Configuração do e-mail");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edtEmail = findViewById(R.id.edtEmail);
        btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUser();
            }
        });

        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filling the field from the stored user in onCreate also fires this, so a valid
                // stored address starts with the button enabled.
                btnSave.setEnabled(isEmailValid(charSequence.toString()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mUser = getStoredUser();
        if (mUser != null){
            edtEmail.setText(mUser.getEmail());
        }

        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    private Boolean isEmailValid(String email) {
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        return false;
    }

    /**
     * The address is trimmed before it is stored.
     */
    private void saveUser() {
        final String sEmail = edtEmail.getText().toString().trim();

        class SaveUser extends AsyncTask<Void, Void, User> {

            @Override
            protected User doInBackground(Void... voids) {
                if (mUser == null) mUser = new User();
                mUser.setEmail(sEmail);

                // An id above zero means the record already exists and is updated; otherwise it is
                // inserted.
                if (mUser.getId() > 0) {
                    AppDatabase.getAppDatabase(getApplicationContext()).userDao().update(mUser);
                } else {
                    AppDatabase.getAppDatabase(getApplicationContext()).userDao().insert(mUser);
                }
                return mUser;
            }

            @Override
            protected void onPostExecute(User user) {
                super.onPostExecute(user);
                // Leaves the screen only after the write has finished.
                onBackPressed();
            }
        }
        new SaveUser().execute();
    }

    private User getStoredUser() {
        return AppDatabase.getAppDatabase(getApplicationContext()).userDao().getUser();
    }

    /**
     * Adds the exit animation to every way out: Up, the Back key and a finished save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Builds the Intent that opens this screen; ConfigEmailDialogFragment uses it.
     */
    public static Intent newInstance(Context ctx) {
        return new Intent(ctx, ConfigEmailActivity.class);
    }
}
