/*
 * Gathers shared intent keys, the database name, one request code and a minimum measurement count
 * as public static constants.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util;

public abstract class Constants {
    public static final String EXTRA_SAVED = "EXTRA_SAVED";
    public static final String EXTRA_PATIENT = "EXTRA_PATIENT";
    public static final String EXTRA_PATIENT_IS_RETURN = "EXTRA_PATIENT_IS_RETURN";
    public static final String DATABASE_NAME = "user-database";
    public static final int REQUEST_CODE_SEND_MEASURES = 5001;
    public static final int TOTAL_MINIMUM_MEASURES = 15;
}
