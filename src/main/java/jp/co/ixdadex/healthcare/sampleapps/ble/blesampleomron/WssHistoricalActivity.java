/*
 * Shows stored history entries as a table. The Application object is cast to HistoryData, and
 * entries are read by increasing index until one comes back null. Each entry is split on commas
 * into cells, after a 1-based row number, and rows alternate between two background colours. The
 * action-bar up arrow closes the screen.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class WssHistoricalActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wss_historical);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The app's Application class must be HistoryData, or this cast throws a
        // ClassCastException.
        HistoryData historyData = (HistoryData) getApplication();

        TableLayout historyTable = findViewById(R.id.tlHistoryTable);
        // The loop has no upper bound; the first null entry ends it, so an empty history gives a
        // table with no added rows.
        for (int i = 0; ; i++) {
            String historyStr = historyData.get(1, i);
            if (historyStr == null) {
                break;
            }
            // String.split drops trailing empty strings, so "a,b,," gives two cells and rows can
            // differ in cell count.
            String[] fields = historyStr.split(",");

            TableRow historyRowView = new TableRow(historyTable.getContext());
            historyRowView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            // Row 0 is white and row 1 light grey, then the pattern repeats.
            if (i % 2 == 0) {
                historyRowView.setBackgroundColor(Color.rgb(255, 255, 255));
            } else {
                historyRowView.setBackgroundColor(Color.rgb(238, 238, 238));
            }

            TextView indexView = new TextView(historyTable.getContext());
            indexView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            indexView.setPadding(10, 0, 10, 0);
            // Display numbers are 1-based, so entry index 0 is shown as "1".
            indexView.setText(String.format(Locale.US, "%d", i + 1));
            historyRowView.addView(indexView);

            for (int j = 0; j < fields.length; j++) {
                TextView fieldView = new TextView(historyTable.getContext());
                fieldView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                fieldView.setPadding(10, 0, 10, 0);
                fieldView.setText(fields[j]);
                historyRowView.addView(fieldView);
            }
            historyTable.addView(historyRowView, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.dMethodIn();
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity and returns to whichever screen opened
            // it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
