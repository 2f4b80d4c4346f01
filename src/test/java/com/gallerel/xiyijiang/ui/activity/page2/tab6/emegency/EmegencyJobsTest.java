/*
 * Covers the 简易交付 path. Each test sets urgentMode 1 on the store, adds one order, and reaches that
 * order's detail through simplifiedHandoverDetail, which signs in, clicks the menu item and opens
 * the row. One test hands the whole order over and checks the status and the button. The other
 * opens a piece's action popup.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.google.gson.JsonObject;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class EmegencyJobsTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** With the store in simplified mode (set by the test), 衣物交付 > 简易交付 lists the washed orders; the whole order is handed over. */
    @Test
    public void handsAnOrderOverInSimplifiedMode() {
        // Set before the screen opens. Otherwise the menu item only shows the closed notice.
        StubServer.state().shop(WashData.STORE).addProperty("urgentMode", 1);
        JsonObject order = WashData.addOrder("64a000000000000000000aa1", 2412170151L, 11, "13911112345", "羽绒服");
        Activity detail = simplifiedHandoverDetail("2412170151");
        View handOver = detail.findViewById(R.id.tv_tab_truepaybalance_1);
        // The piece name appearing shows the detail has loaded before the tap.
        waitFor(() -> find(detail.getWindow().getDecorView(), "羽绒服") != null);
        WashData.nextTap();
        handOver.performClick();
        WashData.dialogWith("简易交付成功");
        // The added order object now carries status 16, and the handover button is disabled.
        assertEquals(16, order.get("status").getAsInt());
        assertFalse(handOver.isEnabled());
    }

    /** Signs the clerk in, 衣物交付 > 简易交付, and opens the order of that number from its list: returns the order's detail. */
    private static Activity simplifiedHandoverDetail(String orderNo) {
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        RoboMenu menu = new RoboMenu(handover);
        handover.onCreateOptionsMenu(menu);
        // Repeats the click on each poll until a start is recorded, because the mode may not have
        // loaded when the first click lands.
        waitFor(() -> {
            ((RoboMenuItem) menu.getItem(0)).click();
            return Shadows.shadowOf(handover).peekNextStartedActivity() != null;
        });
        // Creates the activity that the menu click started.
        Activity simple = startNext(handover);
        ListView orders = WashData.list(simple.findViewById(R.id.lv_order));
        // Opens the row showing this order number and returns the activity it leads to.
        return WashData.openRow(simple, orders, orderNo);
    }

    /** On an order's detail in 简易交付, a shelved piece's 更多 opens its actions above it, 重新挂回 among them. */
    @Test
    public void aShelvedPiecesMoreOpensItsActions() {
        StubServer.state().shop(WashData.STORE).addProperty("urgentMode", 1);
        WashData.addOrder("64a000000000000000000aa2", 2412170152L, 11, "13911112346", "大衣");
        Activity detail = simplifiedHandoverDetail("2412170152");
        waitFor(() -> find(detail.getWindow().getDecorView(), "大衣") != null);
        WashData.nextTap();
        // rl_multiple_choice is the piece's 更多 control. The popup it shows is read back as the
        // application shadow's latest popup window.
        detail.findViewById(R.id.rl_multiple_choice).performClick();
        PopupWindow actions = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        // 重新挂回 must be visible among the actions.
        assertEquals(View.VISIBLE, actions.getContentView().findViewById(R.id.tv_rhangback).getVisibility());
    }
}
