/*
 * Asks for an amount: the field is prefilled from price, and on confirm the typed text is passed
 * to OnClickListener.backData. AmountUtils converts the text to fen only to reject zero or
 * negative amounts when hint equals "后项付费金额". Back press does not close the dialog; only the two
 * labels do.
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
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogWidthUtils;

public class ConsequentDialog extends Dialog {

    private String hint;
    private OnClickListener onClickListener;
    private String price;

    public ConsequentDialog(Context context) {
        super(context);
        // Set to "" so the replace call in init works; hint stays null here.
        this.price = "";
    }

    public ConsequentDialog(Context context, int themeResId,String hint,String price) {
        super(context, themeResId);
        this.hint = hint;
        this.price=price;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener=onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
        DialogWidthUtils.setDialogWidth(this, 9);
    }

    private void init() {
        final EditText edit_cprice = (EditText) findViewById(R.id.edit_cprice);
        TextView tv_back_pay = (TextView) findViewById(R.id.tv_back_pay);
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        TextView tv_credline = (TextView) findViewById(R.id.tv_credline);
        tv_price.setText(hint);

        // The text "有后项费用" becomes an empty field, and a "元" suffix is removed: "12.50元" is shown
        // as "12.50".
        if("有后项费用".equals(price)){
            price="";
        }
        price=price.replace("元","");
        edit_cprice.setText(price);
        // Focusing the field selects the prefilled amount, so typing replaces it.
        edit_cprice.setSelectAllOnFocus(true);

        tv_back_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss();
            }
        });
        tv_credline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  price=edit_cprice.getText().toString();
                if(price!=null&&price.length()!=0){
                    Long priceInFen = AmountUtils.changeY2FLong(price);
                    // Example: "0.00" converts to 0 fen, and with that hint a toast blocks it;
                    // with any other hint zero is accepted.
                    if (priceInFen<=0L&&"后项付费金额".equals(hint)){
                        Toast.makeText(getContext(),"费用不能为0",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Passes the typed yuan text, not the fen value; the listener must have been
                    // set before this runs.
                    onClickListener.backData(price);
                    dismiss();
                }else {
                    Toast.makeText(getContext(),"请输入费用",Toast.LENGTH_SHORT).show();
                }


            }
        });
        setCancelable(false);
    }

    public interface OnClickListener {
        void backData(String data);
    }
}
