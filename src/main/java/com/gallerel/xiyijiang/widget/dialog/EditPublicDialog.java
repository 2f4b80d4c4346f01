/*
 * Shows one text field and passes its trimmed contents to a listener when tv_next is pressed,
 * while tv_close just dismisses. onCreate sets the layout and a transparent full-width window,
 * then runs init. Confirm does not dismiss, so the dialog stays up after pass until the listener
 * or tv_close closes it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class EditPublicDialog extends Dialog {
    private EditText dialog_edit;

    public EditPublicDialog(Activity context){
        super(context);
    }
    public EditPublicDialog(Activity context, int themeResId){
        super(context,themeResId);

    }

    public void setOnPassClickListener(OnPassClickListener onClickListener){
        this.onPassClickListener = onClickListener;
    }

    /**
     * Used without a null check, so it must be set before tv_next is pressed.
     */
    private OnPassClickListener onPassClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_public);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init(){
        TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_edit = (EditText) findViewById(R.id.dialog_edit);

        TextView tv_close= (TextView) findViewById(R.id.tv_close);
        TextView tv_next= (TextView) findViewById(R.id.tv_next);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input arrives as an empty string, and nothing here rejects it.
                String content = dialog_edit.getText().toString().trim();
                onPassClickListener.pass(content );
            }
        });
        // The back key and outside touches are ignored, so tv_close is the in-dialog way out.
        setCancelable(false);
    }

    public interface OnPassClickListener{
        void pass( String content );
    }
}
