/*
 * A Robolectric test of shelving a washed piece under a white tag (type 3) with a paired label
 * printer. The test seeds the order, pairs a fake printer through Printers and saves its address
 * under baiPaiBleDevice. The hang-tag screen then connects that printer without being asked. It
 * asserts the hanger code the server stored and the label bytes the printer's port manager sent.
 * @After closes and pauses every printer after each test.
 */
package com.gallerel.xiyijiang.ui.activity.other.hangsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.print.BaiPaiPrinter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A white hang tag (白牌) printed with the store's code when a washed piece is shelved under one. */
@RunWith(RobolectricTestRunner.class)
public class WhiteTagJobsTest extends AppTest {

    @After
    public void closePrinters() {
        Printers.closeAll();
        Printers.pause();
    }

    @Test
    public void shelvingUnderAWhiteTagPrintsIt() {
        // a washed shirt of an order with pickup code 369; the store labels by scanning wash marks (扫唛)
        JsonObject order = JsonParser.parseString(("{'_id':{'$oid':'64a000000000000000000a51'},"
                + "'merchantId':'64a000000000000000000011','orderNo':2412170071,'status':4,'pathFlag':1,'getCode':'369',"
                + "'contact':'张三','phone':'13911112222','payFlag':1,'deliverType':2,'createTime':{'$date':"
                + System.currentTimeMillis() + "},'clothes':[{'id':{'$oid':'64a00000000000000000ca51'},"
                + "'orderId':{'$oid':'64a000000000000000000a51'},'name':'衬衫','color':'白色','status':4,'payFlag':1,"
                + "'price':1000,'washingMark':'241217201'}]}").replace('\'', '"')).getAsJsonObject();
        // The order is added straight to the stub's orders list, so the piece object read later is
        // the one the server updates.
        StubServer.state().orders.add(order);
        // Puts the store into 扫唛 mode before sign-in, the same way AllotSignJobsTest does.
        StubServer.state().merchant("64a000000000000000000001").getAsJsonObject("config").addProperty("orderMark", 1);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Pairs a fake device at this address with the model name GP-3120. The same address is
        // saved below as the chosen white-tag printer.
        Printers.pair("00:11:22:33:44:77", "GP-3120");
        Printers.pause();
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // the white-tag printer, chosen on an earlier day
        SPUtils.put(home, "baiPaiBleDevice", "00:11:22:33:44:77");
        waitFor(() -> find(home.getWindow().getDecorView(), "贴牌上架") != null);
        ScanCodeActivity scan = (ScanCodeActivity) openTile(home, "贴牌上架");
        scan.handleDecode(new Result("241217201", null, null, BarcodeFormat.CODE_128), null);
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Activity sign = startNext(scan);
        waitFor(() -> find(sign.getWindow().getDecorView(), "白牌") != null);
        // the screen connects the saved printer by itself
        waitFor(() -> BaiPaiPrinter.getPortManager() != null && BaiPaiPrinter.getPortManager().getConnectStatus());
        // Takes the buffer of bytes the fake device receives from this port manager before the tag
        // is printed, so it collects the label's bytes.
        ByteArrayOutputStream printed = Printers.received(BaiPaiPrinter.getPortManager());

        // Picks the 白牌 method. The wait that follows needs the 已完成抄写 text before the confirm
        // button is pressed.
        Printers.click(sign.getWindow().getDecorView(), "白牌");
        waitFor(() -> find(sign.getWindow().getDecorView(), "已完成抄写") != null);
        sign.findViewById(R.id.btn_next).performClick();
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        waitFor(() -> piece.get("status").getAsInt() == 10);
        // hangerType 3 is the white tag, set apart from 贴牌 (1) and 挂点 (2) used in
        // AllotSignJobsTest.
        assertEquals(3, piece.get("hangerType").getAsInt());
        // pickup code, pieces in the order, the piece's place
        assertEquals("36911", piece.get("hangerCode").getAsString());

        // Exactly one print job is sent. The next wait needs the device to have received every
        // byte of it, so the sent and received lengths match.
        waitFor(() -> BaiPaiPrinter.getPortManager().getSentData().size() == 1);
        byte[] sent = BaiPaiPrinter.getPortManager().getSentData().get(0);
        waitFor(() -> printed.size() == sent.length);
        // The label is decoded as GB18030 because its text holds Chinese characters.
        String tag = new String(sent, Charset.forName("GB18030"));
        // The checks cover the label size of 80 mm by 60 mm, a text line of the pickup code 369
        // followed by 1-1, and a bitmap command at 10,80.
        assertTrue(tag, tag.startsWith("SIZE 80 mm,60 mm\r\n"));
        assertTrue(tag, tag.contains("\"白牌:369  1-1\"\r\n"));
        assertTrue(tag, tag.contains("\r\nBITMAP 10,80,20,160,0,"));
    }
}
