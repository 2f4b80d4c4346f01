/*
 * Robolectric tests that print an order's merchant and customer receipts from the order detail's
 * menu, against a stub server. addOrder seeds one unpaid order in a chosen status, orderDetail
 * walks from the home screen through 全部订单 and a phone search to that order's detail, and menuEntry
 * taps a named entry in the detail's menu panel. One test pairs a Bluetooth receipt printer and
 * checks the GB18030 bytes its port manager sends, and that no cloud print task is stored. The
 * other uses no printer and checks that the stub server records one printTasks row for the order.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gallerel.xiyijiang.widget.OrderEmptyLayoutCustom;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The merchant's and the customer's receipt of an order, from the order detail's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintJobsTest extends AppTest {

    /**
     * Serves as both the seeded order's _id and the orderId the cloud print task must carry.
     */
    private static final String ORDER = "64a000000000000000000821";

    /** An order of 张三 taken today at the counter, one black down jacket, not yet paid, in that status. */
    static void addOrder(int status) {
        // Both createTime and cReceivedTime take this one timestamp, so the order falls on the day
        // the test runs.
        long now = System.currentTimeMillis();
        // The JSON uses single quotes to avoid escaping, and they become double quotes before
        // parsing. The status goes into the order, its statusLog and its garment, so all three
        // agree. payFlag 0 and payedFee 0 against a price of 4500 leave it unpaid.
        StubServer.state().orders.add(JsonParser.parseString(("{'_id':{'$oid':'" + ORDER + "'},"
                + "'merchantId':'64a000000000000000000011','orderNo':2412010021,'status':" + status + ",'pathFlag':1,"
                + "'pointOrder':false,'toBePhoto':false,'userId':{'$oid':'64a000000000000000000601'},'contact':'张三',"
                + "'phone':'13900000001','createTime':{'$date':" + now + "},'cReceivedTime':{'$date':" + now + "},"
                + "'payFlag':0,'price':4500,'realFee':4500,'payedFee':0,'settlingMethod':1,'deliverType':2,'statusLog':[" + status + "],"
                + "'billingWorker':{'workerName':'王店员','workerPhone':'13800138001'},"
                + "'clothes':[{'id':{'$oid':'64a00000000000000000c821'},'name':'羽绒服','status':" + status + ",'color':'黑色',"
                + "'dryCleanName':'干洗','price':4500,'washingMark':'240701021','hangerType':1,"
                + "'dryClean':[{'id':{'$oid':'64a000000000000000000435'},'dcName':'干洗','name':'干洗','price':4500,'type':2}]}]}")
                .replace('\'', '"')).getAsJsonObject());
    }

    @After
    public void closePrinters() {
        // Runs after every test, closing and then pausing through the Printers helper.
        Printers.closeAll();
        Printers.pause();
    }

    /** 全部订单 → the order found by its customer's phone → its detail, loaded. */
    static Activity orderDetail(Activity home) {
        // openTile needs the tile in the view tree, so the home screen is polled until 全部订单 shows.
        waitFor(() -> find(home.getWindow().getDecorView(), "全部订单") != null);
        Activity all = openTile(home, "全部订单");
        View screen = all.getWindow().getDecorView();
        // lv_order is a custom wrapper, and the rows live in the ListView it holds.
        ListView list = ((OrderEmptyLayoutCustom) screen.findViewById(R.id.lv_order)).getListView();
        // the first page of all orders is in before the search, or it could answer after the search's
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
        ((EditText) screen.findViewById(R.id.edit_search)).setText("13900000001");
        // the search box waits 500 ms after the last key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Header and footer rows are subtracted, so exactly one real row means the phone search
        // matched only the seeded order.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // With headers first, the header count is both the child index and the list position of
        // the first real row. With one header, for example, it clicks child 1 at position 1.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity detail = startNext(all);
        // The order number showing on the detail marks it as loaded.
        waitFor(() -> find(detail.getWindow().getDecorView(), "2412010021") != null);
        return detail;
    }

    /** The detail's 更多 menu, then the entry with that name in the panel it opens. */
    static void menuEntry(Activity detail, String name) {
        Printers.clickMenu(detail, "");
        // The panel just opened is the application's latest popup window.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        // The entries sit in a GridView that is the first child of the panel's content.
        GridView grid = (GridView) ((ViewGroup) panel.getContentView()).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Adapter items are compared to the name with equals, so the match is on the entry's
            // label.
            if (name.equals(grid.getAdapter().getItem(i))) {
                // A fresh view from the adapter is passed, since the grid may not have laid out
                // its children, and position and id are both i.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // Reached only when no entry's label matches, which fails the test.
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void merchantCopyPrintsOnTheReceiptPrinterTheDetailReconnects() {
        // Status 3 is outside the statuses (1, 2, 14) that offer printing without a printer, so
        // the printer path is taken.
        addOrder(3);
        Printers.pair("00:11:22:33:44:55", "GP-58");
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // the receipt printer chosen on an earlier day
        SPUtils.put(home, "xiaoPiaoBleDevice", "00:11:22:33:44:55");
        Activity detail = orderDetail(home);
        waitFor(() -> XiaoPiaoPrinter.getPortManager() != null && XiaoPiaoPrinter.getPortManager().getConnectStatus());
        // The capture is taken before printing, so it holds only the receipt's bytes.
        ByteArrayOutputStream printed = Printers.received(XiaoPiaoPrinter.getPortManager());

        menuEntry(detail, "商户联打印");
        waitFor(() -> XiaoPiaoPrinter.getPortManager().getSentData().size() == 1);
        byte[] sent = XiaoPiaoPrinter.getPortManager().getSentData().get(0);
        // The printer side holds the whole block once its byte count equals the sent block's
        // length.
        waitFor(() -> printed.size() == sent.length);
        // The receipt carries Chinese text, so it is decoded as GB18030.
        String receipt = new String(sent, Charset.forName("GB18030"));
        assertTrue(receipt, receipt.startsWith("商户钉码辅助单\n净衣坊洗衣(总店)\n"));
        assertTrue(receipt, receipt.contains("单号：2412010021\n衣物：1件\n"));
        assertTrue(receipt, receipt.contains("1.羽绒服黑色\n"));
        // the order number as a CODE128 bar code (GS k 73 n), code set B
        assertTrue(receipt, receipt.contains("\u001dkI\r{Bx2412010021"));
        assertTrue(receipt, receipt.contains("张三/13900000001\n"));
        // A receipt printed on the Bluetooth printer leaves no cloud print task.
        assertEquals(0, StubServer.state().table("printTasks").size());
    }

    @Test
    public void withoutAPrinterTheCustomerCopyGoesToTheCloudPrinter() {
        // only orders still to collect or settle (status 1, 2, 14) offer printing without a printer
        addOrder(2);
        Activity detail = orderDetail(signIn(CLERK_PHONE, CLERK_PASSWORD));

        menuEntry(detail, "顾客联打印");
        // The array is fetched once and then polled, so the wait relies on the stub filling this
        // same table in place.
        JsonArray tasks = StubServer.state().table("printTasks");
        waitFor(() -> tasks.size() == 1);
        JsonObject task = tasks.get(0).getAsJsonObject();
        assertEquals(ORDER, task.get("orderId").getAsString());
        assertEquals("顾客联", task.get("kind").getAsString());
        assertEquals("2412010021", task.get("orderNo").getAsString());
    }
}
