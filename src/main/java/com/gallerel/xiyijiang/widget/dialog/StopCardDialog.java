/*
 * A card refund dialog that shows what is left on a card, collects a refund amount and a note, and
 * hands both to a listener. The title line shows the remaining count for card type 4, and for
 * other types the balance passed through AmountUtils.changeF2Y. The confirm button sends the raw
 * amount and note strings only when the amount field is not empty, and otherwise shows a toast and
 * stays open. The back key does not close the dialog, so it closes only through its two buttons.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.utils.AmountUtils;

/**
 * 退卡弹框
 */
public class StopCardDialog extends Dialog
{
    /**
     * May be null, in which case the title keeps its layout text.
     */
    private MCardBean mCardBean;
    private OnClickListener onClickListener;
 
    /**
     * hint fills tv_hint; hintparamete becomes the hint of the note field, and null keeps the
     * layout's hint.
     */
    private String hint,hintparamete;
 
    public StopCardDialog(Context context)
    {
        super(context);
    }
 
    /**
     * Constructor that supplies the card, theme and both texts that init reads.
     */
    public StopCardDialog(MCardBean mCardBean, Context context, int theme, String hint, String hintparamete)
    {
        super(context, theme);
        this.mCardBean=mCardBean;
        this.hint=hint;
        this.hintparamete=hintparamete;
    }
 
    public void setOnClickListener(OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.dialog_stopcard);
 
        // A transparent window background so only the layout's own drawing shows.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
 
        init();
    }
 
    private void init()
    {
 
        final TextView tv_hint = findViewById(R.id.tv_hint);
        final TextView  tv_titile = findViewById(R.id.tv_titile);
        final EditText edit_price = findViewById(R.id.edit_price);
        tv_hint.setText(hint);

        if (mCardBean == null) {
            // Without a card the title keeps its layout text.
        } else if (mCardBean.getCardType()==4){
            // Card type 4 is shown as a count; every other type is shown as a balance.
            tv_titile.setText("卡内剩余次数："+mCardBean.getRemainCount());
        }else {
            try {
                // Any exception from the conversion is printed, and the title then keeps its
                // layout text.
                tv_titile.setText("卡内充值余额："+ AmountUtils.changeF2Y(mCardBean.getBalance()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final EditText edit_content = findViewById(R.id.edit_content);
        if (hintparamete != null) {
            edit_content.setHint(hintparamete);
        }
        edit_price.setHint("退款金额");
        TextView tvBackPay = findViewById(R.id.tv_back_pay);
        TextView tvCredLine = findViewById(R.id.tv_credline);
 
        tvBackPay.setOnClickListener(new View.OnClickListener()
        {
 
            @Override
            public void onClick(View v)
            {
                // Closes without calling the listener.
                dismiss();
            }
        });
 
        tvCredLine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
 
                String price = edit_price.getText().toString();
                String eContent = edit_content.getText().toString();
                // Only emptiness is checked: the amount is not parsed, and the note may be empty.
                if (price != null && price.length() > 0){
                    if (onClickListener != null)
                    {
                        onClickListener.backCredLint(price,eContent);
                    }
                    // The dialog closes after a non-empty amount even when no listener is set.
                    dismiss();
                }else {
                    // An empty amount leaves the dialog open with a short toast.
                    Toast.makeText(getContext(),"请填写退款金额",Toast.LENGTH_SHORT).show();
                }
            }
        });
 
        // With the dialog not cancelable, the back key has no effect.
        this.setCancelable(false);
 
    }
 
    public interface OnClickListener
    {
        /**
         * Receives the amount and note exactly as typed.
         */
        void backCredLint(String price, String content);
    }
}
