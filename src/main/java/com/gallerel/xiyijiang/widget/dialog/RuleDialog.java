package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gallerel.xiyijiang.R;

/**
 * First-run consent to the service agreement and privacy policy. It shows itself as soon as it is
 * made; the caller then finds tv_rule (the text with the two links), tv_confirm ("同意") and
 * tv_cancel ("不同意") and gives them their text and actions.
 */
public class RuleDialog extends Dialog {

    public RuleDialog(Context context, int themeResId) {
        super(context, themeResId);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        TextView title = new TextView(context);
        title.setText("服务协议和隐私政策");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(pad, pad, pad, 0);
        root.addView(title);

        TextView rule = new TextView(context);
        rule.setId(R.id.tv_rule);
        rule.setTextColor(Color.parseColor("#333333"));
        rule.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rule.setLineSpacing(4 * density, 1f);
        rule.setPadding(pad, pad, pad, pad);
        root.addView(rule);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int buttonHeight = (int) (48 * density);

        TextView cancel = new TextView(context);
        cancel.setId(R.id.tv_cancel);
        cancel.setText("不同意");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.parseColor("#999999"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, buttonHeight, 1f));

        TextView confirm = new TextView(context);
        confirm.setId(R.id.tv_confirm);
        confirm.setText("同意");
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, buttonHeight, 1f));

        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        show();
    }
}
