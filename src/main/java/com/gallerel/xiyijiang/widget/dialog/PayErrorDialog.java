/*
 * Shows a payment error dialog with a close icon, two action buttons and hint text passed to the
 * constructor. onCreate inflates the layout and calls init. init binds the views, routes all three
 * clicks to this class's onClick, sets the hint, pads the window content by 30dp on each side, and
 * applies full-width, wrap-height window attributes. onClick chooses the action by view id, and
 * every branch ends by dismissing.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.DisplayUtils;

public class PayErrorDialog extends Dialog implements View.OnClickListener {

    /**
     * Can be assigned directly or through the chained setter below. When it is null, the buttons
     * only dismiss.
     */
    public OnSubmitClickListener onSubmitClickListener;
    private String hint;

    public PayErrorDialog setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
        return this;
    }

    public PayErrorDialog(Context context) {
        super(context);
    }

    public PayErrorDialog(Context context, int theme, String hint) {
        super(context, theme);
        this.hint = hint;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_error);
        init();
    }

    private void init() {
        ImageView img_close = (ImageView) findViewById(R.id.eleOrderLight);
        TextView btn_1 = (TextView) findViewById(R.id.btn_1);
        TextView btn_2 = (TextView) findViewById(R.id.btn_2);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        img_close.setOnClickListener(this);
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        // With the one-argument constructor, hint is null and the TextView shows no text.
        tv_hint.setText(hint);
        Window win = getWindow();
        // Padding the decor view insets the content by dip2px(30) on all four sides inside the
        // full-width window.
        win.getDecorView().setPadding(DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30), DisplayUtils.dip2px(getContext(), 30));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Writes the changed width and height back to the window so they take effect.
        win.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The close icon dismisses without a callback. btn_1 and btn_2 call their own listener
        // method first and then dismiss. Ids with no matching case do nothing.
        switch (v.getId()) {
            case R.id.eleOrderLight:

                dismiss();
                break;
            case R.id.btn_1:
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onClickBtn1();
                }
                dismiss();
                break;
            case R.id.btn_2:
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onClickBtn2();
                }
                dismiss();
                break;
        }
    }


    public interface OnSubmitClickListener {
        void onClickBtn1();

        void onClickBtn2();
    }
}
