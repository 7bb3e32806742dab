package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application. It keeps two ordered lists of text entries, each with a backup, across
 * restarts: slot 0 holds the blood-pressure readings, slot 1 the weight-scale entries.
 */
public class HistoryData extends Application {

    private static final int SLOTS = 2;

    private final List<List<String>> mHistory = new ArrayList<>();
    private final List<List<String>> mBackup = new ArrayList<>();
    private SharedPreferences mPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferences = getSharedPreferences("history", MODE_PRIVATE);
        for (int slot = 0; slot < SLOTS; slot++) {
            mHistory.add(load("history" + slot));
            mBackup.add(load("backup" + slot));
        }
    }

    /**
     * The entry at index, or null past the end.
     */
    public String get(int slot, int index) {
        List<String> entries = mHistory.get(slot);
        return index < entries.size() ? entries.get(index) : null;
    }

    public void add(int slot, String entry) {
        mHistory.get(slot).add(entry);
    }

    /**
     * Empties the slot. A clear that does not follow a send first keeps the entries as the slot's
     * backup; after a send the backup stays as it was.
     */
    public void clear(int slot, boolean fromEnvio) {
        if (!fromEnvio) {
            mBackup.set(slot, new ArrayList<>(mHistory.get(slot)));
        }
        mHistory.get(slot).clear();
    }

    /**
     * Puts each slot's backup back in its place and stores both slots.
     */
    public void loadBackup() {
        for (int slot = 0; slot < SLOTS; slot++) {
            mHistory.set(slot, new ArrayList<>(mBackup.get(slot)));
        }
        save();
    }

    public void save(int slot) {
        mPreferences.edit()
                .putString("history" + slot, new JSONArray(mHistory.get(slot)).toString())
                .putString("backup" + slot, new JSONArray(mBackup.get(slot)).toString())
                .apply();
    }

    public void save() {
        for (int slot = 0; slot < SLOTS; slot++) {
            save(slot);
        }
    }

    private List<String> load(String key) {
        List<String> entries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(mPreferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                entries.add(array.getString(i));
            }
        } catch (JSONException e) {
            AppLog.e("History " + key + " unreadable: " + e.getMessage());
        }
        return entries;
    }
}
