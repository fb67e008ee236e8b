/*
 * Stand-in for the taflib helper library, which is not served: writes to the Android log.
 */
package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {

    static final String TAG = "batmax";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logx(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
