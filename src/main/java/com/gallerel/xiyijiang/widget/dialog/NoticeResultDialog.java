/*
 * Shows a result notice that cannot be cancelled, with a title, an info line, an optional colored
 * result line, and a confirm button that dismisses and then notifies the listener. The three text
 * views are found in init during onCreate, so setNoticeResultInfo only works once the dialog has
 * been shown. The colors come from the Activity passed to the themed constructor.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;

public class NoticeResultDialog extends Dialog {

    private OnResultOkClickListener onResultOkClickListener;
    private TextView noticeResultTxt;
    private TextView noticeRusultTitle;
    private TextView noticeInfoTxt;
    /**
     * Only the Activity constructor sets this. setNoticeResultInfo reads its resources whenever a
     * result is given, so a dialog built with the plain Context constructor needs an empty result.
     */
    private Activity activity;

    public NoticeResultDialog(Context context) {
        super(context);
    }

    public NoticeResultDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    public void setOnResultOkClickListener(OnResultOkClickListener onResultOkClickListener) {
        this.onResultOkClickListener = onResultOkClickListener;
    }

    public void setNoticeResultInfo(String title, String noticeInfo, String result, boolean isSuccess) {
        noticeRusultTitle.setText(title);
        noticeInfoTxt.setText(noticeInfo);
        // An empty or null result hides the line completely; a non-empty one is colored
        // color_title on success and colorf76 on failure. Nothing here makes the line visible
        // again, so a later call with a result leaves it hidden.
        if (TextUtils.isEmpty(result)) {
            noticeResultTxt.setVisibility(View.GONE);
        } else {
            noticeResultTxt.setText(result);
            if (isSuccess) {
                noticeResultTxt.setTextColor(activity.getResources().getColor(R.color.color_title));
            } else {
                noticeResultTxt.setTextColor(activity.getResources().getColor(R.color.colorf76));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overdue_notice_result);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        init();

    }


    private void init() {
        noticeRusultTitle = findViewById(R.id.noticeRusultTitle);
        noticeInfoTxt = findViewById(R.id.noticeInfoTxt);
        noticeResultTxt = findViewById(R.id.noticeResultTxt);
        // This button dismisses the dialog and notifies the result-ok listener, if one is set.
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onResultOkClickListener != null) {
                    onResultOkClickListener.sureButton();
                }

            }
        });

        // The back key and outside taps are ignored, so the confirm button is the only way to
        // close it.
        setCancelable(false);
    }

    public interface OnResultOkClickListener {
        void sureButton();
    }
}
