/*
 * A dialog that takes a nine-character wash label code. The user can type it and confirm, or
 * choose scanning instead. Either choice is handed to the listener and the dialog closes, while
 * the close view closes it without a callback. The dialog cannot be cancelled by back or an
 * outside touch.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;

public class BatchWashEditDialog extends Dialog {

    private OnBatchClickListener onBatchClickListener;
    private EditText edit_wash;

    public BatchWashEditDialog(Context context) {
        super(context);
    }

    public BatchWashEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnBatchClickListener(OnBatchClickListener onClickListener) {
        this.onBatchClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_batch_wash_edit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {
        edit_wash = (EditText) findViewById(R.id.edit_wash);
        // Caps input at 9 characters, so the length check on confirm can only fail for shorter
        // text.
        edit_wash.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        findViewById(R.id.eleOrderLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Scanning closes this dialog. Any scan result has to be handled by the listener, not
        // here.
        findViewById(R.id.ll_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBatchClickListener.scanCode();
                dismiss();
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String wash = edit_wash.getText().toString();
                // Rejects empty or short input with a toast and keeps the dialog open. For
                // example, "12345678" (8 characters) is rejected and "123456789" is passed on.
                if (wash == null || wash.length() != 9) {
                    Toast.makeText(getContext(), "请输入9位水洗唛", Toast.LENGTH_SHORT).show();
                    return;
                }
                onBatchClickListener.pass(wash);
                dismiss();
            }
        });
        // Only the close view, the scan option or a valid confirm can close the dialog.
        setCancelable(false);
    }

    public interface OnBatchClickListener {
        void pass(String wash);

        void scanCode();
    }

}
