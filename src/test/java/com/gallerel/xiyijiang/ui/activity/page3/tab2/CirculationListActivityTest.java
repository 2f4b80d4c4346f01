/*
 * Drives the 代收网点 screen of a signed-in clerk against the stub server. An order is seeded as
 * waiting at a collection point, then taken into the store either from the 待收件 list or from that
 * order's detail screen. The JsonObject that waitingAtThePoint returns is the record the server
 * holds. So each test acts through the UI and then watches that same object change, with
 * pointStatus going from 1 to 2. waitingAtThePoint and waitingPage are package-visible statics, so
 * other tests can seed the same order and reach the same page.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.other.OrderDetailJobsTest;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.CirculationListFragment;
import com.google.gson.JsonObject;

import java.time.Duration;

import laundry.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CirculationListActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** 代收网点 > 待收件 lists the orders waiting at the collection point; 流转到本店 takes the chosen ones into the store. */
    @Test
    public void takesCollectionPointOrdersIntoTheStore() {
        JsonObject waiting = waitingAtThePoint("64a000000000000000000a71", 2412170121L, "13911119999");
        Activity points = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "代收网点");
        View page = waitingPage(points);
        ListView orders = WashData.list(page.findViewById(R.id.lv_order));
        // The list fills after the page opens; the seeded phone appearing in a row shows the
        // server's answer has been rendered.
        waitFor(() -> WashData.rows(orders).contains("13911119999"));
        assertTrue(WashData.rows(orders), WashData.rows(orders).contains("待门店收件"));
        // Select-all over a list holding only the one seeded order gives a count of 1, which the
        // next line checks in the page text.
        page.findViewById(R.id.ll_checkbox_all).performClick();
        assertTrue(texts(page).contains("已选1个订单"));
        page.findViewById(R.id.tv_sure).performClick();
        // Confirming is checked on the server record: pointStatus must move from 1 to 2, and
        // currentPlace must then name the clerk's store.
        waitFor(() -> waiting.get("pointStatus").getAsInt() == 2);
        assertEquals("净衣坊总店", waiting.get("currentPlace").getAsString());
    }

    /** A collection-point order's detail, opened from 待收件: its 流转到本店 takes it into the store, and 流转记录 tells who did it when. */
    @Test
    public void aPointOrdersDetailTakesItIntoTheStoreAndKeepsTheRecord() {
        JsonObject waiting = waitingAtThePoint("64a000000000000000000a72", 2412170122L, "13911118888");
        Activity points = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "代收网点");
        ListView orders = WashData.list(waitingPage(points).findViewById(R.id.lv_order));
        waitFor(() -> WashData.rows(orders).contains("13911118888"));
        // Builds a fresh view for adapter position 0, the only seeded order, and taps its item
        // area to open the detail screen.
        WashData.tap(orders.getAdapter().getView(0, null, orders).findViewById(R.id.item));
        Activity detail = WashData.nextScreen(points);
        // Advances the main looper's clock by 700 ms so that delayed posts of the detail screen
        // run before its buttons are looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> find(detail.getWindow().getDecorView(), "流转到本店") != null);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("2412170122"));
        WashData.tap(find(detail.getWindow().getDecorView(), "流转到本店"));
        waitFor(() -> waiting.get("pointStatus").getAsInt() == 2);
        WashData.nextTap();
        OrderDetailJobsTest.menu(detail, "流转记录");
        // The record dialog is found by its text, and its whole text must name the clerk who took
        // the order in.
        String record = texts(WashData.dialogWith("门店开始清洗:").getWindow().getDecorView());
        assertTrue(record, record.contains("王店员(13800138001)"));
    }

    /** An order of the clerk's store taken in at the collection point, to be paid, waiting for the store (pointStatus 1), as the server holds it. */
    static JsonObject waitingAtThePoint(String id, long orderNo, String phone) {
        // Two pieces, 床单 and 被套; the fields below mark it as a collection-point order tied to a
        // fixed point id, unpaid and with pickupWay 0.
        JsonObject waiting = WashData.addOrder(id, orderNo, 3, phone, "床单", "被套");
        waiting.addProperty("pathFlag", 5);
        waiting.addProperty("pointOrder", true);
        waiting.addProperty("pointId", "64a000000000000000000701");
        waiting.addProperty("pointStatus", 1);
        waiting.addProperty("payFlag", 0);
        waiting.addProperty("pickupWay", 0);
        // Both times are set to State.date(0), the zero instant.
        waiting.add("orderStartTime", State.date(0));
        waiting.add("orderEndTime", State.date(0));
        return waiting;
    }

    /** The 待收件 page of 代收网点. */
    static View waitingPage(Activity points) {
        // Returns the view of the first CirculationListFragment the support fragment manager
        // holds. With none, the test fails here with an AssertionError rather than with a null
        // pointer later.
        for (Fragment f : ((FragmentActivity) points).getSupportFragmentManager().getFragments()) {
            if (f instanceof CirculationListFragment) return f.getView();
        }
        throw new AssertionError("no 待收件 page");
    }
}
