/*
 * Tests the shelf-region editor under 后台管理 > 挂牌分区 against the stub server. partitions signs the
 * clerk in and reaches the partition screen. region looks a region up by name in the server's
 * regions table, so assertions read server state rather than the screen. The permission is given
 * by adding a resource to the clerk's server record before signing in. Without it the editor is
 * refused with a toast; with it a region can be added, and a region still holding a piece is not
 * deleted.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditAreaActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** 后台管理 > 挂牌分区: the partition screen. */
    static Activity partitions() {
        Activity settings = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "后台管理");
        // The tile screen's entries are waited for before 挂牌分区 is tapped, as they may not be there
        // when the screen opens.
        waitFor(() -> find(settings.getWindow().getDecorView(), "挂牌分区") != null);
        WashData.tap(find(settings.getWindow().getDecorView(), "挂牌分区"));
        return WashData.nextScreen(settings);
    }

    static JsonObject region(String name) {
        // Linear scan returning the first region whose name equals the argument, or null when none
        // does; name must not be null.
        for (var r : StubServer.state().table("regions")) {
            if (name.equals(r.getAsJsonObject().get("name").getAsString())) return r.getAsJsonObject();
        }
        return null;
    }

    /** A clerk without the region permission may not edit the shelf regions. */
    @Test
    public void clerkWithoutThePermissionIsRefused() {
        Activity partition = partitions();
        partition.findViewById(R.id.ll_fenqu).performClick();
        assertEquals("抱歉您无该操作权限!", ShadowToast.getTextOfLatestToast());
    }

    /** With the permission (granted by the test), a region is added; a region still holding clothes is not deleted. */
    @Test
    public void addsARegionAndKeepsOneInUse() {
        // Takes the resources of the clerk's first relation on the server; the grant is added
        // there before partitions signs in.
        JsonArray resources = StubServer.state().employeeByPhone(CLERK_PHONE).getAsJsonArray("relations").get(0)
                .getAsJsonObject().getAsJsonArray("resources");
        JsonObject grant = new JsonObject();
        grant.addProperty("key", "app_config_region_mode");
        grant.addProperty("name", "分区配置");
        resources.add(grant);
        JsonObject order = WashData.addOrder("64a000000000000000000a91", 2412170091L, 11, "13911112222", "衬衫");
        // Puts a piece in A区, so A区 still holds clothes when its deletion is tried below.
        order.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("region", "A区");

        Activity partition = partitions();
        partition.findViewById(R.id.ll_fenqu).performClick();
        Activity edit = WashData.nextScreen(partition);
        ListView regions = ((EmptyLayout) edit.findViewById(R.id.lv_order)).getListView();
        waitFor(() -> WashData.rows(regions).contains("A区"));
        // Builds the options menu by hand with Robolectric's RoboMenu; item 0 is taken as the add
        // entry, whose click opens the dialog read next.
        RoboMenu menu = new RoboMenu(edit);
        edit.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_eara)).setText("B区");
        ((EditText) add.findViewById(R.id.edit_desc)).setText("靠窗");
        add.findViewById(R.id.tv_next).performClick();
        WashData.waitTimed(() -> WashData.rows(regions).contains("B区"));
        assertEquals("靠窗", region("B区").get("note").getAsString());

        // Finds the row index of A区 by building each row's view from the adapter. A区 was waited
        // for above, so the loop stops before running past the end.
        int row = 0;
        while (!texts(regions.getAdapter().getView(row, null, regions)).contains("A区")) row++;
        regions.getAdapter().getView(row, null, regions).findViewById(R.id.img_eelete).performClick();
        // Confirms the delete in the confirmation dialog; the refusal then shows as a newer dialog
        // carrying the message.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该分区还有未取走的衣物，不能删除"));
        // The refusal leaves A区 on the server and in the list, and no region named C区 exists.
        assertNotNull(region("A区"));
        assertNull(region("C区"));
        assertTrue(WashData.rows(regions).contains("A区"));
    }
}
