/*
 * Asks the user for a note in a full-width dialog that cannot be cancelled. It has a prompt line,
 * an edit box filled with a default value and an optional hint, and two buttons. The values from
 * the four-argument constructor and from setDefultValue are read once, in init during onCreate, so
 * changing them later does not reach a dialog that was already created. The confirm button passes
 * the typed text to the listener and closes the dialog only when the text is non-empty; otherwise
 * a toast appears and the dialog stays open.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;

public class GatherNoteDialog extends Dialog {
    private OnClickListener onClickListener;
    private String hint;
    private Context context;
    private String hintparamete;
    /**
     * Used as the starting text of the edit box; set it before the dialog is first shown for it to
     * take effect.
     */
    private String defout = "";

    public GatherNoteDialog(Context context) {
        super(context);
    }

    public GatherNoteDialog(Context context, int themeResId, String hint,String hintparamete) {
        super(context, themeResId);
        this.context = context;
        this.hint = hint;
        this.hintparamete = hintparamete;
    }

    public void setDefultValue(String defout){
        this.defout = defout;
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gathernote);
        getWindow().setBackgroundDrawable(null);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();
    }

    private void init() {
        TextView tv_hint = findViewById(R.id.tv_hint);//文字提示
        EditText edit_desc = findViewById(R.id.edit_desc);//填写备注
        edit_desc.setText(defout);//默认值
        tv_hint.setText(hint);
        if (hintparamete != null){
            edit_desc.setHint(hintparamete);
        }
        TextView tvBackPay = findViewById(R.id.tv_back_pay);//返回
        TextView tvCredLine = findViewById(R.id.tv_credline);//授信按钮
        tvBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvCredLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc =  edit_desc.getText().toString();
                // getText().toString() does not return null here, so the real check is the length.
                // An empty entry shows the toast and keeps the dialog open, and text made only of
                // spaces still counts as valid.
                if (desc != null && desc.length()  > 0){
                    if (onClickListener != null){
                        onClickListener.backCredLint(desc);
                    }
                    dismiss();
                }else{
                    Toast.makeText(getContext(),"请填写有效备注",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With cancel turned off, the back key and outside taps do nothing, so the two buttons are
        // the only way out.
        setCancelable(false);
    }

    public interface OnClickListener{

        void backCredLint(String desc);
    }
}
