/*
 * Shows the outcome of sending notices: a title, a batch-count line and a result message. It
 * offers either a confirm-and-cancel pair of buttons or a single acknowledge button. The caller
 * shows the dialog, then fills it with setBatchResultInfo, and receives sureButton() when the main
 * button is pressed. The main button, the cancel button and the eleOrderLight view all close the
 * dialog. The back key does not close it, and the window fills the width, inset by 30 dp on each
 * side.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.DisplayUtils;

public class SendNoticeResultDialog extends Dialog {

    private TextView dialogTitle, dialogInfo, dialogContent;
    private Button tv_cancel, tv_sure;

    private OnResultOkClickListener onResultOkClickListener;
    private Activity activity;

    public SendNoticeResultDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor keeps the Activity that setBatchResultInfo reads its text colours
     * from.
     */
    public SendNoticeResultDialog(Activity context, int themeId) {
        super(context, themeId);
        this.activity = context;
    }

    public void setOnResultOkClickListener(OnResultOkClickListener onClickListener) {
        this.onResultOkClickListener = onClickListener;
    }

    /**
     * The views are looked up in init during onCreate, so this must be called after the dialog has
     * been shown. With showCancelBtn true, the cancel button is visible and the message is black.
     * Otherwise the cancel button is removed from the layout and the message is red.
     */
    public void setBatchResultInfo(String title, String batchNumInfo, String resultInfo, boolean showCancelBtn) {
        dialogTitle.setText(title);
        dialogInfo.setText(batchNumInfo);
        dialogContent.setText(resultInfo);
        if(showCancelBtn){
            tv_sure.setText("确定通知");
            tv_cancel.setVisibility(View.VISIBLE);
            dialogContent.setTextColor(activity.getResources().getColor(R.color.black));
        }else{
            tv_sure.setText("我知道了");
            tv_cancel.setVisibility(View.GONE);
            dialogContent.setTextColor(activity.getResources().getColor(R.color.red));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_notice_result);
        init();
    }

    private void init() {

        dialogTitle = findViewById(R.id.dialogTitle);
        dialogInfo = findViewById(R.id.dialogInfo);
        dialogContent = findViewById(R.id.dialogContent);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);
        findViewById(R.id.eleOrderLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expects a listener to have been set; the callback runs before the dialog closes.
                onResultOkClickListener.sureButton();
                dismiss();
            }
        });
        setCancelable(false);
        Window win = this.getWindow();
        // Padding the decor view by 30 dp on every side keeps the full-width window inset from the
        // screen edges.
        win.getDecorView().setPadding(DisplayUtils.dip2px(getContext(), 30),
                DisplayUtils.dip2px(getContext(), 30),
                DisplayUtils.dip2px(getContext(), 30),
                DisplayUtils.dip2px(getContext(), 30));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }


    public interface OnResultOkClickListener {
        void sureButton();
    }
}
