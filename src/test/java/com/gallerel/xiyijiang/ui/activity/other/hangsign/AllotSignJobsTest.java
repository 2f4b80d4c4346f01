/*
 * Robolectric tests of shelving a washed piece from the 贴牌上架 tile. Each test first puts an order
 * into the stub server with washedOrder, whose first piece carries a wash mark. scanToShelve then
 * feeds that mark to the scan screen as a decoded barcode and starts the hang-tag screen the scan
 * requested. The test types a sticker number or taps a hang point, then reads the result back from
 * the piece's JsonObject in the stub server's state. Requests answer asynchronously, so every
 * check on server state polls through waitFor.
 */
package com.gallerel.xiyijiang.ui.activity.other.hangsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab5.NfcTagJobsTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllotSignJobsTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /**
     * Adds an order through WashData.addOrder and gives its first piece the wash mark that a later
     * scan looks up. It returns the order object held in the stub state, so the tests see the
     * server's later writes to it, such as the piece's status becoming 10.
     */
    static JsonObject washedOrder(String id, long orderNo, String mark) {
        JsonObject order = WashData.addOrder(id, orderNo, 4, "13911112222", "衬衫");
        order.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("washingMark", mark);
        return order;
    }

    /** Scans the wash mark on 贴牌上架 (the store works in 扫唛 mode) and returns the hang-tag screen it opened. */
    static Activity scanToShelve(String mark) {
        // Sets the merchant's orderMark config to 1 before signing in and before the tile opens.
        // The doc comment calls this the store's 扫唛 mode.
        StubServer.state().merchant("64a000000000000000000001").getAsJsonObject("config").addProperty("orderMark", 1);
        ScanCodeActivity scan = (ScanCodeActivity) openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "贴牌上架");
        // Passes a CODE_128 Result carrying the mark text, as if the camera had decoded it. The
        // raw bytes, result points and bitmap are all null.
        scan.handleDecode(new Result(mark, null, null, BarcodeFormat.CODE_128), null);
        // The scan screen starts the hang-tag screen only after its lookup answers, so the test
        // waits for a started intent before building it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(scan).peekNextStartedActivity() != null);
        // startNext builds and shows the activity the scan screen asked for, so the test holds the
        // live hang-tag screen.
        Activity sign = startNext(scan);
        // the piece, then the store's hang-tag methods (the first one chosen)
        waitFor(() -> find(sign.getWindow().getDecorView(), "衬衫") != null
                && "确  定".contentEquals(((TextView) sign.findViewById(R.id.btn_next)).getText()));
        // The wait above needs both the piece name 衬衫 and the button reading 确  定, spaces
        // included. Only then is the screen ready for input.
        return sign;
    }

    /** 贴牌上架 scans a washed piece's mark, and the 4-digit sticker number typed hangs it up (status 10). */
    @Test
    public void hangsAScannedPieceUnderAStickerNumber() {
        // The order id, order number and wash mark are unique to this test, and the mark is the
        // value scanned on the next line.
        JsonObject order = washedOrder("64a000000000000000000a41", 2412170061L, "241217101");
        Activity sign = scanToShelve("241217101");
        ((EditText) sign.findViewById(R.id.edit_hanger_code)).setText("0123");
        sign.findViewById(R.id.btn_next).performClick();
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        // The piece reaching status 10 is the sign that the server accepted the sticker number.
        waitFor(() -> piece.get("status").getAsInt() == 10);
        assertEquals("0123", piece.get("hangerCode").getAsString());
        // hangerType 1 matches the 贴牌 entry of the hangerMode list used in the next test, where
        // type 1 is named 贴牌.
        assertEquals(1, piece.get("hangerType").getAsInt());
        // The order has a single piece, so hanging that piece moves the whole order to status 10
        // as well.
        assertEquals(10, order.get("status").getAsInt());
        assertTrue(sign.isFinishing());
    }

    /** 贴牌上架 with hang points (挂点): a piece moved to another point of its conveyor line stays on that line. */
    @Test
    public void movesAPieceToAnotherPointOfItsConveyorLine() {
        // Adds a 50-point conveyor line marked forHangPoint for the merchant. The piece below is
        // already hung on this line.
        StubServer.state().table("regions").add(JsonParser.parseString(("{'_id':{'$oid':'64a000000000000000000e03'},"
                + "'merchantId':'64a000000000000000000011','name':'2号输送线','note':'','pointCount':50,'forHangPoint':true}")
                .replace('\'', '"')));
        // Replaces the first hangers row's methods so that 挂点 (type 2) is the default and 贴牌 (type
        // 1) comes second. The screen therefore opens on hang points.
        StubServer.state().table("hangers").get(0).getAsJsonObject().add("hangerMode", JsonParser.parseString(
                "[{'type':2,'name':'挂点','def':true},{'type':1,'name':'贴牌','def':false}]".replace('\'', '"')));
        JsonObject order = washedOrder("64a000000000000000000a44", 2412170064L, "241217104");
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        // The piece already hangs at point 5 of 2号输送线. The test checks that a new point replaces
        // the old one and that the line is kept.
        piece.addProperty("status", 10);
        piece.addProperty("hangerType", 2);
        piece.addProperty("hangerCode", "5");
        piece.addProperty("region", "2号输送线");
        Activity sign = scanToShelve("241217104");
        // point 7, typed on the screen's number keyboard, and its confirm key
        NfcTagJobsTest.tapKey(sign, '7');
        NfcTagJobsTest.tapKey(sign, Keyboard.KEYCODE_DONE);
        // The wait expects "7" and not "57", so the typed point replaces the old code rather than
        // being appended to it.
        waitFor(() -> "7".equals(piece.get("hangerCode").getAsString()));
        assertEquals("2号输送线", piece.get("region").getAsString());
        assertEquals(2, piece.get("hangerType").getAsInt());
    }

    /** A sticker number that another piece still hangs under is refused with the server's reason. */
    @Test
    public void refusesAStickerNumberInUse() {
        // A second order whose piece already hangs under sticker 0456 with type 1. That number is
        // taken when the test's own piece asks for it.
        JsonObject other = washedOrder("64a000000000000000000a42", 2412170062L, "241217102");
        other.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("status", 10);
        other.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("hangerType", 1);
        other.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("hangerCode", "0456");
        JsonObject order = washedOrder("64a000000000000000000a43", 2412170063L, "241217103");
        Activity sign = scanToShelve("241217103");
        ((EditText) sign.findViewById(R.id.edit_hanger_code)).setText("0456");
        sign.findViewById(R.id.btn_next).performClick();
        // The failure arrives as a dialog. The test waits until it carries the server's reason
        // text before checking the dialog's title text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("挂牌号已存在"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分配挂牌失败"));
        // After the refusal the piece keeps status 4, the status addOrder was given. So nothing
        // was hung.
        assertEquals(4, order.getAsJsonArray("clothes").get(0).getAsJsonObject().get("status").getAsInt());
    }
}
