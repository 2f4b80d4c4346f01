package com.gallerel.xiyijiang.ui.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandoverJobsTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** From 衣物交付, the washed and paid order is signed for as a whole (全部签收 > 签名): the drawn signature is uploaded and kept on the order. */
    @Test
    public void handsAllClothesToTheCustomer() {
        JsonObject order = WashData.addOrder("64a000000000000000000a21", 2412170041L, 11, "13911112222", "衬衫", "西裤");
        Activity detail = signAllFromTheHandoverList("2412170041");
        signOnThePad(detail);
        waitFor(() -> order.get("status").getAsInt() == 16);
        for (var piece : order.getAsJsonArray("clothes")) assertEquals(16, piece.getAsJsonObject().get("status").getAsInt());
        assertSignatureStored(order);
    }

    /** The signature's upload fails (the network drops): the failure is shown and the pad stays to sign again. */
    @Test
    public void aFailedSignatureUploadIsReported() {
        JsonObject order = WashData.addOrder("64a000000000000000000a22", 2412170042L, 11, "13911113333", "衬衫");
        Activity detail = signAllFromTheHandoverList("2412170042");
        Activity signatures = drawOnThePad(detail);
        whileTheNetworkIsDown(() -> {
            signatures.findViewById(R.id.tv_submit).performClick();
            // the error bubble
            WashData.dialogWith("\u2715");
        });
        assertTrue(!signatures.isFinishing());
        assertEquals(11, order.get("status").getAsInt());
    }

    /** From 衣物交付's list, the order's detail, 全部签收 > 签名: returns the detail, the signature screen about to open. */
    private static Activity signAllFromTheHandoverList(String orderNo) {
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        ListView orders = ((OrderEmptyLayout) handover.findViewById(R.id.lv_order)).getListView();
        waitFor(() -> WashData.rows(orders).contains(orderNo));
        int row = 0;
        while (!texts(orders.getAdapter().getView(row, null, orders)).contains(orderNo)) row++;
        orders.performItemClick(null, row, 0);
        Activity detail = startNext(handover);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        View signAll = detail.findViewById(R.id.btn_sgin_1);
        waitFor(() -> signAll.isShown() && signAll.isEnabled());
        signAll.performClick();
        WashData.dialogWith("是否全部签收").findViewById(R.id.tv_sign_edit).performClick();
        return detail;
    }

    /** The customer signs on 电子签名 (a stroke across the pad) and 提交 uploads it; the result goes back to the detail. */
    private static void signOnThePad(Activity detail) {
        Activity signatures = drawOnThePad(detail);
        signatures.findViewById(R.id.tv_submit).performClick();
        waitFor(signatures::isFinishing);
        returnResult(detail, signatures);
    }

    /** 电子签名 opened from the detail, a stroke drawn across its pad: returns the signature screen, not yet sent. */
    private static Activity drawOnThePad(Activity detail) {
        Activity signatures = startNext(detail);
        View pad = signatures.findViewById(R.id.signatures);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 120, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 220, 70, 0));
        return signatures;
    }

    /** The record holds [{pic: key}], and the object store holds the uploaded image under that key. */
    private static void assertSignatureStored(JsonObject record) {
        String key = record.getAsJsonArray("autograph").get(0).getAsJsonObject().get("pic").getAsString();
        assertTrue(key, key.startsWith("Signature_"));
        byte[] image = storedImage(key);
        assertTrue(key, image != null);
        // the JPEG SignaturesActivity wrote of the pad
        assertTrue(image.length > 2 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8);
    }

    /** 扫码取衣 reads the customer's pickup code (the order number, AES-encrypted) and opens that order; other codes are refused. */
    @Test
    public void opensTheOrderOfAScannedPickupCode() throws Exception {
        WashData.addOrder("64a000000000000000000a31", 2412170051L, 11, "13911115555", "羽绒服");
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        home.findViewById(R.id.rl_outpit).performClick();
        ScanCodeActivity scan = (ScanCodeActivity) startNext(home);

        scan.handleDecode(new Result("241217005", null, null, BarcodeFormat.QR_CODE), null);
        WashData.dialogWith("二维码类型错误");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(StandardCharsets.UTF_8), "AES"));
        String code = Base64.encodeToString(cipher.doFinal("2412170051".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        scan.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(scan.isFinishing());
        Activity detail = startNext(scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> find(detail.getWindow().getDecorView(), "羽绒服") != null);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2412170051"));
    }

    /** An order for home delivery, washed, is marked ready to deliver (确认可送件 > 门店上门送件). */
    @Test
    public void marksAnOrderReadyForDelivery() {
        JsonObject order = WashData.addOrder("64a000000000000000000a61", 2412170101L, 11, "13911117777", "西装上衣");
        order.addProperty("deliverType", 1);
        order.addProperty("address", "文三路100号");
        JsonArray log = new JsonArray();
        for (int status : new int[]{3, 4, 10, 11}) log.add(status);
        order.add("statusLog", log);
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        ListView orders = ((OrderEmptyLayout) handover.findViewById(R.id.lv_order)).getListView();
        Activity detail = WashData.openRow(handover, orders, "2412170101");
        waitFor(() -> find(detail.getWindow().getDecorView(), "西装上衣") != null);
        OrderDetailJobsTest.menu(detail, "确认可送件");
        WashData.dialogWith("门店上门送件").findViewById(R.id.btn_sure).performClick();
        waitFor(() -> order.get("status").getAsInt() == 12);
    }

    /** 部分签收 > 签名 hands over only the pieces ticked, with the drawn signature; the order stays open for the rest. */
    @Test
    public void handsPartOfTheClothesToTheCustomer() {
        JsonObject order = WashData.addOrder("64a000000000000000000a22", 2412170042L, 11, "13911112222", "衬衫", "西裤");
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        ListView orders = ((OrderEmptyLayout) handover.findViewById(R.id.lv_order)).getListView();
        Activity detail = WashData.openRow(handover, orders, "2412170042");
        View signPart = detail.findViewById(R.id.btn_sgin_only);
        waitFor(() -> signPart.isShown() && signPart.isEnabled());
        WashData.nextTap();
        signPart.performClick();
        Dialog pick = WashData.dialogWith("签名");
        RecyclerView pieces = pick.findViewById(R.id.recycler_view_sign);
        waitFor(() -> pieces.findViewHolderForAdapterPosition(0) != null);
        pieces.findViewHolderForAdapterPosition(0).itemView.performClick();
        pick.findViewById(R.id.tv_sign_edit).performClick();
        signOnThePad(detail);
        JsonObject first = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        JsonObject second = order.getAsJsonArray("clothes").get(1).getAsJsonObject();
        waitFor(() -> first.get("status").getAsInt() + second.get("status").getAsInt() == 13 + 11);
        assertEquals(11, order.get("status").getAsInt());
        assertTrue(order.get("signPart").getAsBoolean());
        assertSignatureStored(order);
    }
}
