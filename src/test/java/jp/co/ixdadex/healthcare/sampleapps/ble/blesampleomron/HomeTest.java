/*
 * Tests the home screen and the setup it depends on. Until a user row with an e-mail exists, each
 * home card and the e-mail menu item show the e-mail dialog and start nothing. Once an e-mail is
 * stored, each of them starts its own screen. It also tests the e-mail setup screen,
 * Utils.byteDataToHexString and the StepsUtil step header.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.StepsUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the e-mail setup and the public helpers. */
public class HomeTest extends AppTest {

    private String started(FirstActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A null return means no activity was started since the last call, because each call
        // removes the intent it returns.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private DialogFragment emailDialog(FirstActivity home) {
        // Pending transactions are committed first, so a dialog shown by the last click can be
        // found by its tag.
        home.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DialogFragment");
    }

    @Test
    public void homeOpensItsScreensOnlyOnceAnEmailIsStored() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        assertEquals("Versão 1.0.17", text(home, R.id.txtVersionApp));

        for (int id : new int[]{R.id.newExamConstraint, R.id.cardReturnPatient, R.id.allMeasures}) {
            home.findViewById(id).performClick();
            assertNull(started(home));
            assertNotNull(emailDialog(home));
            // Each dialog is dismissed before the next click, so the lookup cannot find an earlier
            // one.
            emailDialog(home).dismiss();
        }
        shadowOf(home).clickMenuItem(R.id.email);
        assertNotNull(emailDialog(home));
        emailDialog(home).dismiss();

        // Storing the user row is enough; the same home screen acts differently without being
        // rebuilt.
        storeEmail("clinica@exemplo.com");
        home.findViewById(R.id.newExamConstraint).performClick();
        assertEquals(CreatePacientActivity.class.getName(), started(home));
        home.findViewById(R.id.cardReturnPatient).performClick();
        assertEquals(ReturnPatientActivity.class.getName(), started(home));
        home.findViewById(R.id.allMeasures).performClick();
        assertEquals(AllMeasuresActivity.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.email);
        assertEquals(ConfigEmailActivity.class.getName(), started(home));
        // With an e-mail stored, the menu item opens the setup screen instead of the dialog.
        assertNull(emailDialog(home));
        shadowOf(home).clickMenuItem(R.id.blsHistory);
        assertEquals(BlsHistoricalActivity.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.wssHistory);
        assertEquals(WssHistoricalActivity.class.getName(), started(home));
    }

    @Test
    public void emailDialogClosesOrOpensTheSetup() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        home.findViewById(R.id.newExamConstraint).performClick();
        emailDialog(home).getView().findViewById(R.id.button_back).performClick();
        // The back button only closes the dialog.
        assertNull(emailDialog(home));

        home.findViewById(R.id.newExamConstraint).performClick();
        emailDialog(home).getView().findViewById(R.id.buttonConfigEmail).performClick();
        // The config button closes the dialog and opens the setup screen.
        assertNull(emailDialog(home));
        assertEquals(ConfigEmailActivity.class.getName(), started(home));
    }

    @Test
    public void emailSetupSavesOnlyAValidAddressInTheOneUserRow() {
        ConfigEmailActivity setup = Robolectric.setupActivity(ConfigEmailActivity.class);
        EditText email = setup.findViewById(R.id.edtEmail);
        View save = setup.findViewById(R.id.btnSave);
        assertEquals("", email.getText().toString());
        // An address with nothing after the @ keeps save disabled.
        email.setText("clinica@");
        assertFalse(save.isEnabled());
        email.setText("clinica@exemplo.com");
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving happens in the background and finishes the screen afterwards, so the test waits
        // for that.
        await(setup::isFinishing);
        assertEquals("clinica@exemplo.com", db().userDao().getUser().getEmail());

        setup = Robolectric.setupActivity(ConfigEmailActivity.class);
        email = setup.findViewById(R.id.edtEmail);
        // Reopening the setup screen fills the field with the stored address.
        assertEquals("clinica@exemplo.com", email.getText().toString());
        email.setText("outra@exemplo.com");
        setup.findViewById(R.id.btnSave).performClick();
        await(setup::isFinishing);
        assertEquals("outra@exemplo.com", db().userDao().getUser().getEmail());
        // The second save replaces the address in the one user row instead of adding a row.
        assertEquals(1, db().query("SELECT * FROM user", null).getCount());
    }

    @Test
    public void hexStringOfBytes() {
        // Null gives null, an empty array gives just "0x", and each byte gives two lowercase hex
        // digits, so -1 becomes ff.
        assertNull(Utils.byteDataToHexString(null));
        assertEquals("0x", Utils.byteDataToHexString(new byte[0]));
        assertEquals("0x01ff", Utils.byteDataToHexString(new byte[]{1, -1}));
    }

    @Test
    public void stepHeaderShowsTheCurrentStepAndChecksThoseBefore() {
        CreatePacientActivity screen = Robolectric.setupActivity(CreatePacientActivity.class);
        StepsUtil steps = new StepsUtil(screen.findViewById(R.id.frameStep));
        steps.setStep(StepsUtil.Step.Third);
        steps.setTextStep("Conectando");
        steps.show();

        // The third of four steps gives 3 / 4 × 100 = 75 on the progress bar.
        assertEquals(75, ((ProgressBar) screen.findViewById(R.id.pdStepper)).getProgress());
        int[] labels = {R.id.stepOne, R.id.stepTwo, R.id.stepThree, R.id.stepFour};
        int[] visible = new int[4];
        for (int i = 0; i < 4; i++) {
            visible[i] = screen.findViewById(labels[i]).getVisibility();
        }
        // Only the current step's label is shown.
        assertArrayEquals(new int[]{View.GONE, View.GONE, View.VISIBLE, View.GONE}, visible);
        assertEquals("Conectando", text(screen, R.id.stepThree));
        TextView first = screen.findViewById(R.id.txtIndexOne);
        // An earlier step loses its number and gets a right-hand drawable (index 2 of
        // getCompoundDrawables).
        assertEquals("", first.getText().toString());
        assertNotNull(first.getCompoundDrawables()[2]);
        assertEquals("3", text(screen, R.id.txtIndexThree));
        // The current step keeps its number and has no right-hand drawable.
        assertNull(((TextView) screen.findViewById(R.id.txtIndexThree)).getCompoundDrawables()[2]);
    }
}
