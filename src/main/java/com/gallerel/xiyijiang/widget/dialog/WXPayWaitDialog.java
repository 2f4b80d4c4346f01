/*
 * Shows the same dialog_wxcodepay layout as the bind-wait dialog, with a caller-given hint and an
 * optional progress bar. The close icon only dismisses. The button dismisses and then asks the
 * listener to switch method. isLoading and title are stored at construction and applied in init,
 * after onCreate has inflated the layout.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class WXPayWaitDialog extends Dialog {

    private OnClickDissmsListener onClickDissmsListener;

    private Context mContext;

    private boolean isLoading;
    private String title;
    private RadioGroup rg_paytype;

    public WXPayWaitDialog(Context context, int theme, String title, boolean isLoading, OnClickDissmsListener onClickDissmsListener) {
        super(context, theme);
        this.mContext = context;
        this.isLoading = isLoading;
        this.title = title;
        this.onClickDissmsListener = onClickDissmsListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxcodepay);
        // Outside taps cannot close it, though the back key still can, and neither path notifies
        // the listener.
        setCanceledOnTouchOutside(false);

        init();
    }

    private void init() {
        ProgressBar pb_laoding = (ProgressBar) findViewById(R.id.pb_laoding);
        // When isLoading is false the progress bar becomes GONE and takes no space. When it is
        // true, the bar keeps the layout's own visibility.
        if (!isLoading) {
            pb_laoding.setVisibility(View.GONE);
        }
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        ImageView img_close = (ImageView) findViewById(R.id.eleOrderLight);
        Button btn_switch_submit = (Button) findViewById(R.id.btn_switch_submit);

        tv_hint.setText(title);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_switch_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss comes first, then switchMenthod. The listener is called without a check,
                // so the constructor must get a non-null one.
                dismiss();
                onClickDissmsListener.switchMenthod();
            }
        });
    }

    public interface OnClickDissmsListener {
        void switchMenthod();
    }
}
