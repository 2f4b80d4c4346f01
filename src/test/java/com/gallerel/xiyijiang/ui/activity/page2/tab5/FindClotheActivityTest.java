/*
 * Tests 衣物查询 and the screens it starts: finding a piece by typed digits or a scanned wash mark,
 * replacing a damaged mark, and stock-taking. Orders are seeded with WashData and edited as JSON
 * before the screen opens. Where an edition setting matters, the stub server's state is changed
 * directly. Screens started by a click are picked up with startNext, and opened drains the
 * started-activity queue so that waitFor can poll for the order detail screen.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.AccountVersionActivity;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.Duration;

import laundry.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindClotheActivityTest extends AppTest {

    /** The next order detail screen the screen started (other starts are passed over), or null. */
    static Intent opened(Activity from) {
        // Each getNextStartedActivity call removes one intent from the queue, so intents for other
        // screens are dropped here and later calls only see newer starts.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(OrderDeterMineActivity.class.getName())) return i;
        }
        // Null means no detail screen has been started yet; callers poll this inside waitFor until
        // it is not null.
        return null;
    }

    /** 衣物查询 finds an unsigned piece by the last four digits of its wash mark and opens its order; unknown digits are told. */
    @Test
    public void findsClothesByTheLastDigitsOfTheWashMark() {
        // Status 11 with mark 241217321, so "7321" names this piece; the status-16 order on the
        // next line is the signed piece the later search must not find.
        WashData.addOrder("64a000000000000000000f01", 2412170021L, 11, "13911112222", "衬衫")
                .getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("washingMark", "241217321");
        WashData.addOrder("64a000000000000000000f02", 2412170022L, 16, "13911113333", "西裤")
                .getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("washingMark", "241217999");
        Activity find = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物查询");
        ((EditText) find.findViewById(R.id.edit_washing_code)).setText("7321");
        // A one-element array lets the lambda store the found intent, since a lambda can only
        // capture effectively final locals.
        Intent[] detail = new Intent[1];
        waitFor(() -> (detail[0] = opened(find)) != null);
        assertEquals("64a000000000000000000f01", detail[0].getStringExtra("orderId"));

        // the signed piece is no longer looked for among the clothes waiting for their customer
        ((EditText) find.findViewById(R.id.edit_washing_code)).setText("7999");
        // The miss is reported in a dialog, so the texts of its decor view are searched for the
        // message that contains the typed digits.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("待签收订单中无7999对应的衣物"));
    }

    /** 扫码找衣 looks among all the store's orders of the year: a scanned mark of a signed piece opens its order. */
    @Test
    public void scanningAWashMarkFindsItsPieceInAnyOrder() {
        WashData.quietPhone();
        // Status 16 is the signed state the typed search above skips, which this scan must still
        // find.
        WashData.addOrder("64a000000000000000000f03", 2412170023L, 16, "13911113333", "西裤")
                .getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("washingMark", "241217998");
        Activity find = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物查询");
        find.findViewById(R.id.img_search).performClick();
        ScanCodeActivity scan = (ScanCodeActivity) startNext(find);
        // Hands the decoded CODE_128 text straight to the scan screen, so no camera is involved.
        scan.handleDecode(new Result("241217998", null, null, BarcodeFormat.CODE_128), null);
        Intent[] detail = new Intent[1];
        // The detail screen is started from the scan screen, not from 衣物查询, so it is the scan
        // screen's queue that is drained.
        waitFor(() -> (detail[0] = opened(scan)) != null);
        assertEquals("64a000000000000000000f03", detail[0].getStringExtra("orderId"));
        assertEquals("241217998", detail[0].getStringExtra("washMark"));
    }

    /** 衣物查询 > 衣物残缺 lists pieces waiting for the wash; a damaged mark is replaced by the one scanned (重新扫码). */
    @Test
    public void replacesADamagedWashMark() {
        WashData.quietPhone();
        JsonObject order = WashData.addOrder("64a000000000000000000f11", 2412170111L, 4, "13911118888", "毛衣");
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        piece.addProperty("washingMark", "241217301");
        Activity find = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物查询");
        find.findViewById(R.id.washCodeLayout).performClick();
        Activity damaged = startNext(find);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListView pieces = ((EmptyLayout) damaged.findViewById(R.id.defacement_lv)).getListView();
        waitFor(() -> WashData.rows(pieces).contains("毛衣"));
        int row = 0;
        while (!texts(pieces.getAdapter().getView(row, null, pieces)).contains("毛衣")) row++;
        // getView with a null convert view builds a fresh row, and its button carries the
        // adapter's click handler.
        View again = pieces.getAdapter().getView(row, null, pieces).findViewById(R.id.btn_again_code);
        assertEquals("重新扫码", ((TextView) again).getText().toString());
        again.performClick();
        ScanCodeActivity scan = (ScanCodeActivity) startNext(damaged);
        scan.handleDecode(new Result("241217302", null, null, BarcodeFormat.CODE_128), null);
        // Delivers the scan screen's result to the damaged-mark screen, which then sends the
        // replacement mark.
        returnResult(damaged, scan);
        // Polls the piece JSON that addOrder returned until its mark is the scanned one; the next
        // line checks that the replacement leaves the status at 4.
        waitFor(() -> "241217302".equals(piece.get("washingMark").getAsString()));
        assertEquals(4, piece.get("status").getAsInt());
    }

    /** The basic edition has no stock-taking (衣物盘整): the screen says it is limited and offers the editions. */
    @Test
    public void basicEditionHasNoStockTaking() {
        Activity find = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物查询");
        find.findViewById(R.id.clothLayout).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("衣物盘整功能受限"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        assertEquals(AccountVersionActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
    }

    /** 衣物查询 > 衣物盘整 with an edition that has it (set by the test): the stock-take screen and its 全部 page's list. */
    static ListView stockTake(Activity[] screen) {
        // Setting universal to 0 in the merchant's config is what gives this helper an edition
        // with 衣物盘整; basicEditionHasNoStockTaking does not change it and gets the limit dialog.
        StubServer.state().merchant("64a000000000000000000001").getAsJsonObject("config").addProperty("universal", 0);
        Activity find = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物查询");
        find.findViewById(R.id.clothLayout).performClick();
        screen[0] = startNext(find);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        View page = null;
        for (Fragment f : ((FragmentActivity) screen[0]).getSupportFragmentManager().getFragments()) {
            // Only the first QueryConsolidationFragment found is kept; if none is attached, page
            // stays null and the return line throws.
            if (f instanceof QueryConsolidationFragment && page == null) page = f.getView();
        }
        return WashData.list(page.findViewById(R.id.lv_order));
    }

    /** 衣物盘整 lists every piece still in the store with its state. */
    @Test
    public void stockTakingListsThePiecesInTheStore() {
        JsonObject order = WashData.addOrder("64a000000000000000000f21", 2412170141L, 11, "13911110000", "大衣", "围巾");
        // The second piece is moved to status 3, so the list must show two different states.
        order.getAsJsonArray("clothes").get(1).getAsJsonObject().addProperty("status", 3);
        WashData.addOrder("64a000000000000000000f22", 2412170142L, 16, "13911110001", "手套");
        ListView pieces = stockTake(new Activity[1]);
        waitFor(() -> WashData.rows(pieces).contains("大衣") && WashData.rows(pieces).contains("围巾"));
        String shown = WashData.rows(pieces);
        assertTrue(shown, shown.contains("待签收") && shown.contains("待钉码"));
        // 手套 is in a status-16, signed order, so it is no longer among the pieces in the store.
        assertFalse(shown, shown.contains("手套"));
    }

    /** A remark made during the stock-take shows in 盘整记录 as that day's record, with who made it. */
    @Test
    public void stockTakeRemarksMakeTheDaysRecord() {
        WashData.addOrder("64a000000000000000000f23", 2412170143L, 11, "13911110002", "风衣");
        Activity[] screen = new Activity[1];
        ListView pieces = stockTake(screen);
        waitFor(() -> WashData.rows(pieces).contains("风衣"));
        // Row 0 is the only piece, 风衣; its remark button opens the note dialog.
        pieces.getAdapter().getView(0, null, pieces).findViewById(R.id.tv_remarks).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.content)).setText("衣领有污渍，已告知顾客");
        note.findViewById(R.id.dialog_but).performClick();
        // A single tidyLogs row on the stub server shows that the remark was saved.
        waitFor(() -> StubServer.state().table("tidyLogs").size() == 1);

        // The options menu is built by hand and its first item clicked, which opens 盘整记录.
        RoboMenu menu = new RoboMenu(screen[0]);
        screen[0].onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        Activity records = startNext(screen[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListView days = WashData.list(records.findViewById(R.id.lv_order));
        waitFor(() -> WashData.rows(days).contains("(共1件)"));
        assertTrue(WashData.rows(days), WashData.rows(days).contains("操作人：王店员"));

        // the day's detail: the piece with its remark and who made it
        Activity day = WashData.openRow(records, days, "(共1件)");
        ListView logged = WashData.list(day.findViewById(R.id.lv_order));
        waitFor(() -> WashData.rows(logged).contains("风衣"));
        String shown = WashData.rows(logged);
        assertTrue(shown, shown.contains("操作人：王店员") && shown.contains("衣领有污渍，已告知顾客") && shown.contains("待签收"));
    }
}
