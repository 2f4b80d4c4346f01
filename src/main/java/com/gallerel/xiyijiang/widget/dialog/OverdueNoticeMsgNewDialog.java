/*
 * Shows a confirm/cancel dialog whose message text the caller supplies through setMessage.
 * onCreate inflates the layout, makes the background transparent, sizes the window to full width
 * and wrapped height, and calls init to bind the message view and wire the buttons. Confirm
 * notifies the listener and then dismisses. Cancel only dismisses.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class OverdueNoticeMsgNewDialog extends Dialog {


    private Activity activity;
    private OnResultOkClickListener onResultOkClickListener;
    /**
     * Assigned only inside init, so it stays null until onCreate has run on first show.
     */
    private TextView tv_message;

    public void setOnResultOkClickListener(OnResultOkClickListener onClickListener) {
        this.onResultOkClickListener = onClickListener;
    }

    public OverdueNoticeMsgNewDialog(Context context) {
        super(context);
    }

    public OverdueNoticeMsgNewDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overdue_notice_msg_new);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        init();
    }

    private void init() {
        tv_message = findViewById(R.id.tv_message);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverdueNoticeMsgNewDialog.this.dismiss();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called without a null check and before dismiss(), so a listener must be
                // registered before confirm can be tapped.
                OverdueNoticeMsgNewDialog.this.onResultOkClickListener.sureButton();
                OverdueNoticeMsgNewDialog.this.dismiss();
            }
        });
        // Back key and outside taps cannot close this dialog; only the two buttons can.
        setCancelable(false);


    }

    public interface OnResultOkClickListener {
        void sureButton();
    }

    /**
     * Writes directly to tv_message, so the dialog must already have been created by show() before
     * this is called. The text is not kept anywhere else.
     */
    public void setMessage(String message) {
        tv_message.setText(message);
    }
}
