/*
 * Asks for a delivery amount in a text field that is prefilled with the old value. Tapping
 * tv_back_pay dismisses the dialog. Tapping tv_credline passes the raw text to the pass listener
 * and then dismisses.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class SettleAccountDeliveryDialog extends Dialog {
    private TextView tv_back_pay, tv_credline;
    private EditText edit_cprice;
    /**
     * Set only by the three-argument constructor and written into the field in init(). With the
     * other constructors it stays null.
     */
    private String oldDelivery;
    private OnPassClickListener onPassClickListener;

    public void setOnPassClickListener(OnPassClickListener onClickListener) {
        this.onPassClickListener = onClickListener;
    }

    public SettleAccountDeliveryDialog(Context context) {
        super(context);
    }

    public SettleAccountDeliveryDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SettleAccountDeliveryDialog(String oldDelivery, Context context, int themeResId) {
        super(context, themeResId);
        this.oldDelivery = oldDelivery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delivery);
        init();
    }

    private void init() {
        edit_cprice = findViewById(R.id.edit_cprice);
        tv_back_pay = findViewById(R.id.tv_back_pay);
        tv_credline = findViewById(R.id.tv_credline);

        edit_cprice.setText(oldDelivery);
        // Selecting all the text on focus lets the first keystroke replace the old amount instead
        // of appending to it.
        edit_cprice.setSelectAllOnFocus(true);
        tv_back_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_credline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is handed over unparsed and may be empty or non-numeric; the listener
                // decides how to read it.
                String price = edit_cprice.getText().toString();
                // setOnPassClickListener must be called before the user can tap, because the
                // listener is invoked without a null check.
                onPassClickListener.pass(price);
                dismiss();
            }
        });
    }

    public interface OnDismissClickListener {
        void dismss();
    }

    public interface OnPassClickListener {
        void pass(String price);
    }

}
