/*
 * Shows the SMS balance passed in the "msgBalanceCount" extra and offers a recharge button that
 * opens a WeChat mini program page. When WeChat is not installed, the button only shows a toast;
 * otherwise it sends the launch request and closes this screen.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.view.View;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 功能：查看短信余额
 */
public class MsgBalanceActivity extends BaseActivity {

    private TextView msgBalanceNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_balance;
    }

    @Override
    public void initUI() {

        setToolBarTitle("");

        // Defaults to 0 when the starting intent passes no count.
        int msgBalanceCount = getIntent().getIntExtra("msgBalanceCount",0);

        msgBalanceNum = (TextView) findViewById(R.id.msgBalanceNum);
        msgBalanceNum.setText(String.valueOf(msgBalanceCount));

        findViewById(R.id.rechargeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppUtils.isWeChatAppInstalled(MsgBalanceActivity.this)){
                    ToastUtils.showShort("无法进行微信跳转，请安装微信APP");
                }else{
                    IWXAPI api = WXAPIFactory.createWXAPI(MsgBalanceActivity.this, "YOUR_WECHAT_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                    req.path = "popularEditionPage/communication/communication";           //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    // Opens the preview build of the mini program.
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
                    api.sendReq(req);
                    // Finishes right after sending the request, so returning from WeChat does not
                    // land back on this screen.
                    finish();
                }
            }
        });

    }

    @Override
    public void initData() {

    }
}
