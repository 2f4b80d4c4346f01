/*
 * Exercises putting washed pieces on a shelf region from 衣物交付. chooseRegionA signs in, opens the
 * order's detail, taps 上架 on its first piece and clicks the first row of the region list. Each
 * test then checks the pieces' server records. A piece carrying a washingMark and hanger is
 * shelved by the region choice alone. When the first piece has none, the choice leads on to
 * ForSaleActivity, where a typed hanger number picks out the pieces to shelve.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.google.gson.JsonArray;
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

    /** A washed piece hanging under its tag is put on a shelf region (上架 > 选择区域) from its order. */
    @Test
    public void putsAHungPieceOnAShelf() {
        JsonObject order = WashData.addOrder("64a000000000000000000a51", 2412170071L, 10, "13911112222", "衬衫");
        JsonObject piece = order.getAsJsonArray("clothes").get(0).getAsJsonObject();
        // Gives the only piece a washing mark and a hanger, the case in which choosing the region
        // is enough to shelve it.
        piece.addProperty("washingMark", "241217201");
        piece.addProperty("hangerType", 1);
        piece.addProperty("hangerCode", "0777");
        chooseRegionA("2412170071");
        waitFor(() -> piece.get("status").getAsInt() == 11);
        assertEquals("A区", piece.get("region").getAsString());
        // With its only piece shelved, the order's own status moves from 10 to 11 as well.
        assertEquals(11, order.get("status").getAsInt());
    }

    /**
     * For a piece without its tag: 选择区域 opens 上架 (ForSaleActivity), where the typed hanger number finds two
     * pieces of the order (ForSaleDialog lists them) and 下一步 puts both on the shelf region.
     */
    @Test
    public void shelvesThePiecesOfATypedHangerNumber() {
        JsonObject order = WashData.addOrder("64a000000000000000000a52", 2412170072L, 10, "13911112222", "衬衫", "西装上衣", "西装裤");
        JsonArray clothes = order.getAsJsonArray("clothes");
        // Pieces 1 and 2 share hanger code 0888 and piece 0 gets none, so the typed number should
        // match exactly two pieces.
        for (int i = 1; i < 3; i++) {
            clothes.get(i).getAsJsonObject().addProperty("hangerType", 1);
            clothes.get(i).getAsJsonObject().addProperty("hangerCode", "0888");
        }
        Activity area = chooseRegionA("2412170072");
        Activity forSale = startNext(area);
        waitFor(() -> forSale.findViewById(R.id.edit_sign_code) != null);
        ((EditText) forSale.findViewById(R.id.edit_sign_code)).setText("0888");
        forSale.findViewById(R.id.btn_sign_submit).performClick();
        waitFor(() -> shownDialog("当前号牌对应2件衣服") != null);
        View listed = shownDialog("当前号牌对应2件衣服").getWindow().getDecorView();
        assertTrue(texts(listed).contains("1西装上衣\n2西装裤"));
        find(listed, "下一步").performClick();
        // Waits on the last piece, then checks piece 1 the same way; piece 0, not on hanger 0888,
        // keeps status 10.
        waitFor(() -> clothes.get(2).getAsJsonObject().get("status").getAsInt() == 11);
        assertEquals("A区", clothes.get(1).getAsJsonObject().get("region").getAsString());
        assertEquals(11, clothes.get(1).getAsJsonObject().get("status").getAsInt());
        assertEquals(10, clothes.get(0).getAsJsonObject().get("status").getAsInt());
    }

    /** From 衣物交付, the order's first piece: 上架, then region A区 in 选择区域 (AreaActivity, returned). */
    private Activity chooseRegionA(String orderNo) {
        Activity handover = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "衣物交付");
        // The order list sits inside an OrderEmptyLayout, whose inner ListView holds the rows.
        ListView orders = ((OrderEmptyLayout) handover.findViewById(R.id.lv_order)).getListView();
        Activity detail = WashData.openRow(handover, orders, orderNo);
        WashData.tapPiece(detail, 0, R.id.btn_operation, "上架");
        Activity area = startNext(detail);
        ListView regions = area.findViewById(R.id.lv_order);
        waitFor(() -> WashData.rows(regions).contains("A区"));
        // Clicks position 0 with no view; this picks A区 only as long as A区 is the first region
        // row.
        regions.performItemClick(null, 0, 0);
        return area;
    }
}
