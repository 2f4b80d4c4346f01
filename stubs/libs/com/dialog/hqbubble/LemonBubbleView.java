// Small replacement of the LemonBubble toast library's bubble (package com.dialog.hqbubble), written for this
// project: one bubble at a time, as a dialog on the calling activity (a toast when the context is no activity).
// After the info's time it hides and calls the info's life-cycle delegate; a new bubble takes the place of the
// shown one, whose delegate is then not called.
package com.dialog.hqbubble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;

/**
 * One shared instance holds the shown info, the dialog and a main-thread timer. showBubbleInfo
 * clears the info before calling hide, and that is how the replaced bubble's delegate is skipped.
 * It then sets the timer even when no dialog is shown, as with a toast or a finishing activity, so
 * the delegate still hears after the info's time.
 */
public class LemonBubbleView {

    private static final LemonBubbleView DEFAULT = new LemonBubbleView();

    private final Runnable autoHide = this::hide;
    private Handler handler;
    private Dialog dialog;
    private LemonBubbleInfo info;

    public static LemonBubbleView defaultBubbleView() {
        return DEFAULT;
    }

    public void showBubbleInfo(Context context, LemonBubbleInfo bubbleInfo) {
        info = null;
        hide();
        info = bubbleInfo;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog = buildDialog(activity, bubbleInfo);
                dialog.show();
            }
        } else if (context != null) {
            Toast.makeText(context.getApplicationContext(), bubbleInfo.getTitle(), Toast.LENGTH_SHORT).show();
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(autoHide, bubbleInfo.getAutoHideTime());
    }

    /** Hides the bubble now, if one is shown, and tells its delegate. */
    public void hide() {
        if (handler != null) handler.removeCallbacks(autoHide);
        handler = null;
        LemonBubbleInfo shown = info;
        info = null;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the activity is already gone
            }
            dialog = null;
        }
        if (shown != null) {
            LemonBubbleLifeCycleDelegate delegate = shown.getLifeCycleDelegate();
            if (delegate != null) delegate.alreadyHide(this, shown);
        }
    }

    private static Dialog buildDialog(Activity activity, LemonBubbleInfo bubbleInfo) {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (140 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        box.setBackground(background);

        boolean right = bubbleInfo.getIconType() == LemonBubbleInfo.ICON_RIGHT;
        TextView icon = new TextView(activity);
        icon.setText(right ? "\u2713" : "\u2715");
        icon.setTextColor(right ? Color.rgb(0x2E, 0x9D, 0x4F) : Color.rgb(0xD9, 0x3A, 0x32));
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        icon.setGravity(Gravity.CENTER);
        box.addView(icon);

        TextView title = new TextView(activity);
        title.setText(bubbleInfo.getTitle());
        title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, (int) (8 * density), 0, 0);
        box.addView(title);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.2f);
        }
        return dialog;
    }
}
