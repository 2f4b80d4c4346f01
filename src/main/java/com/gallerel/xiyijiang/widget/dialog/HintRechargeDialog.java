/*
 * Shows a full-width dialog that neither the back key nor an outside touch can close, with a close
 * image and a second button wired to click listeners supplied by the caller. The close image
 * dismisses and then forwards the click to the refresh listener. The other button only forwards to
 * the submit listener and leaves the dialog open, so that listener decides whether to dismiss. The
 * listeners are read at click time, so they may be set before or after showing.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class HintRechargeDialog extends Dialog {

    private ImageView imgClose;
    private TextView tvBackPay;
    /**
     * These are public fields as well as having setters; either way, a null listener is simply
     * skipped at click time.
     */
    public View.OnClickListener onSubmitClickListener;
    public View.OnClickListener onRefreshClickListener;

    public void setOnSubmitClickListener(View.OnClickListener listener) {
        this.onSubmitClickListener = listener;
    }

    public void setRefreshClickListener(View.OnClickListener listener) {
        this.onRefreshClickListener = listener;
    }

    public HintRechargeDialog(Context context) {
        super(context);
    }

    public HintRechargeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint_charge);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        init();
    }

    private void init() {
        imgClose = findViewById(R.id.eleOrderLight);
        tvBackPay = findViewById(R.id.tv_back_pay);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissal comes first, so the refresh listener runs while the dialog is already
                // closing.
                if (onRefreshClickListener != null)
                    onRefreshClickListener.onClick(v);
            }
        });
        tvBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubmitClickListener != null)
                    onSubmitClickListener.onClick(v);
            }
        });
    }
}
