package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The app's one user: the e-mail under which the platform takes the measurements.
 */
@Entity(tableName = "user")
public class User {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String email;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
