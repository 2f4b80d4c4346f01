/*
 * A dialog with two amount fields, a cash amount and a present amount. Submit only succeeds when
 * both fields parse as numbers above zero. The raw strings are then passed to the listener and the
 * dialog closes. The dialog cannot be dismissed by back or an outside touch, so it closes only
 * through its two buttons.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;

public class AgainPresentEditDialog extends Dialog {

    private OnClickListener onClickListener;

    public AgainPresentEditDialog(Context context) {
        super(context);
    }

    public AgainPresentEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_money);
        // A transparent window background and full-width, wrap-height attributes let the layout's
        // own background and size show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {
        EditText ed_one = (EditText) findViewById(R.id.ed_one);
        EditText ed_two = (EditText) findViewById(R.id.ed_two);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String money = ed_one.getText().toString();
                String presentMoney = ed_two.getText().toString();
                // The cash field is checked first, so when both fields are bad only the cash toast
                // appears.
                if (TextUtils.isEmpty(money) || isNotAboveZero(money)) {
                    Toast.makeText(getContext(), "收现金额必须大于0元！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(presentMoney) || isNotAboveZero(presentMoney)) {
                    Toast.makeText(getContext(), "赠送金额必须大于0元！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A missing listener is skipped, yet the dialog still closes.
                if (onClickListener != null)
                    onClickListener.submit(money, presentMoney);
                dismiss();
            }
        });
        // Blocks back and outside-touch dismissal, leaving cancel and a valid submit as the only
        // ways out.
        setCancelable(false);
    }

    /**
     * Parses the text as a double and treats unparsable text as not above zero. For example, "abc"
     * gives true, "0" gives true, "-1" gives true and "12.5" gives false.
     */
    private static boolean isNotAboveZero(String text) {
        try {
            return Double.parseDouble(text) <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public interface OnClickListener {
        void submit(String money, String presentMoney);
    }

}
