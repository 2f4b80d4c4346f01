package com.gallerel.xiyijiang.ui.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.device.ScanManager;
import android.os.Looper;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.Printers;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.AllotSignActivity;
import com.google.gson.JsonParser;
import com.sunmi.scanner.ScannerStandIn;

import java.time.Duration;

import laundry.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The store's scanner devices read a garment's wash mark (贴牌上架 on the home screen). */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest extends AppTest {

    @After
    public void nextTapPasses() {
        Printers.pause();
    }

    /** The home screen's 贴牌上架 on a device of that model: the scan screen the model gets. */
    static Activity labelAndShelve(String model) {
        ShadowBuild.setModel(model);
        Printers.pause();
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        waitFor(() -> find(home.getWindow().getDecorView(), "贴牌上架") != null);
        return openTile(home, "贴牌上架");
    }

    /** An order at the store whose garment carries the wash mark 240701031. */
    static void garmentToShelve() {
        StubServer.state().orders.add(JsonParser.parseString(("{'_id':{'$oid':'64a000000000000000000831'},"
                + "'merchantId':'64a000000000000000000011','orderNo':2412010031,'status':4,'pathFlag':1,'contact':'张三',"
                + "'phone':'13900000001','clothes':[{'id':{'$oid':'64a00000000000000000c831'},'name':'风衣','status':4,"
                + "'washingMark':'240701031','region':'A区','hangerType':1}]}").replace('\'', '"')).getAsJsonObject());
    }

    @Test
    public void sunmiScannerReadsAWashMarkAndOpensItsGarmentForTagging() {
        garmentToShelve();
        // the P2lite's scanner service, which the scan screen binds and tells to scan
        ScannerStandIn scanner = new ScannerStandIn(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sunmi.scanner.IScanInterface").setPackage("com.sunmi.scanner"),
                new ComponentName("com.sunmi.scanner", "com.sunmi.scanner.ScannerService"), scanner);
        Activity scan = labelAndShelve("P2lite");
        assertTrue(scan instanceof SumMiActivity);

        // its scan window closes after a while: 开始扫描 opens it again, and the scanner reads the label
        waitFor(() -> find(scan.getWindow().getDecorView(), "开始扫描") != null);
        shadowOf(scan).clearNextStartedActivities();
        scan.findViewById(R.id.rl_scancode).performClick();
        assertTrue(scanner.read("240701031"));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(scan).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AllotSignActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("64a000000000000000000831", next.getStringExtra("orderId"));
        assertEquals("240701031", next.getStringExtra("washingMark"));
        assertEquals("A区", next.getStringExtra("region"));
    }

    @Test
    public void sunmiScannerStillOpensAGarmentAfterAWashMarkTheStoreDoesNotKnow() {
        garmentToShelve();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sunmi.scanner.IScanInterface").setPackage("com.sunmi.scanner"),
                new ComponentName("com.sunmi.scanner", "com.sunmi.scanner.ScannerService"),
                new ScannerStandIn(RuntimeEnvironment.getApplication()));
        Activity scan = labelAndShelve("P2lite");
        waitFor(() -> find(scan.getWindow().getDecorView(), "开始扫描") != null);

        // the device's scan key reads a mark no garment of the store carries: the lookup fails and says so
        ScannerStandIn.deliverCode(scan, "240709999");
        WashData.waitTimed(() -> shownDialog("贴牌上架失败") != null);
        shownDialog("贴牌上架失败").dismiss();

        // the scan key then reads the garment's own label, which opens it for tagging
        shadowOf(scan).clearNextStartedActivities();
        ScannerStandIn.deliverCode(scan, "240701031");
        WashData.waitTimed(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AllotSignActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("240701031", next.getStringExtra("washingMark"));
    }

    @Test
    public void sq51ScannerAsksAgainForAnIncompleteCodeAndOpensTheGarmentOfAWholeOne() {
        garmentToShelve();
        Activity scan = labelAndShelve("SQ51");
        assertTrue(scan instanceof SQ51Activity);

        // the device scanner decodes while the screen is open; a torn label gives part of the code
        assertTrue(ScanManager.deliverCode(scan, "2407010"));
        waitFor(() -> true);
        assertFalse(scan.isFinishing());

        // a tap on the scan area decodes again: the whole code opens its garment for tagging
        shadowOf(scan).clearNextStartedActivities();
        scan.findViewById(R.id.rl_scancode).performClick();
        assertTrue(ScanManager.deliverCode(scan, "240701031"));
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AllotSignActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("64a000000000000000000831", next.getStringExtra("orderId"));
        assertEquals("240701031", next.getStringExtra("washingMark"));
    }
}
