/*
 * Drives the order detail screen, the 全部订单 tabs and the photo-task camera under Robolectric
 * against the in-process StubServer, then checks both the screen and the server's stored JSON.
 * Each test seeds data (usually one order through addOrder), opens a screen through the shared
 * helpers, taps views, menus, popups or dialogs, and polls with waitFor until the server state or
 * the shown text changes. stored() and piece() re-read the order from the server by its id, so
 * assertions see what the screens actually sent. The camera tests swap in the BackCamera shadows
 * through @Config, and the @After hook clears the static search text that screens left open would
 * otherwise carry into the next test.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.BackCamera;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.common.CameraXOrderActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.CancelOrderActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.widget.OrderEmptyLayoutCustom;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailJobsTest extends AppTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, used to place the seeded timestamps
     * relative to now.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * The single order id that addOrder seeds, detailFrom opens and stored() looks up, so those
     * three helpers always agree on which order they mean.
     */
    static final String ORDER = "64a000000000000000000811";

    /** A store order of member 张三: one down jacket, washed and on the shelf `washedDaysAgo` days ago, paid. */
    static JsonObject addOrder(int status, long washedDaysAgo) {
        // All timestamps are offsets from this one reading, so the creation, press-code and shelf
        // times keep their spacing to each other.
        long now = System.currentTimeMillis();
        // The JSON is written with single quotes and turned into double quotes before parsing, so
        // no value placed in it may contain a single quote. With washedDaysAgo = 9, onShelvesTime
        // is now − 9 × 86,400,000 ms, which the detail shows as "(洗好于9天前)". Fees are in
        // hundredths: 4500 appears on screen as 45.
        JsonObject order = JsonParser.parseString(("{'_id':{'$oid':'" + ORDER + "'},'merchantId':'64a000000000000000000011',"
                + "'orderNo':2412010001,'status':" + status + ",'pathFlag':1,'pointOrder':false,'toBePhoto':false,"
                + "'userId':{'$oid':'64a000000000000000000601'},'contact':'张三','phone':'13900000001',"
                + "'createTime':{'$date':" + (now - 10 * DAY) + "},'cReceivedTime':{'$date':" + (now - 10 * DAY) + "},"
                + "'payFlag':1,'price':4500,'realFee':4500,'payedFee':4500,'settlingMethod':1,'deliverType':2,"
                + "'billingWorker':{'workerName':'王店员','workerPhone':'13800138001'},'statusLog':[3,4,11],"
                + "'clothes':[{'id':{'$oid':'64a000000000000000000c01'},'name':'羽绒服','status':" + status + ","
                + "'washingMark':'240701001','color':'黑色','dryCleanName':'干洗','hangerCode':'A12','hangerType':1,"
                + "'dryClean':[{'id':{'$oid':'64a000000000000000000435'},'dcName':'干洗','name':'干洗','price':4500,'type':2}],"
                + "'pressCodeTime':{'$date':" + (now - 9 * DAY) + "},'onShelvesTime':{'$date':" + (now - washedDaysAgo * DAY) + "}}]}")
                .replace('\'', '"')).getAsJsonObject();
        // The tests change the returned object after this call (payFlag, finishTime, clothesImg)
        // to shape the order, and expect the screens to see those edits.
        StubServer.state().orders.add(order);
        return order;
    }

    /** The lists' search text is static and outlives the screens that never close here. */
    @After
    public void clearSearch() {
        // An empty search leaves the lists unfiltered, which is what the row counts in the other
        // tests expect.
        AllOrderListActivity.searchContext = "";
    }

    /** Logs the clerk in and opens the order's detail as the order lists do; waits until it has loaded. */
    static Activity openDetail() {
        // Waiting for the 全部订单 tile makes sure the home screen has finished loading after sign-in
        // before the detail is built on top of it.
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        return detailFrom(home);
    }

    /**
     * Builds the detail directly with the extras the order lists pass, rather than by tapping
     * through a list; waits for the member's contact name as the sign that the order has loaded.
     */
    static Activity detailFrom(Activity from) {
        Intent intent = new Intent(from, OrderDeterMineActivity.class)
                .putExtra("showShopValue", true).putExtra("orderId", ORDER).putExtra("queryType", 1).putExtra("eventbusType", 601);
        // setup() runs create, start and resume, so the detail begins loading the order straight
        // away.
        Activity detail = Robolectric.buildActivity(OrderDeterMineActivity.class, intent).setup().get();
        waitFor(() -> find(detail.getWindow().getDecorView(), "张三") != null);
        return detail;
    }

    /** Opens the detail's ⋯ menu and taps the entry with that label. */
    public static void menu(Activity detail, String label) {
        // Fills a RoboMenu through the activity's own onCreateOptionsMenu; clicking item 0 is what
        // shows the popup that holds the grid.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        // The grid is looked up in the popup shown most recently, so this must run right after the
        // click that opens it.
        GridView grid = grid(popup().getContentView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Adapter items are compared to the label with equals, so the grid's items have to be
            // the label strings themselves.
            if (label.equals(grid.getAdapter().getItem(i))) {
                // Position and id are both passed as i; the item view is null because the screen's
                // handler is expected to go only by the position.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Failing loudly here points at a missing menu entry instead of a time-out further on.
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Depth-first search: returns the first GridView found in pre-order, or null when the tree has
     * none.
     */
    static GridView grid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static PopupWindow popup() {
        // Robolectric keeps the popup window that was shown last; every popup lookup in this class
        // depends on calling it right after the tap that opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view showing that text in the dialog opened last. */
    static void tapInDialog(String text) {
        // Only the dialog opened most recently is searched, so a dialog still open underneath it
        // is ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", view);
        view.performClick();
    }

    /** Waits until the view tree shows that text; on a time-out says what it shows. */
    static void waitForText(java.util.function.Supplier<View> root, String text) {
        try {
            // root is a Supplier so the tree is fetched again on every poll; with lastDialog this
            // follows whichever dialog is newest at that moment.
            waitFor(() -> find(root.get(), text) != null);
        } catch (AssertionError e) {
            // On a time-out the AssertionError is rethrown together with every text the tree
            // shows, which tells a failing test what appeared instead.
            throw new AssertionError("no " + text + " in:\n" + texts(root.get()));
        }
    }

    static View lastDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static int rows(ListView list) {
        // Counts data rows only: for example 7 entries with one header and one footer give 5.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static JsonObject stored() {
        return stored(ORDER);
    }

    /** The server's order with this id. */
    static JsonObject stored(String id) {
        // Linear scan matching _id.$oid; an unknown or deleted id fails with "order gone" rather
        // than returning null.
        for (JsonElement o : StubServer.state().orders) {
            if (o.getAsJsonObject().get("_id").getAsJsonObject().get("$oid").getAsString().equals(id)) return o.getAsJsonObject();
        }
        throw new AssertionError("order gone");
    }

    static JsonObject piece() {
        // The seeded order has exactly one piece, so index 0 is the down jacket.
        return stored().getAsJsonArray("clothes").get(0).getAsJsonObject();
    }

    @Test
    public void findAnOrderInAllOrdersAndViewItsDetail() {
        // A status-11 order whose piece went on the shelf 9 days ago.
        addOrder(11, 9);
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        Activity all = openTile(home, "全部订单");
        View screen = all.getWindow().getDecorView();
        // the unsigned tab lists the store's open orders (the seed's four and this one) with its counters
        ListView list = ((OrderEmptyLayoutCustom) screen.findViewById(R.id.lv_order)).getListView();
        // The seed's four open orders plus this one give 5 rows; the heading counts only one
        // piece.
        waitFor(() -> find(screen, "5个订单（衣物1件），每10分钟刷新") != null && rows(list) == 5);

        // a search by phone keeps only that customer's order
        ((EditText) screen.findViewById(R.id.edit_search)).setText("13900000001");
        // Moving the main looper 600 ms forward lets work that the text change posted with a delay
        // run before the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rows(list) == 1);
        assertNotNull(find(screen, "订单编号：2412010001"));

        // After the search the single row is child 0 at position 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = startNext(all);
        assertTrue(detail instanceof OrderDeterMineActivity);
        View page = detail.getWindow().getDecorView();
        waitFor(() -> find(page, "张三") != null && find(page, "羽绒服") != null);
        String shown = texts(page);
        assertTrue(shown, shown.contains("13900000001"));
        assertTrue(shown, shown.contains("已上挂架"));
        // Derived from onShelvesTime = now − 9 days set in addOrder.
        assertTrue(shown, shown.contains("(洗好于9天前)"));

        // the piece's timeline, from its popup
        detail.findViewById(R.id.rl_multiple_choice).performClick();
        // The timeline entry is in the popup opened by the tap on the piece row just before.
        popup().getContentView().findViewById(R.id.tv_time).performClick();
        // Both timestamps come from the seeded piece: onShelvesTime and pressCodeTime.
        waitFor(() -> texts(lastDialog()).contains("上架时间："));
        assertTrue(texts(lastDialog()), texts(lastDialog()).contains("钉码时间："));
    }

    /** A search that fails (the network drops for a moment) does not block the searches after it. */
    @Test
    public void allOrdersSearchesAgainAfterASearchFails() {
        addOrder(11, 9);
        Activity all = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "全部订单");
        View screen = all.getWindow().getDecorView();
        ListView list = ((OrderEmptyLayoutCustom) screen.findViewById(R.id.lv_order)).getListView();
        // Waits for the full unfiltered list first, so the failed search starts from a loaded
        // screen.
        waitFor(() -> rows(list) == 5);

        whileTheNetworkIsDown(() -> {
            ((EditText) screen.findViewById(R.id.edit_search)).setText("13900000001");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // A wait whose condition holds at once, run while the network is still down so the
            // failed request is handled inside the outage.
            waitFor(() -> true);
        });

        ((EditText) screen.findViewById(R.id.edit_search)).setText("2412010001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rows(list) == 1);
        assertNotNull(find(screen, "订单编号：2412010001"));
    }

    @Test
    public void addARemarkFromTheMenu() {
        addOrder(11, 9);
        Activity detail = openDetail();
        menu(detail, "订单备注");
        // an empty remark is refused on the screen, nothing is sent
        tapInDialog("确定");
        // With an empty remark nothing reaches the server, so the stored order still has no
        // orderNote field.
        assertNull(stored().get("orderNote"));

        menu(detail, "订单备注");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_two)).setText("袖口有污渍，需重点处理");
        tapInDialog("确定");
        // Polls the server copy until the remark arrives, then checks its exact text and that the
        // detail shows it.
        waitFor(() -> stored().has("orderNote"));
        assertEquals("袖口有污渍，需重点处理", stored().get("orderNote").getAsString());
        waitFor(() -> find(detail.getWindow().getDecorView(), "袖口有污渍，需重点处理") != null);
    }

    @Test
    public void cancelAnOrderWithItsRefund() {
        addOrder(11, 9);
        Activity detail = openDetail();
        menu(detail, "取消订单");
        Activity cancel = startNext(detail);
        assertTrue(cancel instanceof CancelOrderActivity);
        View screen = cancel.getWindow().getDecorView();
        waitFor(() -> find(screen, "2412010001") != null);
        // The refund due comes from the paid 4500 hundredths, that is 45 yuan.
        assertNotNull(find(screen, "需要线下退款45元，请确认完成"));
        ((EditText) cancel.findViewById(R.id.edit_reasonForRefund)).setText("顾客不洗了");
        cancel.findViewById(R.id.btn_submit).performClick();
        waitFor(cancel::isFinishing);
        // The submit step moves the stored order to status 24 and keeps the typed reason in
        // cancelInfo.cancelDoc.remark.
        assertEquals(24, stored().get("status").getAsInt());
        assertEquals("顾客不洗了", stored().getAsJsonObject("cancelInfo").getAsJsonObject("cancelDoc").get("remark").getAsString());

        // the cancelled order shows its cancellation
        Activity again = detailFrom(detail);
        menu(again, "退单详情");
        Activity details = startNext(again);
        assertTrue(details instanceof ChargebackDetailsActivity);
        waitForText(() -> details.getWindow().getDecorView(), "顾客不洗了");
        // The same 4500 hundredths shown as ¥ 45.
        assertNotNull(find(details.getWindow().getDecorView(), "¥ 45"));
    }

    @Test
    public void withdrawAReservation() {
        // A status-1 order: here 取消订单 asks for confirmation in a dialog instead of opening
        // CancelOrderActivity.
        addOrder(1, 0);
        Activity detail = openDetail();
        menu(detail, "取消订单");
        tapInDialog("确定");
        // Confirming moves the stored order to status 14.
        waitFor(() -> stored().get("status").getAsInt() == 14);
    }

    @Test
    public void reviewAndDeleteCancelledOrders() {
        // The order starts at status 24, the state that the second tab of the screen opened from
        // the menu lists.
        addOrder(24, 9);
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        Activity all = openTile(home, "全部订单");
        RoboMenu menu = new RoboMenu(all);
        all.onCreateOptionsMenu(menu);
        // The entry is a custom action view, so its view is clicked rather than the menu item
        // itself.
        menu.getItem(0).getActionView().performClick();
        Activity abnormal = startNext(all);
        ((ViewPager) abnormal.findViewById(R.id.vp_page)).setCurrentItem(1);
        View screen = abnormal.getWindow().getDecorView();
        waitFor(() -> find(screen, "订单编号：2412010001") != null);
        find(screen, "订单删除").performClick();
        tapInDialog("确认删除");
        // Deleting marks the stored order with status -1 instead of removing it; the row then
        // leaves the list.
        waitFor(() -> stored().get("status").getAsInt() == -1);
        waitFor(() -> find(screen, "订单编号：2412010001") == null);
    }

    @Test
    public void compensateAWashedPieceInCash() {
        addOrder(11, 9);
        Activity detail = openDetail();
        detail.findViewById(R.id.rl_multiple_choice).performClick();
        popup().getContentView().findViewById(R.id.tv_compensation).performClick();
        Activity compensate = startNext(detail);
        // the member's cards load (none here: cash is the only way)
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // ll_check3 picks cash payment for the compensation.
        compensate.findViewById(R.id.ll_check3).performClick();
        // 下一步 without an amount asks for one
        compensate.findViewById(R.id.btn_next).performClick();
        // Without an amount the screen refuses the step with a toast and sends nothing.
        assertEquals("请输入有效赔偿金额", ShadowToast.getTextOfLatestToast());
        ((EditText) compensate.findViewById(R.id.edit_price)).setText("20");
        ((EditText) compensate.findViewById(R.id.edit_des)).setText("拉链损坏");
        compensate.findViewById(R.id.btn_next).performClick();
        waitFor(() -> piece().has("compensated"));
        // The 20 typed on screen is stored as 2000 hundredths; the piece keeps status 11.
        assertEquals(2000, piece().get("compensateFee").getAsLong());
        assertEquals(11, piece().get("status").getAsInt());
        // Exactly one compensation record is written.
        assertEquals(1, StubServer.state().table("compensations").size());
    }

    @Test
    public void reWashPutsThePieceBackToPressCoded() {
        addOrder(11, 9);
        Activity detail = openDetail();
        detail.findViewById(R.id.rl_multiple_choice).performClick();
        popup().getContentView().findViewById(R.id.tv_compensation).performClick();
        Activity compensate = startNext(detail);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // No payment option is picked, so 下一步 goes to the re-wash confirmation.
        compensate.findViewById(R.id.btn_next).performClick();
        tapInDialog("确定");
        // Confirming sets both the piece and the order to status 4 and records compensateType 3.
        waitFor(() -> piece().get("status").getAsInt() == 4);
        assertEquals(4, stored().get("status").getAsInt());
        assertEquals(3, piece().get("compensateType").getAsInt());
    }

    @Test
    public void searchTheArchiveByPhone() {
        // Status 16 with the shelf time and finishTime both 400 days back, which puts the order
        // past the one-year line that the archive tab's heading names.
        JsonObject order = addOrder(16, 400);
        order.add("finishTime", JsonParser.parseString("{\"$date\":" + (System.currentTimeMillis() - 400 * DAY) + "}"));
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        Activity all = openTile(home, "全部订单");
        ((ViewPager) all.findViewById(R.id.vp_page)).setCurrentItem(2);
        // Takes the third fragment from the manager's list, which assumes the fragments are held
        // in tab order.
        List<Fragment> tabs = ((FragmentActivity) all).getSupportFragmentManager().getFragments();
        View archive = tabs.get(2).getView();
        waitFor(() -> find(archive, "签收时间超过一年且无挂账的订单") != null);
        ((EditText) archive.findViewById(R.id.edit_search)).setText("13900000001");
        // The same 600 ms advance as the other searches, so delayed search work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> find(archive, "订单编号：2412010001") != null);
    }

    @Test
    public void sendAnOverdueNoticeOnceIn15Days() {
        JsonObject merchant = StubServer.state().merchant("64a000000000000000000001");
        merchant.getAsJsonObject("config").addProperty("universal", 0); // the professional edition, bought by the test
        // Five notices in the balance: sending one leaves 4.
        merchant.addProperty("smsCount", 5);
        addOrder(11, 9);
        Activity detail = openDetail();
        View notice = detail.findViewById(R.id.btn_send_notice);
        // The button shows only because universal was set to 0 just above.
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        tapInDialog("确定");
        waitFor(() -> stored().has("overTimeNoticeTime"));
        // One notice costs one unit of the balance and writes one smsLogs entry.
        assertEquals(4, merchant.get("smsCount").getAsInt());
        waitForText(OrderDetailJobsTest::lastDialog, "通知成功");
        // reloaded: a second notice within 15 days is turned away on the screen
        assertEquals(1, StubServer.state().table("smsLogs").size());
        // Taps again on every poll, because the screen must first reload with the new
        // overTimeNoticeTime before it refuses a second notice.
        waitFor(() -> {
            notice.performClick();
            return find(lastDialog(), "15天内通知过，不再重复通知") != null;
        });
    }

    @Test
    public void overdueNoticeFailsWithoutNoticeBalance() {
        // The edition is switched as in the test above, but smsCount is left as seeded.
        StubServer.state().merchant("64a000000000000000000001").getAsJsonObject("config").addProperty("universal", 0);
        addOrder(11, 9);
        Activity detail = openDetail();
        detail.findViewById(R.id.btn_send_notice).performClick();
        tapInDialog("确定");
        waitForText(OrderDetailJobsTest::lastDialog, "因通知账户余额不足，通知失败");
        // A refused notice leaves no log and no notice time on the order.
        assertTrue(StubServer.state().table("smsLogs").isEmpty());
        assertNull(stored().get("overTimeNoticeTime"));
    }

    @Test
    public void overdueNoticeIsHiddenInTheBasicEdition() {
        // The merchant's config is left as seeded, and with it the notice button stays gone.
        addOrder(11, 9);
        Activity detail = openDetail();
        assertEquals(View.GONE, detail.findViewById(R.id.btn_send_notice).getVisibility());
    }

    @Test
    public void checkTheNoticesSentForAnOrder() {
        addOrder(11, 9);
        // A delivered notice log for this order; the screen shows the state DELIVRD as 回执成功.
        JsonObject log = JsonParser.parseString("{\"orderId\":\"" + ORDER + "\",\"mobile\":\"13900000001\",\"isWxMsg\":false,"
                + "\"type\":5,\"bizType\":5,\"content\":\"您的订单衣物已洗好，请尽快到店取衣\",\"state\":\"DELIVRD\","
                + "\"createTime\":\"2026-12-01 10:00:00\",\"stateTime\":\"2026-12-01 10:00:05\"}").getAsJsonObject();
        StubServer.state().table("smsLogs").add(log);
        Activity detail = openDetail();
        detail.findViewById(R.id.tvMessageState).performClick();
        Activity logs = startNext(detail);
        assertTrue(logs instanceof MessageLogActivity);
        View screen = logs.getWindow().getDecorView();
        waitFor(() -> find(screen, "您的订单衣物已洗好，请尽快到店取衣") != null);
        assertNotNull(find(screen, "回执成功"));
        assertNotNull(find(screen, "13900000001"));
    }

    @Test
    public void sendAPaymentLinkForAnOnAccountYearCardOrder() {
        JsonObject order = addOrder(11, 2);
        // Unpaid with the whole 4500 on account and cardType 6, the state in which the detail's
        // menu offers 发送付款链接.
        order.addProperty("payFlag", 0);
        order.addProperty("payedFee", 0);
        order.addProperty("onAccountFee", 4500);
        order.addProperty("cardType", 6);
        Activity detail = openDetail();
        menu(detail, "发送付款链接");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        // payLinkTime marks the sent link; payFlag stays 0, so sending does not settle the order.
        waitFor(() -> stored().has("payLinkTime"));
        // the link is sent and logged; the order stays unpaid
        assertEquals(0, stored().get("payFlag").getAsInt());
        assertEquals(1, StubServer.state().table("smsLogs").size());
    }

    @Test
    public void deleteAnOrderPhoto() {
        JsonObject order = addOrder(11, 2);
        // Two photos on the order, each also uploaded so that the viewer can load it.
        order.add("clothesImg", JsonParser.parseString("[{\"img\":\"a.jpg\",\"name\":\"a\"},{\"img\":\"b.jpg\",\"name\":\"b\"}]"));
        uploadedPhoto("a.jpg");
        uploadedPhoto("b.jpg");
        Activity detail = openDetail();
        menu(detail, "查看图片");
        // The delete button in the viewer acts on the photo it shows first, a.jpg, so only b.jpg
        // remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_delete).performClick();
        tapInDialog("确定删除");
        waitFor(() -> stored().getAsJsonArray("clothesImg").size() == 1);
        assertEquals("b.jpg", stored().getAsJsonArray("clothesImg").get(0).getAsJsonObject().get("img").getAsString());
    }

    /** A photo task, from 扫码取衣's list to the camera; the shot is uploaded and kept on the order. */
    @Test
    @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})
    public void openAPhotoTask() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        home.findViewById(R.id.rl_outpit).performClick();
        // Only the intent is checked; the scan screen is never built.
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals("扫码取衣", scan.getStringExtra("title"));
        // the scan screen (camera) opens the photo tasks from its menu badge
        Activity tasks = Robolectric.buildActivity(PicturesListActivity.class,
                new Intent(home, PicturesListActivity.class)).setup().get();
        assertTrue(tasks instanceof PicturesListActivity);
        View screen = tasks.getWindow().getDecorView();
        // the seed's order 2407010002 waits for photos
        waitFor(() -> find(screen, "待拍照订单：1个") != null);
        screen.findViewById(R.id.btn_next).performClick();
        Intent camera = shadowOf(tasks).getNextStartedActivity();
        // The seeded photo task uses the same id for the order and the task.
        assertEquals("64a000000000000000000802", camera.getStringExtra("orderId"));
        assertEquals("64a000000000000000000802", camera.getStringExtra("taskId"));
        // the camera screen (the device's back camera, the permissions given): a shot, 完成, 提交
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Installs the fake back camera before the camera screen is built, so the screen finds a
        // camera when it starts.
        BackCamera.install(home);
        Activity shoot = Robolectric.buildActivity(CameraXOrderActivity.class, camera).setup().get();
        BackCamera.shoot(shoot);
        shoot.findViewById(R.id.submit).performClick();
        JsonObject task = stored("64a000000000000000000802");
        // The timed wait polls until the upload has landed on the task, and the stored key must
        // then resolve to an uploaded image.
        WashData.waitTimed(() -> task.has("clothesImg") && task.getAsJsonArray("clothesImg").size() > 0);
        String key = task.getAsJsonArray("clothesImg").get(0).getAsJsonObject().get("img").getAsString();
        assertNotNull(key, storedImage(key));
    }

    /** Two shots, the second with a voice note: the note is kept on the second photo, not on the first. */
    @Test
    @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})
    public void aVoiceNoteStaysWithItsPhoto() {
        String task = "64a000000000000000000802";
        Activity shoot = photoTaskCamera(task);
        BackCamera.shoot(shoot);
        // the second shot; before it is kept, a voice note (the shutter records, the note ends at its longest)
        shoot.findViewById(R.id.img_play).performClick();
        // The dialog shown after the first tap; the second tap is made only once it has closed.
        Dialog developing = ShadowDialog.getLatestDialog();
        WashData.waitTimed(() -> !developing.isShowing());
        shoot.findViewById(R.id.img_play).performClick();
        waitFor(() -> shoot.findViewById(R.id.ll_title_voice_ok).getVisibility() == View.VISIBLE);
        // img_ok keeps the second shot together with its note before 提交 uploads both.
        shoot.findViewById(R.id.img_ok).performClick();
        shoot.findViewById(R.id.submit).performClick();
        JsonObject stored = stored(task);
        WashData.waitTimed(() -> stored.has("clothesImg") && stored.getAsJsonArray("clothesImg").size() == 2);
        // The first photo carries no audio field at all; the note's key on the second must start
        // with xyj_mp3_ and be stored.
        assertNull(stored.getAsJsonArray("clothesImg").get(0).getAsJsonObject().get("audio"));
        String voice = stored.getAsJsonArray("clothesImg").get(1).getAsJsonObject().getAsJsonArray("audio")
                .get(0).getAsJsonObject().get("voice").getAsString();
        assertTrue(voice, voice.startsWith("xyj_mp3_") && storedImage(voice) != null);
    }

    /** The clerk signed in, the camera permissions given and the back camera installed: the camera screen on the photo task. */
    private static Activity photoTaskCamera(String task) {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // The same three permissions as in openAPhotoTask are granted before the camera screen
        // starts.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        BackCamera.install(home);
        // The intent carries the same orderId and taskId extras that the task list passes to the
        // camera.
        return Robolectric.buildActivity(CameraXOrderActivity.class, new Intent(home, CameraXOrderActivity.class)
                .putExtra("orderId", task).putExtra("taskId", task)).setup().get();
    }

    /** A second tap to focus soon after the box showed the first result: the box stays while the camera focuses again. */
    @Test
    @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})
    public void aSecondFocusTapKeepsTheBox() {
        Activity shoot = photoTaskCamera("64a000000000000000000802");
        View preview = shoot.findViewById(R.id.previewView);
        View box = shoot.findViewById(R.id.focusView);
        // the box shows once the camera is on, and turns from white to its result
        waitFor(() -> {
            // Repeats the tap on every poll, since taps made before the camera is running do not
            // show the box.
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
            return box.getVisibility() == View.VISIBLE;
        });
        // 0xFFFFFFFF is opaque white, the box's colour before a focus result.
        waitFor(() -> boxColour(box) != 0xFFFFFFFF);
        // 600 ms after the first result, before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The second tap must reach its own result too; the box turning white again and then back
        // is not checked.
        waitFor(() -> boxColour(box) != 0xFFFFFFFF);
        // 1.3 s after the first result, 0.7 s after the second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    /** The colour the focus box is drawn in. */
    private static int boxColour(View box) {
        // A plain Canvas whose Robolectric shadow records draw calls instead of pixels.
        Canvas canvas = new Canvas();
        box.draw(canvas);
        // Reads the paint of the first line the box drew.
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnLine(0).paint.getColor();
    }

    /** The shot's upload fails (the network drops): the failure is shown with a retry, and the shot stays. */
    @Test
    @Config(shadows = {BackCamera.Session.class, BackCamera.Frame.class, BackCamera.Screen.class})
    public void aFailedPhotoTaskUploadIsReported() {
        String task = "64a000000000000000000802";
        Activity shoot = photoTaskCamera(task);
        BackCamera.shoot(shoot);
        whileTheNetworkIsDown(() -> {
            shoot.findViewById(R.id.submit).performClick();
            WashData.dialogWith("上传失败，是否重新上传？");
        });
        // The camera screen stays open with the retry dialog instead of finishing.
        assertTrue(!shoot.isFinishing());
        // Nothing reached the task: either no clothesImg field or an empty one.
        assertTrue(!stored(task).has("clothesImg") || stored(task).getAsJsonArray("clothesImg").size() == 0);
    }

    @Test
    public void reviewCompensationRecords() {
        addOrder(11, 9);
        // A compensation record of 2000 hundredths; it reuses the order's id as its own _id.
        JsonObject record = JsonParser.parseString(("{'_id':{'$oid':'" + ORDER + "'},'merchantId':'64a000000000000000000011',"
                + "'orderNo':2412010001,'phone':'13900000001','contact':'张三','pathFlag':1,'compensateType':2,'rechargeType':1,"
                + "'cardName':'现金','compensateFee':2000,'compensateCount':0,'compensateDesc':'拉链损坏',"
                + "'clothes':[{'name':'羽绒服','color':'黑色'}],'createTime':{'$date':" + System.currentTimeMillis() + "}}")
                .replace('\'', '"')).getAsJsonObject();
        StubServer.state().table("compensations").add(record);
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        Activity all = openTile(home, "全部订单");
        ((ViewPager) all.findViewById(R.id.vp_page)).setCurrentItem(3);
        View screen = all.getWindow().getDecorView();
        // 2000 hundredths shown as 20元.
        waitForText(() -> screen, "赔偿金额: 20元");
        assertNotNull(find(screen, "衣服品类: 羽绒服"));
        assertNotNull(find(screen, "备注:拉链损坏"));
    }

    @Test
    public void filterAllOrdersBySource() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        Activity all = openTile(home, "全部订单");
        View screen = all.getWindow().getDecorView();
        ListView list = ((OrderEmptyLayoutCustom) screen.findViewById(R.id.lv_order)).getListView();
        // No order is added, so only the seed's four orders are listed.
        waitFor(() -> rows(list) == 4);
        screen.findViewById(R.id.ll_select).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.tv_order_source).performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        waitFor(() -> find(sources.getWindow().getDecorView(), "代收网点") != null);
        ((View) find(sources.getWindow().getDecorView(), "代收网点").getParent()).performClick();
        // dialog_but confirms the chosen sources, then btn_ok applies the filter on the outer
        // dialog.
        sources.findViewById(R.id.dialog_but).performClick();
        filter.findViewById(R.id.btn_ok).performClick();
        // only the collection-point order is left
        waitFor(() -> rows(list) == 1);
        assertNotNull(find(screen, "订单编号：2407010004"));
    }
}
