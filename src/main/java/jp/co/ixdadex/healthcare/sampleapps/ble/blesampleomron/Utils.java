/*
 * Static helper that formats a byte array as one "0x"-prefixed hex string.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import java.util.Locale;

public class Utils {


    /**
     * Gives two lowercase hex digits per byte, so {0x0A, (byte) 0xFF} becomes "0x0aff" and an
     * empty array gives "0x". Locale.US keeps the digits in ASCII.
     */
    public static String byteDataToHexString(byte[] byteData) {
        if (byteData == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        ret.append("0x");
        for (byte data : byteData) {
            ret.append(String.format(Locale.US, "%02x", data));
        }

        return ret.toString();
    }
}
