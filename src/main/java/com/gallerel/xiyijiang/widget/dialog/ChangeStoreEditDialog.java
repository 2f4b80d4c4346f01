/*
 * Asks for a store number in a text field and hands it to an OnPassClickListener. The dialog
 * cannot be closed by the back key. It closes through the eleOrderLight view, which dismisses
 * without a callback, or through the sure button. An empty entry shows a toast and keeps the
 * dialog open.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;

public class ChangeStoreEditDialog extends Dialog {
    private EditText edit_store;
    private OnPassClickListener onPassClickListener;

    public ChangeStoreEditDialog(Context context) {
        super(context);
    }

    public ChangeStoreEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Must be set before the sure button is tapped with text entered, since pass is called without
     * a null check.
     */
    public void setOnSureClickListener(OnPassClickListener onClickListener) {
        onPassClickListener = onClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_store);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();

    }

    private void init() {
        edit_store = (EditText) findViewById(R.id.edit_store);
        // Dismisses without calling the listener, so the caller gets no result.
        findViewById(R.id.eleOrderLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = edit_store.getText().toString();
                // TextUtils.isEmpty only checks for null or zero length, so input made only of
                // spaces counts as filled in and is passed on unchanged.
                if (!TextUtils.isEmpty(content)) {
                    onPassClickListener.pass(content);
                    dismiss();
                } else {
                    Toast.makeText(ChangeStoreEditDialog.this.getContext(), "请输入门店编号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Back presses and outside taps are ignored; the two views wired above are the only ways
        // to close it.
        setCancelable(false);
    }


    public interface OnPassClickListener {
        void pass(String content);
    }
}
