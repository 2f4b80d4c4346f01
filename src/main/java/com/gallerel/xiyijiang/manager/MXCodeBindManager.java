/*
 * Turns the status code of a WeChat scan-to-bind identity check into operator UI. Some codes let
 * the flow continue at once; others show a waiting or error dialog whose buttons call the caller's
 * listener. The dialog field tracks the last dialog shown, and each call dismisses it if still
 * showing before acting on the new code.
 */
package com.gallerel.xiyijiang.manager;

import android.app.Activity;
import android.app.Dialog;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.widget.dialog.WXBindErrorDialog;
import com.gallerel.xiyijiang.widget.dialog.WXBindWaitDialog;

public class MXCodeBindManager {

    private Activity activity;
    private Dialog dialog;

    /**
     * Status codes 1 to 6 compared against subType; any other value dismisses the current dialog
     * and shows nothing.
     */
    private int verifyPending = 1;        //待开始验证
    private int unsureSamePerson = 2;        //不确定是否同一人
    private int notSamePerson = 3;        //不是同一人
    private int verifyStarted = 4;        //开始验证
    private int verifySucceeded = 5;        //验证成功
    private int verifyFailed = 6;        //验证失败

    private MXCodeBindManager() {
    }

    public MXCodeBindManager(Activity activity) {
        this.activity = activity;
    }

    public void showWXDialog(int subType, final OnClickFinshListener onClickFinshListener) {
        // Dismissing first means a new status replaces the old dialog rather than stacking. For
        // example, code 4 then code 6 closes the wait dialog before the error dialog opens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Pending and succeeded need no operator choice, so they proceed immediately without
        // opening a dialog.
        if (subType == verifyPending || subType == verifySucceeded) {
            onClickFinshListener.next();
        } else if (subType == verifyStarted) {
            // The wait dialog only offers skipping, which proceeds exactly like success.
            WXBindWaitDialog wxBindWaitDialog = new WXBindWaitDialog(activity, R.style.myDialogTheme, "顾客正在微信上验证身份，请等待。", new WXBindWaitDialog.OnClickDissmsListener() {
                @Override
                public void skip() {
                    onClickFinshListener.next();
                }
            });
            wxBindWaitDialog.show();
            dialog = wxBindWaitDialog;
        } else if (subType == unsureSamePerson || subType == verifyFailed) {
            WXBindErrorDialog wxBindErrorDialog = new WXBindErrorDialog(activity, R.style.myDialogTheme, "无法确定当前扫码用户与订单用户是否同一人。", new WXBindErrorDialog.OnClickDissmsListener() {
                @Override
                public void contuine() {
                    onClickFinshListener.next();
                }

                @Override
                public void giveup() {
                    onClickFinshListener.giveup();
                }
            });
            wxBindErrorDialog.show();
            dialog = wxBindErrorDialog;
        } else if (subType == notSamePerson) {
            WXBindErrorDialog wxBindErrorDialog = new WXBindErrorDialog(activity, R.style.myDialogTheme, "当前扫码用户身份信息（手机号/微信账号）跟当前订单用户身份信息不一致，请慎重处理，以免开错单。", new WXBindErrorDialog.OnClickDissmsListener() {
                @Override
                public void contuine() {
                    onClickFinshListener.next();
                }

                @Override
                public void giveup() {
                    onClickFinshListener.giveup();
                }
            });
            wxBindErrorDialog.show();
            dialog = wxBindErrorDialog;
        }
    }

    /**
     * next continues the order flow; giveup abandons it.
     */
    public interface OnClickFinshListener {
        void next();

        void giveup();
    }
}
