/*
 * Shows an error layout with four controls. The close icon and the close button only dismiss. Two
 * other buttons dismiss and then call switchMenthod or giveUpOrder on the listener passed to the
 * constructor. Taps outside the dialog do not close it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gallerel.xiyijiang.R;

public class WXPayeErrorDialog extends Dialog {

    private OnClickDissmsListener onClickDissmsListener;

    private Button btn_dete_submit;

    private Context mContext;

    public WXPayeErrorDialog(Context context, int theme, OnClickDissmsListener onClickDissmsListener) {
        super(context, theme);
        this.mContext = context;
        this.onClickDissmsListener = onClickDissmsListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxcodeerrorpay);
        // Only touch-outside cancel is disabled; the back key can still dismiss without telling
        // the listener.
        setCanceledOnTouchOutside(false);

        init();
    }

    private void init() {
        ImageView img_close = (ImageView) findViewById(R.id.eleOrderLight);
        Button btn_close_submit = (Button) findViewById(R.id.btn_close_submit);
        Button btn_giveup = (Button) findViewById(R.id.btn_giveup);
        Button btn_swicth_submit = (Button) findViewById(R.id.btn_swicth_submit);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Acts the same as the close icon. Neither informs the listener, so the caller is not told
        // when the user simply closes.
        btn_close_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });

        // This button and the give-up button call the listener after dismiss without a null check,
        // so a non-null listener is required.
        btn_swicth_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onClickDissmsListener.switchMenthod();
            }
        });
        btn_giveup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Giving up is reported through its own callback, separate from switching method.
                onClickDissmsListener.giveUpOrder();
            }
        });
    }

    /**
     * Lets the caller tell switching payment method apart from abandoning the order.
     */
    public interface OnClickDissmsListener {
        void switchMenthod();

        void giveUpOrder();
    }
}
