package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;

/**
 * The app's settings as the history screen reads them.
 */
public class SettingsFragment {

    /**
     * The id the platform takes as "user": the stored user's e-mail, or null when none is stored.
     */
    public static String getClinicId(Context context) {
        User user = AppDatabase.getAppDatabase(context).userDao().getUser();
        return user == null ? null : user.getEmail();
    }
}
