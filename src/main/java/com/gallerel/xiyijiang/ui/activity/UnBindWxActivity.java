/*
 * The screen's state comes entirely from two cached preferences, "AppWXBind" and "WxnikeName".
 * showState reads them to choose the status text and whether the unbind button appears. A tap on
 * the button opens a confirmation dialog, and confirming posts the unbind request. Only a
 * successful response clears both preferences, refreshes the view and closes the screen once the
 * success bubble has hidden. A failed request leaves the cache untouched and shows the server's
 * message.
 */
package com.gallerel.xiyijiang.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 微信绑定 of the logged-in employee (账户相关). It shows whether a WeChat account is bound and
 * unbinds it. Binding happens on the login screen: a WeChat login of an unbound account leads to
 * BindWxActivity.
 */
public class UnBindWxActivity extends BaseActivity {

    private TextView tv_wx_state;
    private Button btn_unbind_wx;

    @Override
    public int getLayoutId() {
        return R.layout.activity_unbind_wx;
    }

    @Override
    public void initUI() {
        setToolBarTitle("微信绑定");
        tv_wx_state = findViewById(R.id.tv_wx_state);
        btn_unbind_wx = findViewById(R.id.btn_unbind_wx);
    }

    @Override
    public void initData() {
        btn_unbind_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showUnBindWxctivity(UnBindWxActivity.this, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        // The confirmation closes first; the request then runs under
                        // DialogCallback with the text "解绑中...".
                        dialog.dismiss();
                        unBindWx();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        showState();
    }

    private void showState() {
        // Defaults to false when the preference was never written, which shows the unbound text
        // and hides the button.
        boolean isAppWXBind = (Boolean) SPUtils.get(this, "AppWXBind", false);
        if (isAppWXBind) {
            // The nickname defaults to an empty string, leaving just the prefix if only the flag
            // was cached.
            tv_wx_state.setText("已绑定微信：" + SPUtils.get(this, "WxnikeName", ""));
            btn_unbind_wx.setVisibility(View.VISIBLE);
        } else {
            tv_wx_state.setText("当前账号未绑定微信，可在登录页使用微信登录进行绑定");
            btn_unbind_wx.setVisibility(View.GONE);
        }
    }

    private void unBindWx() {
        // Tagged with the activity so the request can be found and cancelled by that tag.
        OkGo.<LzyResponse<Void>>post(Urls.unBindWx)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<Void>>(this, "解绑中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // Both cached values are reset before showState, so the screen shows the
                        // unbound state at once and the hidden button cannot be tapped again.
                        SPUtils.put(UnBindWxActivity.this, "AppWXBind", false);
                        SPUtils.put(UnBindWxActivity.this, "WxnikeName", "");
                        showState();
                        // finish runs from the bubble's alreadyHide callback, so the screen stays
                        // until the success bubble is gone.
                        LemonBubble.showRightAutoHide(UnBindWxActivity.this, "解绑成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView view, LemonBubbleInfo info) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // The error is reduced to an HttpErrorException whose info becomes the
                        // dialog text. Both buttons only dismiss, leaving the screen open for
                        // another try.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(UnBindWxActivity.this, R.mipmap.img_error, "解绑失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }
}
