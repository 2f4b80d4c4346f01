package com.gallerel.xiyijiang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gallerel.xiyijiang.config.GApp;

/**
 * Toasts on the application context. The text is a format string: extra arguments are put into
 * it with String.format, and a text without placeholders shows as it is. Calls from a worker
 * thread are passed to the main thread.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void show(String format, Object... args) {
        showShort(format, args);
    }

    public static void showShort(String format, Object... args) {
        show(GApp.getgApp(), format(format, args), Toast.LENGTH_SHORT);
    }

    public static void showLong(String format, Object... args) {
        show(GApp.getgApp(), format(format, args), Toast.LENGTH_LONG);
    }

    /**
     * Same as showShort; kept for callers that may run off the main thread.
     */
    public static void showShortSafe(String format, Object... args) {
        showShort(format, args);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }

    private static void show(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
            return;
        }
        // One toast at a time: a new text replaces the one still showing.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }
}
