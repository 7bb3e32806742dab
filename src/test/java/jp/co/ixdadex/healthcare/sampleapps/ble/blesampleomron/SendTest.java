/*
 * Sends stored blood-pressure measures to a PlatformServer started fresh for each test. The sends
 * go through StepSendMeasurements and, in the last test, the history screen. The tests check the
 * JSON body the server stored, the text shown on the step's card, and the patient flags saved
 * afterwards. The cases covered are a full set of 15 measures, a short set that needs confirming
 * first, and three failures: an unknown user, a wrong path and no server at all.
 * Network.measurementsUrl is a static field, so each test resets it after startPlatform.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.Network;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending measurements to the platform (its stand-in, run by the test). */
public class SendTest extends AppTest {

    /**
     * This is the only user the stub knows, unless a test stores another e-mail.
     */
    private static final String EMAIL = "clinica@exemplo.com";
    private PlatformServer platform;

    /**
     * A new server on a system-chosen port for every test keeps received empty at the start of
     * each test.
     */
    @Before
    public void startPlatform() throws Exception {
        platform = new PlatformServer(0, EMAIL);
        Network.measurementsUrl = platform.url();
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    /**
     * Builds the step from the intent newInstance makes for the patient, and runs it through
     * create, start and resume.
     */
    private StepSendMeasurements step(Patient patient) {
        return Robolectric.buildActivity(StepSendMeasurements.class, StepSendMeasurements.newInstance(app, patient)).setup().get();
    }

    /**
     * The card title changes only when the send's result arrives, so it is polled until it equals
     * the expected text.
     */
    private static void awaitCard(Activity step, String text) {
        await(() -> text.equals(text(step, R.id.cardTxtTitle)));
    }

    @Test
    public void fifteenMeasuresAreSentAtOnceAndMarkThePatientSent() {
        storeEmail(EMAIL);
        Patient patient = storePatient("Ana Lima", 15);
        StepSendMeasurements step = step(patient);
        awaitCard(step, "Medidas enviadas\ncom sucesso.");

        JsonObject sent = platform.received.get(0);
        assertEquals(EMAIL, sent.get("user").getAsString());
        // The tag is the patient name and the started date, joined by "|" with no spaces.
        assertEquals("Ana Lima|" + patient.getStartedDateFormat(), sent.get("tag").getAsString());
        assertEquals("{\"brand\":\"Ixdadex\",\"serial_number\":\"SN1\",\"model\":\"HEM-1\"}", sent.get("device").toString());
        JsonArray measurements = sent.getAsJsonArray("measurements");
        assertEquals(15, measurements.size());
        assertEquals("{\"PAS\":134,\"PAD\":80,\"FC\":70,\"date\":\"2026-12-01\",\"time\":\"08:14:00\"}", measurements.get(0).toString());
        Patient stored = db().patientDao().findByName("Ana Lima");
        // A successful send sets both the sent flag and the return flag.
        assertTrue(stored.getWasSended());
        assertTrue(stored.isReturn());
    }

    @Test
    public void fewerMeasuresWarnAndSeeMeasuresReturningOkSends() {
        storeEmail(EMAIL);
        StepSendMeasurements step = step(storePatient("Ana Lima", 3));
        awaitCard(step, "O paciente realizou\napenas 3 medidas.");
        assertEquals("Atenção", text(step, R.id.txtTitle));
        assertEquals("Enviar mesmo assim", text(step, R.id.btnSendMeasures));
        // With the warning showing, nothing has reached the server yet.
        assertTrue(platform.received.isEmpty());

        step.findViewById(R.id.btnSeeMeasures).performClick();
        Intent toMeasures = shadowOf(step).getNextStartedActivity();
        // The default here is true, so the assertion proves the step put EXTRA_SAVED=false in the
        // intent.
        assertFalse(toMeasures.getBooleanExtra("EXTRA_SAVED", true));
        SeeMeasuresActivity measures = Robolectric.buildActivity(SeeMeasuresActivity.class, toMeasures).setup().get();
        await(() -> measures.findViewById(R.id.btnSend).isEnabled());
        assertEquals("Enviar mesmo assim", text(measures, R.id.btnSend));
        measures.findViewById(R.id.btnSend).performClick();
        // In this flow the button does not send. It finishes with RESULT_OK and leaves the send to
        // the step.
        assertEquals(Activity.RESULT_OK, shadowOf(measures).getResultCode());
        assertTrue(measures.isFinishing());

        // Hands the step the result as Android would on return, which makes it send the 3
        // measures.
        shadowOf(step).receiveResult(toMeasures, Activity.RESULT_OK, null);
        awaitCard(step, "Medidas enviadas\ncom sucesso.");
        assertEquals(3, platform.received.get(0).getAsJsonArray("measurements").size());
    }

    @Test
    public void sendAnywayShowsThePlatformsRefusalOfTheUser() {
        storeEmail("desconhecido@exemplo.com");
        StepSendMeasurements step = step(storePatient("Ana Lima", 2));
        awaitCard(step, "O paciente realizou\napenas 2 medidas.");
        step.findViewById(R.id.btnSendMeasures).performClick();
        // The card shows the stub's user message, which the stub builds for an e-mail it does not
        // know.
        awaitCard(step, "Usuário desconhecido@exemplo.com não cadastrado na plataforma.");
        assertEquals("Enviar Novamente", text(step, R.id.btnSendMeasures));
        // A refused send must leave the patient unsent.
        assertFalse(db().patientDao().findByName("Ana Lima").getWasSended());
    }

    @Test
    public void anotherAnswerOrNoAnswerShowsItsReason() throws Exception {
        storeEmail(EMAIL);
        Patient patient = storePatient("Ana Lima", 15);
        // The stub answers any path other than /api/measurements/ with 404, so the card shows that
        // body after "Problema ao enviar.".
        Network.measurementsUrl = platform.url() + "outro/";
        awaitCard(step(patient), "Problema ao enviar. {\"detail\": \"Não encontrado.\"}");

        // Opening and closing a socket gives a port with nothing listening on it, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Network.measurementsUrl = "http://localhost:" + closed.getLocalPort() + "/api/measurements/";
        }
        StepSendMeasurements step = step(patient);
        await(() -> text(step, R.id.cardTxtTitle).startsWith("Erro "));
        assertTrue(text(step, R.id.cardTxtTitle).contains("refused"));
        // Neither failed request stored anything on the server.
        assertTrue(platform.received.isEmpty());
    }

