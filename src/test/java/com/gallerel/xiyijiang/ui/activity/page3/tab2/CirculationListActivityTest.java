package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment.CirculationListFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CirculationListActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** G7: 代收网点 > 待收件 lists the orders waiting at the collection point; 流转到本店 takes the chosen ones into the store. */
    @Test
    public void takesCollectionPointOrdersIntoTheStore() {
        JsonObject waiting = WashData.addOrder("64a000000000000000000a71", 2412170121L, 2, "13911119999", "床单", "被套");
        waiting.addProperty("pathFlag", 5);
        waiting.addProperty("pointOrder", true);
        waiting.addProperty("pointId", "64a000000000000000000701");
        waiting.addProperty("pointStatus", 1);
        Activity points = openTile(signIn(CLERK_PHONE, CLERK_PASSWORD), "代收网点");
        View page = null;
        for (Fragment f : ((FragmentActivity) points).getSupportFragmentManager().getFragments()) {
            if (f instanceof CirculationListFragment && page == null) page = f.getView();
        }
        ListView orders = WashData.list(page.findViewById(R.id.lv_order));
        waitFor(() -> WashData.rows(orders).contains("13911119999"));
        assertTrue(WashData.rows(orders), WashData.rows(orders).contains("待门店收件"));
        page.findViewById(R.id.ll_checkbox_all).performClick();
        assertTrue(texts(page).contains("已选1个订单"));
        page.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> waiting.get("pointStatus").getAsInt() == 2);
        assertEquals("净衣坊总店", waiting.get("currentPlace").getAsString());
    }
}
