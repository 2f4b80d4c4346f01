/*
 * A dialog that shows a title, a batch-number line and a result line. Confirming notifies the
 * listener and closes it, and the close view only closes it. The text views are found in init()
 * during onCreate, so setBatchResultInfo only works after the dialog has been created, for example
 * after show(). Back and outside touches do not dismiss it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class BatchWashResultDialog extends Dialog {

    private OnBatchResultClickListener onBatchResultClickListener;
    /**
     * These stay null until init() runs, and setBatchResultInfo writes straight into them.
     */
    private TextView batchWashTitle, batchWashNumber, batchWashResultInfo;


    public BatchWashResultDialog(Context context) {
        super(context);
    }

    public BatchWashResultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnBatchResultClickListener(OnBatchResultClickListener onClickListener) {
        this.onBatchResultClickListener = onClickListener;
    }

    /**
     * Writes all three lines at once. Calling it before the dialog is created finds these views
     * still unset.
     */
    public void setBatchResultInfo(String title, String batchNumInfo, String resultInfo){
        batchWashTitle.setText(title);
        batchWashNumber.setText(batchNumInfo);
        batchWashResultInfo.setText(resultInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_batch_wash_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {
        batchWashTitle = ((TextView) findViewById(R.id.batchWashTitle));
        batchWashNumber = ((TextView) findViewById(R.id.batchWashNumber));
        batchWashResultInfo = ((TextView) findViewById(R.id.batchWashResultInfo));
        // Closes without calling the listener, unlike the confirm view below.
        findViewById(R.id.eleOrderLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before dismiss(), so it runs while the dialog is still
                // showing.
                onBatchResultClickListener.sureBatchWash();
                dismiss();
            }
        });
        // Leaves the close view and confirm as the only ways to close the dialog.
        setCancelable(false);
    }

    public interface OnBatchResultClickListener {
        void sureBatchWash();
    }

}
