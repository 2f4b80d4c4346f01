/*
 * Checks the member orders screen reached from a member's detail. Three orders are seeded on the
 * stub server: a recent one and a two-year-old one for the same member, plus an old one for
 * another member. The test asserts which of them each page of the screen lists. The clerk signs
 * in, opens 会员管理, opens the member's detail, views its recent orders and then 历史订单. fragmentView
 * and page poll the support fragment manager until the wanted fragment has a view, since fragments
 * attach and inflate after the activity starts.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MDetailOrderFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.fragment.MemberListFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.MemberOrderListFragment;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberOrderListActivityTest extends AppTest {

    /**
     * One year in milliseconds: 365 × 24 × 3600 × 1000 = 31,536,000,000. The long literal keeps
     * the product in long arithmetic, as it is above the int maximum of 2,147,483,647.
     */
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    /**
     * The member's detail, tab 近期订单, then 历史订单: the member's orders screen opens on the archive (orders
     * finished over a year ago), its other tab lists the current ones; other members' orders show on neither.
     */
    @Test
    public void aMembersHistoricOrdersFromTheMemberDetail() {
        JsonObject current = WashData.addOrder("64a000000000000000000b11", 2412170131L, 3, "13900000001", "衬衫");
        current.add("userId", laundry.server.State.oid("64a000000000000000000601"));
        // Backdated below by 2 × YEAR for creation, and by 2 × YEAR less one hour (3,600,000 ms)
        // for finishing, so it falls among orders finished over a year ago.
        JsonObject archived = WashData.addOrder("64a000000000000000000b12", 2212170132L, 16, "13900000001", "西裤");
        archived.add("userId", laundry.server.State.oid("64a000000000000000000601"));
        archived.add("createTime", laundry.server.State.date(System.currentTimeMillis() - 2 * YEAR));
        archived.add("finishTime", laundry.server.State.date(System.currentTimeMillis() - 2 * YEAR + 3600_000));
        // Same status as the archived order but another userId, so neither page may show it.
        WashData.addOrder("64a000000000000000000b13", 2212170133L, 16, "13900000002", "外套")
                .add("userId", laundry.server.State.oid("64a000000000000000000602"));

        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // The member list is opened only once the preference flag for a finished member pull reads
        // true.
        waitFor(() -> (boolean) SPUtils.get(home, SPUtils.getPullAllMemberFinish(), false));
        Activity members = openTile(home, "会员管理");
        ListView memberList = WashData.list(fragmentView(members, MemberListFragment.class)); // the first: 持卡
        Activity detail = WashData.openRow(members, memberList, "张三");
        assertTrue(detail instanceof MemberDetailActivity);
        waitFor(() -> "张三".contentEquals(((TextView) detail.findViewById(R.id.tv_uname)).getText()));
        // Switches the detail to its orders, whose recent list must show the current order before
        // 历史订单 is tapped.
        WashData.tap(detail.findViewById(R.id.tv_right));
        ListView recent = WashData.list(fragmentView(detail, MDetailOrderFragment.class));
        waitFor(() -> WashData.rows(recent).contains("2412170131"));

        WashData.tap(detail.findViewById(R.id.btn_history_order));
        Activity orders = startNext(detail);
        assertTrue(orders instanceof MemberOrderListActivity);
        assertEquals("会员订单", ((BaseActivity) orders).mToolbar.getTitle().toString());
        ViewPager pages = orders.findViewById(R.id.vp_page);
        // The screen opens on page 1, the archive, not on page 0.
        assertEquals(1, pages.getCurrentItem());
        ListView history = WashData.list(page(orders, 1));
        waitFor(() -> WashData.rows(history).contains("订单编号：2212170132"));
        // The archive excludes both the current order and the other member's order.
        assertFalse(WashData.rows(history), WashData.rows(history).contains("2412170131"));
        assertFalse(WashData.rows(history).contains("2212170133"));
        assertTrue(texts(page(orders, 1)).contains("近期订单之外的订单"));

        // Switching to page 0 lets the ViewPager bring up the current-orders fragment, which page
        // then finds by its status argument.
        pages.setCurrentItem(0);
        ListView now = WashData.list(page(orders, 0));
        waitFor(() -> WashData.rows(now).contains("订单编号：2412170131"));
        assertFalse(WashData.rows(now).contains("2212170133"));
    }

    private static android.view.View fragmentView(Activity activity, Class<? extends Fragment> type) {
        // A one-element array holds the result, because the lambda can only capture effectively
        // final locals. It is not reset between polls, and the null check keeps the first matching
        // fragment that has a view.
        android.view.View[] found = new android.view.View[1];
        waitFor(() -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && found[0] == null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The view of the member orders page (0 近期订单, 1 历史订单). */
    private static android.view.View page(Activity orders, int status) {
        // Same holder as in fragmentView, but here a later match overwrites an earlier one; the
        // status argument picks 0 for recent and 1 for history.
        android.view.View[] found = new android.view.View[1];
        waitFor(() -> {
            for (Fragment f : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
                if (f instanceof MemberOrderListFragment && f.getArguments().getInt("status") == status && f.getView() != null) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
