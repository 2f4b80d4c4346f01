/*
 * Shows a waiting message with a caller-given hint text. The close icon only dismisses. The button
 * dismisses and then calls skip on the listener passed to the constructor. The title and listener
 * are stored at construction and wired up in init once onCreate has set the layout.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class WXBindWaitDialog extends Dialog {

    private OnClickDissmsListener onClickDissmsListener;

    private String title;

    public WXBindWaitDialog(Context context, int theme, String title, OnClickDissmsListener onClickDissmsListener) {
        super(context, theme);
        this.title = title;
        this.onClickDissmsListener = onClickDissmsListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wxcodepay);
        // Only touch-outside cancel is turned off; the back key can still close the dialog without
        // calling the listener.
        setCanceledOnTouchOutside(false);

        init();
    }

    private void init() {
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        // The close icon is the view with id eleOrderLight.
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
                // The listener is called right after dismiss without a check, so the constructor
                // must receive a non-null one.
                dismiss();
                onClickDissmsListener.skip();
            }
        });
    }

    public interface OnClickDissmsListener{
        void skip();
    }
}
