/*
 * Robolectric tests of the member-card payment screen. Each test seeds 张三's 33.00 order and his
 * hashed payment password. openCardPay adds a stored-value card with the balance the test needs
 * and walks to PaySelectActivity. It then calls FinishCardPay on that screen's private
 * PayBeginManager, found by reflection, and opens the CardPayTabActivity that the callback starts.
 * Results are read from the order and card rows in the stub server.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.ORDER_ID;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.answered;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.later;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.next;
import static com.gallerel.xiyijiang.ui.activity.other.pay.PayJobsTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.manager.PayBeginManager;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.AutoRechargeFragment;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.PassWordFragment;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.BillingOkActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.TutorialActivity;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Member-card payment on CardPayTabActivity (密码支付 / 手工扣款). The program declares the screen's start in
 * PaySelectActivity's PayBeginManager.OnPayFinish.FinishCardPay, but nothing in PayBeginManager calls that callback:
 * the tests call it on the pay screen, so the screen opens with the extras its starter puts.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPayTabActivityTest extends AppTest {

    /**
     * The signed-in home screen from setUp, which openCardPay starts from.
     */
    private Activity home;

    @Before
    public void setUp() {
        // Seeds 张三's order of 15.00 + 18.00 = 33.00 and signs the clerk in. The order is created
        // in PayJobsTest.signInWithOrderToSettle.
        home = PayJobsTest.signInWithOrderToSettle();
        // his payment password 135790
        member().addProperty("payPwd", MD5Utils.encode("135790"));
    }

    @Test
    public void payWithTheMembersCardPassword() {
        // A balance of 5000 fen (50.00) covers the 3300 fen order.
        Activity cardPay = openCardPay(5000);
        // The cast to the app's BaseActivity gives access to its toolbar, whose title names the
        // screen.
        assertEquals("会员卡支付", ((com.gallerel.xiyijiang.base.BaseActivity) cardPay).mToolbar.getTitle().toString());
        waitFor(() -> "张三".contentEquals(((TextView) cardPay.findViewById(R.id.tv_member_name)).getText()));
        ((ViewPager) cardPay.findViewById(R.id.vp_page)).setCurrentItem(1);
        View page = tab(cardPay, PassWordFragment.class);
        assertTrue(texts(page), texts(page).contains("应付金额：¥33"));
        EditText pwd = page.findViewById(R.id.edit_pay_pwd);
        // 会员卡支付密码问题: the help on card passwords (the store's official account)
        page.findViewById(R.id.tv_pwd_problem).performClick();
        // getNextStartedActivity consumes the help screen's intent. That way the later peek sees
        // the BillingOkActivity start and not this one.
        assertEquals(TutorialActivity.class.getName(), shadowOf(cardPay).getNextStartedActivity().getComponent().getClassName());

        // Four digits are refused on the screen with a toast, before any payment request is sent.
        pwd.setText("1357");
        page.findViewById(R.id.btn_pay_submit).performClick();
        assertEquals("请输入6位支付密码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A wrong six-digit password shows 支付密码错误. The order stays unpaid and the card keeps its
        // full 5000.
        pwd.setText("135791");
        page.findViewById(R.id.btn_pay_submit).performClick();
        waitFor(() -> shownDialog("支付密码错误") != null);
        assertEquals(0, order().get("payFlag").getAsInt());
        assertEquals(5000, card().get("balance").getAsInt());

        // The error dialog is dismissed first, so the next shownDialog lookups do not find it
        // again.
        shownDialog("支付密码错误").dismiss();
        pwd.setText("135790");
        page.findViewById(R.id.btn_pay_submit).performClick();
        waitFor(() -> order().get("payFlag").getAsInt() == 1);
        assertEquals(1, order().get("payType").getAsInt());
        // Paying with the card draws 5000 − 3300 = 1700 fen left on the card, and payType 1 marks
        // a card payment.
        assertEquals(1700, card().get("balance").getAsInt());
        // Each poll calls later(), which advances the clock by 200 ms, so the 1.5 s success bubble
        // can pass and the result screen can start.
        waitFor(() -> later() && shadowOf(cardPay).peekNextStartedActivity() != null);
        assertEquals(BillingOkActivity.class.getName(), shadowOf(cardPay).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(cardPay.isFinishing());
    }

    /** 手工扣款: no password; a card short of the amount pays what it holds and the rest goes to the cash payment. */
    @Test
    public void deductManuallyFromACardShortOfTheAmount() {
        // 2000 fen (20.00) is short of 3300. The prompt asks for the rest, 3300 − 2000 = 1300 fen,
        // that is ¥13, in cash.
        Activity cardPay = openCardPay(2000);
        View page = tab(cardPay, AutoRechargeFragment.class);
        assertTrue(texts(page), texts(page).contains("订单号：2407010009"));
        page.findViewById(R.id.btn_pay_submit).performClick();
        waitFor(() -> shownDialog("会员卡余额￥20另外需补￥13元，请收取现金。") != null);
        // cardTradeNo on the order marks the card's hold while the cash part is still open.
        assertTrue(order().has("cardTradeNo"));
        shownDialog("会员卡余额￥20另外需补￥13元，请收取现金。").findViewById(R.id.btn_dete_submit).performClick();
        Intent cash = shadowOf(cardPay).getNextStartedActivity();
        assertEquals(TabPayActivity.class.getName(), cash.getComponent().getClassName());
        // The cash screen's request parameters carry fee "1300", which is exactly the shortfall in
        // fen.
        assertEquals("1300", ((com.lzy.okgo.model.HttpParams) cash.getSerializableExtra("httpParams")).urlParamsMap.get("fee").get(0));

        // leaving the screen drops the card's hold
        cardPay.finish();
        // Finishing the card screen removes cardTradeNo from the order, and the card is back at
        // 2000.
        waitFor(() -> !order().has("cardTradeNo"));
        assertEquals(2000, card().get("balance").getAsInt());
    }

    // ---- helpers ----

    /**
     * 张三 holds a stored-value card with that balance (fen); the order's detail, 立即结算, 去结算: the pay screen
     * (PaySelectActivity) with the card chosen; there the card payment's start (FinishCardPay) opens CardPayTabActivity.
     */
    private Activity openCardPay(int balance) {
        // Adds the card row with balance and rechargeBalance both equal to the given balance and
        // nothing given as a bonus. It belongs to 张三's userId and the store's merchant.
        StubServer.state().table("memberCards").add(JsonParser.parseString("{'_id':{'$oid':'64a0000000000000000009c1'},"
                + "'cardId':{'$oid':'64a0000000000000000009c0'},'userId':{'$oid':'64a000000000000000000601'},"
                + "'pMid':'64a000000000000000000001','merchantId':{'$oid':'64a000000000000000000011'},'cardName':'储值卡',"
                + "'name':'储值卡','cardType':1,'type':1,'status':0,'balance':" + balance + ",'rechargeBalance':" + balance
                + ",'giveBalance':0,'remainCount':0,'discount':0}").getAsJsonObject());
        Activity settle = PayJobsTest.openSettlement(home);
        Activity pay = next(settle, R.id.tv_next_pay);
        // The card name appearing on the pay screen shows that the member's cards have loaded and
        // the card is chosen.
        waitFor(() -> "储值卡".contentEquals(((TextView) pay.findViewById(R.id.tv_card)).getText()));
        answered(pay);
        try {
            // payBeginManager is a private field of PaySelectActivity, so it is read by reflection
            // and made accessible.
            java.lang.reflect.Field manager = PaySelectActivity.class.getDeclaredField("payBeginManager");
            manager.setAccessible(true);
            ((PayBeginManager) manager.get(pay)).getOnPayFinish().FinishCardPay();
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown as an AssertionError, so the test fails instead of
            // needing a checked exception.
            throw new AssertionError(e);
        }
        // FinishCardPay only starts an activity. startNext builds the CardPayTabActivity from that
        // intent.
        Activity cardPay = startNext(pay);
        answered(cardPay);
        return cardPay;
    }

    /**
     * Returns the view of the first fragment of the type that has one. Fragments of the type that
     * have no view yet are passed over. If none has a view, the test fails.
     */
    private static View tab(Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** 张三, the order's member. */
    private static JsonObject member() {
        // The member is matched on the userId of the order's seed member. If there is no match,
        // the test fails.
        for (var m : StubServer.state().members) {
            if ("64a000000000000000000601".equals(m.getAsJsonObject().get("userId").getAsString())) return m.getAsJsonObject();
        }
        throw new AssertionError("no member");
    }

    private static JsonObject card() {
        // The first memberCards row. These tests treat it as the card that openCardPay added.
        return StubServer.state().table("memberCards").get(0).getAsJsonObject();
    }
}
