/*
 * Robolectric tests cover 后台管理 (SettingActivity2) and the screens it opens: software update, the
 * account page, the photo settings, the policies and the home screen's 帮助中心 tile. Each test starts
 * with the login tests' device reset and reaches the grid through settings(). It then taps an
 * entry with open(), which scrolls to the title's index in SettingActivity2.titles, waits for the
 * row to bind and clicks its cardview. The tests set up server data in StubServer.state() before a
 * screen loads it, then read it back to see what the app sent. LoginJobsTest.started takes the
 * next activity a screen started.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.BasicWebViewActivity;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.LoginJobsTest;
import com.gallerel.xiyijiang.ui.activity.page1.DownloadManagementActivity;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.google.gson.JsonObject;

import java.io.File;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 后台管理 and what it opens (and the home screen's member cache). */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends AppTest {

    @Before
    public void freshDevice() throws Exception {
        // Resets the device the same way the login tests do, before every test here.
        LoginJobsTest.freshDevice();
    }

    /** 后台管理 lists its entries and marks 软件更新 when the server holds a newer version. */
    @Test
    public void settingsMarkANewerVersion() {
        // Puts an apk of version 830 on the server; settings should mark it as newer.
        addApk(830, false);
        Activity settings = settings();
        RecyclerView grid = settings.findViewById(R.id.rv_content);
        // The grid fills after loading, so the test waits for its first entry.
        waitFor(() -> find(grid, "营业报表") != null);
        for (String title : new String[]{"营业报表", "门店管理", "外设管理", "挂牌分区"}) {
            assertTrue(title, find(grid, title) != null);
        }
        // The grid binds only the rows on screen, so it is scrolled before the test looks for
        // 软件更新.
        grid.scrollToPosition(6);
        waitFor(() -> find(grid, "软件更新") != null
                && entry(grid, "软件更新").findViewById(R.id.view_updateSign).getVisibility() == View.VISIBLE);
        // Entries other than 软件更新 keep the mark hidden.
        assertEquals(View.GONE, entry(grid, "账户管理").findViewById(R.id.view_updateSign).getVisibility());
    }

    /** 软件更新 lists the release and the lab builds; a newer lab build is downloaded and installed. */
    @Test
    public void labBuildIsDownloadedAndInstalled() {
        // Release 829 sits below lab build 831, so the lab build is the newer one.
        addApk(829, false);
        JsonObject lab = new JsonObject();
        lab.addProperty("id", "lab-831");
        lab.addProperty("versionNo", "831");
        lab.addProperty("updateTime", "2024-07-20");
        lab.addProperty("remark", "测试版：新的挂衣号分区");
        lab.addProperty("apkFile", "apk/app-8.3.1-lab.apk");
        // Lab builds live in their own server table, separate from the release apks.
        StubServer.state().table("labBuilds").add(lab);
        // The download writes to external storage, so the permission is granted before the screen
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity settings = settings();
        open(settings, "软件更新");
        Activity update = LoginJobsTest.started(settings);
        assertTrue(update instanceof DownloadManagementActivity);
        View screen = update.getWindow().getDecorView();
        // The lab build's remark appears once the version list has loaded.
        waitFor(() -> texts(screen).contains("测试版：新的挂衣号分区"));
        assertTrue(texts(screen).contains("正式版(版本号829)"));
        // Each row's down button shares a parent with its name, so the test climbs from the name
        // to reach it.
        TextView labName = find(screen, "最新版(版本号831)");
        ((View) labName.getParent()).findViewById(R.id.down).performClick();
        // A finished download asks the system to install the file, which shows up as an
        // ACTION_VIEW intent.
        waitFor(() -> {
            Intent next = shadowOf(update).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        // The APK MIME type shows the intent installs a package.
        assertEquals("application/vnd.android.package-archive", shadowOf(update).getNextStartedActivity().getType());
    }

    /** 账户管理 shows the store, the phone and the role; 清除缓存 empties the member cache and pulls it again. */
    @Test
    public void accountPageAndCacheClearing() {
        Activity settings = settings();
        open(settings, "账户管理");
        Activity account = LoginJobsTest.started(settings);
        View screen = account.getWindow().getDecorView();
        // 店员 is the clerk's role, and it appears once the account has loaded.
        waitFor(() -> texts(screen).contains("店员"));
        assertTrue(texts(screen).contains("净衣坊总店"));
        assertTrue(texts(screen).contains(CLERK_PHONE));
        // the store's members, cached at the start
        waitFor(() -> GApp.memberDbHelper.getTableTotalNum() == 2);

        // One member is removed on the server, so the refetch after clearing gives one row, which
        // shows the cache was rebuilt rather than kept.
        StubServer.state().members.remove(1);
        account.findViewById(R.id.ll_clearCache).performClick();
        // The cache is cleared only after dialog_but confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        waitFor(() -> GApp.memberDbHelper.getTableTotalNum() == 1);
    }

    /** The password is changed after the old one is checked; a wrong old one is refused. */
    @Test
    public void passwordIsChanged() {
        Activity settings = settings();
        open(settings, "账户管理");
        Activity account = LoginJobsTest.started(settings);
        account.findViewById(R.id.ll_updatepwd).performClick();
        Activity check = LoginJobsTest.started(account);
        ((EditText) check.findViewById(R.id.edit_oldpwd)).setText("111111");
        // 111111 is not the clerk's password, so the server refuses it with 原密码错误.
        check.findViewById(R.id.tv_submit_pwd).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("原密码错误"));

        ((EditText) check.findViewById(R.id.edit_oldpwd)).setText(CLERK_PASSWORD);
        // Waits past the fast-click guard; otherwise the second submit is ignored.
        LoginJobsTest.sleepPastFastClick();
        check.findViewById(R.id.tv_submit_pwd).performClick();
        // A correct old password opens the change screen.
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        Activity change = LoginJobsTest.started(check);
        ((EditText) change.findViewById(R.id.edit_pwd)).setText("778899");
        ((EditText) change.findViewById(R.id.edit_confirmpwd)).setText("778899");
        change.findViewById(R.id.tv_submit_pwd).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("修改密码成功，请重新登录"));
        // The server stores the MD5 of the new password, not the plain text.
        assertEquals(MD5Utils.encode("778899"), StubServer.state().employeeByPhone(CLERK_PHONE).get("password").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but_only).performClick();
        // Closing the success dialog sends the clerk back to the login screen.
        assertTrue(LoginJobsTest.started(change) instanceof LoginActivity);
    }

    /** 微信绑定 shows the WeChat account bound to the employee and unbinds it on the server. */
    @Test
    public void weChatIsUnbound() {
        // clerk is the server's live employee row; binding it before sign-in makes the screen show
        // the nickname.
        JsonObject clerk = StubServer.state().employeeByPhone(CLERK_PHONE);
        clerk.addProperty("appWXBind", true);
        clerk.addProperty("wxNickName", "小王");
        Activity settings = settings();
        open(settings, "账户管理");
        Activity account = LoginJobsTest.started(settings);
        account.findViewById(R.id.ll_bindwx).performClick();
        Activity weChat = LoginJobsTest.started(account);
        assertEquals("已绑定微信：小王", ((TextView) weChat.findViewById(R.id.tv_wx_state)).getText().toString());
        weChat.findViewById(R.id.btn_unbind_wx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.determine_but).performClick();
        // Unbinding clears appWXBind on the server; the screen's text changes after that.
        waitFor(() -> !clerk.get("appWXBind").getAsBoolean());
        waitFor(() -> ((TextView) weChat.findViewById(R.id.tv_wx_state)).getText().toString().startsWith("当前账号未绑定微信"));
    }

    /** Local order photos: 1 年前 clears the older months only; local keeping is switched off after a confirm. */
    @Test
    public void localPhotosAreManaged() throws Exception {
        Activity settings = settings();
        // the photos are there once the app has started: only 1 年前 can remove the old ones
        long now = System.currentTimeMillis();
        // getIconDir picks a folder by order number and time; 400 days ago falls before the
        // one-year cut, and now falls after it.
        File old = FileUtils.getIconDir(2407010001L, now - 400L * 24 * 3600 * 1000);
        File recent = FileUtils.getIconDir(2407010002L, now);
        // mkdirs and createNewFile return true only when they create something, so leftover files
        // would fail the setup here.
        assertTrue(old.mkdirs() && new File(old, "1.jpg").createNewFile());
        assertTrue(recent.mkdirs() && new File(recent, "1.jpg").createNewFile());
        open(settings, "账户管理");
        Activity account = LoginJobsTest.started(settings);
        account.findViewById(R.id.ll_picSet).performClick();
        Activity photos = LoginJobsTest.started(account);
        photos.findViewById(R.id.clearOneYearPicLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        // 1 年前 removes the old order's whole folder, while the recent photo stays.
        assertFalse(old.exists());
        assertTrue(new File(recent, "1.jpg").exists());

        // Switching local keeping off also asks first; the result is read from
        // GApp.localPicCacheOnOff.
        photos.findViewById(R.id.setLocalPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        assertFalse(GApp.localPicCacheOnOff);
    }

    /** 关于我们 opens the service agreement and the privacy policy. */
    @Test
    public void aboutUsOpensThePolicies() {
        Activity settings = settings();
        open(settings, "关于我们");
        Activity about = LoginJobsTest.started(settings);
        about.findViewById(R.id.ll_rule).performClick();
        Activity page = LoginJobsTest.started(about);
        assertTrue(page instanceof BasicWebViewActivity);
        // The ll_rule entry loads the privacy policy page in the web view.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/protocol/privacy.html"));
        assertTrue(texts(page.getWindow().getDecorView()).contains("隐私政策"));
    }

    /** The 帮助中心 tile opens the help pages. */
    @Test
    public void helpCentreOpens() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // The home tiles load after sign-in, so the test waits for 帮助中心 before tapping it.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("帮助中心"));
        Activity help = openTile(home, "帮助中心");
        assertTrue(help instanceof HelpWebViewActivity);
        assertTrue(texts(help.getWindow().getDecorView()).contains("帮助中心"));
        // Only checks that a page was requested, not which one.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl() != null);
    }

    /** 使用浏览器打开 hands the help page to the browser, also before the page has finished loading. */
    @Test
    public void helpPageOpensInTheBrowser() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("帮助中心"));
        Activity help = openTile(home, "帮助中心");
        Menu menu = shadowOf(help).getOptionsMenu();
        // The first menu item opens a popup, which holds 使用浏览器打开.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "使用浏览器打开").performClick();
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser gets the same URL the WebView was asked to load.
        assertEquals(shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadedUrl(), browser.getDataString());
    }

    private static void addApk(int version, boolean force) {
        JsonObject apk = new JsonObject();
        // The name is derived from the version, for example 830 gives 8.3.3 and 829 gives 8.3.2.
        apk.addProperty("name", "8.3." + (version - 827));
        apk.addProperty("version", version);
        apk.addProperty("apkFile", "apk/app-" + version + ".apk");
        apk.addProperty("updateContent", "修复已知问题");
        apk.addProperty("forceUpdate", force);
        JsonObject time = new JsonObject();
        // createTime uses the {$date: millis} form of extended JSON.
        time.addProperty("$date", 1721433600000L);
        apk.add("createTime", time);
        StubServer.state().apks.add(apk);
    }

    /** The clerk's 后台管理, reached from the home tile. */
    private static Activity settings() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("后台管理"));
        Activity settings = openTile(home, "后台管理");
        // open() casts to SettingActivity2, so this check catches a wrong screen before that cast.
        assertTrue(settings instanceof SettingActivity2);
        return settings;
    }

    /** The grid entry (item view) showing that title, scrolled into view. */
    private static View entry(RecyclerView grid, String title) {
        View view = find(grid, title);
        // Climbs from the title's TextView up to the grid's direct child, which is the item view.
        while (view.getParent() != grid) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the 后台管理 entry with that title. */
    public static void open(Activity settings, String title) {
        RecyclerView grid = settings.findViewById(R.id.rv_content);
        // titles gives each entry's position, so the grid can scroll to it; an off-screen entry is
        // not bound and could not be found.
        String[] titles = ((SettingActivity2) settings).titles;
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equals(title)) {
                grid.scrollToPosition(i);
            }
        }
        waitFor(() -> find(grid, title) != null);
        // Waits past the fast-click guard, so the cardview tap is not ignored.
        LoginJobsTest.sleepPastFastClick();
        entry(grid, title).findViewById(R.id.cardview).performClick();
    }
}
