// Small replacement of OkGo 3.x's logger, written for this project: android.util.Log under the tag "OkGo"
// unless a tag is given.
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {

    private static final String TAG = "OkGo";
    private static boolean isLogEnable = true;

    public static void debug(boolean isEnable) {
        isLogEnable = isEnable;
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (isLogEnable) Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (isLogEnable) Log.i(tag, String.valueOf(message));
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        if (isLogEnable) Log.w(tag, String.valueOf(message));
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        if (isLogEnable) Log.e(tag, String.valueOf(message));
    }

    /**
     * Writes the throwable to Log.e under "OkGo". OkGo's own printStackTrace calls
     * t.printStackTrace() instead.
     */
    public static void printStackTrace(Throwable t) {
        if (isLogEnable && t != null) Log.e(TAG, "request failed", t);
    }
}
