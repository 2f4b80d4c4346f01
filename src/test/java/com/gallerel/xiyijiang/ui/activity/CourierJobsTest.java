/*
 * Tests an online order's pickup through the order detail screen, checked against StubServer's
 * in-memory state. Each test signs a clerk in, gives the first member an address and reshapes the
 * seeded order, then opens the detail screen the way the online-order list does. From that
 * screen's menu, the pickup is either switched to the store itself, which moves the order to
 * status 2 and leads to the receive-clothes screen, or handed to the courier. The courier's pickup
 * screen books a waybill, which tracking can then cancel; the same screen's sender address book
 * can also gain an entry. The helpers share the order lookup, main-looper idling and a tap that
 * first clears the double-tap window.
 */
package com.gallerel.xiyijiang.ui.activity;

import static com.gallerel.xiyijiang.ui.activity.other.OrderDetailJobsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.other.LogisticsTrackingActivity;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import java.time.Duration;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An online order's pickup: by the store itself, or by the courier (JD logistics), tracked and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CourierJobsTest extends AppTest {

    /**
     * Key of the order that order() looks up and that openDetail passes to the detail screen as
     * its orderId extra.
     */
    static final String ORDER_ID = "64a000000000000000000803";

    private Activity home;

    @Before
    public void setUp() {
        // home is kept as the context from which openDetail builds its intents.
        home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // The address parts set here are what the courier pickup screen later shows joined into
        // one line.
        JsonObject member = StubServer.state().members.get(0).getAsJsonObject();
        member.addProperty("province", "浙江省");
        member.addProperty("city", "杭州市");
        member.addProperty("district", "西湖区");
        member.addProperty("address", "文三路100号");
        // the seed's WeChat appointment of 张三, to be picked up
        JsonObject order = order();
        order.add("userId", JsonParser.parseString("{'$oid':'64a000000000000000000601'}"));
        order.addProperty("contact", "张三");
        order.add("statusLog", JsonParser.parseString("[1]"));
        // The order starts with a status log of one entry and no clothes.
        order.add("clothes", new com.google.gson.JsonArray());
    }

    /** The order's detail as the online-order list opens it, loaded. */
    private Activity openDetail() {
        Intent intent = new Intent(home, OrderDeterMineActivity.class)
                .putExtra("showShopValue", false).putExtra("orderId", ORDER_ID).putExtra("eventbusType", 700);
        Activity detail = Robolectric.buildActivity(OrderDeterMineActivity.class, intent).setup().get();
        // Waiting for the contact's name means the order has loaded from the server before any
        // menu is used.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("张三"));
        // The empty loop drains every recorded start, so later peeks see only the starts caused by
        // the test's own taps.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        return detail;
    }

    /** 修改揽收方式 offers the store's own pickup (position 0) or the courier (position 1). */
    private void choosePickup(Activity detail, int option) {
        menu(detail, "修改揽收方式");
        Dialog choice = ShadowDialog.getLatestDialog();
        // Option 0 maps to tv_two and every other value to tv_three, so only 0 and 1 are
        // meaningful.
        tap(choice.findViewById(option == 0 ? R.id.tv_two : R.id.tv_three));
        tap(choice.findViewById(R.id.btn_sure));
    }

    @Test
    public void markTheDoorToDoorPickupCollected() {
        Activity detail = openDetail();
        choosePickup(detail, 0);
        // Status 2 in the server's copy shows that the changed pickup reached the server; the
        // screen's next step follows on a timer.
        waitFor(() -> order().get("status").getAsInt() == 2);
        // later() idles 200 ms on each poll and always returns true, so the condition keeps
        // advancing timers until the detail screen starts another activity.
        waitFor(() -> later() && shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return true;
    }

    /**
     * The order is matched by a substring of the _id's JSON text, so it is found whether the key
     * is stored as a plain string or inside an $oid object. The first match in list order wins.
     */
    static JsonObject order() {
        for (var o : StubServer.state().orders) {
            if (o.getAsJsonObject().get("_id").toString().contains(ORDER_ID)) return o.getAsJsonObject();
        }
        throw new AssertionError("no order");
    }

    /** Taps the view, not within BaseActivity's 600 ms double-tap guard (it reads the wall clock). */
    static void tap(View view) {
        // Idling first runs the tasks the previous tap posted, so this tap lands on the state they
        // leave behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        timePasses();
        view.performClick();
    }

    @Test
    public void bookTheCourierThenTrackAndCancelTheWaybill() {
        Activity detail = openDetail();
        choosePickup(detail, 1);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity pickup = startNext(detail);
        waitFor(() -> texts(pickup.getWindow().getDecorView()).contains("浙江省杭州市西湖区文三路100号"));
        assertTrue(texts(pickup.getWindow().getDecorView()).contains("净衣坊洗衣(总店)"));
        tap(pickup.findViewById(R.id.btn_sure));
        // The booking is seen in the server's waybills table; exactly one entry is expected, so a
        // second booking would keep this wait from ending.
        waitFor(() -> StubServer.state().table("waybills").size() == 1);
        JsonObject waybill = StubServer.state().table("waybills").get(0).getAsJsonObject();
        assertEquals("张三", waybill.get("pickupName").getAsString());
        assertEquals(1, order().get("pickupWay").getAsInt());
        // The success dialog is matched by its text, because another dialog may be the latest
        // before it appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("成功"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        waitFor(pickup::isFinishing);

        // tracking (物流跟踪) lists the waybill; cancelling it puts the pickup back to the store
        Activity again = openDetail();
        menu(again, "物流跟踪");
        Activity tracking = startNext(again);
        assertTrue(tracking instanceof LogisticsTrackingActivity);
        waitFor(() -> texts(tracking.getWindow().getDecorView()).contains(waybill.get("waybillNo").getAsString()));
        assertTrue(texts(tracking.getWindow().getDecorView()).contains("下单成功等待揽件"));
        ListView list = com.gallerel.xiyijiang.WashData.list(tracking.getWindow().getDecorView());
        // The row index skips the header views, so this is the first waybill in the adapter's
        // data.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        tap(row.findViewById(R.id.btn_cancel));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要取消物流订单吗"));
        tap(confirm.findViewById(R.id.dialog_but));
        // The wait reads the same JsonObject taken from the table earlier, so it sees the server's
        // change only if that entry is updated in place.
        waitFor(() -> waybill.get("status").getAsInt() == 23);
        waitFor(() -> texts(tracking.getWindow().getDecorView()).contains("已取消"));
        // pickupWay goes back to 0 after the cancel, where it was 1 right after the booking.
        assertEquals(0, order().get("pickupWay").getAsInt());
    }

    @Test
    public void addTheStoresSenderAddressAndPickItForTheCourier() {
        Activity detail = openDetail();
        choosePickup(detail, 1);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity pickup = startNext(detail);
        waitFor(() -> texts(pickup.getWindow().getDecorView()).contains("文三路100号"));
        // the store's address book (寄件地址) is empty: add one
        while (shadowOf(pickup).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        // The tap is made only after the drain above, so the next start recorded is the address
        // book's.
        tap(pickup.findViewById(R.id.ll_toAddress));
        // The intent is peeked rather than taken and kept, so the result can later be delivered
        // against the request it answers.
        Intent toBook = shadowOf(pickup).peekNextStartedActivity();
        Activity book = startNext(pickup);
        tap(book.findViewById(R.id.bt_createAddress));
        Intent toEdit = shadowOf(book).peekNextStartedActivity();
        Activity edit = startNext(book);
        ((android.widget.EditText) edit.findViewById(R.id.edit_name)).setText("净衣坊总店");
        ((android.widget.EditText) edit.findViewById(R.id.edit_phone)).setText("13800138000");
        ((android.widget.EditText) edit.findViewById(R.id.edit_address)).setText("文二路8号");
        tap(edit.findViewById(R.id.tv_prefix_address));
        Dialog picker = ShadowDialog.getLatestDialog();
        // find locates the picker dialog's confirm view by its text; the region is confirmed as
        // the picker offers it.
        tap(find(picker.getWindow().getDecorView(), "确定"));
        tap(edit.findViewById(R.id.btn_update_submit));
        // The edit screen finishes after the save; later() lets its timers run on each poll.
        waitFor(() -> later() && edit.isFinishing());
        JsonObject saved = StubServer.state().table("addressBooks").get(0).getAsJsonObject();
        assertEquals("文二路8号", saved.get("address").getAsString());
        // The first address saved to the empty book becomes the default.
        assertEquals(1, saved.get("isDefault").getAsInt());
        // back in the book, the new address is listed; choosing it hands it to the pickup screen
        shadowOf(book).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        waitFor(() -> texts(book.getWindow().getDecorView()).contains("文二路8号"));
        androidx.recyclerview.widget.RecyclerView rows = book.findViewById(R.id.recycler_address);
        waitFor(() -> rows.getChildCount() > 0);
        // Clicking the first row finishes the book at once, as the next line checks; its result
        // intent then carries the chosen address back to the pickup screen.
        rows.getChildAt(0).performClick();
        assertTrue(book.isFinishing());
        shadowOf(pickup).receiveResult(toBook, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertTrue(texts(pickup.getWindow().getDecorView()).contains("文二路8号"));
    }
}
