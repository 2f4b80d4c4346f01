/*
 * Robolectric tests of member management, started from the home screen. They cover the member list
 * with its three tabs and statistics, search, adding, viewing, editing and deleting members,
 * groups, the member photo by gallery and camera, the mini program binding and notice channel,
 * calling, and uploading member data from a USB stick. Tests share the home field: openMemberList
 * signs the clerk in once per test and waits until the app has pulled every member into its local
 * cache, and openMember and the other helpers reuse that session. Each test seeds or reads
 * StubServer's tables directly, taps through screens, and finds dialogs, rows and text with the
 * helpers at the end. Those helpers poll through waitFor because screens fill in only after their
 * requests.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.BackCamera;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.common.CameraProfilePicActivity;
import com.gallerel.xiyijiang.ui.activity.common.HeaderPortraitActivity;
import com.gallerel.xiyijiang.ui.activity.common.LocalPhotoProfilePicActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.SettingJobsTest;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MDetailOrderFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MemberListFragment;
import com.gallerel.xiyijiang.utils.FileUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Members, from the home screen tile 会员管理. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends AppTest {

    /**
     * The signed-in home screen, null until openMemberList or openMemberUpload sets it. JUnit
     * makes a new instance for each test, so each test signs in afresh.
     */
    private Activity home;

    /** BaseActivity.isFastClick keeps the last tap's time in a static field that outlives a test (and its clock). */
    @Before
    public void forgetTheLastTap() {
        Printers.pause();
    }

    /** Logs the clerk in (once), waits for the member cache, and opens 会员管理 from the home screen. */
    private MemberListActivity openMemberList() {
        // Signing in only while home is null lets a test reopen the list without a second login or
        // a second wait for the cache.
        if (home == null) {
            home = signIn(CLERK_PHONE, CLERK_PASSWORD);
            // The flag in SPUtils turns true once the full member pull ends. The wait for it
            // happens only on this first sign-in.
            waitFor(() -> (boolean) SPUtils.get(home, SPUtils.getPullAllMemberFinish(), false));
        }
        waitFor(() -> find(home.getWindow().getDecorView(), "会员管理") != null);
        return (MemberListActivity) openTile(home, "会员管理");
    }

    @Test
    public void browseMembersWithStatistics() {
        MemberListActivity list = openMemberList();
        TextView statistics = list.findViewById(R.id.tv_member_static);
        waitFor(() -> statistics.getText().length() > 0);
        // The counts follow the tabs 持卡, 散客 and 其他. All three seeded members fall in the first
        // tab.
        assertEquals("数量依次为3、0、0个  共3", statistics.getText().toString());
        List<String> rows = rows(list, 1);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("王五") && rows.get(0).contains("13900000003"));

        // a walk-in added elsewhere reaches the cache by the incremental sync when the list opens again
        StubServer.state().members.add(JsonParser.parseString("{\"_id\":\"64a0000000000000000005ff\","
                + "\"pMid\":\"64a000000000000000000001\",\"merchantId\":\"64a000000000000000000011\",\"name\":\"赵六\","
                + "\"phone\":\"\",\"memberNum\":\"M0009\",\"userId\":\"64a0000000000000000006ff\",\"type\":2,"
                + "\"createTime\":\"2099-01-01 08:00:00\"}").getAsJsonObject());
        // Closing the list and opening it again is what triggers the new load.
        list.finish();
        MemberListActivity again = openMemberList();
        TextView statistics2 = again.findViewById(R.id.tv_member_static);
        waitFor(() -> statistics2.getText().toString().endsWith("共4"));
        // Now one member sits in the second tab: 3、1、0, and 4 in all.
        assertEquals("数量依次为3、1、0个  共4", statistics2.getText().toString());
        // The wait on the local database makes sure the synced member is stored before the second
        // tab is shown.
        waitFor(() -> GApp.memberDbHelper.getMemberListByType(2).size() == 1);
        ((ViewPager) again.findViewById(R.id.vp_page)).setCurrentItem(1);
        waitFor(() -> rows(again, 2).size() == 1);
        assertTrue(rows(again, 2).get(0), rows(again, 2).get(0).contains("赵六") && rows(again, 2).get(0).contains("No.M0009"));

        // Position 0 of the 散客 tab is its only row, 赵六.
        clickRow(listOf(again, 2), 0);
        MemberDetailActivity detail = (MemberDetailActivity) startNext(again);
        waitFor(() -> "赵六".contentEquals(((TextView) detail.findViewById(R.id.tv_uname)).getText()));
    }

    @Test
    public void searchMembersAndAddTheOneNotFound() {
        MemberListActivity list = openMemberList();
        list.findViewById(R.id.edit_search).performClick();
        SearchMemberActivity search = (SearchMemberActivity) startNext(list);
        EditText words = search.findViewById(R.id.edit_search);
        // The prefix matches all three seeded phones.
        words.setText("1390000000");
        waitFor(() -> rowsIn(search).size() == 3);
        assertEquals("会员共计3个", text(search, R.id.tv_member_static));
        // A surname narrows the result to one member.
        words.setText("李");
        waitFor(() -> rowsIn(search).size() == 1);
        assertTrue(rowsIn(search).get(0), rowsIn(search).get(0).contains("13900000002"));
        clickRow(listIn(search), 0);
        MemberDetailActivity detail = (MemberDetailActivity) startNext(search);
        waitFor(() -> "李四".contentEquals(((TextView) detail.findViewById(R.id.tv_uname)).getText()));

        // A name nobody has shows the empty view. Its add button carries the typed text into the
        // new-member form.
        words.setText("钱八");
        waitFor(() -> search.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.sc_tv_ok).performClick();
        AddMemberActivity add = (AddMemberActivity) startNext(search);
        assertEquals("钱八", ((EditText) add.findViewById(R.id.edit_name)).getText().toString());
    }

    @Test
    public void listAndSearchAskTheServerWhileTheCacheIsIncomplete() {
        openMemberList().finish();
        // Clearing the flag makes the app treat its cache as incomplete. Because home is already
        // set, openMemberList skips the wait for the flag, which would now never end.
        SPUtils.put(home, SPUtils.getPullAllMemberFinish(), false);
        MemberListActivity list = openMemberList();
        // Here the rows come from the server. The third row is the oldest member, 张三.
        waitFor(() -> rows(list, 1).size() == 3);
        assertTrue(rows(list, 1).get(2), rows(list, 1).get(2).contains("张三"));
        list.findViewById(R.id.edit_search).performClick();
        SearchMemberActivity search = (SearchMemberActivity) startNext(list);
        waitFor(() -> rowsIn(search).size() == 3);
        ((EditText) search.findViewById(R.id.edit_search)).setText("M0002");
        // Moves the main looper's clock forward 600 ms, so tasks posted after the typing with a
        // delay up to that run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rowsIn(search).size() == 1);
        assertTrue(rowsIn(search).get(0), rowsIn(search).get(0).contains("李四") && rowsIn(search).get(0).contains("No.M0002"));
        assertEquals("会员共计1个", text(search, R.id.tv_member_static));
    }

    @Test
    public void addMemberWithSexAndNewGroup() {
        MemberListActivity list = openMemberList();
        list.findViewById(R.id.tv_addmember).performClick();
        AddMemberActivity add = (AddMemberActivity) startNext(list);
        ((EditText) add.findViewById(R.id.edit_name)).setText("孙七");
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13900000007");
        add.findViewById(R.id.tv_user_sex).performClick();
        // The sex picker is found by its woman option, which is the one tapped; the member is then
        // stored with sex 2.
        dialogWith(R.id.tvWoman).findViewById(R.id.tvWoman).performClick();
        add.findViewById(R.id.ll_group).performClick();
        // The group dialog is the newest one holding an input with id content. The name typed
        // there becomes a new group.
        Dialog group = dialogWith(R.id.content);
        ((EditText) group.findViewById(R.id.content)).setText("老客户");
        group.findViewById(R.id.dialog_but).performClick();
        TextView groupName = add.findViewById(R.id.tv_grop);
        waitFor(() -> "老客户".contentEquals(groupName.getText()));

        add.findViewById(R.id.btn_next).performClick();
        // The success bubble shows first. passTime lets it hide, and then the detail screen
        // starts.
        dialogShowing("新增会员成功");
        passTime();
        MemberDetailActivity detail = (MemberDetailActivity) startNext(add);
        waitFor(() -> "孙七".contentEquals(((TextView) detail.findViewById(R.id.tv_uname)).getText()));
        assertEquals("老客户", text(detail, R.id.tv_group_type_two));
        JsonObject created = member("13900000007");
        assertEquals(2, created.get("sex").getAsInt());
        assertEquals(2, created.get("type").getAsInt());
        assertEquals("64a000000000000000000011", created.get("merchantId").getAsString());
        // The group created from the form is the first memberGroups entry, and its _id becomes the
        // member's groupId.
        assertEquals(StubServer.state().table("memberGroups").get(0).getAsJsonObject().get("_id"), created.get("groupId"));
    }

    @Test
    public void addMemberChecksNameAndPhone() {
        MemberListActivity list = openMemberList();
        list.findViewById(R.id.tv_addmember).performClick();
        AddMemberActivity add = (AddMemberActivity) startNext(list);
        add.findViewById(R.id.btn_next).performClick();
        // Both fields empty is the first thing refused.
        assertEquals("请输入姓名或者手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_phone)).setText("1390000");
        add.findViewById(R.id.btn_next).performClick();
        // A seven-digit number fails the phone check.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        // a name already used asks first; a phone already used is refused with the way to that member
        ((EditText) add.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) add.findViewById(R.id.edit_phone)).setText("13900000001");
        add.findViewById(R.id.btn_next).performClick();
        // After the name warning is accepted, the phone check still finds 张三's number and offers
        // to go to him.
        clickText(dialogShowing("姓名重复是否继续新增").getWindow().getDecorView(), "确定");
        clickText(dialogShowing("该手机号已是会员，是否前往查看").getWindow().getDecorView(), "前往");
        // Still three members, so nothing was added.
        assertEquals(3, StubServer.state().members.size());
        MemberDetailActivity existing = (MemberDetailActivity) startNext(add);
        // The existing member's screen is opened with the store's merchantId as an extra.
        assertEquals("64a000000000000000000011", existing.getIntent().getStringExtra("merchantId"));
        waitFor(() -> "13900000001".contentEquals(((TextView) existing.findViewById(R.id.tv_uphone)).getText()));
    }

    @Test
    public void addMemberWithoutARealPhone() {
        MemberListActivity list = openMemberList();
        list.findViewById(R.id.tv_addmember).performClick();
        AddMemberActivity add = (AddMemberActivity) startNext(list);
        ((EditText) add.findViewById(R.id.edit_name)).setText("周八");
        add.findViewById(R.id.btn_next).performClick();
        // A name alone brings up the hint about an 11-digit simulated number starting with 10. The
        // number typed next follows that form.
        clickText(dialogShowing("10开头的11位模拟手机号").getWindow().getDecorView(), "我知道了");
        ((EditText) add.findViewById(R.id.edit_phone)).setText("10088886666");
        add.findViewById(R.id.btn_next).performClick();
        dialogShowing("新增会员成功");
        assertEquals("周八", member("10088886666").get("name").getAsString());
    }

    @Test
    public void viewMemberProfile() {
        JsonObject zhang = member("13900000001");
        // debtFee 1500 shows as -15.00: the debt is turned from hundredths to yuan and shown with
        // a minus sign.
        zhang.addProperty("debtFee", 1500);
        zhang.addProperty("note", "只收现金");
        zhang.addProperty("groupId", "g1");
        StubServer.state().table("memberGroups").add(JsonParser.parseString(
                "{\"_id\":\"g1\",\"pMid\":\"64a000000000000000000001\",\"name\":\"老客户\"}"));
        JsonObject order = StubServer.state().orders.get(0).getAsJsonObject();
        // The first order is moved to 张三's userId, so it counts toward his profile and shows in
        // his orders tab.
        order.add("userId", JsonParser.parseString("{\"$oid\":\"64a000000000000000000601\"}"));
        order.add("createTime", JsonParser.parseString("{\"$date\":1719799200000}"));
        MemberDetailActivity detail = openMember(2, "张三");
        assertEquals("13900000001", text(detail, R.id.tv_uphone));
        assertEquals("No.M0001", text(detail, R.id.tv_member_num));
        assertEquals("-15.00", text(detail, R.id.tv_arrears));
        assertEquals("只收现金", text(detail, R.id.tv_desc));
        assertEquals("老客户", text(detail, R.id.tv_group_type_two));
        assertEquals("1/0", text(detail, R.id.tv_userConsumeCount));
        assertEquals("2024-03-01", text(detail, R.id.tv_member_time).substring(0, 10));
        // the tab of recent orders lists the member's order
        detail.findViewById(R.id.tv_right).performClick();
        waitFor(() -> orderRows(detail).size() == 1);
        assertTrue(orderRows(detail).get(0), orderRows(detail).get(0).contains("2407010001"));
    }

    @Test
    public void editMember() {
        MemberDetailActivity detail = openMember(2, "张三");
        // Toolbar menu item 0 opens the edit screen.
        menu(detail, 0);
        UpDateMemberActivity edit = (UpDateMemberActivity) startNext(detail);
        assertEquals("13900000001", ((EditText) edit.findViewById(R.id.edit_phone)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("张三丰");
        ((EditText) edit.findViewById(R.id.edit_note)).setText("熨烫加急");
        edit.findViewById(R.id.btn_update_submit).performClick();
        dialogShowing("修改会员成功");
        JsonObject zhang = member("13900000001");
        assertEquals("张三丰", zhang.get("name").getAsString());
        assertEquals("熨烫加急", zhang.get("note").getAsString());
        // The edit screen closes only after the bubble's time has passed.
        passTime();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aPhoneOfAnotherMemberIsTakenOverAfterAnSmsCheck() {
        JsonObject zhang = member("13900000001");
        // An empty phone on 张三 covers the case of a member without one.
        zhang.addProperty("phone", "");
        // the phone is 李四's: an SMS check, then the two accounts are merged
        Dialog check = smsCheckForTheNewPhone("13900000002");
        ((EditText) check.findViewById(R.id.edit_code)).setText("000000".equals(code("13900000002")) ? "111111" : "000000");
        check.findViewById(R.id.tv_credline).performClick();
        dialogShowing("验证码错误");
        ((EditText) check.findViewById(R.id.edit_code)).setText(code("13900000002"));
        check.findViewById(R.id.tv_credline).performClick();
        dialogShowing("修改会员成功");
        assertEquals("13900000002", zhang.get("phone").getAsString());
        // Three members become two, because 李四's record is merged with 张三's.
        assertEquals(2, StubServer.state().members.size());
    }

    @Test
    public void aMemberWithAPhoneTakesAnotherMembersPhoneOnlyAfterAnSmsCheck() {
        JsonObject zhang = member("13900000001");
        // the new number is 李四's: the same SMS check as for a member without a phone, then the merge
        Dialog check = smsCheckForTheNewPhone("13900000002");
        ((EditText) check.findViewById(R.id.edit_code)).setText(code("13900000002"));
        check.findViewById(R.id.tv_credline).performClick();
        dialogShowing("修改会员成功");
        assertEquals("13900000002", zhang.get("phone").getAsString());
        assertEquals(2, StubServer.state().members.size());
    }

    /** 张三's 编辑, the phone changed to that one, 提交: returns the SMS check that asks for the code, the code sent. */
    private Dialog smsCheckForTheNewPhone(String phone) {
        MemberDetailActivity detail = openMember(2, "张三");
        menu(detail, 0);
        UpDateMemberActivity edit = (UpDateMemberActivity) startNext(detail);
        ((EditText) edit.findViewById(R.id.edit_phone)).setText(phone);
        edit.findViewById(R.id.btn_update_submit).performClick();
        // The check dialog is the one holding the code field.
        Dialog check = dialogWith(R.id.edit_code);
        check.findViewById(R.id.tv_sendCode).performClick();
        // The toast confirms the code was sent, so checkCodes holds it before the caller reads it.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return check;
    }

    @Test
    public void deleteMemberWithThePassword() {
        // The permission is added before openMember signs in, because the app reads permissions at
        // login.
        allowClerk("app_del_member");
        MemberDetailActivity detail = openMember(2, "张三");
        menu(detail, 1);
        Dialog password = dialogWith(R.id.edit_pass_code);
        ((EditText) password.findViewById(R.id.edit_pass_code)).setText("123456");
        password.findViewById(R.id.tv_credline).performClick();
        // The wrong password 123456 is refused with a toast.
        assertEquals("密码有误", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.edit_pass_code)).setText("100008");
        password.findViewById(R.id.tv_credline).performClick();
        dialogShowing("删除成功");
        // The member is gone from the server and, looked up by userId, from the local member
        // database too.
        assertNull(member("13900000001"));
        assertNull(GApp.memberDbHelper.getMemberByUserId("64a000000000000000000601"));
        passTime();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deleteIsRefusedForOtherStoresAndWithoutPermission() {
        // Row 0 is 王五, who is not a member of this store.
        MemberDetailActivity other = openMember(0, "王五");
        menu(other, 1);
        assertEquals("非本店会员不能进行删除操作！", ShadowToast.getTextOfLatestToast());
        other.finish();
        MemberDetailActivity own = openMember(2, "张三");
        menu(own, 1);
        // 张三 belongs to this store, but in this test the clerk lacks app_del_member.
        assertEquals("抱歉您无该操作权限!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, StubServer.state().members.size());
    }

    @Test
    public void manageGroupsAndMoveAMember() {
        StubServer.state().table("memberGroups").add(JsonParser.parseString(
                "{\"_id\":\"g1\",\"pMid\":\"64a000000000000000000001\",\"name\":\"老客户\"}"));
        member("13900000001").addProperty("groupId", "g1");
        MemberListActivity list = openMemberList();
        list.findViewById(R.id.ll_fz).performClick();
        Activity groups = startNext(list);
        // One group is seeded, so the list has one row.
        waitFor(() -> rowsIn(groups).size() == 1);
        assertEquals("3人", text(groups, R.id.tv_y_num));
        assertEquals("0人", text(groups, R.id.tv_f_num));
        // The row's texts end in newlines: the group name, then its member count, 1.
        assertTrue(rowsIn(groups).get(0), rowsIn(groups).get(0).endsWith("老客户\n1\n"));

        // ll_y opens a list that shows all three members.
        groups.findViewById(R.id.ll_y).performClick();
        Activity silver = startNext(groups);
        waitFor(() -> rowsIn(silver).size() == 3);

        groups.findViewById(R.id.tv_add).performClick();
        Dialog add = dialogWith(R.id.content);
        ((EditText) add.findViewById(R.id.content)).setText("洗护年卡");
        add.findViewById(R.id.dialog_but).performClick();
        // The new group adds a second row.
        waitFor(() -> rowsIn(groups).size() == 2);

        // Row 0's item view is tapped inside the rendered row. It opens g1's member list, which
        // holds 张三.
        listIn(groups).getAdapter().getView(0, null, listIn(groups)).findViewById(R.id.item).performClick();
        Activity group = startNext(groups);
        waitFor(() -> rowsIn(group).size() == 1);
        assertTrue(rowsIn(group).get(0).contains("张三"));
        // Menu item 0 of the group screen renames the group.
        menu(group, 0);
        Dialog rename = dialogWith(R.id.content);
        ((EditText) rename.findViewById(R.id.content)).setText("老朋友");
        rename.findViewById(R.id.dialog_but).performClick();
        // The rename reaches the first memberGroups entry, g1.
        waitFor(() -> "老朋友".equals(StubServer.state().table("memberGroups").get(0).getAsJsonObject().get("name").getAsString()));

        // Row 0's delete icon removes g1 once the deletion is confirmed, and 张三 loses his groupId.
        listIn(groups).getAdapter().getView(0, null, listIn(groups)).findViewById(R.id.iv_delete).performClick();
        clickText(dialogShowing("是否确认删除").getWindow().getDecorView(), "确定");
        waitFor(() -> rowsIn(groups).size() == 1);
        assertNull(member("13900000001").get("groupId"));

        // the member detail moves a member into a group
        MemberDetailActivity detail = openMember(1, "李四");
        detail.findViewById(R.id.tv_add_group).performClick();
        RecyclerView choices = dialogWith(R.id.recycler_view).findViewById(R.id.recycler_view);
        // A RecyclerView creates its item views only on layout. Measuring it and laying it out in
        // a 1000×1000 box is needed before findViewHolderForAdapterPosition returns a holder.
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 1000);
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialogShowing("添加分组成功");
        // After the delete, the first memberGroups entry is the 洗护年卡 group added above, and 李四 now
        // points to it.
        assertEquals(StubServer.state().table("memberGroups").get(0).getAsJsonObject().get("_id"), member("13900000002").get("groupId"));
    }

    @Test
    public void viewAndDeleteTheMemberPhotoAndPickANewOne() throws Exception {
        JsonObject zhang = member("13900000001");
        // An avatar URL on the server, together with the uploaded file, gives the detail screen a
        // photo to load.
        zhang.add("wxInfo", JsonParser.parseString("{\"avatarUrl\":\"" + serverUrl + "/photo/zhang.jpg\",\"nickName\":\"\"}"));
        uploadedPhoto("photo/zhang.jpg");
        MemberDetailActivity detail = openMember(2, "张三");
        detail.findViewById(R.id.img_userHead).performClick();
        // Tapping the head opens the zoom screen with the avatar URL as filePath.
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(HeaderPortraitActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(serverUrl + "/photo/zhang.jpg", zoom.getStringExtra("filePath"));

        detail.findViewById(R.id.takePicImage).performClick();
        // The photo dialog is found by its delete option.
        dialogWith(R.id.delMemberPhoto).findViewById(R.id.delMemberPhoto).performClick();
        clickText(dialogShowing("确认删除用户头像照片吗").getWindow().getDecorView(), "确认");
        dialogShowing("会员图片已删除");
        // Deletion clears avatarUrl to an empty string rather than removing it.
        assertEquals("", zhang.getAsJsonObject("wxInfo").get("avatarUrl").getAsString());

        // a new one from the gallery (本地相册): a photo on the device, picked, uploaded and set as the avatar
        passTime();
        Activity local = pickFromTheGallery(detail);
        assertEquals(LocalPhotoProfilePicActivity.class, local.getClass());
        // the screen shows the photo once it is compressed (the backdrop comes back)
        waitFor(() -> local.findViewById(R.id.view).getVisibility() == View.VISIBLE);
        local.findViewById(R.id.submit).performClick();
        waitFor(() -> !zhang.getAsJsonObject("wxInfo").get("avatarUrl").getAsString().isEmpty());
        String avatar = zhang.getAsJsonObject("wxInfo").get("avatarUrl").getAsString();
        // The stored key is the URL's last path segment.
        String key = avatar.substring(avatar.lastIndexOf('/') + 1);
        assertTrue(avatar, key.startsWith("xyj_") && key.endsWith(".jpg"));
        // The image store must hold bytes under that key.
        assertTrue(key, storedImage(key) != null && storedImage(key).length > 0);
        passTime();
        waitFor(local::isFinishing);
        // Once the photo screen finishes, its result is handed to the detail screen, which then
        // opens the new avatar.
        returnResult(detail, local);
        detail.findViewById(R.id.img_userHead).performClick();
        assertEquals(avatar, shadowOf(detail).getNextStartedActivity().getStringExtra("filePath"));
    }

    /** 提交 tapped while the picked photo is still being compressed sends nothing; once the photo shows, 提交 stores it as the avatar. */
    @Test
    public void aPhotoIsSubmittedOnlyOnceItIsReady() throws Exception {
        JsonObject zhang = member("13900000001");
        MemberDetailActivity detail = openMember(2, "张三");
        Activity local = pickFromTheGallery(detail);
        local.findViewById(R.id.submit).performClick();
        // Before the compressed photo is ready, submit only shows a toast.
        assertEquals("至少选择一张图片", ShadowToast.getTextOfLatestToast());
        waitFor(() -> local.findViewById(R.id.view).getVisibility() == View.VISIBLE);
        local.findViewById(R.id.submit).performClick();
        // zhang has no wxInfo until the upload sets it, so the wait checks has first.
        waitFor(() -> zhang.has("wxInfo") && !zhang.getAsJsonObject("wxInfo").get("avatarUrl").getAsString().isEmpty());
        String avatar = zhang.getAsJsonObject("wxInfo").get("avatarUrl").getAsString();
        String key = avatar.substring(avatar.lastIndexOf('/') + 1);
        assertTrue(key, storedImage(key) != null && storedImage(key).length > 0);
    }

    /** The photo's upload fails (the network drops): the failure is shown and the screen stays with the photo. */
    @Test
    public void aFailedPhotoUploadIsReported() throws Exception {
        MemberDetailActivity detail = openMember(2, "张三");
        Activity local = pickFromTheGallery(detail);
        waitFor(() -> local.findViewById(R.id.view).getVisibility() == View.VISIBLE);
        // The tap and the failure dialog both happen inside the network-down block.
        whileTheNetworkIsDown(() -> {
            local.findViewById(R.id.submit).performClick();
            dialogShowing("图片上传失败");
        });
        assertTrue(!local.isFinishing());
    }

    /** The photo permissions refused for good, then given in the app's settings: back on the screen, the gallery opens. */
    @Test
    public void photoPermissionsGivenInTheSettingsOpenTheGallery() {
        MemberDetailActivity detail = openMember(2, "张三");
        detail.findViewById(R.id.takePicImage).performClick();
        dialogWith(R.id.getPhotoByLocal).findViewById(R.id.getPhotoByLocal).performClick();
        Activity local = startNext(detail);
        ShadowActivity.PermissionsRequest asked = shadowOf(local).getLastRequestedPermission();
        // Both requested permissions are denied.
        local.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The denial starts a further screen. Its AlertDialog's positive button starts the
        // settings for a result.
        Activity holder = startNext(local);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(holder).getNextStartedActivityForResult();
        // The permissions are granted before the canceled result comes back, so the check made on
        // return finds them.
        shadowOf(local.getApplication()).grantPermissions(asked.requestedPermissions);
        shadowOf(holder).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The holder's result goes back to the photo screen, which then opens the picker.
        returnResult(local, holder);
        assertEquals(BGAPhotoPickerActivity.class, startNext(local).getClass());
    }

    /** With the permissions given, 本地相册 on the member's photo, a photo on the device picked: returns the photo screen, compressing it. */
    private Activity pickFromTheGallery(MemberDetailActivity detail) throws Exception {
        // Granting both permissions first skips the request the screen would otherwise make.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shot = new File(FileUtils.getIconDir(), "IMG_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 320×240 JPEG at quality 90, written into the icon directory, is the device photo
            // the picker lists first.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        detail.findViewById(R.id.takePicImage).performClick();
        dialogWith(R.id.getPhotoByLocal).findViewById(R.id.getPhotoByLocal).performClick();
        Activity local = startNext(detail);
        Activity picker = startNext(local);
        GridView photos = findType(picker.getWindow().getDecorView(), GridView.class);
        // The first grid cell picks that photo, and 确定(1/1) confirms one photo out of one.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        clickText(picker.getWindow().getDecorView(), "确定(1/1)");
        // The picker's result is handed back to the photo screen, which then starts compressing.
        returnResult(local, picker);
        return local;
    }

    /** The member's photo with the camera (its first use: the permissions asked and given): the shot, 提交; it is stored and becomes the avatar. */
    @Test
    @Config(shadows = BackCamera.Shutter.class)
    public void takeTheMemberPhotoWithTheCamera() {
        JsonObject zhang = member("13900000001");
        MemberDetailActivity detail = openMember(2, "张三");
        Activity camera = takePhotoWithThePermissionsGiven(detail);
        assertEquals(CameraProfilePicActivity.class, camera.getClass());
        // img_play takes the shot under the Shutter shadow.
        camera.findViewById(R.id.img_play).performClick();
        // the screen shows the shot once it is compressed
        waitFor(() -> camera.findViewById(R.id.picImageView).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.submit).performClick();
        waitFor(() -> zhang.has("wxInfo") && !zhang.getAsJsonObject("wxInfo").get("avatarUrl").getAsString().isEmpty());
        String avatar = zhang.getAsJsonObject("wxInfo").get("avatarUrl").getAsString();
        String key = avatar.substring(avatar.lastIndexOf('/') + 1);
        assertTrue(avatar, key.startsWith("xyj_") && key.endsWith(".jpg"));
        assertTrue(key, storedImage(key) != null && storedImage(key).length > 0);
    }

    /** The back camera installed, 取衣照片 on the member's photo, the permissions it asks for (its first use) given: returns the camera screen. */
    private static Activity takePhotoWithThePermissionsGiven(MemberDetailActivity detail) {
        BackCamera.install(detail);
        detail.findViewById(R.id.takePicImage).performClick();
        dialogWith(R.id.takePhoto).findViewById(R.id.takePhoto).performClick();
        Activity camera = startNext(detail);
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // The permissions are granted in the shadow application before the result callback, so
        // later permission checks agree with the callback.
        shadowOf(camera.getApplication()).grantPermissions(asked.requestedPermissions);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return camera;
    }

    /** The shot's upload fails (the network drops): the failure is shown and the screen stays with the shot. */
    @Test
    @Config(shadows = BackCamera.Shutter.class)
    public void aFailedCameraPhotoUploadIsReported() {
        MemberDetailActivity detail = openMember(2, "张三");
        Activity camera = takePhotoWithThePermissionsGiven(detail);
        camera.findViewById(R.id.img_play).performClick();
        waitFor(() -> camera.findViewById(R.id.picImageView).getVisibility() == View.VISIBLE);
        whileTheNetworkIsDown(() -> {
            camera.findViewById(R.id.submit).performClick();
            dialogShowing("图片上传失败");
        });
        assertTrue(!camera.isFinishing());
    }

    /** A tap on the upper left of the upright preview focuses there: on the back camera's sensor, turned 90°, its lower left. */
    @Test
    @Config(shadows = BackCamera.Shutter.class)
    public void aTapFocusesTheCameraWhereItWasTapped() {
        Activity camera = takePhotoWithThePermissionsGiven(openMember(2, "张三"));
        View preview = camera.findViewById(R.id.mSurfaceView);
        // A down event at a quarter of the width and a quarter of the height lands in the upper
        // left of the preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 4f, 0));
        Rect area = BackCamera.Shutter.focusedOn;
        // With the sensor turned 90°, the upper left of the preview lands at a negative x and a
        // positive y in the focus area.
        assertTrue(area.toString(), area.centerX() < 0 && area.centerY() > 0);
    }

    @Test
    public void unbindMiniProgramAndSwitchNoticesToSms() {
        JsonObject li = member("13900000002");
        // isBindWx 1 and an openid make 李四 a bound member whose notices go through 消息通.
        li.addProperty("isBindWx", 1);
        li.addProperty("openid", "oWx0002");
        MemberDetailActivity detail = openMember(1, "李四");
        assertEquals("已绑定小程序会员", text(detail, R.id.wxXcjText));
        assertEquals("消息通", text(detail, R.id.tv_xxt));
        detail.findViewById(R.id.ll_wx).performClick();
        clickText(dialogShowing("是否解除该会员的小程序？").getWindow().getDecorView(), "确认");
        dialogShowing("已解除会员小程序");
        passTime();
        assertEquals("未绑定小程序会员", text(detail, R.id.wxXcjText));
        // Unbinding sets isBindWx to 0.
        assertEquals(0, li.get("isBindWx").getAsInt());

        detail.findViewById(R.id.ll_xxt).performClick();
        clickText(dialogShowing("切换为短信通知").getWindow().getDecorView(), "确认");
        dialogShowing("切换成功");
        passTime();
        assertEquals("短信", text(detail, R.id.tv_xxt));
        // Switching to SMS clears the openid to an empty string.
        assertEquals("", li.get("openid").getAsString());

        // unbound now: the button shows the QR the customer scans to bind (an image the server links to)
        detail.findViewById(R.id.ll_wx).performClick();
        // Now unbound, the same button shows the bind QR dialog.
        dialogShowing("绑定小程序会员");
    }

    @Test
    public void aMemberWithoutPhoneIsNotUnbound() {
        JsonObject li = member("13900000002");
        li.addProperty("isBindWx", 1);
        li.addProperty("phone", "");
        MemberDetailActivity detail = openMember(1, "李四");
        detail.findViewById(R.id.ll_wx).performClick();
        dialogShowing("手机号为空，不可解绑");
        // Without a phone the unbind is refused, so isBindWx stays 1.
        assertEquals(1, li.get("isBindWx").getAsInt());
        // notices by SMS: the QR that switches them to WeChat
        detail.findViewById(R.id.ll_xxt).performClick();
        dialogShowing("切换为微信通知");
    }

    @Test
    public void callTheMember() {
        MemberDetailActivity detail = openMember(2, "张三");
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.tv_uphone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        // With CALL_PHONE granted, the tap starts ACTION_CALL with a tel: URI of the member's
        // phone.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void uploadMemberDataFromAUsbStick() throws Exception {
        Activity upload = openMemberUpload();
        // The upload button stays disabled until a stick is mounted.
        assertTrue(!upload.findViewById(R.id.btn_update).isEnabled());

        // the stick: a folder with xyj_memberUpdate/, mounted as the system announces it
        File stick = Files.createTempDirectory("usb").toFile();
        File folder = new File(stick, "xyj_memberUpdate");
        assertTrue(folder.mkdir());
        Files.write(new File(folder, "members.rar").toPath(), new byte[]{'R', 'a', 'r', '!'});
        // The broadcast's data is the stick's root folder.
        upload.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(stick)));
        waitFor(() -> upload.findViewById(R.id.btn_update).isEnabled());
        upload.findViewById(R.id.btn_update).performClick();
        waitFor(() -> "上传成功".equals(text(upload, R.id.tv_status)));
        JsonObject sent = StubServer.state().table("memberUploads").get(0).getAsJsonObject();
        assertEquals("members.rar", sent.get("fileName").getAsString());
        // The server holds the file Base64-encoded. Decoding it as ISO-8859-1 maps each byte to
        // one char, which gives back "Rar!".
        assertEquals("Rar!", new String(java.util.Base64.getDecoder().decode(sent.get("file").getAsString()), "ISO-8859-1"));
    }

    @Test
    public void aStickMountedAfterAnotherIsPulledUploadsItsOwnFile() throws Exception {
        Activity upload = openMemberUpload();

        // a first stick is mounted and pulled again, then a second one is mounted
        File sticks = Files.createTempDirectory("usb").toFile();
        File first = new File(sticks, "usb2");
        File second = new File(sticks, "usb1");
        for (File stick : new File[]{first, second}) assertTrue(new File(stick, "xyj_memberUpdate").mkdirs());
        // old.rar exists only on the first stick, so the fileName that is sent shows which stick
        // was read.
        Files.write(new File(first, "xyj_memberUpdate/old.rar").toPath(), new byte[]{'o', 'l', 'd'});
        Files.write(new File(second, "xyj_memberUpdate/members.rar").toPath(), new byte[]{'R', 'a', 'r', '!'});
        upload.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(first)));
        waitFor(() -> upload.findViewById(R.id.btn_update).isEnabled());
        upload.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(first)));
        // Ejecting the first stick disables the button again.
        waitFor(() -> !upload.findViewById(R.id.btn_update).isEnabled());
        upload.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(second)));
        waitFor(() -> upload.findViewById(R.id.btn_update).isEnabled());
        upload.findViewById(R.id.btn_update).performClick();
        waitFor(() -> "上传成功".equals(text(upload, R.id.tv_status)));
        assertEquals("members.rar", StubServer.state().table("memberUploads").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    // ---- helpers ----

    /** Opens the member at this row of the 持卡 tab (newest first: 王五, 李四, 张三) and waits for the profile. */
    private MemberDetailActivity openMember(int row, String name) {
        MemberListActivity list = openMemberList();
        // The list must show all three rows before one is chosen.
        waitFor(() -> rows(list, 1).size() == 3);
        clickRow(listOf(list, 1), row);
        MemberDetailActivity detail = (MemberDetailActivity) startNext(list);
        waitFor(() -> name.contentEquals(((TextView) detail.findViewById(R.id.tv_uname)).getText()));
        return detail;
    }

    /** Signs the clerk in and opens 后台管理 > 账户管理 > the member data upload. */
    private Activity openMemberUpload() {
        // Always signs in anew and overwrites home.
        home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "后台管理") != null);
        Activity settings = openTile(home, "后台管理");
        SettingJobsTest.open(settings, "账户管理");
        Activity account = startNext(settings);
        account.findViewById(R.id.ll_dataUpload).performClick();
        return startNext(account);
    }

    /** Gives the clerk's relation a permission (before signing in: the app reads them at login). */
    private static void allowClerk(String key) {
        // The key is added to the resources of the first relation of the second employee record.
        JsonObject employee = StubServer.state().employees.get(1).getAsJsonObject();
        employee.getAsJsonArray("relations").get(0).getAsJsonObject().getAsJsonArray("resources")
                .add(JsonParser.parseString("{\"key\":\"" + key + "\",\"name\":\"" + key + "\"}"));
    }

    private static JsonObject member(String phone) {
        for (JsonElement m : StubServer.state().members) {
            // Scans the members in order and returns the first one with this phone, or null if
            // there is none.
            if (phone.equals(m.getAsJsonObject().get("phone").getAsString())) return m.getAsJsonObject();
        }
        return null;
    }

    /** The SMS code the stand-in server last made for the phone. */
    private static String code(String phone) {
        // Returns the first checkCodes entry for the phone, or null when no code exists for it.
        for (JsonElement c : StubServer.state().table("checkCodes")) {
            if (phone.equals(c.getAsJsonObject().get("phone").getAsString())) return c.getAsJsonObject().get("code").getAsString();
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's menu item at this index. */
    private static void menu(Activity activity, int index) {
        // The toolbar menu may be filled after the screen starts, so the wait polls until it has
        // enough items.
        waitFor(() -> ((BaseActivity) activity).mToolbar.getMenu().size() > index);
        MenuBuilder menu = (MenuBuilder) ((BaseActivity) activity).mToolbar.getMenu();
        menu.performItemAction(menu.getItem(index), 0);
    }

    /** Lets the time pass after which a bubble hides. */
    private static void passTime() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** What each row of the member list of tab `status` (1 持卡, 2 散客, 3 其他) shows. */
    private static List<String> rows(FragmentActivity activity, int status) {
        return rowsOf(listOf(activity, status));
    }

    private static ListView listOf(FragmentActivity activity, int status) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists counts. Returning null lets rows give an empty
            // list, so the waits keep polling.
            if (f instanceof MemberListFragment && f.getArguments().getInt("status") == status && f.getView() != null) {
                return findType(f.getView(), ListView.class);
            }
        }
        return null;
    }

    private static List<String> orderRows(FragmentActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Gives an empty list while the orders fragment has no view yet.
            if (f instanceof MDetailOrderFragment && f.getView() != null) return rowsOf(findType(f.getView(), ListView.class));
        }
        return new ArrayList<>();
    }

    private static ListView listIn(Activity activity) {
        return findType(activity.getWindow().getDecorView(), ListView.class);
    }

    /** What each data row of the screen's list shows. */
    private static List<String> rowsIn(Activity activity) {
        return rowsOf(listIn(activity));
    }

    private static List<String> rowsOf(ListView listView) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        // Unwrapping skips header and footer views, so only data rows are counted.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // A null list or adapter yields an empty list rather than an exception, which keeps
        // waitFor polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, listView)));
        }
        return rows;
    }

    private static void clickRow(ListView listView, int position) {
        // The position also serves as the row id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    /**
     * Depth-first search, root first. Returns the first view of the type, or null.
     */
    private static <T extends View> T findType(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view that shows exactly this text (or its nearest clickable parent). */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        // Fails with all the text of the tree, to show what was there instead.
        if (view == null) throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The newest shown dialog that holds a view with this id. */
    private static Dialog dialogWith(int id) {
        return dialog(d -> d.findViewById(id) != null, "with view " + id);
    }

    /** The newest shown dialog that shows this text. */
    private static Dialog dialogShowing(String text) {
        return dialog(d -> texts(d.getWindow().getDecorView()).contains(text), "showing " + text);
    }

    private static Dialog dialog(Predicate<Dialog> test, String what) {
        // A one-slot array lets the lambda keep the found dialog, because captured locals must be
        // effectively final.
        Dialog[] found = new Dialog[1];
        try {
            waitFor(() -> {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                // Searches newest first and considers only dialogs that are still showing.
                for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                    if (shown.get(i).isShowing() && test.test(shown.get(i))) found[0] = shown.get(i);
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // On timeout, the error names what was sought and the latest toast, to help tell why
            // no dialog came.
            throw new AssertionError("no dialog " + what + "; toast: " + ShadowToast.getTextOfLatestToast());
        }
        return found[0];
    }
}
