/*
 * A Robolectric test of adding a hang-tag method from the store settings. It signs in, goes
 * through 后台管理 and 挂牌分区 to the 挂牌方式 edit screen, and reads the grid of methods offered for adding.
 * It taps one method, closes the screen, and reads the hangers table in the stub server. The save
 * is detected when the stored hangerMode array object is replaced.
 */
package com.gallerel.xiyijiang.ui.activity.other.hangsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.google.gson.JsonArray;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditAllotSignActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** 挂牌分区 > 挂牌方式 offers the methods the store lacks; the one added is saved when the screen closes. */
    @Test
    public void addsAHangTagMethod() {
        Activity settings = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "后台管理");
        waitFor(() -> find(settings.getWindow().getDecorView(), "挂牌分区") != null);
        WashData.tap(find(settings.getWindow().getDecorView(), "挂牌分区"));
        Activity partition = WashData.nextScreen(settings);
        // ll_guapai is the row on the partition screen that opens the method editor.
        // WashData.nextScreen then returns the screen it started.
        partition.findViewById(R.id.ll_guapai).performClick();
        Activity edit = WashData.nextScreen(partition);
        GridView offered = edit.findViewById(R.id.gv_add);
        // The grid fills asynchronously, so the test waits until it holds exactly two offered
        // methods.
        waitFor(() -> offered.getAdapter().getCount() == 2);
        // Each adapter view is built directly with a null convertView so that its texts can be
        // read without laying out the grid.
        String shown = texts(offered.getAdapter().getView(0, null, offered)) + texts(offered.getAdapter().getView(1, null, offered));
        assertTrue(shown, shown.contains("挂点") && shown.contains("衣挂吊牌"));
        // 贴牌 is not offered, because the store already uses it.
        assertFalse(shown, shown.contains("贴牌"));
        // Clicks the item at position 1. The saved list below shows that this adds a method of
        // type 4 at the end.
        offered.performItemClick(null, 1, 0);
        edit.finish();
        // Keeps a reference to the current array. The wait that follows compares object identity,
        // not contents, and ends once the stub holds a new array written by the save.
        JsonArray modes = StubServer.state().table("hangers").get(0).getAsJsonObject().getAsJsonArray("hangerMode");
        waitFor(() -> modes != StubServer.state().table("hangers").get(0).getAsJsonObject().getAsJsonArray("hangerMode"));
        JsonArray saved = StubServer.state().table("hangers").get(0).getAsJsonObject().getAsJsonArray("hangerMode");
        // A size of 3 means the store held two methods and one was added.
        assertEquals(3, saved.size());
        assertEquals(4, saved.get(2).getAsJsonObject().get("type").getAsInt());
        // The first entry still has def true, so adding a method does not move the default.
        assertTrue(saved.get(0).getAsJsonObject().get("def").getAsBoolean());
    }
}
