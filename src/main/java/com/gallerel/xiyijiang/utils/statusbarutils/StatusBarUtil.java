package com.gallerel.xiyijiang.utils.statusbarutils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar appearance.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Lets the content draw under the status bar, which is tinted black at the given alpha
     * (0 = fully transparent, 255 = opaque).
     */
    public static void setTranslucent(Activity activity, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int alpha = Math.max(0, Math.min(255, statusBarAlpha));
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }
}
