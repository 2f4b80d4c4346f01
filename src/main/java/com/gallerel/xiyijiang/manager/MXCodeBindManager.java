package com.gallerel.xiyijiang.manager;

import android.app.Activity;
import android.app.Dialog;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.widget.dialog.WXBindErrorDialog;
import com.gallerel.xiyijiang.widget.dialog.WXBindWaitDialog;

public class MXCodeBindManager {

    private Activity activity;
    private Dialog dialog;

    private int subType1 = 1;        //待开始验证
    private int subType2 = 2;        //不确定是否同一人
    private int subType3 = 3;        //不是同一人
    private int subType4 = 4;        //开始验证
    private int subType5 = 5;        //验证成功
    private int subType6 = 6;        //验证失败

    private MXCodeBindManager() {
    }

    public MXCodeBindManager(Activity activity) {
        this.activity = activity;
    }

    public void showWXDialog(int subType, final OnClickFinshListener onClickFinshListener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (subType == subType1 || subType == subType5) {
            onClickFinshListener.next();
        } else if (subType == subType4) {
            WXBindWaitDialog wxBindWaitDialog = new WXBindWaitDialog(activity, R.style.myDialogTheme, "顾客正在微信上验证身份，请等待。", new WXBindWaitDialog.OnClickDissmsListener() {
                @Override
                public void skip() {
                    onClickFinshListener.next();
                }
            });
            wxBindWaitDialog.show();
            dialog = wxBindWaitDialog;
        } else if (subType == subType2 || subType == subType6) {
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
        } else if (subType == subType3) {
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

    public interface OnClickFinshListener {
        void next();

        void giveup();
    }
}
