/*
 * Shows a notice dialog with a cancel button, a confirm button and a line of text that toggles a
 * second message when tapped. onCreate inflates the layout, makes the background transparent,
 * sizes the window to full width and wrapped height, and then calls init. init wires the toggle
 * and both buttons, blocks cancellation, and puts fixed text with a colored span into the tappable
 * line. Confirm calls the registered listener and then dismisses. Cancel only dismisses.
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
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class OverdueNoticeMsgDialog extends Dialog {
    private Activity activity;
    private OnResultOkClickListener onResultOkClickListener;


    public void setOnResultOkClickListener(
            OnResultOkClickListener onClickListener) {
        this.onResultOkClickListener = onClickListener;
    }

    public OverdueNoticeMsgDialog(Context context) {
        super(context);
    }

    public OverdueNoticeMsgDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overdue_notice_msg);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

        init();
    }

    private void init() {
        final TextView tv_message = findViewById(R.id.tv_message);
        TextView noticeResultTxt = findViewById(R.id.dialogContent);
        noticeResultTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a two-state toggle: VISIBLE becomes GONE, and any other state, whether
                // INVISIBLE or GONE, becomes VISIBLE.
                if (tv_message.getVisibility() == View.VISIBLE) {
                    tv_message.setVisibility(View.GONE);
                } else {
                    tv_message.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverdueNoticeMsgDialog.this.dismiss();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called with no null check and before dismissal, so
                // setOnResultOkClickListener must be called before the user can press confirm.
                OverdueNoticeMsgDialog.this.onResultOkClickListener.sureButton();
                OverdueNoticeMsgDialog.this.dismiss();
            }
        });
        // A non-cancelable dialog ignores the back key and outside taps, so only the two buttons
        // close it.
        setCancelable(false);

        SpannableString spannableString = new SpannableString("2、逾期通知模板超过70字时，短信计两条；");
        // The color is read from resources each time init runs. The span runs from index 4 up to
        // but not including 8, so exactly four characters are colored. INCLUSIVE_EXCLUSIVE would
        // extend the color to text inserted at its start, but this string is never edited.
        final ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.key_ok_color_pressed));
        spannableString.setSpan(span, 4, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        noticeResultTxt.setText(spannableString);
    }

    public interface OnResultOkClickListener {
        void sureButton();
    }

}
