/*
 * Drives two patient-list screens end to end under Robolectric: patient search, registration and
 * picking on the return screen, and listing, filtering and sending one patient's measures from the
 * all-measures screen. Each test first stores its patients through the AppTest helpers, then
 * launches the screen. It polls with await until the list catches up, because the list updates
 * after the typing or click that triggers it. Rows are always read through list(), which lays the
 * RecyclerView out again first. The second test points Network at a PlatformServer on a free port
 * and always stops it in finally.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.Network;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The return of a patient and all measures. */
public class PatientListsTest extends AppTest {

    /**
     * Lays the list out at 1000x2000 before returning it, because RecyclerView only creates view
     * holders for rows it has laid out. Without this, findViewHolderForAdapterPosition gives null
     * and name() fails.
     */
    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvPatients);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Reads the row's txtName text. The position must be one that list() laid out, or the holder
     * lookup is null.
     */
    private static String name(RecyclerView list, int position) {
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void returnOfAPatientListsFiltersRegistersAndPicks() {
        // The second argument is the number of stored measures; the other test shows 17 stored
        // giving 17 rows.
        storePatient("Ana Lima", 3);
        storePatient("Bruno Dias", 0);
        ReturnPatientActivity screen = Robolectric.setupActivity(ReturnPatientActivity.class);
        await(() -> list(screen).getAdapter().getItemCount() == 2);
        // The later-stored patient is expected at the top. Here that is Bruno, though he has no
        // measures.
        assertEquals("Bruno Dias", name(list(screen), 0));

        EditText search = screen.findViewById(R.id.edtSearchPatient);
        // The upper-case query still finds "Ana Lima", so the filter must ignore case.
        search.setText("ANA");
        await(() -> list(screen).getAdapter().getItemCount() == 1);
        assertEquals("Ana Lima", name(list(screen), 0));
        // No stored name contains this, so the screen shows txtNotFound instead of rows.
        search.setText("Zé");
        await(() -> screen.findViewById(R.id.txtNotFound).getVisibility() == View.VISIBLE);
        // Clearing the query must bring back the full list of two.
        search.setText("");
        await(() -> list(screen).getAdapter().getItemCount() == 2);

        // The click handler is called directly with a null view, so it must not use its argument.
        screen.onNewPatient(null);
        // The dialog is added by a pending fragment transaction, so findFragmentByTag would give
        // null until it runs.
        screen.getSupportFragmentManager().executePendingTransactions();
        PatientDialogFragment dialog = (PatientDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PatientDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.edtName)).setText(" Carla Reis ");
        dialog.getView().findViewById(R.id.btnRegister).performClick();
        // The button hides right after the click, which keeps a second tap from registering twice.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btnRegister).getVisibility());
        await(() -> list(screen).getAdapter().getItemCount() == 3);
        assertEquals("Carla Reis", name(list(screen), 0));
        // Dismissing the dialog is itself a pending transaction, so it must run before the tag
        // lookup can give null.
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PatientDialogFragment"));
        assertEquals(3, db().patientDao().countPatients());

        // After Carla is added on top, the order is Carla, Bruno, Ana, so position 2 is Ana.
        list(screen).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Robolectric records the started intent instead of opening the activity, so its target
        // and extras can be checked here.
        Intent toIlustra = shadowOf(screen).getNextStartedActivity();
        assertEquals(IlustraActivity.class.getName(), toIlustra.getComponent().getClassName());
        assertTrue(toIlustra.getBooleanExtra("EXTRA_PATIENT_IS_RETURN", false));
        Intent toConnection = throughIlustra(toIlustra);
        assertTrue(toConnection.getBooleanExtra("EXTRA_PATIENT_IS_RETURN", false));
        assertEquals("Ana Lima", ((Patient) toConnection.getSerializableExtra("EXTRA_PATIENT")).getName());
    }

    @Test
    public void allMeasuresListsFiltersAndSendsAPatientsMeasures() throws Exception {
        // Port 0 lets the system pick a free port. The stub accepts submissions only from the
        // e-mails given here.
        PlatformServer platform = new PlatformServer(0, "clinica@exemplo.com");
        try {
            Network.measurementsUrl = platform.url();
            storeEmail("clinica@exemplo.com");
            storePatient("Ana Lima", 17);
            storePatient("Bruno Dias", 1);
            AllMeasuresActivity screen = Robolectric.setupActivity(AllMeasuresActivity.class);
            // The adapter may still be null when the screen first shows, so it is checked before
            // counting.
            await(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 2);
            ((EditText) screen.findViewById(R.id.edtSearchPatient)).setText("lima");
            await(() -> list(screen).getAdapter().getItemCount() == 1);
            list(screen).findViewHolderForAdapterPosition(0).itemView.performClick();

            // This screen opens the measures with EXTRA_SAVED true, while StepSendMeasurements
            // sends false (see SendTest).
            Intent toMeasures = shadowOf(screen).getNextStartedActivity();
            assertTrue(toMeasures.getBooleanExtra("EXTRA_SAVED", false));
            SeeMeasuresActivity measures = Robolectric.buildActivity(SeeMeasuresActivity.class, toMeasures).setup().get();
            RecyclerView rows = measures.findViewById(R.id.rvMeasures);
            // Ana was stored with 17 measures, so all 17 must be listed.
            await(() -> rows.getAdapter().getItemCount() == 17);
            assertEquals("Enviar Medidas", text(measures, R.id.btnSend));
            measures.findViewById(R.id.btnSend).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Medidas enviadas com sucesso.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // After a successful send, the button label changes from "Enviar Medidas" to
            // "Reenviar".
            assertEquals("Reenviar", text(measures, R.id.btnSend));
            assertEquals(17, platform.received.get(0).getAsJsonArray("measurements").size());
            // A successful send also marks the patient as a return patient in the database.
            assertTrue(db().patientDao().findByName("Ana Lima").isReturn());

            measures.finish();
            AllMeasuresActivity again = Robolectric.setupActivity(AllMeasuresActivity.class);
            await(() -> list(again).getAdapter() != null && list(again).getAdapter().getItemCount() == 2);
            // The fresh screen lists Bruno first again, so Ana is at position 1. Her status view
            // now shows because her measures were sent.
            View ana = list(again).findViewHolderForAdapterPosition(1).itemView;
            assertEquals(View.VISIBLE, ana.findViewById(R.id.txtStatus).getVisibility());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            platform.stop();
        }
    }
}
