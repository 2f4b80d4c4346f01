/*
 * Drives the login flow against StubServer. It covers the consent dialog on first start; password,
 * SMS-code and store-number logins; store choice and switching; password reset, activation, the
 * agreement links and WeChat; the home counters; log-out and the two ways a session is ended from
 * elsewhere. Every test first runs freshDevice, which fixes the device id, moves the clock past
 * the fast-click window and clears FileProvider's cached roots. Screens are driven by clicking
 * views, and results are read both from the screen (texts, dialogs, toasts) and from the server's
 * state: its sessions, employees and checkCodes table. freshDevice, started, onTop and sentCode
 * are public static, and SystemJobsTest reuses freshDevice and started.
 */
package com.gallerel.xiyijiang.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.SettingActivity2;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.SettingJobsTest;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.SharePreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import laundry.server.State;
import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First start, log in, the home screen, log out, forced re-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTest {

    /**
     * Merchant ids that the server's session records are compared with after a login or a store
     * switch.
     */
    private static final String MAIN_STORE = "64a000000000000000000011";
    private static final String SECOND_STORE = "64a000000000000000000012";
    /**
     * The employee that the kick-out push names; it must match the clerk who signs in for the push
     * to apply.
     */
    private static final String CLERK_ID = "64a000000000000000000102";

    @Before
    public void setUp() throws Exception {
        freshDevice();
    }

    /** A device of its own (sessions are per device) and no click of a previous test within the fast-click window. */
    public static void freshDevice() throws Exception {
        // Every test reports the same ANDROID_ID, so the app sends the same device number each
        // time.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        timePasses();
        // FileProvider keeps the storage roots of the first test; each test has its own folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection; getDeclaredField throws
        // NoSuchFieldException if the field is absent, which fails the setup of every test.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The first start asks for consent; declining closes the app, accepting leaves the login screen. */
    @Test
    public void firstStartAsksForConsent() {
        // First-open is still unset on a fresh device, so the consent dialog shows as soon as the
        // screen is set up.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(texts(consent.getWindow().getDecorView()).contains("《隐私政策》"));
        // Declining finishes the screen and leaves first-open true, so the dialog returns on the
        // next start.
        consent.findViewById(R.id.tv_cancel).performClick();
        assertTrue(first.isFinishing());
        assertTrue(SharePreferenceHelper.getInstance().getFirstOpen());

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_confirm).performClick();
        // Accepting closes the dialog, keeps the screen and clears first-open.
        assertFalse(consent.isShowing());
        assertFalse(second.isFinishing());
        assertFalse(SharePreferenceHelper.getInstance().getFirstOpen());
        // the next start goes straight to the login screen
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The start shows no new dialog, so the latest is still the one accepted above.
        assertTrue(ShadowDialog.getLatestDialog() == consent);
    }

    /** The owner logs in, picks the second store in the store choice and reaches the home tiles there. */
    @Test
    public void ownerLogsInAndChoosesAStore() {
        // ownerSignIn chooses the store by the name shown in the store choice.
        Activity home = ownerSignIn("净衣坊洗衣(文三路店)");
        assertTrue(home instanceof MainActivity);
        View screen = home.getWindow().getDecorView();
        // The tiles appear only after the home screen's load, hence the wait before the title and
        // tiles are read.
        waitFor(() -> texts(screen).contains("门店开单"));
        assertEquals("文三路店", ((TextView) home.findViewById(R.id.titleText)).getText().toString());
        for (String tile : new String[]{"网约订单", "衣物钉码", "贴牌上架", "衣物查询", "衣物交付"}) {
            assertTrue(tile, texts(screen).contains(tile));
        }
        // Only one session exists, so the first value is this login's, with the chosen store's id
        // and role 1.
        State.Session session = StubServer.state().sessions.values().iterator().next();
        assertEquals(SECOND_STORE, session.merchantId);
        assertEquals(1, session.role);
    }

    /** Tapping the store name on the home screen switches the owner's login to another store. */
    @Test
    public void ownerSwitchesStore() {
        Activity home = ownerSignIn("净衣坊洗衣(总店)");
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        // For the owner, tapping the title reopens the store choice dialog.
        home.findViewById(R.id.titleText).performClick();
        Dialog choice = storeChoice();
        // clickable climbs from the matched text up to the row that takes the click.
        clickable(find(choice.getWindow().getDecorView(), "净衣坊洗衣(文三路店)")).performClick();
        choice.findViewById(R.id.dialog_but_only).performClick();
        // Switching starts a fresh home screen, and the server's session moves to the other store.
        Activity switched = started(home);
        assertTrue(switched instanceof MainActivity);
        assertEquals(SECOND_STORE, StubServer.state().sessions.values().iterator().next().merchantId);
        waitFor(() -> texts(switched.getWindow().getDecorView()).contains("门店开单"));
        assertEquals("文三路店", ((TextView) switched.findViewById(R.id.titleText)).getText().toString());
    }

    /** Log in with an SMS code: a wrong code is refused, the code the server sent logs in. */
    @Test
    public void clerkLogsInWithSmsCode() {
        LoginActivity login = loginScreen(CLERK_PHONE, "", true);
        // Switches the form to code login before a code is requested.
        login.findViewById(R.id.tv_verifycode_login).performClick();
        login.findViewById(R.id.tv_sendCode).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // sentCode reads the code from the server's checkCodes table, standing in for the SMS on
        // the phone.
        String code = sentCode(CLERK_PHONE);
        EditText codeField = login.findViewById(R.id.et_code);
        // The wrong code is the sent one plus one, wrapped to six digits: 123456 becomes 123457
        // and 999999 becomes 000000, so it never equals the sent code.
        codeField.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误或已过期"));

        codeField.setText(code);
        // Without this pause the second click on the same button would be dropped, and the wait
        // below would time out.
        sleepPastFastClick();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(started(login) instanceof MainActivity);
        assertEquals(MAIN_STORE, StubServer.state().sessions.values().iterator().next().merchantId);
    }

    /** 忘记密码: the phone verified by SMS, a new password set; it logs in from then on. */
    @Test
    public void forgottenPasswordIsResetBySms() {
        LoginActivity login = loginScreen(CLERK_PHONE, "", true);
        login.findViewById(R.id.tv_forgetPwd).performClick();
        // started skips any permission requests and builds the forgot-password screen.
        Activity forget = started(login);
        ((EditText) forget.findViewById(R.id.edt_phone)).setText(CLERK_PHONE);
        forget.findViewById(R.id.btn_next).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        check.findViewById(R.id.tv_sendCode).performClick();
        // The code is read only once the server has stored it, because the send runs
        // asynchronously.
        waitFor(() -> sentCode(CLERK_PHONE) != null);
        ((EditText) check.findViewById(R.id.edit_code)).setText(sentCode(CLERK_PHONE));
        check.findViewById(R.id.tv_credline).performClick();
        // The forgot screen finishes after verification and starts the new-password screen from
        // itself.
        waitFor(forget::isFinishing);

        Activity newPassword = started(forget);
        ((EditText) newPassword.findViewById(R.id.edit_pwd)).setText("112233");
        ((EditText) newPassword.findViewById(R.id.edit_confirmpwd)).setText("112233");
        newPassword.findViewById(R.id.tv_submit_pwd).performClick();
        // The server keeps the MD5 of the password, so the encoded value of the new password is
        // compared.
        waitFor(() -> MD5Utils.encode("112233").equals(
                StubServer.state().employeeByPhone(CLERK_PHONE).get("password").getAsString()));
        // A full sign-in with the new password proves it is now in effect.
        assertTrue(signIn(CLERK_PHONE, "112233") instanceof MainActivity);
    }

    /** The activation code is checked with the licence server, which reports none available: no activation form. */
    @Test
    public void activationIsRefused() {
        LoginActivity login = loginScreen(CLERK_PHONE, "", true);
        login.findViewById(R.id.tv_activity).performClick();
        Activity activation = started(login);
        ((EditText) activation.findViewById(R.id.editSoftwareCode)).setText("XYJ8-2024-0001");
        activation.findViewById(R.id.btnSure).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("激活码不可用"));
        // null means the refusal started no activation form.
        assertEquals(null, shadowOf(activation).getNextStartedActivity());
    }

    /** The agreement's links open the service agreement and the privacy policy in the web page screen. */
    @Test
    public void agreementLinksOpenThePolicies() {
        LoginActivity login = loginScreen(CLERK_PHONE, "", false);
        TextView agreement = login.findViewById(R.id.tv_agreement);
        // The agreement text carries exactly two clickable spans; the test takes the second as the
        // privacy link and the first as the service link.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(agreement);
        Activity page = started(login);
        assertTrue(texts(page.getWindow().getDecorView()).contains("隐私政策"));
        WebView web = page.findViewById(R.id.webView);
        // The shadow WebView records the last URL passed to loadUrl.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/protocol/privacy.html"));
        links[0].onClick(agreement);
        // The service page is checked only by the url extra of the screen it starts.
        assertTrue(started(login).getIntent().getStringExtra("url").endsWith("/protocol/service.html"));
    }

    /** WeChat login asks for the agreement, then finds WeChat missing on the device and says so. */
    @Test
    public void weChatLoginNeedsWeChat() {
        // Phone and password are left empty; the WeChat button does not use them.
        LoginActivity login = loginScreen("", "", false);
        login.findViewById(R.id.iv_loginwx).performClick();
        // With the agreement unchecked, the tap only shows the agreement toast.
        assertEquals(login.getString(R.string.agreement_toast), ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        sleepPastFastClick();
        login.findViewById(R.id.iv_loginwx).performClick();
        // No WeChat client is installed in Robolectric, so the app reports it missing and stays on
        // the login screen.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** The login screen's own checks, and the server's refusal of a wrong password shown with its message. */
    @Test
    public void loginMistakesAreRefused() {
        LoginActivity login = loginScreen(CLERK_PHONE, "", true);
        // With the password empty the button starts out disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(CLERK_PASSWORD);
        ((EditText) login.findViewById(R.id.edt_phone)).setText("");
        // An empty phone disables the button as well, even when a password is filled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        ((EditText) login.findViewById(R.id.edt_phone)).setText(CLERK_PHONE);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(false);
        // Both fields filled enable the button even with the agreement unchecked; the agreement is
        // checked only on click.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.agreement_toast), ShadowToast.getTextOfLatestToast());
        // No passed login on the server shows that the refused click sent no request.
        assertTrue(StubServer.state().passedLogins.isEmpty());

        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("6543210");
        sleepPastFastClick();
        login.findViewById(R.id.btn_login).performClick();
        // The failure arrives as a dialog carrying the server's message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("登录失败") && shown.contains("账号或密码错误"));
        assertFalse(login.isFinishing());
        // A refused login leaves no session on the server.
        assertTrue(StubServer.state().sessions.isEmpty());
    }

    /** The home screen shows the store and the counters the server holds. */
    @Test
    public void homeShowsTheStoreAndItsCounters() {
        // The extra order is added before sign-in, so the counters the server reports include it.
        JsonObject order = new JsonObject();
        order.addProperty("merchantId", MAIN_STORE);
        order.addProperty("orderNo", "2407010009");
        order.addProperty("status", 3);
        order.addProperty("pathFlag", 1);
        order.addProperty("toBePhoto", true);
        StubServer.state().orders.add(order);

        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        View screen = home.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("衣物钉码"));
        // the counters come with each return to the home screen (getIndex in onResume)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // Pausing before resuming gives the activity a real pause-resume cycle, so its onResume
        // runs again on a resumed screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // The badge is waited for, because the counters arrive after the resume's request.
        waitFor(() -> "3".equals(badge(screen, "衣物钉码")));
        assertEquals("净衣坊总店", ((TextView) home.findViewById(R.id.titleText)).getText().toString());
        assertEquals("基础版", ((TextView) home.findViewById(R.id.tv_authentication)).getText().toString());
        assertEquals("1", badge(screen, "网约订单"));
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_pit_count)).getText().toString());
        // These two badges may arrive later than the others, so they are waited for rather than
        // asserted.
        waitFor(() -> "2".equals(badge(screen, "消息中心")) && "1".equals(badge(screen, "代收网点")));
    }

    /** A platform administrator opens any store by its number; an unknown number is refused. */
    @Test
    public void superAdminOpensAStoreByNumber() {
        // A platform administrator with one relation to the main store; the password is stored as
        // its MD5, as the seeded employees' passwords are.
        JsonObject admin = new JsonObject();
        admin.addProperty("_id", "64a000000000000000000109");
        admin.addProperty("name", "平台管理员");
        admin.addProperty("phone", "13912345678");
        admin.addProperty("password", MD5Utils.encode("888888"));
        admin.addProperty("superAdmin", true);
        JsonObject relation = new JsonObject();
        relation.addProperty("_id", "64a000000000000000000209");
        relation.addProperty("pMid", "64a000000000000000000001");
        relation.addProperty("merchantId", MAIN_STORE);
        relation.addProperty("role", 4);
        relation.add("resources", new com.google.gson.JsonArray());
        com.google.gson.JsonArray relations = new com.google.gson.JsonArray();
        relations.add(relation);
        admin.add("relations", relations);
        // Added to the server's employees, so signIn finds the account by phone.
        StubServer.state().employees.add(admin);

        Activity home = signIn("13912345678", "888888");
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        // For this account, tapping the title opens a store-number dialog instead of the store
        // choice.
        home.findViewById(R.id.titleText).performClick();
        Dialog storeNo = ShadowDialog.getLatestDialog();
        ((EditText) storeNo.findViewById(R.id.edit_store)).setText("999999");
        storeNo.findViewById(R.id.btn_sure).performClick();
        // The condition excludes the number dialog itself and waits for a newer dialog that shows
        // the error.
        waitFor(() -> ShadowDialog.getLatestDialog() != storeNo
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("门店编号不存在"));

        // A second attempt with a number the server knows switches the store.
        home.findViewById(R.id.titleText).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edit_store)).setText("100102");
        again.findViewById(R.id.btn_sure).performClick();
        Activity switched = started(home);
        waitFor(() -> texts(switched.getWindow().getDecorView()).contains("门店开单"));
        assertEquals("文三路店", ((TextView) switched.findViewById(R.id.titleText)).getText().toString());
        assertEquals(SECOND_STORE, StubServer.state().sessions.values().iterator().next().merchantId);
    }

    /** 后台管理 > 退出登录 ends the login on the server and the next start asks to log in again. */
    @Test
    public void logOutReturnsToTheLoginScreen() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("后台管理"));
        Activity settings = openTile(home, "后台管理");
        assertTrue(settings instanceof SettingActivity2);
        SettingJobsTest.open(settings, "退出登录");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确定要退出吗？"));
        confirm.findViewById(R.id.dialog_but).performClick();
        waitFor(settings::isFinishing);
        // No sessions left on the server show that the log-out reached it.
        assertTrue(StubServer.state().sessions.isEmpty());
        // Both the settings screen and the home screen are finished, and the login screen is
        // started.
        assertTrue(home.isFinishing());
        assertTrue(started(settings) instanceof LoginActivity);

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // no forward to the home screen: the login screen stays
        assertFalse(next.isFinishing());
    }

    /** The server's push that the employee logged in elsewhere (type 8, for this store) asks to log in again. */
    @Test
    public void kickOutPushAsksToLogInAgain() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        // onTop makes the ActivityManager report home as the top task before the push arrives.
        onTop(home);
        // A push for the other store leaves the login flag set.
        JPushInterface.deliverCustomMessage(home, "账号已在其他设备登录", kickOut(SECOND_STORE));
        waitFor(() -> true);
        assertEquals(true, SPUtils.get(home, "isLogin", false));

        // The same push for the signed-in store clears the login flag and shows the re-login
        // dialog.
        JPushInterface.deliverCustomMessage(home, "账号已在其他设备登录", kickOut(MAIN_STORE));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("设备未登录，请重新登录。"));
        assertEquals(false, SPUtils.get(home, "isLogin", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertTrue(started(home) instanceof LoginActivity);
        assertTrue(home.isFinishing());
    }

    /** After a login of the same employee on another device, the server refuses this one's next request. */
    @Test
    public void loginElsewhereEndsThisDevicesSession() throws Exception {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        onTop(home);
        // Logs the same employee in from another device through the server's HTTP endpoint, with a
        // form body carrying the MD5 of the password.
        HttpURLConnection other = (HttpURLConnection) new URL(serverUrl + "/xyjacc/soa/appApi/forceLogoutWithMutiMode").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("deviceNo=other-device&merchantId=" + MAIN_STORE + "&phone=" + CLERK_PHONE
                + "&password=" + MD5Utils.encode(CLERK_PASSWORD)).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
        // Still a single session: the other device's login replaced this one's on the server.
        assertEquals(1, StubServer.state().sessions.size());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // The resume makes the home screen's next request, which the server refuses with the
        // re-login dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor(() -> shownDialog("设备未登录，请重新登录。") != null);
        shownDialog("设备未登录，请重新登录。").findViewById(R.id.btn_submit).performClick();
        assertTrue(started(home) instanceof LoginActivity);
    }

    /** The code the server's SMS carries to the phone, or null. */
    public static String sentCode(String phone) {
        // Entries without a code are skipped; if several codes exist for the phone, the first
        // listed is returned.
        for (JsonElement e : StubServer.state().table("checkCodes")) {
            JsonObject entry = e.getAsJsonObject();
            if (phone.equals(entry.get("phone").getAsString()) && entry.has("code")) {
                return entry.get("code").getAsString();
            }
        }
        return null;
    }

    /** Waits for the screen the activity starts (permission requests aside) and creates it. */
    public static Activity started(Activity from) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // An intent with no component is a permission request, so it is popped and the wait
            // goes on.
            if (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            // True only once an intent with a component is at the head, which startNext then takes
            // and builds.
            return next != null;
        });
        return startNext(from);
    }

    /** The push's extras as the server sends a forced logout: type 8 with the employee and store it is for. */
    private static String kickOut(String store) {
        // One timestamp fills both ts and lt, so the two are always equal.
        long now = System.currentTimeMillis();
        return "{\"type\":8,\"ts\":" + now + ",\"data\":{\"employeeId\":{\"$oid\":\"" + CLERK_ID
                + "\"},\"merchantId\":{\"$oid\":\"" + store + "\"},\"lt\":" + now + "}}";
    }

    /** Robolectric keeps no task list: the system would report the home screen as the top activity. */
    public static void onTop(Activity activity) {
        // A single fake task whose top activity is this one replaces whatever task list was set
        // before.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** The owner (two stores) logs in and picks the store with that name in the store choice. */
    private static Activity ownerSignIn(String store) {
        LoginActivity login = loginScreen("13800138000", "123456", true);
        // The owner works at two stores, so the login click leads to the store choice dialog
        // instead of the home screen.
        login.findViewById(R.id.btn_login).performClick();
        Dialog choice = storeChoice();
        clickable(find(choice.getWindow().getDecorView(), store)).performClick();
        // The store is only selected by the row click; dialog_but_only confirms it.
        choice.findViewById(R.id.dialog_but_only).performClick();
        waitFor(login::isFinishing);
        return started(login);
    }

    private static Dialog storeChoice() {
        // A dialog that shows the store-choice title counts, so an earlier dialog does not satisfy
        // the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("选择门店"));
        return ShadowDialog.getLatestDialog();
    }

    private static LoginActivity loginScreen(String phone, String password, boolean agreed) {
        // Marking the first open as done skips the consent dialog, so the form can be filled at
        // once.
        SharePreferenceHelper.getInstance().setFirstOpen(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(agreed);
        return login;
    }

    /** BaseActivity.isFastClick drops a second click within 600 ms. */
    public static void sleepPastFastClick() {
        timePasses();
    }

    /** The badge of the home tile with that title (null when hidden). */
    private static String badge(View screen, String title) {
        View tile = find(screen, title);
        // Climbs from the title to the first ancestor that holds a tv_number, which is taken as
        // the tile; null when the title is not on screen.
        while (tile != null && tile.findViewById(R.id.tv_number) == null) {
            tile = (View) tile.getParent();
        }
        if (tile == null) {
            return null;
        }
        TextView number = tile.findViewById(R.id.tv_number);
        // An invisible or gone badge yields null, which the tests' equals checks treat as not yet
        // shown.
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : null;
    }

    /** The view itself or the nearest parent that takes clicks. */
    static View clickable(View view) {
        View v = view;
        // Climbs while no listener is set; a parent that is not a View ends the climb with null,
        // and the AssertionError names the starting view.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to click at " + view);
        }
        return v;
    }
}
