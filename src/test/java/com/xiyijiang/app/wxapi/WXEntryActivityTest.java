package com.xiyijiang.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.BuildConfig;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.BindWxActivity;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.LoginJobsTest;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.SettingJobsTest;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.SharePreferenceHelper;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import laundry.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTest {

    /**
     * WeChat answers the login screen's authorization request by opening WXEntryActivity. A refusal changes
     * nothing; a granted one hands its code to the login screen, which exchanges it at WeChat for the user's openid
     * and logs in with it: no employee is bound to that WeChat, so the binding screen opens with it.
     */
    @Test
    public void weChatsAnswerToTheLoginRequest() {
        SharePreferenceHelper.getInstance().setFirstOpen(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup().get();
        assertTrue(entry.isFinishing());
        waitFor(() -> true);
        assertEquals(0, StubServer.state().table("weChatCodes").size());
        assertNull(shadowOf(login).peekNextStartedActivity());

        entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, "081Kq4000wx")).setup().get();
        assertTrue(entry.isFinishing());
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindWxActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("081Kq4000wx", StubServer.state().table("weChatCodes").get(0).getAsString());
        assertTrue(bind.getStringExtra("openId"), bind.getStringExtra("openId").startsWith("o"));
        assertTrue(bind.getStringExtra("access_token").length() > 0);
    }

    /**
     * The WeChat that no employee has opens the binding screen; the employee's phone and the code sent to it
     * bind it (with WeChat's nickname) and log in with it: the home screen opens in the clerk's store. After logging
     * out, the next code of the same WeChat logs the clerk in without binding. The account settings show the WeChat
     * bound and unbind it.
     */
    @Test
    public void weChatIsBoundLogsInAndIsUnbound() throws Exception {
        LoginJobsTest.freshDevice();
        SharePreferenceHelper.getInstance().setFirstOpen(false);
        ActivityController<LoginActivity> firstLogin = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = firstLogin.get();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, "wxclerk-0001")).setup();
        Activity bind = LoginJobsTest.started(login);
        assertTrue(bind instanceof BindWxActivity);
        ((EditText) bind.findViewById(R.id.edt_phone)).setText(CLERK_PHONE);
        bind.findViewById(R.id.tv_sendCode).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_code)).setText(LoginJobsTest.sentCode(CLERK_PHONE));
        bind.findViewById(R.id.btn_sure).performClick();
        waitFor(bind::isFinishing);
        Activity loggedIn = LoginJobsTest.started(bind);
        assertTrue(loggedIn instanceof MainActivity);
        // the app closes the first login screen once the binding logged in
        firstLogin.destroy();

        JsonObject clerk = StubServer.state().employeeByPhone(CLERK_PHONE);
        assertEquals(bind.getIntent().getStringExtra("openId"), clerk.get("openId").getAsString());
        assertEquals(bind.getIntent().getStringExtra("unionid"), clerk.get("unionId").getAsString());
        assertTrue(clerk.get("wxNickName").getAsString().startsWith("微信用户"));
        assertEquals("64a000000000000000000011", StubServer.state().sessions.get(AppUtils.getIMEI(bind)).merchantId);

        // 后台管理 > 退出登录 brings back the login screen; the same WeChat's next code logs the clerk in
        Activity backOffice = openTile(loggedIn, "后台管理");
        SettingJobsTest.open(backOffice, "退出登录");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        waitFor(backOffice::isFinishing);
        Activity again = LoginJobsTest.started(backOffice);
        assertTrue(again instanceof LoginActivity);
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, "wxclerk-0002")).setup();
        Activity home = LoginJobsTest.started(again);
        assertTrue(home instanceof MainActivity);
        assertEquals(CLERK_PHONE, SPUtils.get(home, "LoginPhone", ""));
        assertEquals(clerk.get("_id").getAsString(), StubServer.state().sessions.get(AppUtils.getIMEI(home)).employeeId);

        // 后台管理 > 账户管理 > 微信绑定 shows the WeChat bound and unbinds it
        waitFor(() -> find(home.getWindow().getDecorView(), "后台管理") != null);
        Activity settings = openTile(home, "后台管理");
        SettingJobsTest.open(settings, "账户管理");
        Activity account = startNext(settings);
        account.findViewById(R.id.ll_bindwx).performClick();
        Activity weChat = startNext(account);
        TextView state = weChat.findViewById(R.id.tv_wx_state);
        assertEquals("已绑定微信：" + clerk.get("wxNickName").getAsString(), state.getText().toString());
        weChat.findViewById(R.id.btn_unbind_wx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.determine_but).performClick();
        waitFor(() -> !clerk.get("appWXBind").getAsBoolean());
        assertEquals("当前账号未绑定微信，可在登录页使用微信登录进行绑定", state.getText().toString());
    }

    /** The intent WeChat hands the app: its SDK's message channel, sent from WeChat's package with the SendAuth answer. */
    private static Intent fromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test_neng";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = BuildConfig.APPLICATION_ID;
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(weChat, args);
        Intent sent = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(BuildConfig.APPLICATION_ID + ".wxapi.WXEntryActivity", sent.getComponent().getClassName());
        return sent;
    }
}
