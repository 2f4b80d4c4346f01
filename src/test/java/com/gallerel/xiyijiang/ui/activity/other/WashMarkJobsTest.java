/*
 * Robolectric tests that give an order's garments wash marks from the 衣物钉码 order detail, with the
 * stub server holding the orders. openFromCodeList signs in, opens the order and waits for its
 * pieces, and tapSign presses a piece's 扫码 or 打码 button after checking its label. The tests cover
 * a hand-typed mark, a mark refused because another order uses it, a batch of consecutive marks,
 * and the label-printer path. Results are read back from the same JsonObjects passed to the stub
 * server. For printing, labelPrinterBought sets the shop's print flags and the local switch, and a
 * RecordingPort is placed by reflection into the Printer singleton to capture the label bytes.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.BluetoothShuiXiMaiPrinterActivity;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gprinter.io.PortManager;
import com.gprinter.utils.Command;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.Vector;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WashMarkJobsTest extends AppTest {

    @Before
    public void quiet() {
        // Runs before every test, through the WashData helper.
        WashData.quietPhone();
    }

    /** From 衣物钉码, opens the order with that number: the detail screen once its pieces show. */
    static OrderDeterMineActivity openFromCodeList(String orderNo) {
        Activity list = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物钉码");
        ListView orders = ((EmptyLayout) list.findViewById(R.id.lv_order)).getListView();
        // Waits until some row shows the order number, so the scan below is sure to stop at a row.
        waitFor(() -> WashData.rows(orders).contains(orderNo));
        int row = 0;
        while (!texts(orders.getAdapter().getView(row, null, orders)).contains(orderNo)) row++;
        // Only the position is used here, so no row view is passed.
        orders.performItemClick(null, row, 0);
        OrderDeterMineActivity detail = (OrderDeterMineActivity) startNext(list);
        // Idles the main looper for 700 ms so that delayed work of the new detail screen can run
        // before its list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListView pieces = detail.findViewById(R.id.lv_order);
        // More items than header rows means at least one garment row has loaded.
        waitFor(() -> pieces.getAdapter() != null && pieces.getAdapter().getCount() > pieces.getHeaderViewsCount());
        return detail;
    }

    /** Taps the wash-mark button (扫码 / 打码) of the piece at that position, checking its label. */
    static void tapSign(OrderDeterMineActivity detail, int position, String label) {
        ListView pieces = detail.findViewById(R.id.lv_order);
        // The position counts garments only, so the header count is added. Piece 0 with one header
        // builds adapter row 1.
        View row = pieces.getAdapter().getView(position + pieces.getHeaderViewsCount(), null, pieces);
        TextView sign = row.findViewById(R.id.tv_sign);
        // The label shows the mode: 扫码 when no label printer is bought, 打码 once one is.
        assertEquals(label, sign.getText().toString());
        sign.performClick();
    }

    /** 扫码 on a received piece opens 分配水洗唛; the mark typed by hand (手动录入) is given to the piece. */
    @Test
    public void assignsATypedWashMark() {
        JsonObject order = WashData.addOrder("64a000000000000000000c01", 2412170011L, 3, "13911112222", "衬衫");
        OrderDeterMineActivity detail = openFromCodeList("2412170011");
        tapSign(detail, 0, "扫码");
        ScanCodeActivity scan = (ScanCodeActivity) startNext(detail);
        // The menu is built by calling onCreateOptionsMenu on a RoboMenu, so its first item can be
        // clicked without an action bar.
        RoboMenu menu = new RoboMenu(scan);
        scan.onCreateOptionsMenu(menu);
        assertEquals("手动录入", menu.getItem(0).getTitle().toString());
        ((RoboMenuItem) menu.getItem(0)).click();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.edit_wash)).setText("24121");
        entry.findViewById(R.id.tv_next).performClick();
        // Five digits are refused and the entry dialog stays open, while the nine-digit mark below
        // is taken.
        assertTrue(entry.isShowing()); // fewer than 9 digits are not taken
        ((EditText) entry.findViewById(R.id.edit_wash)).setText("241217001");
        entry.findViewById(R.id.tv_next).performClick();
        assertTrue(scan.isFinishing());
        // The scan screen has finished, and its result is handed back to the detail, which then
        // makes the assignment.
        returnResult(detail, scan);
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        waitFor(() -> piece.has("washingMark"));
        assertEquals("241217001", piece.get("washingMark").getAsString());
        // After assignment, the piece and the whole single-piece order both move from status 3 to
        // 4.
        assertEquals(4, piece.get("status").getAsInt());
        assertEquals(4, order.get("status").getAsInt());
    }

    /** A scanned mark that another open piece already holds is refused, and the screen says by which order. */
    @Test
    public void refusesAScannedMarkInUse() {
        JsonObject other = WashData.addOrder("64a000000000000000000c02", 2412170012L, 4, "13911113333", "西裤");
        // This mark belongs to another open order's piece, and the scan below reads it.
        other.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("washingMark", "241217002");
        JsonObject order = WashData.addOrder("64a000000000000000000c03", 2412170013L, 3, "13911112222", "衬衫");
        OrderDeterMineActivity detail = openFromCodeList("2412170013");
        tapSign(detail, 0, "扫码");
        ScanCodeActivity scan = (ScanCodeActivity) startNext(detail);
        // Calling handleDecode with a CODE_128 result stands in for a camera scan of the label.
        scan.handleDecode(new Result("241217002", null, null, BarcodeFormat.CODE_128), null);
        returnResult(detail, scan);
        WashData.waitTimed(() -> ShadowDialog.getLatestDialog() != null // the refusal shows 500 ms after the answer
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分配水洗唛失败"));
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("水洗唛241217002已被订单2412170012的西裤使用"));
        // The refused piece keeps its received status 3.
        assertEquals(3, order.getAsJsonArray("clothes").get(0).getAsJsonObject().get("status").getAsInt());
    }

    /** 批量 with the first mark typed gives the order's pieces consecutive marks in one request; a mark in use is refused for its piece alone. */
    @Test
    public void assignsConsecutiveMarksToTheOrderInOneBatch() {
        JsonObject other = WashData.addOrder("64a000000000000000000c07", 2412170017L, 4, "13911113333", "西裤");
        other.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("washingMark", "241217103");
        JsonObject order = WashData.addOrder("64a000000000000000000c08", 2412170018L, 3, "13911112222", "衬衫", "毛衣", "外套");
        OrderDeterMineActivity detail = openFromCodeList("2412170018");
        detail.findViewById(R.id.btnBatchDingMa).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.edit_wash)).setText("241217101");
        entry.findViewById(R.id.btn_sure).performClick();
        // The dialog's range runs from the typed first mark through one mark per piece: 241217101
        // plus 2 gives 241217103, three marks for three garments.
        Dialog batch = WashData.dialogWith("241217101-241217103(3条)");
        batch.findViewById(R.id.tv_sure).performClick();
        WashData.waitTimed(() -> ShadowDialog.getLatestDialog() != null // the refusal shows 500 ms after the answer
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分配水洗唛失败"));
        // The last mark of the range was seeded on the other order, so the batch is refused for
        // that piece only.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("水洗唛241217103已被订单2412170017的西裤使用"));
        String[] marks = new String[3];
        for (int i = 0; i < 3; i++) {
            JsonObject piece = order.getAsJsonArray("clothes").get(i).getAsJsonObject();
            // Each piece reads "mark/status", or "-" when it has no mark.
            marks[i] = piece.has("washingMark") ? piece.get("washingMark").getAsString() + "/" + piece.get("status").getAsInt() : "-";
        }
        // The first two pieces get 241217101 and 241217102 with status 4, and the third, whose
        // mark was in use, stays unmarked.
        assertEquals("241217101/4 241217102/4 -", String.join(" ", marks));
    }

    /** The store has bought the label printer and switched it on (set by the test: the purchase stays unpaid otherwise). */
    static void labelPrinterBought() {
        JsonObject printInfo = StubServer.state().shop(WashData.STORE).getAsJsonObject("printInfo");
        // The shop's printer flags come from the stub server's shop record, and the switch below
        // is kept on the device, so the 打码 path needs all three.
        printInfo.addProperty("isBindPrinter", 1);
        printInfo.addProperty("printerStatus", 1);
        SPUtils.put(RuntimeEnvironment.getApplication(), "blueToochPrinterSwitch", true);
    }

    /** With the printer bought, a received piece offers 打码; with no printer connected the screen asks to connect one. */
    @Test
    public void printingWithoutAPrinterAsksToConnectOne() {
        labelPrinterBought();
        JsonObject order = WashData.addOrder("64a000000000000000000c04", 2412170014L, 3, "13911112222", "衬衫");
        OrderDeterMineActivity detail = openFromCodeList("2412170014");
        tapSign(detail, 0, "打码");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("水洗唛打印机未连接"));
        ask.findViewById(R.id.dialog_but).performClick();
        assertEquals(BluetoothShuiXiMaiPrinterActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Asking to connect a printer assigns no mark.
        assertFalse(order.getAsJsonArray("clothes").get(0).getAsJsonObject().has("washingMark"));
    }

    /** With the label printer connected, 打码 gets the piece the store's next wash mark and prints its label (TSC). */
    @Test
    public void printsTheLabelWithTheNextWashMark() throws Exception {
        labelPrinterBought();
        JsonObject last = WashData.addOrder("64a000000000000000000c05", 2412170015L, 4, "13911113333", "西裤");
        // The store's highest mark so far is seeded here, and the next one is derived from it.
        last.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("washingMark", "241217050");
        JsonObject order = WashData.addOrder("64a000000000000000000c06", 2412170016L, 3, "13911112222", "衬衫");
        RecordingPort printer = new RecordingPort();
        // portManager is declared in Printer's superclass, so the field is looked up there and set
        // on the singleton.
        Field port = Printer.class.getSuperclass().getDeclaredField("portManager");
        port.setAccessible(true);
        port.set(Printer.getInstance(), printer);
        try {
            OrderDeterMineActivity detail = openFromCodeList("2412170016");
            tapSign(detail, 0, "打码");
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(texts(ask.getWindow().getDecorView()).contains("系统将自动打印该订单水洗唛"));
            ask.findViewById(R.id.dialog_but).performClick();
            JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
            waitFor(() -> piece.has("washingMark") && !printer.getSentData().isEmpty());
            // The next mark is the last one plus one: 241217050 becomes 241217051.
            assertEquals("241217051", piece.get("washingMark").getAsString());
            assertEquals(4, piece.get("status").getAsInt());
            // The label bytes are read as ASCII and must hold the TSC SIZE and PRINT commands.
            String tsc = new String(printer.getSentData().get(0), StandardCharsets.US_ASCII);
            assertTrue(tsc, tsc.contains("SIZE") && tsc.contains("PRINT"));
        } finally {
            // Clears the injected port from the singleton even when an assertion fails, so later
            // tests do not see a connected printer.
            port.set(Printer.getInstance(), null);
        }
    }

    /** The label printer at the other end of the connection: takes every block and keeps it (PortManager records it). */
    static class RecordingPort extends PortManager {
        @Override
        public boolean openPort() {
            // Every port operation reports success, so the app treats the printer as open without
            // any device.
            return true;
        }

        @Override
        public boolean closePort() {
            return true;
        }

        @Override
        public boolean writeDataImmediately(Vector<Byte> data) {
            // Each block written is turned into a byte array and recorded, and the test reads
            // these blocks back through getSentData.
            record(toArray(data));
            return true;
        }

        @Override
        public boolean getConnectStatus() {
            return true;
        }

        @Override
        public Command getCommand() {
            // Reports TSC as the printer's command language, which the test then finds in the
            // recorded bytes.
            return Command.TSC;
        }
    }
}
