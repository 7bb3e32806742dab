/*
 * Fetches the one stored user from the app database in an AsyncTask, waiting for the result on the
 * calling thread.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.AppDatabase;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;

public class UserRepository {

    private AppDatabase db;
    private Context context;

    public UserRepository(Context context) {
        if (this.context == null) {
            this.context = context;
            db = AppDatabase.getAppDatabase(this.context);
        }
    }

    private class GetUser extends AsyncTask<Void, Void, User> {

        @Override
        protected User doInBackground(Void... voids) {
            return db.userDao().getUser();
        }
    }

    public User getUser() {
        try {
            // Any failure of the query or of the wait returns null, so callers must handle null as
            // well as whatever the DAO returns.
            return new GetUser().execute().get();
        } catch (Exception ex) {
            return null;
        }
    }

}
