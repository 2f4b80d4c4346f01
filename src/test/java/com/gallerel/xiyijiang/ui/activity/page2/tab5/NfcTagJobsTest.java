package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.Printers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * M9: hang tags are read over NFC on the screens that find or shelve clothes. A tag that is no MIFARE Classic
 * card is refused before any read; reading a card (KeyA, blocks) needs the phone's NFC controller.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTagJobsTest extends AppTest {

    @After
    public void nextTapPasses() {
        Printers.pause();
    }

    @Test
    public void aTagThatIsNoHangTagIsRefused() {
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
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(find,
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card));
        waitFor(() -> true);
        assertEquals("非挂牌,请重新尝试!", ShadowToast.getTextOfLatestToast());
    }
}
