/*
 * A confirmation dialog for a charge that shows a balance line and a deduction line. Submit
 * notifies the listener and closes, and cancel only closes. The labels depend on cardType: type 4
 * shows remaining and deducted counts, while any other type shows card balance and charge amount.
 * The text views are found in init(), which runs from onCreate. The two setters must therefore be
 * called after the dialog is created, and after setCardType, because they read cardType at call
 * time.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class AutoChargeDialog extends Dialog implements View.OnClickListener {

    private TextView mUserPhone;
    private TextView mUserPrice;
    private TextView mUserFee;
    public OnSubmitClickListener onSubmitClickListener;
    /**
     * Read only when the setters build their text. Changing it later does not relabel lines
     * already set.
     */
    private int cardType;

    public void setOnSubmitClickListener(
            AutoChargeDialog.OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    public AutoChargeDialog(Context context) {
        super(context);
    }

    public AutoChargeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auto_charge);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Prefixes the value with a count label for card type 4 and a balance label for any other
     * type, then returns this so calls can be chained. For example, with type 4 and "3" the line
     * shows the remaining-count label followed by 3.
     */
    public AutoChargeDialog setmUserPrcie(String price) {
        StringBuffer stringBuffer = new StringBuffer();
        if (cardType == 4) {
            stringBuffer.append("剩余次数：" + price);
        } else {
            stringBuffer.append("卡余额  ：" + price);
        }

        mUserPrice.setText(stringBuffer.toString());
        return this;
    }


    /**
     * Uses the same type-4 rule as the balance line, choosing between a deducted-count label and a
     * charge-amount label.
     */
    public AutoChargeDialog setmUserFee(String fee) {
        StringBuffer stringBuffer = new StringBuffer();
        if (cardType == 4) {
            stringBuffer.append("扣减次数：" + fee);
        } else {
            stringBuffer.append("扣款金额：" + fee);
        }
        mUserFee.setText(stringBuffer.toString());
        return this;
    }

    private void init() {
        Button mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        Button mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        mUserPrice = (TextView) findViewById(R.id.tv_user_price);
        mUserFee = (TextView) findViewById(R.id.tv_user_fee);
        mBtnCancel.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id. Submit calls the listener
        // before closing.
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmitClickListener.onClick();
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }


    public interface OnSubmitClickListener {
        void onClick();
    }

}