    @Test
    public void bloodPressureHistoryIsSentTaggedWithThePatientName() {
        storeEmail(EMAIL);
        app.add(0, "2026-12-02 09:00:00,130,85,100,72,mmHg,0,SN9,Omron,HEM-7");
        app.add(0, "2026-12-01 08:00:00,120,80,93,70,mmHg,0,SN9,Omron,HEM-7");
        BlsHistoricalActivity history = Robolectric.setupActivity(BlsHistoricalActivity.class);
        history.findViewById(R.id.sendInfoBtn).performClick();
        AlertDialog askName = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(askName).getView()).setText("Ana Lima");
        askName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a newer dialog has replaced the name prompt, which shows the send's result.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != askName);
        assertEquals("Medidas enviadas!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        JsonObject sent = platform.received.get(0);
        assertEquals(EMAIL, sent.get("user").getAsString());
        // The history send's tag puts " | " with spaces after the name, unlike
        // StepSendMeasurements.
        assertTrue(sent.get("tag").getAsString().startsWith("Ana Lima | "));
        assertEquals("{\"brand\":\"Ixdadex\",\"serial_number\":\"SN9\",\"model\":\"HEM-7\"}", sent.get("device").toString());
        assertEquals("2026-12-01", sent.get("installation_date").getAsString());
        assertEquals("{\"PAS\":120,\"PAD\":80,\"FC\":70,\"time\":\"08:00:00\",\"date\":\"2026-12-01\"}",
                sent.getAsJsonArray("measurements").get(0).toString());
        assertEquals(1, ((TableLayout) history.findViewById(R.id.tlHistoryTable)).getChildCount());
        // The progress bar is hidden again once the send ends.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.progressBar).getVisibility());
    }
}
