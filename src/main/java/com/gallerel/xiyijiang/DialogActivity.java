/*
 * Shows sample message dialogs from DialogUtils: each of three rows in the activity_dialog layout
 * opens a dialog with the error icon and the same title text. The rows differ in the arguments
 * passed. The first passes no detail text, the second adds an error code as detail text, and the
 * third uses the overload with two button labels and a boolean flag. The listeners are attached in
 * initData, and the callbacks passed to DialogUtils do nothing here.
 */
package com.gallerel.xiyijiang;

import android.app.Dialog;
import android.view.View;

import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;

public class DialogActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_dialog;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void initData() {
        // findViewById returns null if line1 is missing from the inflated layout, and this call
        // would then throw.
        findViewById(R.id.line1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty fourth argument leaves the dialog without secondary text, and "我知道了"
                // is its only button label.
                DialogUtils.showMessageDialog(DialogActivity.this, R.mipmap.img_error, "该用户已办理过会员卡", "", "我知道了", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {

                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        
                    }
                });
            }
        });
        findViewById(R.id.line2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the same dialog as line1, but "错误信息：003" fills the secondary text, so
                // the two differ only in that argument.
                DialogUtils.showMessageDialog(DialogActivity.this, R.mipmap.img_error, "该用户已办理过会员卡", "错误信息：003", "我知道了", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {

                    }

                    @Override
                    public void cancel(Dialog dialog) {

                    }
                });
            }
        });
        findViewById(R.id.line3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This overload takes two labels, "取消" (cancel) and "前往" (go), plus a true flag
                // whose effect is decided inside DialogUtils.
                DialogUtils.showMessageDialog(DialogActivity.this, R.mipmap.img_error, "内容标题文字", "", "取消","前往",true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {

                    }

                    @Override
                    public void cancel(Dialog dialog) {

                    }
                });
            }
        });
    }
}
