/*
 * Covers the history screens kept in HistoryData: list 0 holds blood-pressure entries and list 1
 * weight-scale entries. It also covers clearing, saving and restoring their backup. The first test
 * stores a reading through ConnectionActivity's message handler and then reads it back in the
 * table. The last one rebuilds HistoryData on the same base context to show that saved data
 * survives a restart.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The blood-pressure and weight-scale histories, and their backup. */
public class HistoryTest extends AppTest {

    /**
     * Reads a table row's cells as text; row 0 is the header.
     */
    private static List<String> cells(TableLayout table, int row) {
        List<String> cells = new ArrayList<>();
        TableRow tableRow = (TableRow) table.getChildAt(row);
        for (int i = 0; i < tableRow.getChildCount(); i++) {
            cells.add(((TextView) tableRow.getChildAt(i)).getText().toString());
        }
        return cells;
    }

    private static void confirm(BlsHistoricalActivity history, int button) {
        history.findViewById(button).performClick();
        // The clear and restore buttons act only after the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirmation posted before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingReceivedShowsInTheBloodPressureHistoryAndIsClearedAndRestored() {
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class,
                ConnectionActivity.newInstance(app, storePatient("Ana Lima", 0), false)).setup();
        // The same bytes as ConnectionTest's READING.
        byte[] reading = {0x16, 120, 0, 80, 0, 93, 0, (byte) 0xEA, 0x07, 12, 15, 8, 30, 0, 70, 0, 0, 0};
        connection.get().onReceiveMessage(Message.obtain(null, BaseBleActivity.MessageType.BPMDataRcv.ordinal(), reading));
        // The connection screen is taken down before the history screen opens.
        connection.pause().stop().destroy();

        BlsHistoricalActivity history = Robolectric.setupActivity(BlsHistoricalActivity.class);
        TableLayout table = history.findViewById(R.id.tlHistoryTable);
        assertEquals(Arrays.asList("Data", "PAS", "PAD", "FC"), cells(table, 0));
        // The history shows the date as day/month/year with hours and minutes, then systolic,
        // diastolic and pulse.
        assertEquals(Arrays.asList("15/12/2026 08:30", "120", "80", "70"), cells(table, 1));

        confirm(history, R.id.clearBtn);
        // Only the header row remains after a clear, and list 0 is empty.
        assertEquals(1, table.getChildCount());
        assertNull(app.get(0, 0));
        confirm(history, R.id.loadBackupBtn);
        assertEquals(Arrays.asList("15/12/2026 08:30", "120", "80", "70"), cells(table, 1));
    }

    @Test
    public void weightScaleHistoryShowsTheStoredEntries() {
        app.add(1, "2026-12-01 07:00:00,72.5,kg");
        app.add(1, "2026-12-02 07:05:00,72.1,kg");
        // save(1) writes only list 1 before the screen opens.
        app.save(1);
        TableLayout table = Robolectric.setupActivity(WssHistoricalActivity.class).findViewById(R.id.tlHistoryTable);
        assertEquals(2, table.getChildCount());
        // The table has a header and one entry row; that row shows the later entry, with 2 in its
        // first cell.
        assertEquals(Arrays.asList("2", "2026-12-02 07:05:00", "72.1", "kg"), cells(table, 1));
    }

    @Test
    public void aClearAfterASendKeepsTheBackupAndEverythingOutlivesARestart() {
        app.add(0, "primeira");
        app.clear(0, false);
        app.add(0, "segunda");
        // The first entry is cleared with false and the second with true; restoring yields only
        // the first, so the second clear left the backup alone.
        app.clear(0, true);
        app.save();
        assertNull(app.get(0, 0));

        app.loadBackup();
        assertEquals("primeira", app.get(0, 0));
        assertNull(app.get(0, 1));

        HistoryData restarted = new HistoryData();
        // attachBaseContext is protected, so it is called by reflection to give the new
        // HistoryData the app's base context.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        // onCreate loads what save wrote, as on a real restart.
        restarted.onCreate();
        assertEquals("primeira", restarted.get(0, 0));
        restarted.clear(0, true);
        restarted.loadBackup();
        // Even after a restart, a clear with true still leaves the backup to restore.
        assertEquals("primeira", restarted.get(0, 0));
    }
}
