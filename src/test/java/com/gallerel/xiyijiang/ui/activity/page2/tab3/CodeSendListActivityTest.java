/*
 * Drives the 衣物钉码 list screen under Robolectric. Each test seeds orders through WashData, signs in
 * as the clerk and opens the tile. The rows are then read from the ListView inside the
 * EmptyLayout, waiting each time because loading and searching finish asynchronously.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeSendListActivityTest extends AppTest {

    /** The 衣物钉码 tile lists the store's received orders (status 3) that wait for wash marks; typing 4 digits searches. */
    @Test
    public void listsOrdersWaitingForWashMarksAndSearches() {
        // Status 3 is the state this screen lists; the status-4 order on the next line is the
        // control that must stay hidden.
        WashData.addOrder("64a000000000000000000b01", 2412170001L, 3, "13911112222", "衬衫");
        WashData.addOrder("64a000000000000000000b02", 2412170002L, 4, "13911113333", "西裤");
        Activity list = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物钉码");
        ListView orders = ((EmptyLayout) list.findViewById(R.id.lv_order)).getListView();
        // Waits until the first load shows the new order, since the list fills only after its
        // request returns.
        waitFor(() -> WashData.rows(orders).contains("2412170001"));
        String shown = WashData.rows(orders);
        assertTrue(shown, shown.contains("订单编号：2412170001"));
        assertTrue(shown, shown.contains("手机：13911112222（张三）"));
        // 2407010002 is not added by this test but must appear in the unfiltered list; its absence
        // is used below as the sign that a search result has arrived.
        assertTrue(shown, shown.contains("订单编号：2407010002"));
        assertFalse(shown, shown.contains("2412170002"));

        // "0001" is the tail of both 2412170001 and 2407010001, so both should survive the search
        // while 2407010002 drops out.
        type(list, "0001");
        waitFor(() -> !WashData.rows(orders).contains("2407010002"));
        shown = WashData.rows(orders);
        assertTrue(shown, shown.contains("订单编号：2412170001"));
        assertTrue(shown, shown.contains("订单编号：2407010001"));
        assertFalse(shown, shown.contains("2407010002"));
    }

    /** A search that fails (the network drops for a moment) does not block the searches after it. */
    @Test
    public void searchesAgainAfterASearchFails() {
        WashData.addOrder("64a000000000000000000b01", 2412170001L, 3, "13911112222", "衬衫");
        WashData.addOrder("64a000000000000000000b03", 2412170003L, 3, "13911114444", "外套");
        Activity list = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物钉码");
        ListView orders = ((EmptyLayout) list.findViewById(R.id.lv_order)).getListView();
        waitFor(() -> WashData.rows(orders).contains("2412170003"));

        // The search typed while the network is down fails; waitFor(() -> true) only lets the
        // pending work run before the network returns.
        whileTheNetworkIsDown(() -> {
            type(list, "0001");
            waitFor(() -> true);
        });

        type(list, "0003");
        waitFor(() -> !WashData.rows(orders).contains("2407010002"));
        String shown = WashData.rows(orders);
        assertTrue(shown, shown.contains("订单编号：2412170003"));
        // With "0003" only 2412170003 matches, so 2412170001 would remain only if the failed
        // "0001" search had left its result or blocked this one.
        assertFalse(shown, shown.contains("2412170001"));
    }

    /** In the filter, 选择订单来源 confirmed before a source is chosen stays open and asks for one; a chosen source fills the row. */
    @Test
    public void orderSourceConfirmWaitsForAChoice() {
        Activity list = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物钉码");
        waitFor(() -> true);
        list.findViewById(R.id.ll_select).performClick();
        TextView source = ShadowDialog.getLatestDialog().findViewById(R.id.tv_order_source);
        source.performClick();
        Dialog sources = shownDialog("选择订单来源");
        // Confirming with no source chosen must not close the dialog; the toast repeats the dialog
        // title as the prompt.
        sources.findViewById(R.id.dialog_but).performClick();
        assertTrue(sources.isShowing());
        assertEquals("选择订单来源", ShadowToast.getTextOfLatestToast());

        RecyclerView rows = sources.findViewById(R.id.recycler_view);
        // The RecyclerView has no item views until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        sources.findViewById(R.id.dialog_but).performClick();
        assertFalse(sources.isShowing());
        assertEquals("全部", source.getText().toString());
    }

    /** Types a keyword into the search box; the search waits 500 ms for more typing. */
    private static void type(Activity list, String keyword) {
        ((ClearEditText) list.findViewById(R.id.edit_search)).setText(keyword);
        // 600 ms is past the 500 ms wait, so the delayed search has already been sent when this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
