/*
 * Shows a non-cancelable loading dialog over an Activity: a centered, rounded, translucent black
 * box with a spinner above a message. The Dialog is built on the first show() and kept in a field,
 * so later show() and dismiss() calls reuse the same instance. A hint passed to setHint therefore
 * only takes effect if it is set before that first show(). Exceptions thrown while showing or
 * dismissing are caught and not passed to the caller.
 */
package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.lzy.okgo.utils.OkLogger;

public class MoreRequestDialogUtil {
    private Activity mActivity;
    /**
     * Null until the first show(), then built once by onCreateDialog and reused for every later
     * show() and dismiss().
     */
    private Dialog dialog;
    private String hint;

    public MoreRequestDialogUtil(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public static MoreRequestDialogUtil getInstance(Activity mActivity) {
        return new MoreRequestDialogUtil(mActivity);
    }

    public void show() {
        try {
            OkLogger.i("MoreRequestDialogUtil", "--->show");
            if (dialog == null) {
                dialog = onCreateDialog(hint);
            }
            // onCreateDialog already calls show() on a new dialog, so on the first call
            // isShowing() is true here; this branch only re-shows a dialog that was dismissed
            // earlier.
            if (!dialog.isShowing()) {
                // Showing is skipped while the Activity is finishing.
                if (mActivity != null && !mActivity.isFinishing()) {
                    dialog.show();
                    OkLogger.i("MoreRequestDialogUtil", "--->show1");
                }
            }
        } catch (Exception e) {
            OkLogger.i("MoreRequestDialogUtil", "--->show2:" + e.toString());
        }

    }

    public void dismiss() {
        OkLogger.i("MoreRequestDialogUtil", "--->dismiss");
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * A null hint falls back to the default loading text. The views are built in code: a
     * full-screen RelativeLayout holds the rounded box, which holds a vertical LinearLayout with
     * the ProgressBar on top and the TextView below.
     */
    public Dialog onCreateDialog(String hint) {
        String message = "加载中，请稍候...";
        if (hint != null) {
            message = hint;
        }
        RelativeLayout MainLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams MainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rl_pop = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rl_popParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the rounded box on the screen.
        rl_popParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout dialogView = new LinearLayout(mActivity);
        dialogView.setOrientation(LinearLayout.VERTICAL);

        ProgressBar progressBar = new ProgressBar(mActivity);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);


        TextView mTvView = new TextView(mActivity);
        mTvView.setGravity(Gravity.CENTER);
        // At least six ems wide, so a short message still gives the box a steady minimum width.
        mTvView.setMinEms(6);
        mTvView.setText(message);
        mTvView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tParams.gravity = Gravity.CENTER;
        tParams.setMargins(DisplayUtils.dip2px(mActivity, 16), DisplayUtils.dip2px(mActivity, 16), DisplayUtils.dip2px(mActivity, 16), DisplayUtils.dip2px(mActivity, 16));
        mTvView.setLayoutParams(tParams);


        LinearLayout.LayoutParams tParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tParams1.gravity = Gravity.CENTER;
        tParams1.setMargins(DisplayUtils.dip2px(mActivity, 16), DisplayUtils.dip2px(mActivity, 16), DisplayUtils.dip2px(mActivity, 16), 0);
        // These params replace the ones set on the bar above: the bar gets 16dp margins on top and
        // sides and none below, because the text's own 16dp top margin already separates the two.
        progressBar.setLayoutParams(tParams1);

        dialogView.addView(progressBar);
        dialogView.addView(mTvView);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(20);
        drawable.setColor(0xff000000);
        // Alpha 160 of 255 makes the black box about 63% opaque.
        drawable.setAlpha(160);
        rl_pop.setBackground(drawable);
        rl_pop.addView(dialogView);
        MainLayout.addView(rl_pop, rl_popParams);
        final Dialog dialog = new Dialog(mActivity, R.style.test);
        dialog.setCancelable(false);
        // The dialog becomes visible here, before its content view is set below, and is returned
        // already showing.
        dialog.show();
        Window window = dialog.getWindow();
        // A transparent window background leaves only the rounded box visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(MainLayout, MainParams);
        // Full width and wrap-content height; the gravity below centers the window vertically.
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // 设置大小
        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
