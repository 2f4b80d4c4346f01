/*
 * Drives the online-order list screen of a signed-in clerk under Robolectric and checks both the
 * screens it starts and the records the stub server keeps. One test creates a pickup order through
 * the list's first menu item, using a member handed back as a faked activity result and the first
 * slot of the time dialog. The other finds a seeded appointment row and opens its detail. The
 * static helpers step past the tap guard (click) and find the list of the visible tab (shownList).
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs D: online orders (网约订单) and the self-built pickup order. */
@RunWith(RobolectricTestRunner.class)
public class OnlineOrderJobsTest extends AppTest {

    private Activity home;

    @Before
    public void setUp() {
        home = signIn(CLERK_PHONE, CLERK_PASSWORD);
    }

    /** Taps the view, not within BaseActivity's 600 ms double-tap guard (it reads the wall clock). */
    static void click(Activity activity, int id) {
        // Runs every main-looper task due within the next 700 ms, longer than the 600 ms guard,
        // before timePasses and the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        timePasses();
        activity.findViewById(id).performClick();
    }

    @Test
    public void createASelfBuiltPickupOrderForAMember() {
        Activity list = openTile(home, "网约订单");
        Menu menu = shadowOf(list).getOptionsMenu();
        assertEquals("自建", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Activity create = startNext(list);
        // the member comes back from SelectCustomerActivity
        while (shadowOf(create).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        // The started-intent queue is now drained, so the next intent taken is the one this tap
        // starts.
        click(create, R.id.memberLayou);
        // The picker never runs; its result comes straight back with the seed member's name, phone
        // and userId.
        Intent pick = shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("name", "张三").putExtra("phone", "13900000001").putExtra("userId", "64a000000000000000000601"));
        assertTrue(texts(create.getWindow().getDecorView()).contains("张三"));
        click(create, R.id.btnAddOrder);
        assertEquals("请选择期望上门时间", ShadowToast.getTextOfLatestToast());
        // the pickup time: the first slot of the time dialog
        click(create, R.id.tv_timeRange);
        // The right-hand list of the time dialog fills asynchronously, hence the wait before
        // tapping its first row.
        Dialog times = ShadowDialog.getLatestDialog();
        waitFor(() -> ((RecyclerView) times.findViewById(R.id.recycer_right)).getChildCount() > 0);
        ((RecyclerView) times.findViewById(R.id.recycer_right)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String slot = ((TextView) create.findViewById(R.id.tv_timeRange)).getText().toString();
        // the first slot still open at this time of day, e.g. "… 09:00-10:00"
        java.util.regex.Matcher start = java.util.regex.Pattern.compile(" (\\d\\d:\\d\\d)-").matcher(slot);
        // The slot text is the failure message; group(1) holds the start time, e.g. "09:00" from
        // "09:00-10:00".
        assertTrue(slot, start.find());
        int before = StubServer.state().orders.size();
        click(create, R.id.btnAddOrder);
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent detail = shadowOf(create).getNextStartedActivity();
        assertEquals(OrderDeterMineActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(before + 1, StubServer.state().orders.size());
        JsonObject order = StubServer.state().orders.get(before).getAsJsonObject();
        // _id is stored as an object, so its toString carries the JSON wrapper and contains
        // matches the bare orderId extra inside it.
        assertTrue(order.get("_id").toString().contains(detail.getStringExtra("orderId")));
        assertEquals(8, order.get("pathFlag").getAsInt());
        assertEquals(1, order.get("status").getAsInt());
        // With group(1) "09:00", the first pickupTimeRange entry must end in " 09:00", so the
        // stored range starts at the chosen slot.
        assertTrue(order.get("pickupTimeRange").getAsJsonArray().get(0).getAsString().endsWith(" " + start.group(1)));
    }

    @Test
    public void onlineAppointmentOrdersListAndOpen() {
        Activity list = openTile(home, "网约订单");
        waitFor(() -> shownList(list.getWindow().getDecorView()) != null);
        android.widget.ListView orders = shownList(list.getWindow().getDecorView());
        while (shadowOf(list).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        // Positions below getHeaderViewsCount are header views, not OrdersBean rows, so the scan
        // starts past them and walks on to the seeded order's id.
        int row = orders.getHeaderViewsCount();
        while (!"64a000000000000000000803".equals(
                ((com.gallerel.xiyijiang.bean.OrdersBean) orders.getItemAtPosition(row)).get_id().get$oid())) {
            row++;
        }
        // the seed's WeChat appointment (pathFlag 2) waits for confirmation; counter orders are not listed
        android.view.View item = orders.getAdapter().getView(row, null, orders);
        String shown = texts(item);
        assertTrue(shown, shown.contains("预约待确认") && shown.contains("揽收方式：上门取件"));
        orders.performItemClick(item, row, row);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDeterMineActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("64a000000000000000000803", detail.getStringExtra("orderId"));
    }

    /** The first shown list with rows in the view tree (the visible tab's orders). */
    static android.widget.ListView shownList(android.view.View view) {
        // A view that is not visible cuts off its whole subtree, so a hidden tab's list is skipped
        // even when it has rows.
        if (view.getVisibility() != android.view.View.VISIBLE) return null;
        if (view instanceof android.widget.ListView && ((android.widget.ListView) view).getCount() > 0) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth-first in child order: the first list with rows wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = shownList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
