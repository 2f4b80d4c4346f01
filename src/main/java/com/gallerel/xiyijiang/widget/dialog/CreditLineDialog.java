/*
 * Prompts for one value, either a money amount or, when isNumber is set, a plain count, and passes
 * the typed text to an optional listener. Constructors only store the hint, the prefill text, the
 * mode and the unit label. onCreate makes the window background transparent, asks for full width
 * and wrapped height, then calls init to bind views. tv_credline validates by mode and dismisses
 * only on success, and tv_back_pay just dismisses. With cancelling turned off, these two are the
 * in-dialog controls that close it.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.PriceTextWatcher;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.lzy.okgo.utils.OkLogger;

public class CreditLineDialog extends Dialog {
    private String hint;
    private String price;
    private Context context;
    /**
     * Selects count mode, which gives numeric keyboard input and a nonzero check on confirm; false
     * keeps money mode, which accepts any non-empty text.
     */
    private boolean isNumber;
    private String unit;
    private OnClickListener onClickListener;


    /**
     * Leaves price and unit null, so the field starts unfilled and tv_unit keeps its layout text.
     */
    public CreditLineDialog(Context context){
        super(context);


    }
    public CreditLineDialog(Context context, int themeResId, String hint, String price){
        super(context,themeResId);
        this.hint = hint;
        this.price = price;

        this.context= context;
    }

    public CreditLineDialog(Context context, int themeResId, String hint, String price, boolean isNumber, String unit){
        super(context,themeResId);
        this.hint = hint;
        this.price = price;
        this.isNumber = isNumber;
        this.unit = unit;
        this.context= context;
    }

    /**
     * Optional; with no listener set, confirm still validates and dismisses but reports nothing.
     */
    public void setOnClickListener( OnClickListener onClickListener){
        this.onClickListener = onClickListener;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        setContentView(R.layout.dialog_credline);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        init();

    }

    private void init(){
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        TextView tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_hint.setText(hint);
        final EditText editCprice = (EditText)findViewById(R.id.edit_cprice);
        // The cursor is placed after the prefill, and select-all-on-focus lets the first keystroke
        // replace the whole value.
        if(price!= null) {
            editCprice.setText(price);
            editCprice.setSelection(price.length());
        }
        editCprice.setSelectAllOnFocus(true);//将数据全选
        if(isNumber)
            editCprice.setInputType(InputType.TYPE_CLASS_NUMBER);
        if(unit!= null){
            tv_unit.setText(unit);
        }
        // The watcher is attached in count mode too, so counts pass through the same price watcher
        // as amounts.
        editCprice.addTextChangedListener(new PriceTextWatcher(editCprice));

        TextView tvBackPay = (TextView)findViewById(R.id.tv_back_pay);
        TextView tvCredLine = (TextView)findViewById(R.id.tv_credline);

        tvBackPay.setOnClickListener(new View.OnClickListener() { //返回支付
            @Override
            public void onClick(View v) {
                    dismiss();
            }
        });

        tvCredLine.setOnClickListener(new View.OnClickListener() {  //去挂账
            @Override
            public void onClick(View v) {
                String price = editCprice.getText().toString();
                OkLogger.i("-->"+price);
                // Converted before the empty check, and used only in count mode, where text that
                // converts to 0 is rejected as an invalid count.
                long lprice = AmountUtils.changeY2FLong(price);
                if(price != null && price.length() > 0){
                    if(isNumber){
                        //为数量
                        if(lprice == 0){
                            Toast.makeText( getContext(), "请填写有效数量", Toast.LENGTH_SHORT).show();
                        }else{
                            if(onClickListener != null)
                                onClickListener.backCredLint(price);
                            dismiss();
                        }
                    }else{
                        //为金额
                        if(onClickListener != null)
                            onClickListener.backCredLint(price);
                        dismiss();
                    }

                }else{
                    if(isNumber)
                        Toast.makeText( getContext(), "请填写有效数量", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText( getContext(), "请填写有效金额", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // The back key and outside touches no longer close the dialog.
        setCancelable(false);

    }



    public interface OnClickListener{
        void backCredLint( String price);// 数量：number(填写有效数量)，金额：price(填写有效金额)
    }
}
