/*
 * Sends a patient's measurements to the server and reports the outcome through the view. sendData
 * turns progress on, builds the request body with parseSend, and hands it to Network.sendData. On
 * success it marks the patient as sent in a background database update and shows success only
 * after that update ends. On failure it picks an alert from the error body, the HTTP status or the
 * throwable's message. The context given to the constructor serves as both the view and the
 * database context.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Device;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.RequestMeasurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Send;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDataPresenter implements SendDataInterface.Presenter {

    private SendDataInterface.View view;
    private Context context;

    public SendDataPresenter(Context ctx) {
        // The cast throws ClassCastException unless the context implements SendDataInterface.View.
        this.view = (SendDataInterface.View) ctx;
        this.context = ctx;
    }

    @Override
    public void sendData(final Patient patient, List<Measurement> measurements, String email) {
        view.showProgress(true);
        // Progress is hidden in both callbacks, so every finished request clears the spinner.
        Network.sendData(parseSend(patient, measurements, email), new Network.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                view.showProgress(false);
                // The patient is updated before any success is shown; showSuccess runs only in
                // SavePatient.onPostExecute.
                savePatient(patient);
            }

            @Override
            public void onFailure(String errorResponse, int statusCode, Throwable throwable) {
                view.showProgress(false);
                if (errorResponse != null) {
                    // An internal server error shows only its own alert, whatever the status.
                    if (errorResponse.toLowerCase().contains("internal server")) {
                        view.showAlert("Falha no sistema web. É Possível que o email informado esteja errado!");
                    } else if (statusCode == 400) {
                        // A 400 body is parsed as JSON, and only the first entry of its "user"
                        // array is shown. A body that cannot be parsed is shown as it is.
                        try {
                            JSONObject errorBody = new JSONObject(errorResponse);
                            if (errorBody.has("user")) {
                                // A 400 body without a "user" key shows no alert at all; an empty
                                // "user" array makes get(0) throw JSONException, which leads to
                                // the generic message.
                                view.showAlert(errorBody.getJSONArray("user").get(0).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.showAlert("Problema ao enviar. " + errorResponse);
                        }
                    } else {
                        view.showAlert("Problema ao enviar. " + errorResponse);
                    }
                } else {
                    // With no response body, the message is chosen from the throwable's text, which
                    // may be null.
                    if (String.valueOf(throwable.getMessage()).contains("Unable to resolve")) {
                        view.showAlert("Falha de Conexão. Verifique sua Internet");
                    } else if (String.valueOf(throwable.getMessage()).contains("Unauthorized")) {
                        view.showAlert("Falha na autenticação. Entre em contato com o suporte");
                    } else {
                        view.showAlert("Erro " + throwable.getMessage());
                    }
                }

            }
        });
    }

    /**
     * Builds the request from the patient and measurements, keeping list order; an empty list
     * gives a Send with no measurements. The device name is fixed, and the serial and model
     * numbers come from the patient.
     */
    public Send parseSend(Patient patient, List<Measurement> measurements, String email){
        Device device = new Device("Ixdadex", patient.getSerialNumber(), patient.getModelNumber());
        List<RequestMeasurement> requestMeasurements = new ArrayList<>();

        for (Measurement measure : measurements) {
            requestMeasurements.add(new RequestMeasurement(
                    measure.getSystolic(),
                    measure.getDiastolic(),
                    measure.getPulseRate(),
                        measure.getDateServer(),
                        measure.getTimeFormat()
                    ));
        }
        // Joins the name and the formatted start date with a pipe: a name "A" and a start text "B"
        // give "A|B".
        String pacName = String.format("%s|%s", patient.getName(), patient.getStartedDateFormat());
        return new Send(device, email, pacName , requestMeasurements);
    }

    @SuppressLint("StaticFieldLeak")
    private void savePatient(final Patient patient) {
        class SavePatient extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                patient.setWasSended(true);
                // The date is taken at the moment the background task runs.
                patient.setRegressedDate(Calendar.getInstance().getTime());

                AppDatabase.getAppDatabase(context)
                    .patientDao()
                    .update(patient);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                view.showSuccess();
                cancel(true);
            }
        }
        new SavePatient().execute();
    }
}
