/*
 * Shows a title with cancel and submit buttons. Each button reports its choice to the listener
 * passed to the constructor, false for cancel and true for submit, then dismisses. Touches outside
 * the dialog don't close it, but back press still can, and in that case the listener is not
 * called.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class CombinationPayDialog extends Dialog {

    private String title;
    private TextView mTvTitle;
    private Button btn_dete_cancel;
    private Button btn_dete_submit;
    private OnClickDissmsListener onClickDissmsListener;

    /**
     * The listener is required: both button handlers call it with no null check.
     */
    public CombinationPayDialog(Context context, int theme, String title, OnClickDissmsListener onClickDissmsListener) {
        super(context, theme);
        this.title = title;
        this.onClickDissmsListener = onClickDissmsListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_combinationpay);
        // Transparent window background, full width, height fitted to the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        btn_dete_cancel = (Button) findViewById(R.id.btn_dete_cancel);
        btn_dete_submit = (Button) findViewById(R.id.btn_dete_submit);
        mTvTitle = (TextView) findViewById(R.id.textView2);
        mTvTitle.setText(title);

        btn_dete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the dialog is still showing.
                onClickDissmsListener.dissms(false);
                dismiss();
            }
        });
        btn_dete_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDissmsListener.dissms(true);
                dismiss();
            }
        });
    }

    public interface OnClickDissmsListener {
        void dissms(boolean isSubmit);
    }

}
