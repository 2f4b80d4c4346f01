/*
 * Asks for a single name under a caller-supplied hint and passes it to an optional listener.
 * onCreate sets the layout and a transparent full-width window, then init binds the views.
 * tv_credline confirms and tv_back_pay just dismisses, and cancelling by back key or outside touch
 * is disabled.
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

public class CustomNameDialog extends Dialog {
    private CustomNameDialog.OnClickListener onClickListener;
    private String hint;

    /**
     * Leaves hint null, and init then passes that null to tv_hint.setText.
     */
    public CustomNameDialog(Context context){
        super(context);


    }
    public CustomNameDialog(Context context, int themeResId, String hint){
        super(context,themeResId);
        this.hint = hint;

    }

    /**
     * With no listener set, confirm still dismisses on valid input without reporting the name.
     */
    public void setOnClickListener( CustomNameDialog.OnClickListener onClickListener){
        this.onClickListener = onClickListener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_customname);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init(){
        TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_hint.setText(hint);
        final EditText edit_name = (EditText)findViewById(R.id.edit_name);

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
                // Unlike CustomDialog there is no trim, so a name made only of spaces counts as
                // filled and is passed on as typed; only empty text shows the toast.
                if(name!= null && name.length() > 0){
                    if(onClickListener != null)
                        onClickListener.backCredLint(name);
                    dismiss();
                }else{
                    Toast.makeText( getContext(), "请填写名称", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The back key and outside touches no longer close the dialog.
        setCancelable(false);

    }



    public interface OnClickListener{
        void backCredLint( String name);
    }
}
