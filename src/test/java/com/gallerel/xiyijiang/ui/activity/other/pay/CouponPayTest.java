/*
 * A Robolectric test of redeeming a coupon at checkout. It seeds 张三's 33.00 order and two of his
 * coupons. It opens ChangeSettleAccountActivity directly with an intent and moves on to
 * PaySelectActivity. After the amount, cards and coupons have loaded, it checks that the picker
 * offers only the coupon whose threshold the order reaches. Choosing it lowers the amount due and
 * records the coupon on the order.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.ORDER_ID;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.answered;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.click;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.next;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.order;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.google.gson.JsonParser;

import java.time.Duration;

import laundry.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A member's coupon redeemed at checkout, on the payment choice screen (PaySelectActivity). */
@RunWith(RobolectricTestRunner.class)
public class CouponPayTest extends AppTest {

    @Test
    public void redeemANoThresholdCouponAtCheckout() {
        // 张三's order of 33.00 to settle now, and two of his coupons: 10 off with no threshold, 20 off from 100
        Activity home = PayJobsTest.signInWithOrderToSettle();
        // Each row holds the coupon row id, the coupon id, the name, the amount off in fen and the
        // threshold in fen. The second coupon needs 10000 fen (100.00), more than the 3300 order,
        // so it must not be offered.
        String[][] kinds = {{"64a000000000000000000f01", "64a000000000000000000d02", "10元无门槛券", "1000", "0"},
                {"64a000000000000000000f02", "64a000000000000000000d01", "满100减20", "2000", "10000"}};
        for (String[] k : kinds) {
            // The amount goes into both fee and money, and the threshold into both startUseFee and
            // full.
            StubServer.state().table("coupons").add(JsonParser.parseString("{'_id':{'$oid':'" + k[0] + "'},'couponId':{'$oid':'" + k[1]
                    + "'},'userId':{'$oid':'64a000000000000000000601'},'merchantId':{'$oid':'64a000000000000000000011'},"
                    + "'pMid':'64a000000000000000000001','name':'" + k[2] + "','type':1,'fee':" + k[3] + ",'money':" + k[3]
                    + ",'startUseFee':" + k[4] + ",'full':" + k[4] + ",'count':1,'status':0,"
                    + "'startTime':{'$date':1719800000000},'endTime':{'$date':4102444800000}}"));
        }

        // Builds the settlement screen straight from an intent with the order id and flag false,
        // instead of going through the order detail.
        Intent intent = new Intent(home, ChangeSettleAccountActivity.class);
        intent.putExtra("orderId", ORDER_ID);
        intent.putExtra("flag", false);
        Activity settle = Robolectric.buildActivity(ChangeSettleAccountActivity.class, intent).setup().get();
        // Lets 700 ms of main-looper time run so the screen's posted work happens before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> texts(settle.getWindow().getDecorView()).contains("张三"));
        Activity pay = next(settle, R.id.tv_next_pay);
        answered(pay);
        TextView realFee = pay.findViewById(R.id.tv_realFee);
        // 33 is the order's 3300 fen shown in yuan. Coupons are loaded only after this amount
        // appears.
        waitFor(() -> "33".contentEquals(realFee.getText()));
        // the member's cards, then the coupons the order can take, load after the amount
        com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.settle();
        answered(pay);

        // the picker offers only the coupon whose threshold the order reaches
        click(pay, R.id.ll_selectCoupon);
        ListView offered = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popwindow_lv);
        // One entry: the 10元无门槛券 with threshold 0, which the 33.00 order reaches.
        assertEquals(1, offered.getAdapter().getCount());
        // The plus icon on the only row selects that coupon. The amount then drops 33 − 10 = 23.
        offered.getAdapter().getView(0, null, offered).findViewById(R.id.pop_item_iv_jia).performClick();
        waitFor(() -> "23".contentEquals(realFee.getText()));
        assertEquals("10元无门槛券x1", ((TextView) pay.findViewById(R.id.tv_coupon)).getText().toString());
        // couponIds holds the coupon row's _id, not its couponId.
        assertEquals("64a000000000000000000f01", order().get("couponIds").getAsString());
    }
}
