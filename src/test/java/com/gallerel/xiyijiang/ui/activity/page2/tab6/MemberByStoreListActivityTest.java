/*
 * Checks that a type-6 push naming a member opens that member's order list, and that the list's
 * title reads out the member's pieces by tag code. The test adds two orders for the member's phone
 * and signs in. It then gives a hand-built CustomMessage to PushMessageService, builds the started
 * screen from the service's intent, and polls until the title fills.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.WashData;
import com.gallerel.xiyijiang.service.PushMessageService;
import com.google.gson.JsonObject;

import cn.jpush.android.api.CustomMessage;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberByStoreListActivityTest extends AppTest {

    @Before
    public void quiet() {
        WashData.quietPhone();
    }

    /** The push "a customer scanned the store's code" (type 6) opens their washed orders and reads out the tag numbers. */
    @Test
    public void showsTheTagsOfTheCustomerWhoArrived() {
        // Two pieces whose codes, 0123 and 0124, the title must list in this order, joined by "，".
        JsonObject order = WashData.addOrder("64a000000000000000000a95", 2412170131L, 11, "13900000001", "衬衫", "西裤");
        order.getAsJsonArray("clothes").get(0).getAsJsonObject().addProperty("hangerCode", "0123");
        order.getAsJsonArray("clothes").get(1).getAsJsonObject().addProperty("hangerCode", "0124");
        // A second order for the same phone with a different status code. The title's count of 2
        // shows that its piece is left out.
        WashData.addOrder("64a000000000000000000a96", 2412170132L, 3, "13900000001", "T恤");
        signIn(CLERK_PHONE, CLERK_PASSWORD);

        CustomMessage push = new CustomMessage();
        push.message = "顾客到店";
        // extra is JSON whose data field is itself a JSON string, hence the double escaping. It
        // names the member by id, phone 13900000001 and name 张三, and the phone matches the orders
        // added above.
        push.extra = "{\"type\":6,\"ts\":" + System.currentTimeMillis() + ",\"data\":\"{\\\"member\\\":{\\\"_id\\\":{\\\"$oid\\\":"
                + "\\\"64a000000000000000000501\\\"},\\\"phone\\\":\\\"13900000001\\\",\\\"name\\\":\\\"张三\\\"}}\"}";
        new PushMessageService().onMessage(RuntimeEnvironment.getApplication(), push);
        // The service starts the screen from the application, so the intent is read from the
        // application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MemberByStoreListActivity.class.getName(), opened.getComponent().getClassName());
        // Building from the started intent gives the screen the extras exactly as the service set
        // them.
        Activity list = Robolectric.buildActivity(MemberByStoreListActivity.class, opened).setup().get();
        // Advances the main looper by 700 ms before the title is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        TextView title = list.findViewById(R.id.tv_msg);
        waitFor(() -> title.getText().toString().contains("已洗好"));
        // The greeting uses the name from the push and counts the 2 pieces of the first order.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("张三,您好，您共有2件衣服已洗好挂牌号码为"));
        assertTrue(title.getText().toString(), title.getText().toString().endsWith("0123，0124"));
    }
}
