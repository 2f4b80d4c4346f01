package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.HangTag;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Hang tags are read over NFC on the screens that find or shelve clothes. A hang tag is a MIFARE Classic card
 * opened with the factory KeyA; sector 2's first block holds the hanger number (3 digits, then the count of digits),
 * the next block the first 16 characters of Base64(DES-CBC, key and vector "12345678") of the lower-case MD5 hex
 * of the card's id in upper-case hex followed by the first block: a card that fails either check is no hang tag.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTagJobsTest extends AppTest {

    @After
    public void nextTapPasses() {
        Printers.pause();
    }

    /** The card's id; "045A3B12" in the check value. */
    static final byte[] UID = {0x04, 0x5A, 0x3B, 0x12};

    /** A hang tag as the tool that issues them writes it: the number and its check in sector 2. */
    static HangTag issued(String hangerCode) throws Exception {
        String content = hangerCode + hangerCode.length() + "000000000000";
        byte[] des = "12345678".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(des, "DES"), new IvParameterSpec(des));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                ("045A3B12" + content).getBytes(StandardCharsets.US_ASCII))));
        String check = Base64.getEncoder().encodeToString(cipher.doFinal(md5.getBytes(StandardCharsets.US_ASCII)));
        return new HangTag(UID).write(8, content.getBytes(StandardCharsets.US_ASCII))
                .write(9, check.substring(0, 16).getBytes(StandardCharsets.US_ASCII));
    }

    /** The tag held to the phone: the system hands it to the screen in front. */
    static void hold(Activity screen, Tag tag) {
        Printers.pause();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen,
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        waitFor(() -> true);
    }

    /** Taps the on-screen number keyboard's key with that code. */
    public static void tapKey(Activity screen, int code) {
        KeyboardView keyboard = screen.findViewById(R.id.keyboard_view);
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] != code) continue;
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            long now = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Hang tags on 衣物查询: the store also hangs clothes on NFC tags; a tag held to the phone puts its number in and 完成 finds the clothes. */
    @Test
    public void aHangTagFindsTheClothesHungOnIt() throws Exception {
        JsonObject nfc = new JsonObject();
        nfc.addProperty("type", 4);
        nfc.addProperty("name", "NFC挂牌");
        nfc.addProperty("def", false);
        StubServer.state().table("hangers").get(0).getAsJsonObject().getAsJsonArray("hangerMode").add(nfc);
        JsonObject piece = WashData.addOrder("64a000000000000000000e91", 2412170191L, 11, "13911119191", "羽绒服")
                .getAsJsonArray("clothes").get(0).getAsJsonObject();
        piece.addProperty("hangerType", 4);
        piece.addProperty("hangerCode", "128");
        Activity find = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物查询");

        hold(find, issued("128").tag());
        assertEquals("128", ((TextView) find.findViewById(R.id.tv_handercode4)).getText().toString());
        tapKey(find, Keyboard.KEYCODE_DONE);
        Intent[] detail = new Intent[1];
        waitFor(() -> (detail[0] = FindClotheActivityTest.opened(find)) != null);
        assertEquals("64a000000000000000000e91", detail[0].getStringExtra("orderId"));
    }

    @Test
    public void aTagThatIsNoHangTagIsRefused() throws Exception {
        Printers.pause();
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "衣物查询") != null);
        Activity find = openTile(home, "衣物查询");
        assertTrue(find instanceof FindClotheActivity);

        // a plain NFC-A card (a transit card, say) held to the phone: the system hands it to the screen in front
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        Tag card = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{1}, new Bundle[]{nfcA}, 0);
        assertTrue(NfcA.get(card) != null);
        hold(find, card);
        assertEquals("非挂牌,请重新尝试!", ShadowToast.getTextOfLatestToast());

        // a MIFARE card whose check value does not fit its number, and one locked with another key
        HangTag forged = issued("128").write(8, "1293000000000000".getBytes(StandardCharsets.US_ASCII));
        hold(find, forged.tag());
        assertEquals("内部校验失败,非本系统卡", ShadowToast.getTextOfLatestToast());
        hold(find, issued("128").write(11, new byte[]{1, 2, 3, 4, 5, 6}).tag());
        assertEquals("校验KeyA失败,非本系统卡", ShadowToast.getTextOfLatestToast());
    }
}
