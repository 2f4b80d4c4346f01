package com.gallerel.xiyijiang.ui.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.BasicWebViewActivity;
import com.gallerel.xiyijiang.ui.activity.LoginActivity;
import com.gallerel.xiyijiang.ui.activity.LoginJobsTest;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MemberLiveCodeActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MsgBalanceActivity;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the home screen does besides its tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {

    @Before
    public void freshDevice() throws Exception {
        LoginJobsTest.freshDevice();
    }

    /** The server marks a newer version as a forced update: the home screen offers it, downloads it and installs it. */
    @Test
    public void forcedUpdateIsDownloadedAndInstalled() {
        Activity home = offerForcedUpdate();
        Dialog offer = shownDialog("新增衣物照片压缩");
        assertFalse("a forced update can't be declined", offer.findViewById(R.id.tv_cancel).isShown());
        offer.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The server offers version 8.3.0 as a forced update; the clerk signs in and the home screen shows the offer. */
    private Activity offerForcedUpdate() {
        JsonObject apk = new JsonObject();
        apk.addProperty("name", "8.3.0");
        apk.addProperty("version", 830);
        apk.addProperty("apkFile", "apk/app-8.3.0.apk");
        apk.addProperty("updateContent", "新增衣物照片压缩");
        apk.addProperty("forceUpdate", true);
        StubServer.state().apks.add(apk);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> shownDialog("新增衣物照片压缩") != null);
        return home;
    }

    /** A forced update whose download fails (the network drops) says so and offers it again; the retry installs it. */
    @Test
    public void failedUpdateDownloadIsOfferedAgain() {
        Activity home = offerForcedUpdate();
        whileTheNetworkIsDown(() -> {
            shownDialog("新增衣物照片压缩").findViewById(R.id.tv_sure).performClick();
            waitFor(() -> shownDialog("下载失败") != null);
        });
        ((AlertDialog) shownDialog("下载失败")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals("application/vnd.android.package-archive", shadowOf(home).getNextStartedActivity().getType());
    }

    /** The home screen asks for leave to show notifications, which pushes need from Android 13 on. */
    @Test
    public void homeAsksToShowNotifications() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // a device grants only a permission the manifest asks for
        String[] asked = home.getPackageManager().getPackageInfo(home.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.POST_NOTIFICATIONS));
    }

    /** The home screen keeps the store's members and collection points for offline search. */
    @Test
    public void membersAndPointsAreCached() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> GApp.memberDbHelper.getTableTotalNum() == 2 && GApp.pointDbHelper.getTableTotalNum() == 1);
        assertEquals("张三", GApp.memberDbHelper.getMemberList("13900000001").get(0).getName());
        assertEquals("翠苑社区代收点", GApp.pointDbHelper.getPointList("翠苑").get(0).getName());
    }

    /** A device-only merchant's home has one page of device and account tiles; 专属客服 needs WeChat; 退出登录 logs out. */
    @Test
    public void deviceOnlyMerchantHome() {
        JsonObject shop = store();
        shop.addProperty("sourceType", 1);
        shop.addProperty("exclusiveSaleQrCode", "kf-100101");
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        View screen = home.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("退出登录"));
        for (String tile : new String[]{"设备配网", "设备管理", "营销老师", "专属客服", "关于我们"}) {
            assertTrue(tile, texts(screen).contains(tile));
        }
        assertFalse(texts(screen).contains("门店开单"));
        assertEquals("13800138000", ((TextView) home.findViewById(R.id.titleText)).getText().toString());

        tile(home, "专属客服").performClick();
        waitFor(() -> "无法进行微信跳转，请安装微信APP".equals(ShadowToast.getTextOfLatestToast()));

        tile(home, "退出登录").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        waitFor(home::isFinishing);
        assertTrue(StubServer.state().sessions.isEmpty());
        assertTrue(LoginJobsTest.started(home) instanceof LoginActivity);
    }

    /** The edition label opens the edition page: 基础版 without purchased flaw photos, with the stock-take bought and since when. */
    @Test
    public void editionPageShowsWhatIsPurchased() {
        // the merchant bought 衣物盘整 (set by the test: purchases stay unpaid otherwise), switched on when the config last changed
        JsonObject config = StubServer.state().merchant("64a000000000000000000001").getAsJsonObject("config");
        config.addProperty("clothesTidy", 1);
        config.addProperty("updateTime", "2026-03-02 10:00:00");
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        TextView edition = home.findViewById(R.id.tv_authentication);
        waitFor(() -> "基础版".contentEquals(edition.getText()) && texts(home.getWindow().getDecorView()).contains("门店开单"));
        edition.performClick();
        Activity page = LoginJobsTest.started(home);
        View screen = page.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("0张/自然年"));
        assertTrue(texts(screen).contains("剩余0张"));
        assertTrue(texts(screen).contains("基础版"));
        assertEquals("已开通", ((TextView) page.findViewById(R.id.clothConsolidationState)).getText().toString());
        assertEquals("开通于2026/03/02", ((TextView) page.findViewById(R.id.clothConsolidationTime)).getText().toString());
        assertEquals("未开通", ((TextView) page.findViewById(R.id.unlimitedPhotoState)).getText().toString());
    }

    /** On the second page the label shows the role and opens the role's permissions page. */
    @Test
    public void rolePermissionsPage() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        ((ViewPager) home.findViewById(R.id.vp_page)).setCurrentItem(1);
        TextView role = home.findViewById(R.id.tv_authentication);
        waitFor(() -> "店员".contentEquals(role.getText()));
        role.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(BasicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith(
                "/permission/64a000000000000000000102/64a000000000000000000011/64a000000000000000000202"));
    }

    /**
     * The member sign-up code needs notice balance: without it the balance page opens, with it the code; a
     * customer who scans it is found by the screen's polling and his profile opens.
     */
    @Test
    public void memberCodeNeedsNoticeBalance() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        home.findViewById(R.id.ll_xxj).performClick();
        Activity balance = LoginJobsTest.started(home);
        assertTrue(balance instanceof MsgBalanceActivity);
        balance.findViewById(R.id.rechargeBtn).performClick();
        assertEquals("无法进行微信跳转，请安装微信APP", ShadowToast.getTextOfLatestToast());

        StubServer.state().merchants.get(0).getAsJsonObject().addProperty("smsCount", 50);
        home.findViewById(R.id.ll_xxj).performClick();
        Activity code = LoginJobsTest.started(home);
        assertTrue(code instanceof MemberLiveCodeActivity);
        assertTrue(code.getIntent().getStringExtra("imgMemberLiveCodeUrl").startsWith(serverUrl));
        // the sign-up code, as the server drew it; from it the screen polls for who scanned it
        ImageView image = code.findViewById(R.id.imgMemberLiveCode);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso hands over what it loaded every 200 ms
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 430;
        });
        StubServer.state().members.get(0).getAsJsonObject().addProperty("viaLiveCode", true);
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        Activity detail = LoginJobsTest.started(code);
        waitFor(() -> "张三".contentEquals(((TextView) detail.findViewById(R.id.tv_uname)).getText()));
    }

    private static JsonObject store() {
        return StubServer.state().merchants.get(0).getAsJsonObject().getAsJsonArray("shops").get(0).getAsJsonObject();
    }

    /** The clickable part of the home tile with that title. */
    private static View tile(Activity home, String title) {
        return ((View) find(home.getWindow().getDecorView(), title).getParent()).findViewById(R.id.ll_background);
    }
}
