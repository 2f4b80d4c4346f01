/*
 * Walks the counter intake flow under Robolectric: the home tile, basket, customer, pricing
 * screen, settlement and payment. Each step is checked against the order the stub server stores.
 * Most tests skip the early screens. takingIn seeds an order in the stub server and returns the
 * very JsonObject stored there, so later edits by the test and by the app meet in one record, and
 * intake opens the pricing screen on it. The static fristLoadMap of ReceiveScanActivity is cleared
 * before each pricing screen the tests build. tap waits out BaseActivity's click guard by reading
 * its static lastClickTime, and clickItem turns a shown text into an adapter item click.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.BackCamera;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.ui.activity.common.CameraXReorderActivity;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.SearchProductActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.SettleAccountActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Receiving clothes at the counter: the walk-in order from the home tile to settlement and payment. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveJobsTest extends AppTest {

    /**
     * Runs before each test of this class.
     */
    @Before
    public void allowNotifications() {
        // granted, so that the home screen asks for nothing while the test walks on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void walkInOrderFromTheTileToSettlementAndPayment() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // Waiting for the tile's label before openTile lets the home screen finish loading.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        Activity receive = openTile(home, "门店开单");
        assertTrue(receive instanceof ReceiveClothesActivity);
        View screen = receive.getWindow().getDecorView();
        // The goods grid loads asynchronously; 衬衫 appearing means it is filled. ￥10 is the shirt,
        // stored as 1000 in hundredths of a yuan.
        waitFor(() -> texts(screen).contains("衬衫"));
        assertTrue(texts(screen).contains("￥10"));

        // two shirts and a pair of jeans into the basket, then the customer
        clickItem(screen, "衬衫");
        clickItem(screen, "衬衫");
        // find returns the label; the loop climbs to its first clickable ancestor, the category
        // tab itself.
        View trousers = find(screen, "裤子");
        while (!trousers.isClickable()) trousers = (View) trousers.getParent();
        trousers.setPressed(true); // a finger on the tab: the list moves to that category
        trousers.performClick();
        // The jeans only show once the list has moved to the trousers category.
        waitFor(() -> find(screen, "牛仔裤") != null);
        clickItem(screen, "牛仔裤");
        // 3 = two shirts + one pair of jeans.
        assertEquals("3", ((TextView) receive.findViewById(R.id.tv_goods_count)).getText().toString());
        // With goods in the basket and no customer, tv_next opens the customer picker.
        tap(receive.findViewById(R.id.tv_next));
        Activity select = startNext(receive);
        assertTrue(select instanceof SelectCustomerActivity);
        ((TextView) select.findViewById(R.id.sc_edit_search)).setText("张三");
        // Typing the name filters the member list; the wait covers the search reply.
        View members = select.findViewById(R.id.sc_lv);
        waitFor(() -> find(members, "张三") != null);
        clickItem(members, "张三");
        // Choosing a member finishes the picker; returnResult is given the receiving screen and
        // the picker it started.
        assertTrue(select.isFinishing());
        returnResult(receive, select);

        // the order is created with one record a piece, and the items are priced on the intake screen
        waitFor(() -> shadowOf(receive).peekNextStartedActivity() != null);
        ReceiveScanActivity.fristLoadMap.clear(); // static: earlier tests' intake screens leave it filled
        Activity scan = startNext(receive);
        assertTrue(scan instanceof ReceiveScanActivity);
        // The newest stored order is the one just created, and it is the same object the stub
        // server updates, so later asserts see the app's changes.
        JsonObject order = StubServer.state().orders.get(StubServer.state().orders.size() - 1).getAsJsonObject();
        assertEquals(3, order.getAsJsonArray("clothes").size());
        // Index 1 is 衬衫 when the pieces follow basket order: shirt, shirt, jeans.
        assertEquals("衬衫", order.getAsJsonArray("clothes").get(1).getAsJsonObject().get("name").getAsString());
        // 3200 = 2 × 1000 for the shirts + 1200 for the jeans, each piece priced at its main
        // service.
        waitFor(() -> texts(scan.getWindow().getDecorView()).contains("共3件") && order.get("price").getAsLong() == 3200);

        // tv_standard submits the priced order and starts settlement.
        tap(scan.findViewById(R.id.tv_standard));
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent settle = shadowOf(scan).getNextStartedActivity();
        assertEquals(SettleAccountActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals(order.getAsJsonObject("_id").get("$oid").getAsString(), settle.getStringExtra("orderId"));
        // After submission the stored order is at status 21 and carries the chosen customer.
        assertEquals(21, order.get("status").getAsInt());
        assertEquals("张三", order.get("contact").getAsString());
        assertEquals("64a000000000000000000601", order.getAsJsonObject("userId").get("$oid").getAsString());
        for (JsonElement c : order.getAsJsonArray("clothes")) {
            // One service per piece: the main service the intake screen chose.
            assertEquals(1, c.getAsJsonObject().getAsJsonArray("dryClean").size());
        }

        // the settlement screen of the new order, paid in cash: the pay screens hand over to the summary
        Activity settlement = Robolectric.buildActivity(SettleAccountActivity.class, settle).setup().get();
        // Runs the screen's delayed load, as the 700 ms idle in nextPayScreen does for the later
        // screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // ¥32 is the stored price of 3200.
        waitFor(() -> texts(settlement.getWindow().getDecorView()).contains("订单金额: ¥32"));
        Activity pay = nextPayScreen(settlement);
        // The pay screen has loaded once the coupon field shows 无.
        waitFor(() -> "无".contentEquals(((TextView) pay.findViewById(R.id.tv_coupon)).getText()));
        Activity tabPay = nextPayScreen(pay);
        waitFor(() -> texts(tabPay.getWindow().getDecorView()).contains("¥32"));
        // tv_submit_pwd confirms the payment on the tab pay screen.
        tap(tabPay.findViewById(R.id.tv_submit_pwd));
        // tabPay finishing marks the payment done; the stored order then has payFlag 1.
        WashData.waitTimed(tabPay::isFinishing);
        assertEquals(1, order.get("payFlag").getAsInt());
        // The pay screen receives tabPay's result, and the next screen it starts is the summary.
        returnResult(pay, tabPay);
        Activity summary = WashData.nextScreen(pay);
        assertTrue(summary instanceof BillingOkActivity);
        waitFor(() -> texts(summary.getWindow().getDecorView()).contains("已支付"));
        // The summary also shows the order number the stub server assigned.
        assertTrue(texts(summary.getWindow().getDecorView()).contains(order.get("orderNo").getAsString()));
    }

    /** Taps 去结算 (tv_next_pay) and returns the pay screen it opened, past its delayed load. */
    private static Activity nextPayScreen(Activity from) {
        // Going through tap keeps the click guard from swallowing this click.
        tap(from.findViewById(R.id.tv_next_pay));
        Activity next = WashData.nextScreen(from);
        // 700 ms of looper time lets the new screen's delayed load run before the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return next;
    }

    @Test
    public void anItemFoundBySearchGoesIntoTheBasket() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        Activity receive = openTile(home, "门店开单");
        waitFor(() -> find(receive.getWindow().getDecorView(), "衬衫") != null);
        // A RoboMenu filled by onCreateOptionsMenu stands in for the action bar; item 0 opens
        // product search.
        RoboMenu menu = new RoboMenu(receive);
        receive.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        Activity search = startNext(receive);
        assertTrue(search instanceof SearchProductActivity);
        View results = search.findViewById(R.id.lv_order);
        // The unfiltered results load first; 羽绒服 is among them and shows below when the filter has
        // taken hold.
        waitFor(() -> find(results, "羽绒服") != null);
        ((TextView) search.findViewById(R.id.edit_search)).setText("牛仔");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the search waits for the typing to pause
        // 羽绒服 gone and 牛仔裤 present means the list holds only matches for 牛仔.
        waitFor(() -> find(results, "羽绒服") == null && find(results, "牛仔裤") != null);
        clickItem(results, "牛仔裤");
        // Picking a result finishes the search screen; its pick goes back to the receiving screen
        // and into the basket.
        returnResult(receive, search);
        // Count 1: only the jeans, since nothing else was added.
        waitFor(() -> "1".equals(((TextView) receive.findViewById(R.id.tv_goods_count)).getText().toString()));
    }

    @Test
    public void submittingNeedsEveryPiecePricedAndOnlyOnce() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        // Two pieces, each priced at its main service by intake.
        JsonObject order = takingIn("c0000000000000000000f401", "衬衫", "T恤");
        JsonArray pieces = order.getAsJsonArray("clothes");
        Activity scan = intake(order);
        // EmptyLayout wraps the list; getChildAt(0) below is the first visible row, which is the
        // first piece.
        ListView rows = ((EmptyLayout) scan.findViewById(R.id.lv_order)).getListView();

        // the first piece's main service unticked: no service left, so the order cannot go to settlement
        tap(rows.getChildAt(0).findViewById(R.id.img_select_service1));
        // tv_standard's tag turns FALSE once a piece has no service left, and the refusal toast
        // below depends on that state.
        waitFor(() -> pieces.get(0).getAsJsonObject().getAsJsonArray("dryClean").size() == 0
                && Boolean.FALSE.equals(scan.findViewById(R.id.tv_standard).getTag()));
        tap(scan.findViewById(R.id.tv_standard));
        assertEquals("请完成每件衣物的划价", ShadowToast.getTextOfLatestToast());

        // that piece taken out, a note on the other
        tap(rows.getChildAt(0).findViewById(R.id.iv_delete));
        // The delete asks for confirmation; its 删除 button is clicked directly, without the guard.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        waitFor(() -> pieces.size() == 1 && texts(scan.getWindow().getDecorView()).contains("共1件"));
        // The piece left is T恤, so the unpriced shirt is the one removed.
        assertEquals("T恤", pieces.get(0).getAsJsonObject().get("name").getAsString());
        // tv_desc opens the note dialog of the row's piece; tv_credline saves the typed note into
        // the stored piece.
        tap(rows.getChildAt(0).findViewById(R.id.tv_desc));
        View note = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) note.findViewById(R.id.edit_desc)).setText("领口发黄");
        note.findViewById(R.id.tv_credline).performClick();
        waitFor(() -> "领口发黄".equals(pieces.get(0).getAsJsonObject().get("note").getAsString()));

        // meanwhile the order went through on another device: submitting it again is refused
        order.addProperty("status", 3);
        tap(scan.findViewById(R.id.tv_standard));
        // The refusal is a dialog whose text holds 重复开单.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重复开单") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了").performClick();
        // Acknowledging it leads to the all-orders list, and the stored status stays 3, untouched
        // by the refused submit.
        assertEquals(AllOrderListActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, order.get("status").getAsInt());
    }

    @Test
    public void aNewCustomerForTheOrder() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("门店开单"));
        Activity receive = openTile(home, "门店开单");

        // an unknown mobile number: the form for a new customer, filled in and sent
        Activity select = chooseCustomer(receive);
        ((TextView) select.findViewById(R.id.sc_edit_search)).setText("13900000008");
        // The number belongs to no member, so the new-customer form fills its phone field, shown
        // grouped 3-4-4 as 139-0000-0008.
        waitFor(() -> "139-0000-0008".equals(((TextView) select.findViewById(R.id.sc_edit_phone)).getText().toString()));
        ((TextView) select.findViewById(R.id.sc_edit_name)).setText("赵六");
        // sc_tv_ok sends the form, and the picker finishes afterwards.
        select.findViewById(R.id.sc_tv_ok).performClick();
        waitFor(select::isFinishing);
        returnResult(receive, select);
        assertEquals("赵六", ((TextView) receive.findViewById(R.id.tv_uname)).getText().toString());
        // The new member now sits in the stub server's member table.
        assertTrue(StubServer.state().members.toString().contains("13900000008"));
    }

    /** 选择顾客 from the receiving screen with an empty basket. */
    static Activity chooseCustomer(Activity receive) {
        // With an empty basket tv_next goes straight to the customer picker.
        tap(receive.findViewById(R.id.tv_next));
        Activity select = startNext(receive);
        assertTrue(select instanceof SelectCustomerActivity);
        return select;
    }

    @Test
    public void orderPlacedSummaryReceivesThePaidOrder() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        // A paid one-piece order at status 21 with payFlag 1: 1500 for a single shirt cleaned by
        // 干洗, built by hand so the summary can be opened on its own.
        JsonObject order = JsonParser.parseString("{'_id': {'$oid': 'c0000000000000000000a001'},"
                + " 'merchantId': '64a000000000000000000011', 'orderNo': 2612170001, 'status': 21, 'pathFlag': 1,"
                + " 'createTime': {'$date': 1781000000000}, 'userId': {'$oid': '64a000000000000000000601'},"
                + " 'originalMid': '64a000000000000000000011', 'contact': '张三', 'phone': '13900000001', 'price': 1500,"
                + " 'realFee': 1500, 'payFlag': 1, 'payType': 4, 'payedFee': 1500, 'unPayedFee': 0, 'settlingMethod': 1,"
                + " 'clothes': [{'id': {'$oid': 'c0000000000000000000a002'}, 'cid': {'$oid': '64a000000000000000000421'},"
                + " 'name': '衬衫', 'status': 21, 'payFlag': 1, 'originalPrice': 1500, 'dryClean': [{'dcpId': {'$oid':"
                + " '64a000000000000000000432'}, 'dcName': '干洗', 'price': 1500, 'type': 2}]}]}").getAsJsonObject();
        // Stored before the summary screen loads it by orderId.
        StubServer.state().orders.add(order);
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), BillingOkActivity.class).putExtra("orderId", "c0000000000000000000a001");
        Activity summary = Robolectric.buildActivity(BillingOkActivity.class, paid).setup().get();

        // the paid order counts as received, the summary shows it, and a reminder tells that the SMS balance is spent
        waitFor(() -> order.get("status").getAsInt() == 3 && texts(summary.getWindow().getDecorView()).contains("张三"));
        String shown = texts(summary.getWindow().getDecorView());
        // 1件 comes from the single clothes entry; 2612170001 is its orderNo.
        assertTrue(shown, shown.contains("2612170001") && shown.contains("1件") && shown.contains("已支付"));
        // The reminder need not be the latest dialog, so every shown dialog is searched.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> texts(d.getWindow().getDecorView()).contains("您的业务短信余额已经低于0条")));
        summary.findViewById(R.id.billingok_close).performClick();
        // Closing the summary starts the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void urgentFeeOnChosenPiecesAndBackToNormal() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        // Two shirts, each priced at 1000 by intake.
        JsonObject order = takingIn("c0000000000000000000b001", "衬衫", "衬衫");
        Activity scan = intake(order);
        JsonArray pieces = order.getAsJsonArray("clothes");

        // 加急 opens the panel with every piece ticked: the order turns urgent at no fee yet
        tap(scan.findViewById(R.id.iv_urgent));
        waitFor(() -> order.get("urgent").getAsBoolean() && pieces.get(1).getAsJsonObject().get("isUrgent").getAsBoolean());
        // tv_urgent opens a number keypad for the urgent fee.
        tap(scan.findViewById(R.id.tv_urgent));
        View keyboard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Typing 5 and submitting sets a fee of 5 yuan, stored as 500.
        keyboard.findViewById(R.id.btn_5).performClick();
        keyboard.findViewById(R.id.btn_submit).performClick();
        // realFee = 500 urgent fee + 2 × 1000 for the shirts = 2500.
        waitFor(() -> order.get("urgentFee").getAsLong() == 500 && order.get("realFee").getAsLong() == 500 + 2 * 1000);
        // The field shows yuan with two decimals: 500 → 5.00.
        assertEquals("5.00", ((TextView) scan.findViewById(R.id.tv_urgent)).getText().toString());

        // untick the second shirt: only the first stays urgent; closing the panel ends the urgency
        ViewGroup boxes = scan.findViewById(R.id.flow_contain);
        ((CheckBox) boxes.getChildAt(1)).setChecked(false);
        // Box 1 in flow_contain belongs to the second shirt; unchecking it clears only that
        // piece's isUrgent.
        waitFor(() -> !pieces.get(1).getAsJsonObject().get("isUrgent").getAsBoolean());
        assertTrue(pieces.get(0).getAsJsonObject().get("isUrgent").getAsBoolean());
        // A second tap on iv_urgent closes the panel, which drops both the urgent flag and the
        // fee.
        tap(scan.findViewById(R.id.iv_urgent));
        waitFor(() -> !order.get("urgent").getAsBoolean() && order.get("urgentFee").getAsLong() == 0);
    }

    @Test
    public void urgentAfterTheOnlyPieceIsTakenOut() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        JsonObject order = takingIn("c0000000000000000000b101", "衬衫");
        Activity scan = intake(order);
        ListView rows = ((EmptyLayout) scan.findViewById(R.id.lv_order)).getListView();
        // Deleting the only piece asks for confirmation like any other delete.
        tap(rows.getChildAt(0).findViewById(R.id.iv_delete));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        // The stored order is left with an empty clothes array.
        waitFor(() -> order.getAsJsonArray("clothes").size() == 0);

        // 加急 with no piece left: the panel opens with no box for the removed shirt, and the order stays normal
        tap(scan.findViewById(R.id.iv_urgent));
        waitFor(() -> true);
        // find returns null: no checkbox is built for the removed shirt.
        assertNull(find(scan.findViewById(R.id.flow_contain), "衬衫"));
        // Opening the panel with no pieces leaves the order's urgent flag false.
        assertTrue(!order.get("urgent").getAsBoolean());
    }

    @Test
    public void collectTheClothesOfABookedOrder() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        // No names, so the booked order starts with no pieces; the fields below make it an
        // appointment of 张三 with a pickup window of 1781003600000 − 1781000000000 = 3 600 000 ms,
        // one hour.
        JsonObject order = takingIn("c0000000000000000000d001");
        order.addProperty("pathFlag", 2);
        order.addProperty("pickupWay", 0);
        order.add("orderStartTime", JsonParser.parseString("{'$date': 1781000000000}"));
        order.add("orderEndTime", JsonParser.parseString("{'$date': 1781003600000}"));
        order.addProperty("address", "文三路1号");
        order.add("userId", JsonParser.parseString("{'$oid': '64a000000000000000000601'}"));
        order.addProperty("contact", "张三");
        order.addProperty("phone", "13900000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDeterMineActivity.class)
                .putExtra("orderId", "c0000000000000000000d001").putExtra("queryType", 1).putExtra("eventbusType", 601);
        // The detail screen loads the order from the stub server by orderId.
        Activity detail = Robolectric.buildActivity(OrderDeterMineActivity.class, open).setup().get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("张三"));

        // 开始收衣: the receiving screen works on the booked order, each piece goes straight into it
        find(detail.getWindow().getDecorView(), "开始收衣").performClick();
        // 开始收衣 starts the receiving screen bound to this order.
        Activity receive = startNext(detail);
        assertTrue(receive instanceof ReceiveClothesActivity);
        View screen = receive.getWindow().getDecorView();
        waitFor(() -> find(screen, "衬衫") != null);
        clickItem(screen, "衬衫");
        clickItem(screen, "T恤");
        // Each click puts a piece into the stored order at once, with no customer step: two
        // clicks, two clothes.
        waitFor(() -> order.getAsJsonArray("clothes").size() == 2
                && "2".equals(((TextView) receive.findViewById(R.id.tv_goods_count)).getText().toString()));
        // The order already has its customer, so tv_next goes straight to the pricing screen.
        tap(receive.findViewById(R.id.tv_next));
        ReceiveScanActivity.fristLoadMap.clear(); // static: earlier tests' intake screens leave it filled
        Activity scan = startNext(receive);
        assertTrue(scan instanceof ReceiveScanActivity);
        // 1000 for the shirt + 800 for the T恤, both at their main services.
        waitFor(() -> order.get("price").getAsLong() == 1000 + 800 && texts(scan.getWindow().getDecorView()).contains("共2件"));
    }

    @Test
    public void accessoryOfAPieceBecomesAPieceOfTheOrder() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        // A one-piece paid order of 张三, with the order and its suit both at status 4.
        JsonObject order = takingIn("c0000000000000000000e001", "西装上衣");
        order.addProperty("status", 4);
        order.addProperty("payFlag", 1);
        order.add("userId", JsonParser.parseString("{'$oid': '64a000000000000000000601'}"));
        order.addProperty("contact", "张三");
        JsonObject suit = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        suit.addProperty("status", 4);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDeterMineActivity.class)
                .putExtra("orderId", "c0000000000000000000e001").putExtra("queryType", 1).putExtra("eventbusType", 601);
        Activity detail = Robolectric.buildActivity(OrderDeterMineActivity.class, open).setup().get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("西装上衣"));

        // the piece's menu, 其它码: the typed accessory joins the order under the suit, priced at the custom service
        detail.findViewById(R.id.rl_multiple_choice).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_other_code).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_other_code)).setText("腰带");
        dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> order.getAsJsonArray("clothes").size() == 2);
        JsonObject belt = order.getAsJsonArray("clothes").get(1).getAsJsonObject();
        assertEquals("腰带", belt.get("name").getAsString());
        // The belt's pid equals the suit's id, tying the accessory to its parent piece.
        assertEquals(suit.get("id"), belt.get("pid"));
        assertEquals("附件", belt.getAsJsonArray("dryClean").get(0).getAsJsonObject().get("dcName").getAsString());
        // The popup closes after the accessory is added.
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void flawsOfAPieceAndTheMerchantsFlawLibrary() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        JsonObject order = takingIn("c0000000000000000000f001", "衬衫");
        Activity scan = intake(order);
        // rl_flaw starts the flaw selector for the piece.
        tap(scan.findViewById(R.id.rl_flaw));
        Activity selector = startNext(scan);
        View tags = selector.getWindow().getDecorView();
        // 污渍 is one of the standard flaws shown once the selector has loaded.
        waitFor(() -> find(tags, "污渍") != null);

        // 编辑 > 添加新瑕疵: the flaw goes into the merchant's library
        selector.findViewById(R.id.editTagText).performClick();
        // editTagText opens the flaw editor.
        Activity editor = startNext(selector);
        editor.findViewById(R.id.addTagBtn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.custom_dialog)).setText("开线");
        // dialog_ok sends the new flaw, which must reach both the merchantFlaws table and the
        // editor's tag list.
        dialog.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> StubServer.state().table("merchantFlaws").toString().contains("开线")
                && find(editor.findViewById(R.id.tag_container), "开线") != null);
        // saveBtn closes the editor, and its result brings the selector back with the new flaw
        // among its tags.
        editor.findViewById(R.id.saveBtn).performClick();
        returnResult(selector, editor);
        waitFor(() -> find(tags, "开线") != null);

        // a standard flaw and the new one, saved on the piece
        find(tags, "污渍").performClick();
        find(tags, "开线").performClick();
        // The selector's save returns both picks to the pricing screen.
        selector.findViewById(R.id.saveBtn).performClick();
        returnResult(scan, selector);
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        waitFor(() -> piece.getAsJsonArray("flaw").size() == 2);
        // The array keeps the order of the clicks: 污渍 first, 开线 second.
        assertEquals("[\"污渍\",\"开线\"]", piece.getAsJsonArray("flaw").toString());
    }

    @Test
    public void washEffectAndColourOfAPiece() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        JsonObject order = takingIn("c0000000000000000000f101", "衬衫");
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        Activity scan = intake(order);
        // rl_goods_washingover starts the wash-effect picker.
        tap(scan.findViewById(R.id.rl_goods_washingover));
        Activity effects = startNext(scan);
        waitFor(() -> find(effects.getWindow().getDecorView(), "洗后可能褪色") != null);
        find(effects.getWindow().getDecorView(), "洗后可能褪色").performClick();
        RoboMenu menu = new RoboMenu(effects);
        // Item 0 of the picker's menu, invoked through a RoboMenu, saves the choice onto the
        // piece.
        effects.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        waitFor(() -> piece.getAsJsonArray("washEffect").toString().equals("[\"洗后可能褪色\"]"));

        // the colour: a new one of the merchant's palette, then chosen for the piece
        tap(scan.findViewById(R.id.rl_price));
        // rl_price starts the colour palette screen.
        Activity colors = startNext(scan);
        View palette = colors.getWindow().getDecorView();
        waitFor(() -> find(palette, "卡其") != null);
        // 自定义编辑 is a palette cell that opens a dialog for a new colour.
        clickItem(palette, "自定义编辑");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.edt_dialog)).setText("酒红");
        // The new colour joins the palette; clicking it then sets the piece's color.
        dialog.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> find(palette, "酒红") != null);
        clickItem(palette, "酒红");
        waitFor(() -> "酒红".equals(piece.get("color").getAsString()));
    }

    /** A flaw photo of a piece with the device's back camera: the shot, confirmed, 提交; stored and kept on the piece. */
    @Test
    @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})
    public void flawPhotosOfAPieceOnceThePhotoCapacityIsBought() {
        Activity home = signInWithThePhotoCapacityBought();
        JsonObject order = takingIn("c0000000000000000000f201", "衬衫");
        Activity scan = intake(order);
        Activity camera = flawCamera(home, scan);
        assertTrue(camera instanceof CameraXReorderActivity);
        // BackCamera.shoot takes a picture through the shadowed camera classes named in @Config.
        BackCamera.shoot(camera);
        // submit uploads the shot; the camera screen finishes once the upload is done.
        camera.findViewById(R.id.submit).performClick();
        WashData.waitTimed(camera::isFinishing);
        returnResult(scan, camera);
        JsonObject stored = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        waitFor(() -> stored.has("frontImg") && stored.getAsJsonArray("frontImg").size() == 1);
        String key = stored.getAsJsonArray("frontImg").get(0).getAsJsonObject().get("img").getAsString();
        // The stored key starts with xyj_, and storedImage returns non-empty bytes for it.
        assertTrue(key, key.startsWith("xyj_") && storedImage(key) != null && storedImage(key).length > 0);
        thumbnailShown(scan);
    }

    /** The piece's row shows the stored thumbnail, fitted into 64dp (the placeholder is 48dp). */
    private static void thumbnailShown(Activity scan) {
        ImageView thumbnail = scan.findViewById(R.id.iv_imgscroll);
        // The longer side of the shown bitmap must equal dip2px(scan, 64), which tells the stored
        // thumbnail apart from the 48 dp placeholder.
        WashData.waitTimed(() -> thumbnail.getDrawable() instanceof BitmapDrawable && Math.max(((BitmapDrawable) thumbnail
                .getDrawable()).getBitmap().getWidth(), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight()) == DisplayUtils.dip2px(scan, 64));
    }

    /** The photo capacity bought (set here by the test alone), the clerk signed in: the home screen, its edition shown. */
    private static Activity signInWithThePhotoCapacityBought() {
        // Changed in the stub state before signIn, so the sign-in and the home screen's load
        // already see the capacity.
        StubServer.state().merchants.get(0).getAsJsonObject().getAsJsonObject("clothesImgCapacity").addProperty("status", true);
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // 基础版 on the home screen marks that the edition has loaded.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("基础版"));
        return home;
    }

    /** The camera permissions given and the back camera installed, 瑕疵拍照 on the intake screen: the camera screen it opens. */
    private static Activity flawCamera(Activity home, Activity scan) {
        // Permissions are granted first, so the camera screen asks for none.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // BackCamera.install gives the app a back camera to open.
        BackCamera.install(home);
        tap(scan.findViewById(R.id.rl_goods_camera));
        return startNext(scan);
    }

    /** The flaw photo's upload fails (the network drops): the failure is shown with a retry, and the camera stays. */
    @Test
    @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})
    public void aFailedFlawPhotoUploadIsReported() {
        Activity home = signInWithThePhotoCapacityBought();
        JsonObject order = takingIn("c0000000000000000000f202", "衬衫");
        Activity scan = intake(order);
        Activity camera = flawCamera(home, scan);
        BackCamera.shoot(camera);
        // The submit and the wait for the failure dialog both run while the network is down.
        whileTheNetworkIsDown(() -> {
            camera.findViewById(R.id.submit).performClick();
            WashData.dialogWith("上传失败，是否重新上传？");
        });
        // The camera stays open for a retry instead of finishing.
        assertTrue(!camera.isFinishing());
    }

    /** A photo of a piece whose service has left the price list: no main service, only the service chosen before. */
    @Test
    @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})
    public void flawPhotoOfAPieceWithoutAMainService() {
        Activity home = signInWithThePhotoCapacityBought();
        JsonObject order = takingIn("c0000000000000000000f211", "旧款大衣");
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        // The piece gets another cid and one 干洗 service already chosen; the photo round trip must
        // leave that single service as it is.
        piece.add("cid", JsonParser.parseString("{'$oid': '64a0000000000000000004ff'}"));
        piece.add("dryClean", JsonParser.parseString("[{'dcpId': {'$oid': '64a000000000000000000432'}, 'dcName': '干洗',"
                + " 'price': 1500, 'type': 2}]"));
        Activity scan = intake(order);
        Activity camera = flawCamera(home, scan);
        BackCamera.shoot(camera);
        camera.findViewById(R.id.submit).performClick();
        WashData.waitTimed(camera::isFinishing);
        returnResult(scan, camera);
        waitFor(() -> piece.has("frontImg") && piece.getAsJsonArray("frontImg").size() == 1);
        // Still one service: nothing was added after the photo.
        assertEquals(1, piece.getAsJsonArray("dryClean").size());
        thumbnailShown(scan);
    }

    @Test
    public void noFlawPhotosWithoutPhotoCapacity() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("基础版"));
        Activity scan = intake(takingIn("c0000000000000000000f301", "衬衫"));
        // Without the capacity, the camera entry shows a restriction dialog and starts no
        // activity.
        tap(scan.findViewById(R.id.rl_goods_camera));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("瑕疵拍照功能受限"));
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void anotherOrderForTheCustomerOfAFinishedOne() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        JsonObject done = takingIn("c0000000000000000000a101", "衬衫");
        // The order and payment state of the finished order, which offers 再开一单.
        done.addProperty("status", 16);
        done.addProperty("payFlag", 1);
        done.add("userId", JsonParser.parseString("{'$oid': '64a000000000000000000601'}"));
        done.addProperty("contact", "张三");
        done.addProperty("phone", "13900000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDeterMineActivity.class)
                .putExtra("orderId", "c0000000000000000000a101").putExtra("queryType", 1).putExtra("eventbusType", 601);
        Activity detail = Robolectric.buildActivity(OrderDeterMineActivity.class, open).setup().get();
        waitFor(() -> find(detail.getWindow().getDecorView(), "再开一单") != null);

        // 再开一单: the receiving screen starts with the customer chosen, so 验衣划价 creates the order at once
        find(detail.getWindow().getDecorView(), "再开一单").performClick();
        Activity receive = startNext(detail);
        View screen = receive.getWindow().getDecorView();
        // The customer is already filled in when the receiving screen opens.
        assertEquals("张三", ((TextView) receive.findViewById(R.id.tv_uname)).getText().toString());
        waitFor(() -> find(screen, "衬衫") != null);
        clickItem(screen, "衬衫");
        // Orders are counted first, because the next tap must add exactly one.
        int before = StubServer.state().orders.size();
        tap(receive.findViewById(R.id.tv_next));
        // Both the new stored order and the started pricing screen are awaited before going on.
        waitFor(() -> StubServer.state().orders.size() == before + 1 && shadowOf(receive).peekNextStartedActivity() != null);
        ReceiveScanActivity.fristLoadMap.clear(); // static: earlier tests' intake screens leave it filled
        Activity scan = startNext(receive);
        assertTrue(scan instanceof ReceiveScanActivity);
        waitFor(() -> texts(scan.getWindow().getDecorView()).contains("张三"));
    }

    @Test
    public void reopenACancelledOrder() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        // Two unpriced pieces in a cancelled order of 张三.
        cancelledOrderOfZhangSan("c0000000000000000000a201", "衬衫", "西裤");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDeterMineActivity.class)
                .putExtra("orderId", "c0000000000000000000a201").putExtra("queryType", 1).putExtra("eventbusType", 601);
        Activity detail = Robolectric.buildActivity(OrderDeterMineActivity.class, open).setup().get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("张三") && find(detail.getWindow().getDecorView(), "重新开单") != null);

        // 重新开单: a new order of the customer with the same pieces, opened for pricing again
        find(detail.getWindow().getDecorView(), "重新开单").performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Peek, not get: the intent stays queued for startNext below.
        Intent again = shadowOf(detail).peekNextStartedActivity();
        assertTrue(again.getBooleanExtra("isReBilling", false));
        // The reopened order is the newest in the stub server: status 2, the same contact, both
        // pieces carried over.
        JsonObject reopened = StubServer.state().orders.get(StubServer.state().orders.size() - 1).getAsJsonObject();
        assertEquals(reopened.getAsJsonObject("_id").get("$oid").getAsString(), again.getStringExtra("orderId"));
        assertEquals(2, reopened.get("status").getAsInt());
        assertEquals("张三", reopened.get("contact").getAsString());
        assertEquals(2, reopened.getAsJsonArray("clothes").size());

        // the receiving screen goes straight to pricing the reopened order's pieces
        Activity receive = startNext(detail);
        assertTrue(receive instanceof ReceiveClothesActivity);
        // The receiving screen hands the reopened order straight to pricing; the static map is
        // cleared first, as elsewhere.
        ReceiveScanActivity.fristLoadMap.clear();
        Activity scan = startNext(receive);
        assertTrue(scan instanceof ReceiveScanActivity);
        waitFor(() -> texts(scan.getWindow().getDecorView()).contains("张三"));
        assertTrue(texts(scan.getWindow().getDecorView()).contains("共2件"));
        // shownDialog returns null: the reopened pieces load without the clothes-info error
        // dialog.
        assertNull(shownDialog("衣物信息异常，请重新开单"));
    }

    @Test
    public void aReopenedOrderKeepsTheServicesOfItsPieces() {
        signIn(CLERK_PHONE, CLERK_PASSWORD);
        JsonObject cancelled = cancelledOrderOfZhangSan("c0000000000000000000a202", "衬衫", "衬衫");
        // 2500 a shirt: 水洗 1000 + 干洗 1500.
        for (JsonElement c : cancelled.getAsJsonArray("clothes")) { // each shirt was priced 水洗 and 干洗
            c.getAsJsonObject().add("dryClean", JsonParser.parseString("["
                    + "{'id': {'$oid': '64a000000000000000000431'}, 'dcpId': {'$oid': '64a000000000000000000431'}, 'dcName': '水洗', 'name': '水洗', 'price': 1000, 'type': 1},"
                    + "{'id': {'$oid': '64a000000000000000000432'}, 'dcpId': {'$oid': '64a000000000000000000432'}, 'dcName': '干洗', 'name': '干洗', 'price': 1500, 'type': 2}]"));
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDeterMineActivity.class)
                .putExtra("orderId", "c0000000000000000000a202").putExtra("queryType", 1).putExtra("eventbusType", 601);
        Activity detail = Robolectric.buildActivity(OrderDeterMineActivity.class, open).setup().get();
        waitFor(() -> find(detail.getWindow().getDecorView(), "重新开单") != null);
        find(detail.getWindow().getDecorView(), "重新开单").performClick();
        // Waiting for the started intent means the reopened order already exists.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        JsonObject reopened = StubServer.state().orders.get(StubServer.state().orders.size() - 1).getAsJsonObject();
        Activity receive = startNext(detail);
        ReceiveScanActivity.fristLoadMap.clear();
        Activity scan = startNext(receive);
        waitFor(() -> texts(scan.getWindow().getDecorView()).contains("张三"));

        // opening the intake screen keeps both services of each shirt
        for (JsonElement c : reopened.getAsJsonArray("clothes")) {
            assertEquals(2, c.getAsJsonObject().getAsJsonArray("dryClean").size());
        }
        // 5000 = 2 shirts × (1000 + 1500): the reopened pieces keep both services.
        assertEquals(5000, reopened.get("price").getAsLong());

        // taking 水洗 off the first shirt, its add-ons still closed, leaves it 干洗
        tap(scan.findViewById(R.id.img_select_service1));
        // findViewById returns the first img_select_service1 in the tree, the first shirt's; the
        // wait ends as soon as the price changes.
        waitFor(() -> reopened.get("price").getAsLong() != 5000);
        JsonArray first = reopened.getAsJsonArray("clothes").get(0).getAsJsonObject().getAsJsonArray("dryClean");
        assertEquals(1, first.size());
        // Only 水洗 was removed, so 干洗 remains.
        assertEquals("干洗", first.get(0).getAsJsonObject().get("dcName").getAsString());
    }

    /** A walk-in order of 张三 (seed member), one unpriced piece a name, cancelled (status 24), now in the server. */
    private static JsonObject cancelledOrderOfZhangSan(String orderId, String... names) {
        // Built through takingIn, so it is already in the stub server, and the edits below change
        // the stored record itself.
        JsonObject cancelled = takingIn(orderId, names);
        cancelled.addProperty("status", 24);
        cancelled.add("userId", JsonParser.parseString("{'$oid': '64a000000000000000000601'}"));
        cancelled.addProperty("contact", "张三");
        cancelled.addProperty("phone", "13900000001");
        return cancelled;
    }

    /** A walk-in order of the clerk's store being taken in (status 2), one unpriced piece a name, now in the server. */
    static JsonObject takingIn(String orderId, String... names) {
        // Template for each piece: an unpriced shirt record whose service, flaw and wash-effect
        // arrays are empty.
        JsonObject shirt = JsonParser.parseString("{'cid': {'$oid': '64a000000000000000000421'}, 'status': 2, 'payFlag': 0,"
                + " 'dryClean': [], 'flaw': [], 'washEffect': [], 'note': '', 'color': '', 'isUrgent': false}").getAsJsonObject();
        // Order fields for the clerk's store: status 2, unpaid, not urgent, with empty contact and
        // phone.
        JsonObject order = JsonParser.parseString("{'merchantId': '64a000000000000000000011', 'orderNo': 2612170009,"
                + " 'status': 2, 'pathFlag': 1, 'createTime': {'$date': 1781000000000}, 'payFlag': 0, 'payedFee': 0,"
                + " 'urgent': false, 'urgentFee': 0, 'contact': '', 'phone': ''}").getAsJsonObject();
        order.add("_id", JsonParser.parseString("{'$oid': '" + orderId + "'}"));
        JsonArray clothes = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            // deepCopy gives each piece its own object, so a later change to one piece leaves the
            // others untouched.
            JsonObject piece = shirt.deepCopy();
            // Piece id = first 20 characters of the order id + "c00" + index; e.g.
            // c0000000000000000000b001 with i = 1 gives c0000000000000000000c001. orderId needs at
            // least 20 characters.
            piece.add("id", JsonParser.parseString("{'$oid': '" + orderId.substring(0, 20) + "c00" + i + "'}"));
            piece.addProperty("name", names[i]);
            clothes.add(piece);
        }
        order.add("clothes", clothes);
        // Gson's JsonArray keeps the object itself, so the caller's later edits to order are the
        // server's too.
        StubServer.state().orders.add(order);
        return order;
    }

    /** The intake screen on the order for 张三, as the receiving screen opens it, with its pieces priced at their main service. */
    static Activity intake(JsonObject order) {
        // The extras are the order, the seed member 张三, the merchant and the piece count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveScanActivity.class)
                .putExtra("orderId", order.getAsJsonObject("_id").get("$oid").getAsString())
                .putExtra("userId", "64a000000000000000000601").putExtra("merchantId", "64a000000000000000000011")
                .putExtra("clothSize", order.getAsJsonArray("clothes").size());
        // Cleared so that no earlier test's state reaches this screen.
        ReceiveScanActivity.fristLoadMap.clear();
        Activity scan = Robolectric.buildActivity(ReceiveScanActivity.class, intent).setup().get();
        // Ready when every piece holds a service and 张三 is shown; with no pieces, only the name is
        // awaited.
        waitFor(() -> {
            for (JsonElement c : order.getAsJsonArray("clothes")) {
                if (c.getAsJsonObject().getAsJsonArray("dryClean").size() == 0) return false;
            }
            return texts(scan.getWindow().getDecorView()).contains("张三");
        });
        return scan;
    }

    /** Taps a button that ignores taps closer than 600 ms to the one before (BaseActivity.isFastClick): late enough. */
    static void tap(View button) {
        try {
            // lastClickTime is static, so it is read with null as the target.
            Field lastClick = BaseActivity.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            // wait = last click + 610 − now; e.g. last 10 000 and now 10 300 give a 310 ms sleep,
            // ending 10 ms past the 600 ms guard.
            long wait = (long) lastClick.get(null) + 610 - System.currentTimeMillis();
            // A wait of zero or less means the guard has already passed, so there is no sleep.
            if (wait > 0) Thread.sleep(wait);
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A reflection failure fails the test rather than tapping inside the guard.
            throw new AssertionError(e);
        }
        button.performClick();
    }

    /** Clicks the row or grid cell of an adapter view that shows the text. */
    static void clickItem(View root, String text) {
        // find returns the view showing the text, often a label inside the row.
        View view = find(root, text);
        assertNotNull("no item shows " + text, view);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        // The loop stops at the direct child of the AdapterView, which is the row or cell itself.
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        // The item id comes from the adapter, as a real tap would pass it.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        waitFor(() -> true);
    }
}
