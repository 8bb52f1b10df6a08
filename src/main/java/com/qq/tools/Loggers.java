/*
 * Error logging that stays silent until enableDebug(true); debug is one shared static flag, off by
 * default.
 */
package com.qq.tools;

import android.util.Log;

public class Loggers {
    private static final String TAG = "QQSDK";
    private static boolean debug;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        if (debug) {
            // A null msg logs as "null".
            Log.e(tag, String.valueOf(msg));
        }
    }
}
