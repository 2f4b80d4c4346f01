/*
 * An upgrade prompt that shows a message, always offers a confirm button, and hides the cancel
 * button when forceUpdate is true. Each button calls its listener and then dismisses the dialog.
 * Because the dialog is not cancelable, a forced update can only be closed through the confirm
 * button. The click handlers call the listeners without null checks, so a listener must be set for
 * each visible button before it is tapped.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

/**
 * 版本升级
 */
public class UpManagerDialog extends Dialog {

    private OnResultOkClickListener onResultOkClickListener;
    private OnResultCancelClickListener onResultCancelClickListener;
    
    private Activity activity;

    private String message;

    /**
     * When true, the cancel button is GONE.
     */
    private boolean forceUpdate;

    public UpManagerDialog(Context context) {
        super(context);
    }

    /**
     * Constructor that supplies the message and force flag that init reads.
     */
    public UpManagerDialog(Activity activity, String message, boolean forceUpdate, int theme) {
        super(activity, theme);
        this.activity = activity;
        this.message = message;
        this.forceUpdate = forceUpdate;
    }

    public void setOnResultOkClickListener(OnResultOkClickListener onClickListener) {
        this.onResultOkClickListener = onClickListener;
    }

    public void setOnResultCancelClickListener(OnResultCancelClickListener onClickListener) {
        this.onResultCancelClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_up_manager);
        Window mWindow = getWindow();
        // A transparent background with full width and wrapped height; no gravity is set here, so
        // the theme decides the position.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT; //创建dialog的高
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT; //创建dialog的宽
        init();
    }

    private void init() {
        // GONE also removes the button's space from the layout, not just its drawing.
        if (forceUpdate){
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        }else {
            findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        }


        TextView tv_message = findViewById(R.id.tv_message);
        tv_message.setText(message);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                onResultCancelClickListener.cancelButton();
                dismiss();

            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as cancel: the listener first, then dismiss.
                onResultOkClickListener.sureButton();
                dismiss();
            }
        });

        // The back key cannot close the prompt.
        this.setCancelable(false);

    }


    public interface OnResultOkClickListener {
        void sureButton();
    }

    public interface OnResultCancelClickListener {
        void cancelButton();
    }
}
