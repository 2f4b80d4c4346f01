/*
 * Maps status codes from a WeChat scan-to-pay flow onto operator UI. It shows wait dialogs for
 * payment or identity checks and an error dialog when identities do not match. Verification
 * success and payment failure get short toasts, and completed payment triggers a success callback.
 * The dialog field holds the last dialog shown so the next status can dismiss it. Operator choices
 * reach the caller's listener as switch-method, give-up and success actions.
 */
package com.gallerel.xiyijiang.manager;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.widget.dialog.WXPayWaitDialog;
import com.gallerel.xiyijiang.widget.dialog.WXPayeErrorDialog;

public class MXCodePayManager {

    private Activity activity;

    private Dialog dialog;
    private int payStarted = 1;        //开始支付
    private int unsureSamePerson = 2;        //不确定是否同一人
    private int notSamePerson = 3;        //不是同一人
    private int verifyStarted = 4;        //开始验证
    private int verifySucceeded = 5;        //验证成功
    private int verifyFailed = 6;        //验证失败
    private int paySucceeded = 7;
    private int subType8 = 8;

    private MXCodePayManager() {
    }

    public MXCodePayManager(Activity activity) {
        this.activity = activity;
    }

    public void showWXDialog(int subType, final OnClickFinshListener onClickFinshListener) {
        // Verification success (5) is excluded, so any open dialog stays up while only a toast is
        // shown. Every other code first dismisses what is showing.
        if (dialog != null && subType != verifySucceeded && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (subType == payStarted) {
            // Passes true here and for the identity-wait case, but false for the unsure case
            // below.
            WXPayWaitDialog wxPayWaitDialog = new WXPayWaitDialog(activity, R.style.myDialogTheme, "顾客正在微信上支付订单，请等待。", true, new WXPayWaitDialog.OnClickDissmsListener() {
                @Override
                public void switchMenthod() {
                    onClickFinshListener.switchMenthod();
                }
            });
            wxPayWaitDialog.show();
            dialog = wxPayWaitDialog;
        } else if (subType == unsureSamePerson) {
            // Unsure identity reuses the wait dialog with a message that scan payment cannot
            // complete, so the only action offered is switching payment method.
            WXPayWaitDialog wxPayWaitDialog = new WXPayWaitDialog(activity, R.style.myDialogTheme, "无法确定当前扫码用户与订单用户是否同一人，不能通过微信扫码完成支付。", false, new WXPayWaitDialog.OnClickDissmsListener() {
                @Override
                public void switchMenthod() {
                    onClickFinshListener.switchMenthod();
                }
            });
            wxPayWaitDialog.show();
            dialog = wxPayWaitDialog;
        } else if (subType == notSamePerson || subType == verifyFailed) {
            WXPayeErrorDialog wxPayeErrorDialog = new WXPayeErrorDialog(activity, R.style.myDialogTheme, new WXPayeErrorDialog.OnClickDissmsListener() {
                @Override
                public void switchMenthod() {
                    onClickFinshListener.switchMenthod();
                }

                @Override
                public void giveUpOrder() {
                    onClickFinshListener.giveup();
                }
            });
            wxPayeErrorDialog.show();
            dialog = wxPayeErrorDialog;
        } else if (subType == verifyStarted) {
            WXPayWaitDialog wxPayWaitDialog = new WXPayWaitDialog(activity, R.style.myDialogTheme, "顾客正在微信上验证身份，请等待。", true, new WXPayWaitDialog.OnClickDissmsListener() {
                @Override
                public void switchMenthod() {
                    onClickFinshListener.switchMenthod();
                }
            });
            wxPayWaitDialog.show();
            dialog = wxPayWaitDialog;
        } else if (subType == verifySucceeded) {
            // No dialog is created here, so dialog still refers to whatever was showing before.
            Toast.makeText(activity, "微信端验证成功", Toast.LENGTH_SHORT).show();
        }else if (subType == paySucceeded) {
            // The previous dialog was already dismissed above; control passes to the caller with
            // no further UI.
            onClickFinshListener.success();
        }else {
            Toast.makeText(activity, "微信端支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnClickFinshListener {

        /**
         * 切换支付方式
         */
        void switchMenthod();

        /**
         * 支付完成
         */
        void success();

        /**
         * 放弃订单
         */
        void giveup();
    }

}
