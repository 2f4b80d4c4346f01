/*
 * Robolectric tests drive 后台管理 → 外设管理 into the receipt, wash-mark and white-tag printer screens.
 * Each test pairs a fake Bluetooth printer with Printers.pair, connects it through the device
 * picker and reads back the bytes that printer class's static port manager sent. equipment() signs
 * the clerk in and walks home → 后台管理 → 外设管理. choosePrinter() must follow a 蓝牙连接 tap, because it
 * finishes the picker that tap started and hands the result back. The port managers are static and
 * so is the tap guard, so closePrinters() runs after every test to end both.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.print.BaiPaiPrinter;
import com.gallerel.xiyijiang.utils.print.Printer;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gprinter.io.PortManager;
import com.gprinter.utils.SDKUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The printer screens of 后台管理 → 外设管理. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest extends AppTest {

    /**
     * Decodes the bytes sent to a printer, so the assertions can match their Chinese text and
     * command strings.
     */
    private static final Charset GB18030 = Charset.forName("GB18030");

    @After
    public void closePrinters() {
        // Runs before the guard reset, so the next test starts with no printer left from this one.
        Printers.closeAll();
        // the double-tap guard's time is static too: the next test's first tap must pass
        Printers.pause();
    }

    /** 后台管理 → 外设管理: the equipment screen, from the home screen's tile. */
    static Activity equipment() {
        // Lets the tile taps below through the double-tap guard.
        Printers.pause();
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // The home tiles load after sign-in, so the test waits for 后台管理 before openTile taps it.
        waitFor(() -> find(home.getWindow().getDecorView(), "后台管理") != null);
        Activity settings = openTile(home, "后台管理");
        waitFor(() -> find(settings.getWindow().getDecorView(), "外设管理") != null);
        Printers.click(settings.getWindow().getDecorView(), "外设管理");
        // startNext takes the activity that settings started, which is the equipment screen.
        return startNext(settings);
    }

    /** Picks the paired printer in the device list the screen opened; the screen hears the choice. */
    static void choosePrinter(Activity screen) {
        // The screen's 蓝牙连接 tap has started the picker, and startNext brings it up.
        Activity picker = startNext(screen);
        ListView paired = picker.findViewById(R.id.lv_paired);
        // Row 0 is the printer paired at the start of the test.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        ShadowActivity shadow = shadowOf(picker);
        // Picking a device finishes the picker with a result; the test fails if the picker stayed
        // open.
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results by itself, so the screen's request is
        // taken and the picker's result is fed back to it.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void receiptPrinterPrintsItsTestPageInTheCloudThenOverBluetooth() {
        // The name given here, GP-58, is the one the receipt screen shows once connected.
        Printers.pair("00:11:22:33:44:55", "GP-58");
        Activity equipment = equipment();
        TextView xpState = equipment.findViewById(R.id.xp_staut);
        // Nothing is connected yet, so the equipment screen reads 未连接.
        assertEquals("未连接", xpState.getText().toString());
        // Lets the ll_xp tap past the double-tap guard.
        Printers.pause();
        equipment.findViewById(R.id.ll_xp).performClick();
        Activity receipt = startNext(equipment);
        TextView state = receipt.findViewById(R.id.tvConnState);
        assertEquals("未连接", state.getText().toString());

        // no printer connected: the test page goes to the store's cloud printer
        Printers.clickMenu(receipt, "打印测试");
        // tasks is the server's live printTasks table, so the wait sees rows as the app adds them.
        JsonArray tasks = StubServer.state().table("printTasks");
        waitFor(() -> tasks.size() == 1);
        JsonObject task = tasks.get(0).getAsJsonObject();
        assertEquals("这是打印测试内容！！！", task.get("content").getAsString());
        // The cloud task is filed under the same merchant id that the wash-mark test reads its
        // shop by.
        assertEquals("64a000000000000000000011", task.get("merchantId").getAsString());

        // 蓝牙连接 → the paired printer → connected, named on the screen
        Printers.click(receipt.getWindow().getDecorView(), "蓝牙连接");
        choosePrinter(receipt);
        // Connecting is asynchronous, so the test waits until the state shows the paired name.
        waitFor(() -> "GP-58".contentEquals(state.getText()));
        assertEquals("断开连接", ((TextView) receipt.findViewById(R.id.connectBluetoothPrinter)).getText().toString());

        // Hooks the receipt port's output before printing, so every byte written is captured.
        ByteArrayOutputStream printed = Printers.received(XiaoPiaoPrinter.getPortManager());
        Printers.clickMenu(receipt, "打印测试");
        // The whole test page goes out in one write.
        waitFor(() -> XiaoPiaoPrinter.getPortManager().getSentData().size() == 1);
        byte[] sent = XiaoPiaoPrinter.getPortManager().getSentData().get(0);
        // getSentData records what the app sent; waiting until printed holds as many bytes shows
        // the write also reached the port.
        waitFor(() -> printed.size() == sent.length);
        // With a printer connected, the same text goes over Bluetooth, followed by a dashed line.
        assertTrue(new String(sent, GB18030).startsWith("这是打印测试内容！！！\n----"));
        // it ends asking the printer for its paper state (GS r 1)
        assertEquals("1d7201", SDKUtils.bytesToHexString(Arrays.copyOfRange(sent, sent.length - 3, sent.length)));
        // The Bluetooth print added no cloud task, so only the earlier one remains.
        assertEquals(1, tasks.size());
    }

    @Test
    public void washMarkPrinterOpensOnlyOnceBoughtThenConnectsAndPrintsALabel() {
        Printers.pair("00:11:22:33:44:66", "TSC-310");
        // printInfo is the server's live object: the test edits it below, and it also shows the
        // status the app sets.
        JsonObject printInfo = StubServer.state().shop("64a000000000000000000011").getAsJsonObject("printInfo");
        Activity equipment = equipment();
        // Clears earlier starts, so the null check below only sees what the ll_sxm tap started.
        shadowOf(equipment).clearNextStartedActivities();
        Printers.pause();
        equipment.findViewById(R.id.ll_sxm).performClick();
        waitFor(() -> Printers.dialogTexts().contains("您还没有购买洗衣匠软件专用水洗唛打印机"));
        // Without the purchase, the tap only shows the dialog and opens no screen.
        assertNull(shadowOf(equipment).getNextStartedActivity());

        // the purchase, set by the test alone: the printer is bound, printing still off
        printInfo.addProperty("isBindPrinter", 1);
        Printers.pause();
        equipment.findViewById(R.id.ll_sxm).performClick();
        // The second tap opens the screen only after the server answers, so the test waits for the
        // start before calling startNext.
        waitFor(() -> shadowOf(equipment).peekNextStartedActivity() != null);
        Activity washMark = startNext(equipment);
        ((RadioButton) washMark.findViewById(R.id.btnOpen)).performClick();
        // Tapping btnOpen switches printing on at the server, which sets printerStatus to 1.
        waitFor(() -> printInfo.get("printerStatus").getAsInt() == 1);

        Printers.click(washMark.getWindow().getDecorView(), "蓝牙连接");
        choosePrinter(washMark);
        TextView state = washMark.findViewById(R.id.tvConnState);
        waitFor(() -> "TSC-310".contentEquals(state.getText()));
        // The label printer writes through Printer's port manager, not XiaoPiaoPrinter's.
        ByteArrayOutputStream printed = Printers.received(Printer.getPortManager());
        Printers.click(washMark.getWindow().getDecorView(), "打印测试");
        waitFor(() -> Printer.getPortManager().getSentData().size() == 1);
        byte[] sent = Printer.getPortManager().getSentData().get(0);
        waitFor(() -> printed.size() == sent.length);
        String label = new String(sent, GB18030);
        // The label is a stream of text commands: setup and size first, then CLS, then the drawing
        // as one BITMAP, ending with PRINT 1.
        assertTrue(label, label.startsWith("SET TEAR ON\r\nSET CUTTER ON\r\nSET CUTTER 1\r\nSIZE 110 mm,"));
        assertTrue(label.contains("\r\nREFERENCE 10,60\r\nCLS\r\nDENSITY 8\r\nBITMAP 0,0,"));
        assertTrue(label.endsWith("\r\nPRINT 1\r\n"));
    }

    @Test
    public void whiteTagPrinterIsAskedForWhenMissingThenPrintsTheStoresCode() {
        Printers.pair("00:11:22:33:44:77", "GP-3120");
        Activity equipment = equipment();
        Printers.pause();
        equipment.findViewById(R.id.ll_bp).performClick();
        Activity baiPai = startNext(equipment);

        // the test tag is drawn with the store's code, and the missing printer asked for
        Printers.clickMenu(baiPai, "打印测试");
        // With no white-tag printer connected, 打印测试 asks for a printer instead of printing.
        waitFor(() -> Printers.dialogTexts().contains("白牌打印机未连接"));
        // 前往连接 opens the connect screen, where the printer is chosen and the test page printed
        // again.
        Printers.clickInDialog("前往连接");
        Activity connect = startNext(baiPai);
        Printers.click(connect.getWindow().getDecorView(), "蓝牙连接");
        choosePrinter(connect);
        TextView state = connect.findViewById(R.id.tvConnState);
        waitFor(() -> "GP-3120".contentEquals(state.getText()));

        // The white-tag printer writes through BaiPaiPrinter's port manager.
        ByteArrayOutputStream printed = Printers.received(BaiPaiPrinter.getPortManager());
        Printers.clickMenu(connect, "打印测试");
        waitFor(() -> BaiPaiPrinter.getPortManager().getSentData().size() == 1);
        byte[] sent = BaiPaiPrinter.getPortManager().getSentData().get(0);
        waitFor(() -> printed.size() == sent.length);
        String tag = new String(sent, GB18030);
        // The tag is 80 × 60 mm, with a 1 mm gap between tags.
        assertTrue(tag, tag.startsWith("SIZE 80 mm,60 mm\r\nGAP 1 mm,0 mm\r\n"));
        // the code fetched from the server, 160 dots wide: 20 bytes a row, as many rows as it is high
        assertTrue(tag.contains("\r\nBITMAP 10,80,20,160,0,"));
        // The tag's text is drawn in the printer's TSS24.BF2 font, scaled 2 by 3.
        assertTrue(tag.contains("TEXT 180,25,\"TSS24.BF2\",0,2,3,\"白牌:369(5-1)\"\r\n"));
        // The tag ends with a print command followed by a sound command.
        assertTrue(tag.endsWith("PRINT 1,1\r\nSOUND 2,100\r\n"));
    }

    @Test
    public void savedReceiptPrinterReconnectsByItselfAndADroppedLinkShows() {
        Printers.pair("00:11:22:33:44:55", "GP-58");
        Activity equipment = equipment();
        // chosen on an earlier day: the address and name the app saved then
        SPUtils.put(equipment, "xiaoPiaoBleDevice", "00:11:22:33:44:55");
        // Saved values are written before the receipt screen opens, because the screen reads them
        // when it starts.
        SPUtils.put(equipment, "xiaoBleDeviceName", "GP-58");
        Printers.pause();
        equipment.findViewById(R.id.ll_xp).performClick();
        Activity receipt = startNext(equipment);
        TextView state = receipt.findViewById(R.id.tvConnState);
        // There is no 蓝牙连接 tap: the screen reconnects from the saved address on its own and shows
        // the saved name.
        waitFor(() -> "GP-58".contentEquals(state.getText()));

        // the printer goes off: its end of the link closes
        PortManager port = XiaoPiaoPrinter.getPortManager();
        // The port is kept in a local variable, because the static getter is cleared after the
        // drop.
        Printers.hangUp(port);
        waitFor(() -> "未连接".contentEquals(state.getText()));
        // After the drop the static port manager is cleared, so later prints find no printer.
        waitFor(() -> XiaoPiaoPrinter.getPortManager() == null);
        // The button reverts to 蓝牙连接, so the clerk can connect again.
        assertEquals("蓝牙连接", ((TextView) receipt.findViewById(R.id.connectBluetoothPrinter)).getText().toString());
    }

    @Test
    public void switchingBluetoothOffClosesThePrinters() {
        Printers.pair("00:11:22:33:44:55", "GP-58");
        Activity equipment = equipment();
        // Only the address is saved here; the test waits on the port, not on a shown name.
        SPUtils.put(equipment, "xiaoPiaoBleDevice", "00:11:22:33:44:55");
        Printers.pause();
        equipment.findViewById(R.id.ll_xp).performClick();
        Activity receipt = startNext(equipment);
        // Waits for the automatic reconnect to open the port before switching Bluetooth off.
        waitFor(() -> XiaoPiaoPrinter.getPortManager() != null && XiaoPiaoPrinter.getPortManager().getConnectStatus());
        // The reference is kept, because the static getter is cleared below while this port's
        // status must still be checked.
        PortManager port = XiaoPiaoPrinter.getPortManager();

        // This is the broadcast the system sends while Bluetooth is being switched off.
        receipt.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // Passing needs both: the static reference cleared and the old port no longer connected.
        waitFor(() -> XiaoPiaoPrinter.getPortManager() == null && !port.getConnectStatus());
    }
}
