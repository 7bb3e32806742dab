/*
 * Shows the measurement records held in the application's HistoryData store as a table, and posts
 * them to a server as one JSON object. updateSendToInfo is the hub: it reads slot 0 of the store
 * and rebuilds both the sorted measurements list and the infosToSend payload, and it runs at
 * start, before each send and after a backup is restored. renderInfoTable redraws the table from
 * that list. A send goes sendInfo, then alertSend to ask for a name, then sendPost, then a network
 * callback; on success the store is cleared and saved. The measurements and infosToSend fields are
 * shared by all of these methods and are rebuilt whole on each refresh.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlsHistoricalActivity extends AppCompatActivity {
    /**
     * The Application object cast to HistoryData. It is set in onCreate and read by
     * updateSendToInfo, so it must be set before the first rebuild.
     */
    private HistoryData hd;
    private Button mSendInfoBtn;
    private Button mClearBtn;
    private ImageButton mLoadBackupBtn;
    private Network net;
    /**
     * Payload built by updateSendToInfo; sendPost adds a "tag" key to it just before sending.
     */
    private JSONObject infosToSend = null;
    /**
     * Readings now shown, sorted by date and then time; several methods null-check it before use.
     */
    private ArrayList<Measurements> measurements = null;
    private boolean errorSend = true;
    /**
     * Shown while a send is pending and hidden again on cancel, success or failure.
     */
    private ProgressBar progressBar;

    public void setErrorSend(boolean erro) {
        errorSend = erro;
    }
    public boolean isErrorSend() {
        return  errorSend;
    }

    private View.OnClickListener mBtnSendInfoListener = new View.OnClickListener() {
        public void onClick(View v) {
            sendInfo();
        }
    };

    /**
     * Asks for confirmation first; only Yes clears, with a toast and with fromEnvio false.
     */
    private View.OnClickListener mBtnClearListener = new View.OnClickListener() {
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext())
                    .setMessage("Você tem certeza que deseja apagar as medidas?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearData(true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }
    };

    /**
     * Yes makes the store restore its backup, then rebuilds the list and payload from it.
     */
    private View.OnClickListener mBtnLoadBackupListener = new View.OnClickListener() {
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext())
                    .setMessage("Você tem certeza que deseja  recuperar os dados?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            loadBackup(true);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }
    };

    private View.OnClickListener mBtnTestsListener = new View.OnClickListener() {
        public void onClick(View v) {
            renderInfoTable();
        }
    };

    private void sendInfo() {
        // Rebuilt first, so the payload matches what the store holds now rather than what was
        // loaded at start.
        updateSendToInfo();
        if (measurements == null || measurements.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Não existem informações para envio", Toast.LENGTH_LONG).show();
        } else {
            // The progress bar goes up before the name dialog and stays up while the request runs.
            if (infosToSend != null){
                progressBar.setVisibility(View.VISIBLE);
                alertSend();
            }

        }
    }

    private void alertSend() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Informe o nome do paciente");

        alert.setMessage("Nome");

        final EditText input = new EditText(this);
        alert.setView(input);

        // dismiss, unlike cancel, does not fire the cancel listener, so the progress bar stays
        // visible through sendPost.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                sendPost(input.getText().toString());
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        // Cancel, back or a tap outside sends nothing, so the progress bar shown by sendInfo goes.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        alert.show();
    }

    /**
     * Appends 26 made-up readings to measurements, which must be non-null: two on one fixed date
     * at 08:00 and 08:01, then 24 spread over days 4 to 7. Each value comes from a range 30 wide:
     * the first from 110 to 139, and the other two from 65 to 94.
     */
    private void generateData() {
        int systolic;
        int diastolic;
        int pulse;
        Random rand = new Random();
        Measurements m;

        for (int i = 0; i < 2; i ++){
        
            systolic = rand.nextInt(30) + 110;
            diastolic = rand.nextInt(30) + 65;
            pulse = rand.nextInt(30) + 65;
            m = new Measurements(systolic, diastolic, pulse, "2018-09-03", "08:0" + i + ":00", "", "", "");

            measurements.add(m);
        }

        for (int i = 0; i < 24; i++){
            systolic = rand.nextInt(30) + 110;
            diastolic = rand.nextInt(30) + 65;
            pulse = rand.nextInt(30) + 65;
            String hourPrefix = "09";
            int day = 6;
            // Six readings per day: i 0-5 fall on day 4, 6-11 on day 5, 12-17 on day 6 and 18-23
            // on day 7.
            if (i < 6){
                day = 4;
            }else if (i < 12) {
                day = 5;
            }else if (i >= 18) {
                day = 7;
            }
            // The position within the day picks the time: 0 to 2 give 09:00 to 09:02, and 3 to 5
            // give 19:03 to 19:05. For example, i = 9 gives day 5 at 19:03:00.
            int hourLim = i % 6;
            if(hourLim > 2){
                hourPrefix = "19";
            }
            m = new Measurements(systolic, diastolic, pulse, "2018-09-0" + day, hourPrefix + ":0" + hourLim + ":00", "", "", "");

            measurements.add(m);

        }
    }

    /**
     * Empties the list, the payload and both store slots, saves the store and redraws the now
     * empty table. hasToast controls the toast; fromEnvio is passed on to HistoryData.clear and is
     * true only when called after a successful send.
     */
    private void clearData(boolean hasToast, boolean fromEnvio) {

        String toastMessage;
        // The message is picked before the list is reset, so it reflects whether there was
        // anything to clear.
        if (measurements == null || measurements.isEmpty()) {
            toastMessage = "Não existem informações";
        }else {
            toastMessage = "Medidas Apagadas";
        }

        measurements = new ArrayList<Measurements>();

        infosToSend = new JSONObject();

        // This local hd is the same Application object as the field.
        HistoryData hd = (HistoryData) getApplication();
        // Slots 0 and 1 are both cleared, while updateSendToInfo reads only slot 0.
        for (int i = 0; i < 2; i++){
            hd.clear(i, fromEnvio);
        }
        hd.save();
        renderInfoTable();

        if(hasToast) Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets the list and payload, has the store restore its backup, then rebuilds both from slot
     * 0 and redraws the table.
     */
    private void loadBackup(boolean hasToast) {
        measurements = new ArrayList<Measurements>();
        infosToSend = new JSONObject();
        HistoryData hd = (HistoryData) getApplication();
        hd.loadBackup();
        updateSendToInfo();
        renderInfoTable();
        if(hasToast) Toast.makeText(getApplicationContext(), "Dados recuperados", Toast.LENGTH_LONG).show();
    }

    /**
     * An empty name reopens the name dialog, so the progress bar stays up until a non-empty name
     * is sent or the dialog is cancelled. If adding the tag throws, the error is ignored and the
     * payload goes out without it.
     */
    public void sendPost(String tag) {
        if (tag.equals("")){
            alertSend();
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String dateNow = sdf.format(new Date());
                // The tag is the name, a " | " separator and the current local time as dd/MM/yyyy
                // HH:mm:ss.
                infosToSend.put("tag", tag + " | " + dateNow);
            } catch (Exception e) {}
            // Both callbacks switch to the UI thread with runOnUiThread before they touch the
            // progress bar or show dialogs.
            Network.sendData(infosToSend, new Network.HttpCallback() {
                @Override
                public void onSuccess(final String response) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            showSuccessMessage();
                        }
                    });
                }
                @Override
                public void onFailure(final String response, final int code, final Throwable t) {
                    Log.d("Tag - TeleMRPA: ", "Não deve ter funcionado");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            if (response != null) {
                                // Checked first, so a body that mentions an internal server error
                                // wins over any status code.
                                if (response.toLowerCase().contains("internal server")){
                                    showAlert("Falha no sistema web. É Possível que o email informado esteja errado!");
                                } else if (code == 400) {
                                    // Only the first entry of the "user" array is shown. If that
                                    // key is absent, no alert appears. A body that isn't JSON is
                                    // shown as it is.
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if (json.has("user")) {
                                            showAlert(json.getJSONArray("user").get(0).toString());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showAlert("Problema ao enviar. " + response);
                                    }
                                } else {
                                    showAlert("Problema ao enviar. " + response);
                                }
                            } else {
                                // With no response body, the message is chosen from the
                                // Throwable's text, which may be null.
                                if (String.valueOf(t.getMessage()).contains("Unable to resolve")) {
                                    showAlert("Falha de Conexão. Verifique sua Internet");
                                } else if (String.valueOf(t.getMessage()).contains("Unauthorized")) {
                                    showAlert("Falha na autenticação. Entre em contato com o suporte");
                                } else {
                                    showAlert("Erro " + t.getMessage());
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Modal error dialog: setCancelable(false) means only its button closes it.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(this).setTitle("ERRO")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    /**
     * Clears the data with no toast and with fromEnvio true before the success dialog appears, so
     * the table is already empty behind it.
     */
    private void showSuccessMessage() {
        // limpa dados
        clearData(false, true);
        new AlertDialog.Builder(this).setTitle("SUCESSO")
                .setMessage("Medidas enviadas!")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * A single reading. It is a non-static inner class, so it can only be created through an
     * instance of this activity.
     */
    public class Measurements {
        private int PAS;
        private int PAD;
        private int FC;
        private String date;
        private String hour;
        private String serialNumber;
        private String manufacturerName;
        private String modelNumber;

        public Measurements(int PAS, int PAD, int FC, String date, String hour, String serialNumber, String manufacturerName, String modelNumber) {
            this.PAS = PAS;
            this.PAD = PAD;
            this.FC = FC;
            this.date = date;
            this.hour = hour;
            this.serialNumber = serialNumber;
            this.manufacturerName = manufacturerName;
            this.modelNumber = modelNumber;
        }

        public int getPAS() {
            return PAS;
        }

        public int getPAD() {
            return PAD;
        }

        public int getFC() {
            return FC;
        }

        public String getDate() {
            return date;
        }

        public String getHour() {
            return hour;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getManufacturerName() {
            return manufacturerName;
        }

        public String getModelNumber() {
            return modelNumber;
        }

        public void setPAS(int PAS) {
            this.PAS = PAS;
        }

        public void setPAD(int PAD) {
            this.PAD = PAD;
        }

        public void setFC(int FC) {
            this.FC = FC;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setManufacturerName(String manufacturerName) {
            this.manufacturerName = manufacturerName;
        }

        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        /**
         * Date and time joined with no separator, and used as the sort key. Because the comparison
         * is on text, the order follows date and then time for the zero-padded yyyy-MM-dd and
         * HH:mm:ss strings produced here.
         */
        public String toStringCompleteDate() {
            return date + hour;
        }

    }

    private void setHistoryData(HistoryData hd) {
        this.hd = hd;
    }
    private HistoryData getHistoryData() {
        return this.hd;
    }

    /**
     * Rebuilds measurements and infosToSend from slot 0 of the store. Records are read at index 0,
     * 1, 2 and onward until hd.get returns null. Each must be a comma-separated line with at least
     * ten fields whose first field is date and time joined by one space; otherwise parsing throws
     * outside the try.
     */
    private void updateSendToInfo(){
        measurements = new ArrayList<Measurements>();

        int i = 0;
        String item;
        Measurements m;
        String[] splitComma, dateHour;
        while    ((item = hd.get(0, i)) != null){
            splitComma = item.split(",");
            dateHour =  splitComma[0].split(" ");
            // Field map: 0 is date-time, 1 is PAS, 2 is PAD, 4 is FC, 7 is serial number, 8 is
            // manufacturer and 9 is model; fields 3, 5 and 6 are not read.
            m = new Measurements(Integer.valueOf(splitComma[1]), Integer.valueOf(splitComma[2]), Integer.valueOf(splitComma[4])
                    , dateHour[0],
                    dateHour[1], splitComma[7], splitComma[8], splitComma[9]);
            measurements.add(m);
            i++;
        }

        // Ordenação crescente por data
        Collections.sort(measurements, new Comparator<Measurements>() {
            @Override
            public int compare(Measurements m1, Measurements m2) {
                return m1.toStringCompleteDate().compareTo(m2.toStringCompleteDate());
            }
        });

        // Criar JSON para envio
        try {
            JSONArray jsonArrayMedidas = new JSONArray();
            String primeiraData = "";
            String serialNumber = "";
            String modelNumber = "";
            // After sorting, installation_date takes the earliest reading's date, while serial and
            // model come from the last reading in the loop. With no readings, all three stay empty
            // strings and the array is empty.
            for ( Measurements med : measurements) {
                if (primeiraData.equals(""))
                    primeiraData = med.getDate();
                JSONObject jsonObjMed = new JSONObject();

                jsonObjMed.put("PAS", med.getPAS());
                jsonObjMed.put("PAD", med.getPAD());
                jsonObjMed.put("FC", med.getFC());
                jsonObjMed.put("time", med.getHour());
                jsonObjMed.put("date", med.getDate());
                serialNumber = med.getSerialNumber();
                modelNumber = med.getModelNumber();
                jsonArrayMedidas.put(jsonObjMed);
            }

            // The clinic id is sent under the payload's "user" key.
            String clinicId = SettingsFragment.getClinicId(getApplicationContext());
            // Criar json Device

            JSONObject jsonObjDevice = new JSONObject();
            jsonObjDevice.put("brand", "Ixdadex");
            jsonObjDevice.put("serial_number", serialNumber);
            jsonObjDevice.put("model", modelNumber);

            // The payload is replaced only here, after the array is built; if any step above
            // throws, the catch leaves infosToSend as it was.
            infosToSend = new JSONObject();
            infosToSend.put("device", jsonObjDevice);
            infosToSend.put("user", clinicId);
            infosToSend.put("installation_date", primeiraData);//primeira data da lista de medidas

            infosToSend.put("measurements", jsonArrayMedidas);//medidas

            AppLog.e("JSON final: " + infosToSend);
        } catch (Exception e) {}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.dMethodIn();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bls_historical);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mSendInfoBtn = findViewById(R.id.sendInfoBtn);
        mSendInfoBtn.setOnClickListener(mBtnSendInfoListener);

        mClearBtn = findViewById(R.id.clearBtn);
        mClearBtn.setOnClickListener(mBtnClearListener);

        mLoadBackupBtn = findViewById(R.id.loadBackupBtn);
        mLoadBackupBtn.setOnClickListener(mBtnLoadBackupListener);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // The hd field must be set before updateSendToInfo runs, because that method reads it.
        setHistoryData((HistoryData) getApplication());
        measurements = new ArrayList<Measurements>();

        updateSendToInfo();

        renderInfoTable();
    }

    /**
     * Removes every row except the first child. For example, 5 children means 4 are removed,
     * starting at index 1; with one child or none, nothing is removed.
     */
    private void cleanTable(TableLayout table) {
        int childCount = table.getChildCount();

        if (childCount > 1) {
            table.removeViews(1, childCount - 1);
        }
    }

    /**
     * Rebuilds the table from measurements, one row per reading: the date first, then the three
     * values. The stored date and time are parsed together and shown as dd/MM/yyyy HH:mm, without
     * seconds. A reading whose date fails to parse is skipped, since its row is added only at the
     * end of the try.
     */
    public void renderInfoTable(){ // renderiza tabela com medidas para exibicao ao usuario

        if ( measurements == null) measurements = new ArrayList<Measurements>();
        TableLayout tlHistoryTable = findViewById(R.id.tlHistoryTable);
        cleanTable(tlHistoryTable);
        for (Measurements item:measurements) {
            TableRow tableRow = new TableRow(tlHistoryTable.getContext());
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setBackgroundColor(Color.rgb(234, 243, 249));

            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = simpleDateFormat.parse(item.getDate() + ' ' + item.getHour());

                TextView tvDate = new TextView(tlHistoryTable.getContext());
                tvDate.setGravity(Gravity.CENTER);
                tvDate.setPadding(10, 0, 10, 0);
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                tvDate.setText(simpleDateFormat.format(date));

                tableRow.addView(tvDate);
                TextView tvPAS = new TextView(tlHistoryTable.getContext());
                tvPAS.setGravity(Gravity.CENTER);
                tvPAS.setPadding(10, 0, 10, 0);
                tvPAS.setText(item.getPAS()+"");
                tableRow.addView(tvPAS);
                TextView tvPAD = new TextView(tlHistoryTable.getContext());
                tvPAD.setGravity(Gravity.CENTER);
                tvPAD.setPadding(10, 0, 10, 0);
                tvPAD.setText(item.getPAD()+"");
                tableRow.addView(tvPAD);
                TextView tvFC = new TextView(tlHistoryTable.getContext());
                tvFC.setGravity(Gravity.CENTER);
                tvFC.setPadding(10, 0, 10, 0);
                tvFC.setText(item.getFC()+"");
                tableRow.addView(tvFC);

                tlHistoryTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }catch (Exception e){}
        }
    }


    /**
     * The Up arrow closes this screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AppLog.dMethodIn();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish() ;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
