package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
        TextView rule = new TextView(context);
        rule.setId(R.id.tv_rule);
        rule.setLineSpacing(4 * context.getResources().getDisplayMetrics().density, 1f);
        TextView cancel = WXBindErrorDialog.button(context, "不同意", Color.parseColor("#999999"));
        cancel.setId(R.id.tv_cancel);
        TextView confirm = WXBindErrorDialog.button(context, "同意", ContextCompat.getColor(context, R.color.colorAccent));
        confirm.setId(R.id.tv_confirm);
        WXBindErrorDialog.setContent(this, "服务协议和隐私政策", rule, cancel, confirm);
        show();
    }
}
