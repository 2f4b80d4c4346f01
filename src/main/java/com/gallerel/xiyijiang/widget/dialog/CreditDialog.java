/*
 * Shows a credit-amount form prefilled from the amount given to the constructor, with a free-text
 * note, and hands both strings to the listener once the amount passes its checks. The constructor
 * only stores values. onCreate sets the layout and then runs init, so the view lookups find
 * inflated views. Submit converts the typed text with AmountUtils and compares it with mPrice, but
 * the listener receives the original text rather than the converted number.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.PriceTextWatcher;
import com.gallerel.xiyijiang.utils.AmountUtils;

public class CreditDialog extends Dialog {

    private Button btn_dete_cancel, btn_dete_submit;
    private OnClickDissmsListener onClickDissmsListener;
    /**
     * Upper bound for the accepted amount and source of the prefilled text; on submit it is
     * compared directly with the value changeY2FLong returns for the typed text.
     */
    private long mPrice;
    private Context mContext;
    private String title;

    public CreditDialog(Context context, int themeResId, long money, String title, OnClickDissmsListener onClickListener) {
        super(context, themeResId);
        this.mContext = context;
        this.title = title;
        this.mPrice = money;
        onClickDissmsListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_credit);
        // Touching outside does not close the form; the cancel button or the back key still does.
        setCanceledOnTouchOutside(false);
        init();
    }

    private void init() {
        btn_dete_cancel = (Button) findViewById(R.id.btn_dete_cancel);
        btn_dete_submit = (Button) findViewById(R.id.btn_dete_submit);
        final EditText edit_guamoney =  findViewById(R.id.edit_guamoney);
        final EditText edit_guadesc =  findViewById(R.id.edit_guadesc);
        TextView mTvTitle = findViewById(R.id.textView2);
        mTvTitle.setText(title);
        // If formatting the amount throws, the exception is only printed and the field keeps its
        // layout text; the price watcher is attached either way.
        try {
            //输入默认基价
            String cmPrice = AmountUtils.changeF2Y(mPrice);
            edit_guamoney.setText(cmPrice);
            edit_guamoney.setSelection(cmPrice.length());//光标移动到最后
            edit_guamoney.setSelectAllOnFocus(true);//将数据全选
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit_guamoney.addTextChangedListener(new PriceTextWatcher(edit_guamoney));

        btn_dete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreditDialog.this.dismiss();
            }
        });

        btn_dete_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String guamoney = edit_guamoney.getText().toString();  //金额
                String guadesc = edit_guadesc.getText().toString();  //描述
                long price = AmountUtils.changeY2FLong(guamoney);
                //判断是否为空
                if (guamoney != null && guamoney.length() != 0) {
                    if (price > mPrice) {
                        Toast.makeText(mContext, "挂账金额不能大于支付金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (price < 0) {
                        Toast.makeText(mContext, "挂账金额必须大于或等于0", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //回调金额和描述
                    onClickDissmsListener.dissms(guamoney, guadesc);
                    CreditDialog.this.dismiss();
                } else {
                    Toast.makeText(mContext, "请输入挂账金额", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public interface OnClickDissmsListener {
        void dissms(String guamoney, String guadesc);
    }

}
