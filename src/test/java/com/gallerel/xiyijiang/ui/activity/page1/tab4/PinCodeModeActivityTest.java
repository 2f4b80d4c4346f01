/*
 * Tests that the store's mark mode, 写唛 or 扫唛, decides which screen the 贴牌上架 tile opens, and that
 * switching mode under 账户管理 updates the merchant's config on the stub server. Each test signs in
 * as the clerk and steps through the app's screens against the server's seeded state.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.ui.activity.other.ScanWashedMarkActivity;
import com.google.gson.JsonObject;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PinCodeModeActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** The store in 写唛 mode switches to 扫唛 (账户管理 > 切换钉码方式); 贴牌上架 then opens the scanner. */
    @Test
    public void switchesTheStoreToScannedWashMarks() {
        // The config object is taken from the server's state before sign-in and read again after
        // saving, so the assertion sees what the app wrote.
        JsonObject config = StubServer.state().merchant("64a000000000000000000001").getAsJsonObject("config");
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        Activity settings = openTile(home, "后台管理");
        SettingJobsTest.open(settings, "账户管理");
        Activity account = WashData.nextScreen(settings);
        account.findViewById(R.id.ll_switchPinCodeMode).performClick();
        Activity mode = startNext(account);
        // The seed starts in 写唛 mode, so that radio button is checked on arrival.
        assertTrue(((RadioButton) mode.findViewById(R.id.radiobutton_writeCode)).isChecked());
        ((RadioButton) mode.findViewById(R.id.radiobutton_scanCode)).setChecked(true);
        mode.findViewById(R.id.btn_save).performClick();
        // Saving completes asynchronously, and the screen finishes only afterwards, so the config
        // is read once that has happened.
        waitFor(mode::isFinishing);
        // 扫唛 is stored as orderMark 1.
        assertEquals(1, config.get("orderMark").getAsInt());

        // Activities still queued from the settings navigation are cleared, so the next started
        // activity checked is the one the tile launches.
        Shadows.shadowOf(home).clearNextStartedActivities();
        assertEquals(ScanCodeActivity.class, openTile(home, "贴牌上架").getClass());
    }

    /** In 写唛 mode (the seed's) 贴牌上架 opens the keypad for the mark's last digits. */
    @Test
    public void writtenMarksOpenTheKeypad() {
        assertEquals(ScanWashedMarkActivity.class, openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "贴牌上架").getClass());
    }
}
