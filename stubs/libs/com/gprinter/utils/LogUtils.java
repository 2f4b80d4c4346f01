// Small replacement of the Gprinter SDK's LogUtils, written for this project from the calls its code makes.
package com.gprinter.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "gprinter";

    public static void e(String msg, Object value) {
        Log.e(TAG, msg + ": " + value);
    }
}
