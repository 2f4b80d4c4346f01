package com.gallerel.xiyijiang.ui.activity.page3.tab5;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** F7: a washed piece hanging under its tag is put on a shelf region (上架 > 选择区域) from its order. */
    @Test
    public void putsAHungPieceOnAShelf() {
        JsonObject order = WashData.addOrder("64a000000000000000000a51", 2412170071L, 10, "13911112222", "衬衫");
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        piece.addProperty("washingMark", "241217201");
        piece.addProperty("hangerType", 1);
        piece.addProperty("hangerCode", "0777");
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        ListView orders = ((OrderEmptyLayout) handover.findViewById(R.id.lv_order)).getListView();
        Activity detail = WashData.openRow(handover, orders, "2412170071");
        WashData.tapPiece(detail, 0, R.id.btn_operation, "上架");
        Activity area = startNext(detail);
        ListView regions = area.findViewById(R.id.lv_order);
        waitFor(() -> WashData.rows(regions).contains("A区"));
        regions.performItemClick(null, 0, 0);
        waitFor(() -> piece.get("status").getAsInt() == 11);
        assertEquals("A区", piece.get("region").getAsString());
        assertEquals(11, order.get("status").getAsInt());
    }
}
