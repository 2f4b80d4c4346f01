/*
 * Shows the result of a card payment: the card name and the amount deducted, plus a suggested
 * top-up amount. The dialog cannot be closed with the back key. Each of its two buttons calls the
 * registered OnResultClickListener and then dismisses the dialog. setCardPayResult fills in the
 * text views after the layout exists.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class CardPayResultDialog extends Dialog {
    private OnResultClickListener onResultClickListener;
    private Activity activity;

    /**
     * This constructor leaves activity null; only the themed constructor sets it.
     */
    public CardPayResultDialog(Context context) {
        super(context);
    }

    public CardPayResultDialog(Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }


    /**
     * Must be called before either button is tapped, because both click handlers call the listener
     * without a null check.
     */
    public void setOnResultClickListener(OnResultClickListener onClickListener) {
        onResultClickListener = onClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card_pay_result);
        // A ColorDrawable with value 0 is fully transparent, so only the layout's own background
        // is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();

    }

    /**
     * Each button calls its listener method before dismissing, so the listener runs while the
     * dialog is still showing.
     */
    private void init() {


        findViewById(R.id.cancelBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onResultClickListener.cancelButton();
                        dismiss();
                    }
                }
        );


        findViewById(R.id.sureBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onResultClickListener.sureButton();
                        dismiss();
                    }
                }
        );

        // With cancelable false, back presses and outside taps do nothing, so one of the two
        // buttons is the only way out.
        setCancelable(false);
    }


    /**
     * Looks up the views on every call, so it only works once onCreate has set the content view,
     * that is, after show(); the amounts are shown as given, with the yuan unit appended.
     */
    public void setCardPayResult(String cardName, String cardPayMoney, String backMoney) {
        ((TextView)findViewById(R.id.cardPayMoney)).setText("【" + cardName + "】已扣款：" + cardPayMoney + "元");
        ((TextView)findViewById(R.id.backMoney)).setText("按折扣率建议补款：" + backMoney + "元");
    }


    public interface OnResultClickListener {
        void cancelButton();

        void sureButton();

    }
}
