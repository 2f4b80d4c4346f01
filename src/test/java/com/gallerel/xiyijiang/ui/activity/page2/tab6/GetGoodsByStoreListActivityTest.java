/*
 * Drives the 衣物交付 screen end to end under Robolectric. Each test puts orders or store settings
 * into the StubServer state through WashData, signs the clerk in, opens the tile, and polls with
 * waitFor until the list, button or dialog reflects that state. Settings have to be in place
 * before the screen opens. shelved and overdueTab set up and reach the 逾期 tab for the two overdue
 * tests.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency.EmegencyOrderListActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement.OverdueClothesFragment;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.google.gson.JsonObject;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GetGoodsByStoreListActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** 衣物交付 opens on 全部: the store's washed orders waiting for their customer, counted by delivery. */
    @Test
    public void listsWashedOrdersReadyForHandover() {
        // Three orders with different status codes. a12 also gets a deliverType, and a13 has a
        // status the list must leave out, as the assertions below check.
        WashData.addOrder("64a000000000000000000a11", 2412170031L, 11, "13911112222", "衬衫");
        WashData.addOrder("64a000000000000000000a12", 2412170032L, 10, "13911113333", "西裤").addProperty("deliverType", 1);
        WashData.addOrder("64a000000000000000000a13", 2412170033L, 16, "13911114444", "T恤");
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        View page = handover.getWindow().getDecorView();
        ListView orders = ((OrderEmptyLayout) page.findViewById(R.id.lv_order)).getListView();
        // Waiting on both the first row and the summary line means both the list and the count
        // have arrived. The summary counts the two listed orders, one for each delivery kind, and
        // does not count a13.
        waitFor(() -> WashData.rows(orders).contains("2412170031") && find(page, "到家1个，到店1个，共2个。数据2分钟刷新一次") != null);
        String shown = WashData.rows(orders);
        assertTrue(shown, shown.contains("订单编号: 2412170032"));
        assertFalse(shown, shown.contains("2412170033"));
        // This number is not added by the test, and the list must not show it either.
        assertFalse(shown, shown.contains("2407010001"));
    }

    /** An order hung on a white tag (the stand-in's orders carry no pickup code) lists with its tag code. */
    @Test
    public void listsWhiteTaggedOrder() {
        JsonObject piece = WashData.addOrder("64a000000000000000000a14", 2412170034L, 11, "13911115555", "衬衫")
                .getAsJsonArray("clothes").get(0).getAsJsonObject();
        // The first piece gets hangerType 3 and code 12311. The assertion expects the row to show
        // that code as "123  1-1".
        piece.addProperty("hangerType", 3);
        piece.addProperty("hangerCode", "12311");
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        ListView orders = ((OrderEmptyLayout) handover.findViewById(R.id.lv_order)).getListView();
        // Waits only until the adapter holds some row, then reads all rows at once.
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        String shown = WashData.rows(orders);
        assertTrue(shown, shown.contains("2412170034") && shown.contains("123  1-1"));
    }

    /** A washed order whose clothes went on the shelf that many days ago. */
    static JsonObject shelved(String id, long orderNo, int daysAgo) {
        JsonObject order = WashData.addOrder(id, orderNo, 11, "13911116666", "羽绒服");
        // Moves the first piece's onShelvesTime back daysAgo days, computed as daysAgo ×
        // 86,400,000 ms. The 24L keeps the product in long arithmetic: in int arithmetic, 25 days
        // would give 2,160,000,000, which is past Integer.MAX_VALUE.
        order.getAsJsonArray("clothes").get(0).getAsJsonObject()
                .add("onShelvesTime", laundry.server.State.date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
        return order;
    }

    /** The 逾期 tab's page, once its list has loaded. */
    static View overdueTab(Activity handover) {
        ((ViewPager) handover.findViewById(R.id.vp_page)).setCurrentItem(3);
        // Switching the pager to its fourth page first makes it create that page's fragment, so
        // the search below can find it.
        Fragment tab = null;
        // Keeps the last OverdueClothesFragment among the activity's fragments. The rows are read
        // from that fragment's view, not from the activity.
        for (Fragment f : ((FragmentActivity) handover).getSupportFragmentManager().getFragments()) {
            if (f instanceof OverdueClothesFragment) tab = f;
        }
        View page = tab.getView();
        ListView orders = ((EmptyLayout) page.findViewById(R.id.lv_order)).getListView();
        // Waits for order 2412170081, which both callers shelve, so this helper only works when
        // that order is present.
        waitFor(() -> WashData.rows(orders).contains("2412170081"));
        return page;
    }

    /** The basic edition cannot send the bulk overdue notice (逾期通知 stays disabled). */
    @Test
    public void basicEditionCannotNotifyOverdueOrders() {
        // Nine days on the shelf gives the tab a row to wait for. The merchant's edition is left
        // as it was set up.
        shelved("64a000000000000000000a81", 2412170081L, 9);
        View page = overdueTab(openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付"));
        assertFalse(page.findViewById(R.id.btn_overdue).isEnabled());
    }

    /** With an edition that has it and a notice balance (both set by the test), 逾期通知 notifies the overdue orders not told in 15 days. */
    @Test
    public void notifiesOverdueOrdersOnce() {
        // Setting universal to 0 on the merchant config and smsCount to 5 is what lets the button
        // be enabled. The final assertion counts smsCount down from 5.
        JsonObject merchant = StubServer.state().merchant("64a000000000000000000001");
        merchant.getAsJsonObject("config").addProperty("universal", 0);
        merchant.addProperty("smsCount", 5);
        JsonObject due = shelved("64a000000000000000000a81", 2412170081L, 9);
        // Shelved 12 days ago but already noticed 3 days ago, which is inside the 15-day window.
        // It counts as overdue but is not notified again.
        shelved("64a000000000000000000a82", 2412170082L, 12)
                .add("overTimeNoticeTime", laundry.server.State.date(System.currentTimeMillis() - 3 * 24L * 3600 * 1000));
        // Two days on the shelf is not overdue, so this order is in neither count of the message.
        shelved("64a000000000000000000a83", 2412170083L, 2);
        View page = overdueTab(openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付"));
        View notify = page.findViewById(R.id.btn_overdue);
        assertTrue(notify.isEnabled());
        notify.performClick();
        // Confirms in the dialog that the button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("通知成功"));
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // 2 overdue orders (81 and 82), 1 notified (81) and 1 skipped (82). The single notice
        // takes smsCount from 5 to 5 − 1 = 4.
        assertTrue(shown, shown.contains("共有逾期订单2个，本次通知了1个;其余1个,曾在15天内通知过，未做重复通知。"));
        // The notice time lands on the same JSON object the test added, so checking due reads the
        // state after the request.
        assertTrue(due.has("overTimeNoticeTime"));
        assertEquals(4, merchant.get("smsCount").getAsInt());
    }

    /** 简易交付 stays closed while the store's simplified mode is off (the seed's); when it is on, it opens the simplified list. */
    @Test
    public void simplifiedHandoverFollowsTheStoresMode() {
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        RoboMenu menu = new RoboMenu(handover);
        // Calling onCreateOptionsMenu directly fills a RoboMenu whose items the test can click.
        handover.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        // With urgentMode as it was set up, the first item only shows this closed notice.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该功能目前关闭中！"));

        // The mode is changed before the second sign-in and open, so the new screen loads it.
        StubServer.state().shop(WashData.STORE).addProperty("urgentMode", 1);
        Activity again = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        RoboMenu menu2 = new RoboMenu(again);
        again.onCreateOptionsMenu(menu2);
        // Clicks again on every poll until a start is recorded, so a click that lands before the
        // mode has reached the screen does not end the test.
        waitFor(() -> {
            ((RoboMenuItem) menu2.getItem(0)).click();
            return Shadows.shadowOf(again).peekNextStartedActivity() != null;
        });
        // peekNextStartedActivity left the intent in place, so getNextStartedActivity reads that
        // same intent here.
        assertEquals(EmegencyOrderListActivity.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
