package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.dao;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.User;

/**
 * <p>
 * Data access object responsible only to write and read User table data from local database
 * </p>
 */
public interface UserDao {

    void insert(User user);

    /**
     * Takes no key, so it returns a single User rather than a list.
     */
    User getUser();

    void update(User user);

    void delete(User user);
}
