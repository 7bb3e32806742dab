/*
 * Sends the app's messages to android.util.Log under one shared tag, with a sub-tag for Bluetooth
 * messages so they can be filtered apart.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.util.Log;

/**
 * The app's log, over android.util.Log.
 */
public class AppLog {

    private static final String TAG = "BleSampleOmron";
    /**
     * Evaluates to "BleSampleOmron.Ble".
     */
    private static final String TAG_BLE = TAG + ".Ble";

    /**
     * Logs the name of the method that calls it.
     */
    public static void dMethodIn() {
        // Index 0 of the trace is dMethodIn itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, "[IN] " + caller.getClassName() + "." + caller.getMethodName());
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void bleInfo(String msg) {
        Log.i(TAG_BLE, msg);
    }
}
