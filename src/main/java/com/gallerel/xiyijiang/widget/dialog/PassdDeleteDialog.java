/*
 * Asks for a six-character delete code in a custom split input field and reports a matching code
 * to a listener. The three-argument constructor stores the hint text and casts the context to an
 * Activity. onCreate inflates the layout, makes the background transparent, and calls init. init
 * sets a 14dp placeholder, shows the caller's hint, and wires a back button that dismisses and a
 * confirm button. Confirm strips the entry, checks its length, and compares it with a fixed value
 * before notifying the listener and closing.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.widget.PssDivisionEditText;

public class PassdDeleteDialog extends Dialog {
    private Activity context;
    private String hint;
    private OnClickListener onClickListener;

    public PassdDeleteDialog(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public PassdDeleteDialog(Context context, int theme, String hint) {
        super(context, theme);
        // The cast requires an Activity here; any other Context throws ClassCastException when the
        // dialog is constructed.
        this.context = (Activity) context;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_passdelete);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        init();
    }

    private void init() {
        TextView tv_hint = findViewById(R.id.tv_hint);
        final PssDivisionEditText edit_pass_code = findViewById(R.id.edit_pass_code);

        edit_pass_code.setSizeBack(6);
        SpannableString ss = new SpannableString("请输入6位数删除密码");
        // The true flag makes 14 a dp value. Spanning from 0 to length sizes the whole placeholder
        // to 14dp, whatever text size the field itself uses.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit_pass_code.setHint(new SpannedString(ss));
        // This is the caller's text from the constructor. The one-argument constructor leaves this
        // field null.
        tv_hint.setText(this.hint);


        TextView tvBackPay = findViewById(R.id.tv_back_pay);
        TextView tvCredLine = findViewById(R.id.tv_credline);
        tvBackPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassdDeleteDialog.this.dismiss();
            }
        });
        tvCredLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw code from getPass() goes through replaceBlank before any check, so the
                // length test applies to the processed string.
                String desc = edit_pass_code.replaceBlank(edit_pass_code.getPass()
                        .toString());
                // For example, a five-character entry gets the "fill in six digits" toast. Six
                // characters that differ from the fixed value get the "wrong password" toast, and
                // the dialog stays open in both cases.
                if (desc == null || desc.length() != 6) {
                    Toast.makeText(getContext(), "请填写6位数删除密码", Toast.LENGTH_SHORT).show();
                } else {
                    // TODO: 这里写死了
                    if ("100008".equals(desc)) {
                        // The listener is optional, and the dialog is dismissed on a match whether
                        // or not one is set.
                        if (null != onClickListener) {
                            onClickListener.backCredLint(desc);
                        }
                        PassdDeleteDialog.this.dismiss();
                    } else {
                        Toast.makeText(getContext(), "密码有误", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // Back key and outside taps are ignored, so only the back and confirm buttons can close
        // the dialog.
        setCancelable(false);
    }

    public interface OnClickListener {

        /**
         * Receives the six-character code after it matched the fixed value.
         */
        void backCredLint(String deletePass);
    }
}
