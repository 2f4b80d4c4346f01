/*
 * Builds two screens directly from explicit intents under Robolectric. The first test only checks
 * that the base screen's content container holds a single child. The second signs a clerk in and
 * opens the reservation list. It waits until the server's orders appear in the list's rows, then
 * checks which order numbers are shown and the counter label. Finally it taps one row and checks
 * the intent that row starts for the order detail screen.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two old-version screens of this package that join the build, opened from their intents. */
@RunWith(RobolectricTestRunner.class)
public class OldVersionScreensTest extends AppTest {

    /** 自动收衣 shows its own (empty) layout in the base screen's content area. */
    @Test
    public void autoReceiveShowsItsLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveClothesAutoActivity.class);
        Activity screen = Robolectric.buildActivity(ReceiveClothesAutoActivity.class, intent).setup().get();
        // Exactly one child means the screen inflated its own layout once into base_contentview;
        // none or two fail.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.base_contentview)).getChildCount());
    }

    /** 收衣开单 lists the store's reservations (status 1 and 2) from the stand-in server; a row opens the order. */
    @Test
    public void reserveListShowsTheReservations() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveListActivity.class);
        Activity screen = Robolectric.buildActivity(ReserveListActivity.class, intent).setup().get();
        // Idling the main looper for 700 ms lets tasks that the screen posted with a delay run
        // before the list is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListView orders = WashData.list(screen.findViewById(R.id.lv_order));
        // The wait targets the last expected order number, so the assertions that follow read a
        // filled list rather than a partial one.
        waitFor(() -> WashData.rows(orders).contains("2407010004"));
        String shown = WashData.rows(orders);
        assertTrue(shown, shown.contains("订单编号: 2407010003"));
        assertFalse(shown, shown.contains("2407010001"));
        // The label carries the number of listed reservations in brackets, here two.
        assertEquals("上门收件(2)", ((TextView) screen.findViewById(R.id.tv_reserve)).getText().toString());

        int row = 0;
        while (!texts(orders.getAdapter().getView(row, null, orders)).contains("2407010003")) row++;
        orders.performItemClick(null, row, 0);
        // getNextStartedActivity takes the first recorded start, so any earlier start from this
        // screen would fail the class-name check.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDeterMineActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("64a000000000000000000803", detail.getStringExtra("orderId"));
    }
}
