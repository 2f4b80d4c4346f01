/*
 * Dialog built in code when it is first created: onCreate makes the message and two button
 * TextViews, wires each button to dismiss and then call its listener method, and passes them to
 * setContent for layout. setContent and button are package-level helpers that RuleDialog calls
 * from its own constructor, so both dialogs share this look. Because the views are built in
 * onCreate, the hint text is read the first time the dialog is shown.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gallerel.xiyijiang.R;

/**
 * Warns that the customer who scanned the code may not be the order's customer. "继续开单"
 * dismisses and calls contuine, "放弃" dismisses and calls giveup. Outside taps do not close it.
 */
public class WXBindErrorDialog extends Dialog {
    /**
     * Set once in the constructor and shown as given.
     */
    private final String hint;
    private final OnClickDissmsListener onClickDissmsListener;

    public WXBindErrorDialog(Context context, int theme, String hint, OnClickDissmsListener onClickDissmsListener) {
        super(context, theme);
        this.hint = hint;
        this.onClickDissmsListener = onClickDissmsListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        TextView message = new TextView(context);
        message.setText(hint);
        TextView giveup = button(context, "放弃", Color.parseColor("#999999"));
        giveup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the callback runs with this dialog already
                // closing.
                dismiss();
                // A null listener is allowed; the buttons then only close the dialog.
                if (onClickDissmsListener != null) {
                    onClickDissmsListener.giveup();
                }
            }
        });
        TextView contuine = button(context, "继续开单", ContextCompat.getColor(context, R.color.colorAccent));
        contuine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickDissmsListener != null) {
                    onClickDissmsListener.contuine();
                }
            }
        });
        setContent(this, "提示", message, giveup, contuine);
        // Only outside touches are blocked; the back key can still cancel it, and then neither
        // giveup nor contuine is called.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The look this dialog and RuleDialog share: a white rounded box, 85% of the screen wide, with the title,
     * the message and the two buttons side by side.
     */
    static void setContent(Dialog dialog, String titleText, TextView message, TextView left, TextView right) {
        Context context = dialog.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels, for example 60 px at density 3, used as padding around title and
        // message.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        // The rounded white box is the root's background; the window's own background is made
        // transparent below so the corners show.
        root.setBackground(bg);

        TextView title = new TextView(context);
        title.setText(titleText);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(pad, pad, pad, 0);
        root.addView(title);

        // Overrides the caller's color, size and padding on the message view; line spacing, as set
        // by RuleDialog, is kept.
        message.setTextColor(Color.parseColor("#333333"));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setPadding(pad, pad, pad, pad);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = (int) (48 * density);
        // Width 0 with weight 1 gives each button half the row; left is placed first.
        buttons.addView(left, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        buttons.addView(right, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

        // The content view is set before the window is sized; getWindow can be null, and then the
        // dialog keeps its theme's size and background.
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 85% of the screen width, truncated to whole pixels: 1080 px gives 918 px.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * A plain centred TextView with no background or press state; callers add ids and click
     * listeners themselves.
     */
    static TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    public interface OnClickDissmsListener {
        void contuine();

        void giveup();
    }
}
