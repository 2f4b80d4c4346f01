/*
 * Shows a full-width, content-height dialog with a title, a body text and two buttons, built from
 * a layout in onCreate. The text views are looked up only during onCreate, so setData works only
 * once the dialog has been shown. The close button just dismisses, while the next button dismisses
 * and then calls the pass callback.
 */
package com.gallerel.xiyijiang.widget.dialog;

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

public class ForSaleDialog extends Dialog {

    /**
     * The next button calls this without a null check, so a listener has to be set before that
     * button can be tapped.
     */
    private OnPassClickListener onPassClickListener;

    private TextView tv_title,tv_content;
    public ForSaleDialog(Context context) {
        super(context);
    }

    public ForSaleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnPassClickListener(OnPassClickListener onPassClickListener){
        this.onPassClickListener = onPassClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forsale);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window attributes are edited in place after setContentView, so the dialog spans the
        // screen width and wraps its height.
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();


    }

    public void setData(String title,String content){
        tv_title.setText(title);
        tv_content.setText(content);
    }

    private void init() {
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        TextView tv_close = findViewById(R.id.tv_close);
        TextView tv_next = findViewById(R.id.tv_next);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onPassClickListener.pass();
            }
        });
    }

    public interface OnPassClickListener{
        void pass();
    }

}
