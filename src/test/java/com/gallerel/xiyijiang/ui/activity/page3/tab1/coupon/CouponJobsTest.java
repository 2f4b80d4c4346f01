/*
 * Robolectric tests of a member's coupons, reached from the member detail screen. They issue
 * coupons through HandleCouponActivity, and view and delete one through CouponActivity, with and
 * without the delete permission. Seeded coupons go straight into StubServer's coupons table, and
 * results are checked there once the screens finish their requests. couponList is the shared wait
 * that returns the 优惠券 list only when it holds the expected count.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.coupon;

import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.clickItem;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.dialogWith;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.openMember;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.signInClerk;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import laundry.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coupons, from the member detail screen (发券, the 优惠券 tab). */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest extends AppTest {

    /**
     * StubServer's coupons table, used both to seed coupons and to check results.
     */
    private static JsonArray coupons() {
        return StubServer.state().table("coupons");
    }

    /** The member screen's 优惠券 tab once it lists that many coupons. */
    private static AdapterView<?> couponList(MemberDetailActivity detail, int count) {
        AdapterView<?> list = detail.findViewById(R.id.alist_coupons);
        // The adapter can be null before the tab loads, so the wait polls until it exists and
        // holds the count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void issueCouponsToAMember() {
        Activity home = signInClerk();
        MemberDetailActivity detail = openMember(home);
        detail.findViewById(R.id.tv_sendCoupon).performClick();
        HandleCouponActivity handle = started(detail, HandleCouponActivity.class);
        AdapterView<?> kinds = handle.findViewById(R.id.agridview_couponlist);
        // Two coupon kinds are expected in the grid before the first one is picked.
        waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 2);
        clickItem(kinds, 0);
        // The validity text appears only once the picked kind's details have loaded, so the count
        // is typed after that.
        waitFor(() -> "领取后当天生效领取后的30天有效".contentEquals(((TextView) handle.findViewById(R.id.tv_endTime)).getText()));
        ((TextView) handle.findViewById(R.id.tv_count)).setText("2");
        handle.findViewById(R.id.btn_rechage_submit).performClick();
        dialogWith("是否确定发放满100减20？").findViewById(R.id.dialog_but).performClick();
        // Issuing a count of 2 makes two table entries, one for each coupon.
        waitFor(() -> coupons().size() == 2);
        JsonObject coupon = coupons().get(0).getAsJsonObject();
        assertEquals("满100减20", coupon.get("name").getAsString());
        assertEquals(CardJobsTest.ZHANG_USER_ID, coupon.getAsJsonObject("userId").get("$oid").getAsString());
        // startUseFee 10000 is the 100 yuan threshold of 满100减20, in hundredths.
        assertEquals(10000, coupon.get("startUseFee").getAsLong());

        // the member's 优惠券 tab lists both
        AdapterView<?> list = couponList(openMember(home), 2);
        View row = list.getAdapter().getView(0, null, list);
        // The list row shows that threshold as 满100元可用.
        assertTrue(texts(row), texts(row).contains("满100元可用"));
    }

    @Test
    public void viewAMembersCouponAndDeleteIt() {
        Activity home = signInClerk("app_del_member_coupon");
        coupons().add(JsonParser.parseString("{'_id':{'$oid':'64a000000000000000000f01'},'couponId':{'$oid':'64a000000000000000000d02'},"
                + "'userId':{'$oid':'" + CardJobsTest.ZHANG_USER_ID + "'},'merchantId':{'$oid':'" + CardJobsTest.STORE_ID + "'},"
                + "'pMid':'64a000000000000000000001','name':'10元无门槛券','type':1,'fee':1000,'startUseFee':0,'money':1000,'full':0,"
                + "'desc':'','count':1,'status':0,'createTime':{'$date':1719800000000},'startTime':{'$date':1719800000000},"
                + "'endTime':{'$date':4102444800000}}"));
        MemberDetailActivity detail = openMember(home);
        AdapterView<?> list = couponList(detail, 1);
        clickItem(list, 0);
        CouponActivity coupon = started(detail, CouponActivity.class);
        // Waits until the coupon's name appears anywhere on the screen.
        waitFor(() -> texts(coupon.getWindow().getDecorView()).contains("10元无门槛券"));

        Menu menu = shadowOf(coupon).getOptionsMenu();
        // The first toolbar menu item deletes the coupon, and its confirmation names the member.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        dialogWith("您正在永久删除会员（张三）的优惠券").findViewById(R.id.dialog_but).performClick();
        // The table is empty once the delete goes through.
        waitFor(() -> coupons().size() == 0);
    }

    @Test
    public void deletingACouponNeedsThePermission() {
        Activity home = signInClerk();
        coupons().add(JsonParser.parseString("{'_id':{'$oid':'64a000000000000000000f01'},'couponId':{'$oid':'64a000000000000000000d02'},"
                + "'userId':{'$oid':'" + CardJobsTest.ZHANG_USER_ID + "'},'pMid':'64a000000000000000000001','name':'10元无门槛券',"
                + "'type':1,'fee':1000,'startUseFee':0,'count':1,'status':0,'startTime':{'$date':1719800000000},"
                + "'endTime':{'$date':4102444800000}}"));
        MemberDetailActivity detail = openMember(home);
        clickItem(couponList(detail, 1), 0);
        CouponActivity coupon = started(detail, CouponActivity.class);
        waitFor(() -> texts(coupon.getWindow().getDecorView()).contains("10元无门槛券"));
        Menu menu = shadowOf(coupon).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // Signed in without the delete key, the same menu item only shows the permission toast,
        // and the coupon stays.
        assertEquals("抱歉您无该操作权限!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, coupons().size());
    }
}
