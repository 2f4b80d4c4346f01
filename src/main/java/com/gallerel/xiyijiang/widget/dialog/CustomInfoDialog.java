/*
 * Displays a title, a message and a single close button, and notifies an optional listener when
 * the button is pressed. The view fields are assigned only in init, which onCreate runs, so they
 * are null until the dialog has been created. setOkOnClickListener, setTitleAndContent and
 * setButtonText therefore must be called after creation, for example after show().
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class CustomInfoDialog extends Dialog {

    private CustomInfoDialog.OkOnClickListener okOnClickListener;

    private TextView dialogTitle;
    private TextView dialogContent;
    private Button closeBtn;
    private Context context;


    public CustomInfoDialog(Context context) {
        super(context);
    }

    public CustomInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Combines storing the listener with the same text update that setTitleAndContent performs.
     */
    public void setOkOnClickListener(CustomInfoDialog.OkOnClickListener onClickListener, String title, String content) {
        this.okOnClickListener = onClickListener;
        dialogTitle.setText(title);
        dialogContent.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {
        dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        dialogContent = (TextView) findViewById(R.id.dialogContent);
        closeBtn = (Button) findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (okOnClickListener != null)
                    okOnClickListener.okButtonClick();
                dismiss();
            }
        });
        // Only closeBtn closes the dialog; the back key and outside touches are ignored.
        setCancelable(false);
    }

    public void setTitleAndContent(String title, String content) {
        dialogTitle.setText(title);
        dialogContent.setText(content);
    }

    /**
     * Changes only the button label; a click still notifies the listener and dismisses.
     */
    public void setButtonText(String buttonText) {
        closeBtn.setText(buttonText);
    }


    public interface OkOnClickListener {
        void okButtonClick();
    }
}
