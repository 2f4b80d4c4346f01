// Small replacement of the logger of Alibaba's tbrest utils, written for this project: android.util.Log.
package com.alibaba.sdk.android.tbrest.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "RestAPI";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
