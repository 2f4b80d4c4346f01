/*
 * Tests that VoiceService speaks announcements through TextToSpeech while the voice switch is on,
 * and stays silent after it is switched off on the account page. announce() clears the last spoken
 * text and starts the service with the text in its voice extra. It then returns what was spoken,
 * so null means silence. The switch is checked both in GApp.yuYinVoiceOnOff and in the saved
 * YuYinVoiceOnOff value.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Spoken announcements (VoiceService) and their switch in 账户管理. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest extends AppTest {

    @After
    public void nextTapPasses() {
        Printers.pause();
    }

    /** An announcement as the screens send one (a hanger code after tagging): the text the phone speaks, or null. */
    static String announce(ServiceController<VoiceService> voice, String text) {
        // Reads the most recently created TextToSpeech, so the service must be created before the
        // first call.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.clearLastSpokenText();
        voice.withIntent(new Intent(RuntimeEnvironment.getApplication(), VoiceService.class).putExtra("voice", text))
                .startCommand(0, 1);
        return speech.getLastSpokenText();
    }

    @Test
    public void announcementsSpeakUntilSwitchedOffInTheAccountSettings() {
        Printers.pause();
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        // create() runs once, and each announce reuses this service.
        ServiceController<VoiceService> voice = Robolectric.buildService(VoiceService.class).create();
        // digits are read one by one, 1 as 幺
        assertEquals("挂号A幺二", announce(voice, "挂号A12"));

        waitFor(() -> find(home.getWindow().getDecorView(), "后台管理") != null);
        Activity settings = openTile(home, "后台管理");
        SettingJobsTest.open(settings, "账户管理");
        Activity account = startNext(settings);
        // switching off asks first
        account.findViewById(R.id.setYuYin).performClick();
        waitFor(() -> Printers.dialogTexts().contains("关闭后APP不再语音播报，是否确认？"));
        // The confirm dialog alone changes nothing; the switch is still on.
        assertTrue(GApp.yuYinVoiceOnOff);
        Printers.clickInDialog("确认");
        assertFalse(GApp.yuYinVoiceOnOff);
        // The off state is also saved, read here with true as the default so a missing value would
        // fail.
        assertFalse((Boolean) SPUtils.get(account, "YuYinVoiceOnOff", true));
        assertNull(announce(voice, "开单成功"));

        // switching on takes effect at once
        account.findViewById(R.id.setYuYin).performClick();
        // Switching on needs no confirm: one tap saves true, read with false as the default.
        assertTrue((Boolean) SPUtils.get(account, "YuYinVoiceOnOff", false));
        assertEquals("开单成功", announce(voice, "开单成功"));
    }
}
