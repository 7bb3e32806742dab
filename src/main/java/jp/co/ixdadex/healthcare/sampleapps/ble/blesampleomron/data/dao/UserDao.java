package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;

/**
 * <p>
 * Data access object responsible only to write and read User table data from local database
 * </p>
 */
@Dao
public interface UserDao {

    @Insert
    void insert(User user);

    /**
     * Takes no key, so it returns a single User rather than a list.
     */
    @Query("SELECT * FROM user LIMIT 1")
    User getUser();

    @Update
    void update(User user);

    @Delete
    void delete(User user);
}
