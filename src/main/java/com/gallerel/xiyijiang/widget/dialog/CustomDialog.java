/*
 * Collects a name and a price, with the price field run through PriceTextWatcher, and hands both
 * strings to an optional listener. onCreate inflates the layout, makes the window transparent and
 * full width, then init wires the two text controls. tv_back_pay only dismisses, while tv_credline
 * validates and dismisses on success.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.PriceTextWatcher;

public class CustomDialog extends Dialog {
    private CustomDialog.OnClickListener onClickListener;
    private Context context;

    public CustomDialog(Context context){
        super(context);
    }
    /**
     * Only this constructor keeps context, but the toast uses getContext(), so either constructor
     * works for it.
     */
    public CustomDialog(Context context, int themeResId ){
        super(context,themeResId);
        this.context= context;
    }

    public void setOnClickListener( CustomDialog.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init(){
        final EditText edit_name = (EditText)findViewById(R.id.edit_name);
        final EditText edit_cprice = (EditText)findViewById(R.id.edit_cprice);
        edit_cprice.addTextChangedListener(new PriceTextWatcher(edit_cprice));

        TextView tvBackPay = (TextView)findViewById(R.id.tv_back_pay);
        TextView tvCredLine = (TextView)findViewById(R.id.tv_credline);

        tvBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvCredLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit_name.getText().toString();
                String cprcie = edit_cprice.getText().toString();
                // Both fields must hold non-whitespace text; a name of "  " fails the trim check
                // and shows the fill-in-all toast. Accepted values are still passed to the
                // listener untrimmed.
                if(name!= null && name.trim().length() > 0 && cprcie != null && cprcie.trim().length() > 0){
                    // With no listener set, valid input just dismisses the dialog.
                    if(onClickListener != null)
                        onClickListener.backCredLint(name,cprcie);
                    dismiss();
                }else{
                    Toast.makeText( getContext(), "请填写完整数据！", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // With cancelling off, the back key and outside touches do nothing; only the two text
        // controls close the dialog.
        setCancelable(false);

    }



    public interface OnClickListener{
        void backCredLint(String name, String cprice);
    }
}
