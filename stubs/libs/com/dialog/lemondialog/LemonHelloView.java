// Small replacement of the LemonHello dialog library's dialog (package com.dialog.lemondialog), written for
// this project: a dialog on the calling activity with the info's mark, title, content and one button per
// action; a click calls the action's delegate, which closes the dialog with hide().
package com.dialog.lemondialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LemonHelloView {

    private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);
    private static final int LINE_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private final LemonHelloInfo info;
    private final Dialog dialog;

    public LemonHelloView(Context context, LemonHelloInfo info) {
        this.info = info;
        this.dialog = buildDialog(context);
    }

    public void show() {
        dialog.show();
    }

    /** Closes the dialog, then calls back (when not null). */
    public void hide(HideEndBack back) {
        try {
            dialog.dismiss();
        } catch (RuntimeException ignored) {
            // the activity is already gone
        }
        if (back != null) back.back();
    }

    public Dialog getDialog() {
        return dialog;
    }

    private Dialog buildDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth((int) (260 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        root.setBackground(background);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(pad, pad, pad, pad);
        root.addView(body);

        if (info.getIcon() != LemonHelloInfo.ICON_NONE) {
            boolean success = info.getIcon() == LemonHelloInfo.ICON_SUCCESS;
            TextView icon = new TextView(context);
            icon.setText(success ? "\u2713" : "i");
            icon.setTextColor(success ? Color.rgb(0x2E, 0x9D, 0x4F) : Color.rgb(0x1E, 0x88, 0xE5));
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            icon.setTypeface(Typeface.DEFAULT_BOLD);
            icon.setGravity(Gravity.CENTER);
            body.addView(icon);
        }

        TextView title = new TextView(context);
        title.setText(info.getTitle());
        title.setTextColor(TEXT_COLOR);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        body.addView(title);

        if (!TextUtils.isEmpty(info.getContent())) {
            TextView content = new TextView(context);
            content.setText(info.getContent());
            content.setTextColor(TEXT_COLOR);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, info.getContentFontSize());
            content.setGravity(Gravity.CENTER);
            content.setPadding(0, (int) (8 * density), 0, 0);
            body.addView(content);
        }

        if (!info.getActions().isEmpty()) {
            View line = new View(context);
            line.setBackgroundColor(LINE_COLOR);
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            for (int i = 0; i < info.getActions().size(); i++) {
                final LemonHelloAction action = info.getActions().get(i);
                if (i > 0) {
                    View divider = new View(context);
                    divider.setBackgroundColor(LINE_COLOR);
                    buttons.addView(divider, new LinearLayout.LayoutParams(Math.max(1, (int) density), ViewGroup.LayoutParams.MATCH_PARENT));
                }
                Button button = new Button(context);
                button.setText(action.getTitle());
                button.setTextColor(action.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                button.setAllCaps(false);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setOnClickListener(v -> {
                    if (action.getDelegate() != null) action.getDelegate().onClick(this, info, action);
                });
                buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }

        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(root);
        d.setCancelable(false);
        Window window = d.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    /** Called once the dialog is closed. */
    public interface HideEndBack {
        void back();
    }
}
