/*
 * Walks a new exam from name entry to the finish dialog. It types a name and stores the patient,
 * then checks the intents that carry that patient through IlustraActivity to ConnectionActivity.
 * It then opens StepStartExam on its own and follows the finish dialog back to the home screen.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new exam, from the patient's name to the finish dialog. */
public class ExamFlowTest extends AppTest {

    @Test
    public void newExamStoresThePatientAndLeadsToTheFinish() {
        CreatePacientActivity create = Robolectric.setupActivity(CreatePacientActivity.class);
        EditText name = create.findViewById(R.id.editText);
        // Next is disabled while the name is empty, and stays so for a name of spaces only.
        assertFalse(create.findViewById(R.id.btnNext).isEnabled());
        name.setText("   ");
        assertFalse(create.findViewById(R.id.btnNext).isEnabled());
        // Surrounding spaces are trimmed: the patient is later found as "Maria Souza".
        name.setText(" Maria Souza ");
        assertTrue(create.findViewById(R.id.btnNext).isEnabled());
        create.findViewById(R.id.btnNext).performClick();
        // The patient is saved in the background, so the test waits for the screen to finish.
        await(create::isFinishing);

        Patient stored = db().patientDao().findByName("Maria Souza");
        // A new patient is stored as not yet sent.
        assertFalse(stored.getWasSended());
        Intent toIlustra = shadowOf(create).getNextStartedActivity();
        assertEquals(IlustraActivity.class.getName(), toIlustra.getComponent().getClassName());
        // The intent carries the stored patient, with the id given by the insert.
        assertEquals(stored.getPatientId(), ((Patient) toIlustra.getSerializableExtra("EXTRA_PATIENT")).getPatientId());

        Intent toConnection = throughIlustra(toIlustra);
        // The default of true makes the assertion fail if the extra is missing.
        assertFalse(toConnection.getBooleanExtra("EXTRA_PATIENT_IS_RETURN", true));
        assertEquals("Maria Souza", ((Patient) toConnection.getSerializableExtra("EXTRA_PATIENT")).getName());

        // StepStartExam is built directly from the stored patient, so it does not depend on the
        // connection screen.
        StepStartExam start = Robolectric.buildActivity(StepStartExam.class,
                StepStartExam.newInstance(app, stored, false)).setup().get();
        start.goToNext(null);
        // executePendingTransactions commits the dialog goToNext shows, so it can be found by tag.
        start.getSupportFragmentManager().executePendingTransactions();
        DialogFragment finish = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("FinishDialogFragment");
        finish.getView().findViewById(R.id.buttonConfigEmail).performClick();
        start.getSupportFragmentManager().executePendingTransactions();
        // The dialog's button dismisses it and starts FirstActivity with CLEAR_TOP.
        assertNull(start.getSupportFragmentManager().findFragmentByTag("FinishDialogFragment"));
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
