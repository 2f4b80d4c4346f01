// Small replacement of the custom toast the project takes from the okgo utils package, written for this
// project: the given layout, with the text in its first TextView, shown at the given gravity for the given time.
package com.lzy.okgo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    private final Toast toast;

    public ToastUtil(Context context, int gravity, int layoutId, String text) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView textView = firstTextView(view);
        if (textView != null) textView.setText(text);
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
    }

    /** Shows the toast and hides it after duration milliseconds. */
    public void show(int duration) {
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, duration);
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
