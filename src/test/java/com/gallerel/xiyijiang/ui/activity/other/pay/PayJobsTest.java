/*
 * Robolectric tests of settling an order and taking its payment, together with the static helpers
 * the other pay tests share. Each test seeds 张三's 33.00 order, then moves from the order detail to
 * the settlement screen, PaySelectActivity and TabPayActivity through next(). Each next() drains
 * stale starts, taps and builds the screen that was opened. Taps go through click/slowTap to get
 * past the app's double-tap guard. idleFor runs posted work, and waitFor polls until a request has
 * changed the stub server's order, member, card, coupon or trade rows. Assertions read those rows
 * through order() and StubServer.state().
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.TabCashFragment;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.TabCreditFragment;
import com.gallerel.xiyijiang.ui.activity.other.pay.fragment.TabQrCodeFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import laundry.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs H: settle an order and take its payment, from the settlement screen the order detail opens. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends AppTest {

    /**
     * The _id of the seeded order. It is used both to create the order and to find it again in
     * order().
     */
    static final String ORDER_ID = "64a000000000000000000901";

    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Every test in this class starts signed in with the order to settle already in the stub.
        home = signInWithOrderToSettle();
    }

    /** The clerk signed in, and an order of 张三 (seed member) taken in at the counter: 衬衫 15.00 + 西裤 18.00, to settle now, picked up in store. */
    static Activity signInWithOrderToSettle() {
        // Moves past the tap guard before the sign-in taps.
        slowTap();
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        // The order is unpaid (payFlag 0) at status 21. Its price of 3300 fen is the two pieces'
        // 1500 + 1800.
        StubServer.state().orders.add(JsonParser.parseString("{'_id':{'$oid':'" + ORDER_ID + "'},"
                + "'merchantId':'64a000000000000000000011','originalMid':'64a000000000000000000011',"
                + "'orderNo':2407010009,'status':21,'pathFlag':1,'userId':{'$oid':'64a000000000000000000601'},"
                + "'contact':'张三','phone':'13900000001','settlingMethod':1,'deliverType':2,'payFlag':0,'price':3300,"
                + "'clothes':[{'id':{'$oid':'64a000000000000000000951'},'name':'衬衫','originalPrice':1500,'payFlag':0,"
                + "'dryClean':[{'name':'干洗','price':1500}]},"
                + "{'id':{'$oid':'64a000000000000000000952'},'name':'西裤','originalPrice':1800,'payFlag':0,"
                + "'dryClean':[{'name':'干洗','price':1800}]}]}").getAsJsonObject());
        return home;
    }

    /** The order's detail (OrderDeterMineActivity, opened as the order lists do), then its 立即结算: the settlement screen. */
    static Activity openSettlement(Activity home) {
        // The detail screen gets the extras the order lists pass, including queryType 1 and
        // eventbusType 601.
        Intent intent = new Intent(home, com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity.class)
                .putExtra("showShopValue", true).putExtra("orderId", ORDER_ID).putExtra("queryType", 1).putExtra("eventbusType", 601);
        Activity detail = Robolectric.buildActivity(com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity.class, intent).setup().get();
        waitFor(() -> find(detail.getWindow().getDecorView(), "立即结算") != null);
        // getNextStartedActivity removes one queued intent per call, so this empty loop empties
        // the queue. After it, the next intent seen is the one the tap starts.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        slowTap();
        find(detail.getWindow().getDecorView(), "立即结算").performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity settle = startNext(detail);
        // Runs 700 ms of posted work on the new screen before waiting for the member's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> texts(settle.getWindow().getDecorView()).contains("张三"));
        return settle;
    }

    /** From the settlement screen through 去结算 to the payment choice (PaySelectActivity) with its amount loaded. */
    private Activity toPaySelect() {
        Activity settle = openSettlement(home);
        // The settlement screen shows the order's 3300 fen as ¥33.
        assertTrue(texts(settle.getWindow().getDecorView()).contains("结算金额: ¥33"));
        Activity pay = next(settle, R.id.tv_next_pay);
        // The coupon line is filled with 无 once the pay screen has loaded. The seeded member has
        // no coupon here.
        waitFor(() -> "无".contentEquals(((TextView) pay.findViewById(R.id.tv_coupon)).getText()));
        answered(pay);
        return pay;
    }

    /** Waits until the screen's requests that show a loading dialog (DialogCallback) have answered. */
    @SuppressWarnings("deprecation")
    static void answered(Activity activity) {
        // The check uses the platform FragmentManager (hence the deprecation warning). The wait
        // ends at once if no loading dialog was ever shown.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") == null);
    }

    /** Taps the view as a person would, not within the 600 ms double-tap guard (BaseActivity.isFastClick). */
    static void click(Activity activity, int id) {
        // 700 ms is more than the 600 ms guard, so the tap that follows does not count as a double
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        slowTap();
        activity.findViewById(id).performClick();
    }

    /** The guard reads the wall clock: a person's next tap comes after it (its last tap time set back). */
    static void slowTap() {
        timePasses();
    }

    /** Taps the view and returns the screen that the tap opened (system permission prompts are skipped). */
    static Activity next(Activity from, int id) {
        // Empties the queue of started intents so that the intent read after the tap is the tap's
        // own.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        click(from, id);
        // A started intent without a component is not taken as the opened screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        Activity opened = startNext(from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return opened;
    }

    /** The payment-method screen (TabPayActivity) that 去结算 on the payment choice opens, its channels loaded. */
    private Activity toTabPay() {
        Activity tabPay = next(toPaySelect(), R.id.tv_next_pay);
        waitFor(() -> texts(tabPay.getWindow().getDecorView()).contains("¥33"));
        return tabPay;
    }

    /** The view of the payment-method tab's fragment of that type. */
    static View tab(Activity tabPay, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) tabPay).getSupportFragmentManager().getFragments()) {
            // Unlike the helper in CardPayTabActivityTest, this returns the first fragment of the
            // type even when its view is null.
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Types into the latest dialog's field and taps its button. */
    static void answerDialog(int field, String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A field id of 0 means nothing is typed, only the button is tapped.
        if (field != 0) ((EditText) dialog.findViewById(field)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        slowTap();
        dialog.findViewById(button).performClick();
    }

    /** Lets 200 ms of the screen's time pass (the success bubble hides after 1.5 s), for waitFor. */
    static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // It always returns true, so `later() && condition` moves the clock on each poll before
        // checking the condition.
        return true;
    }

    static JsonObject order() {
        for (var o : StubServer.state().orders) {
            JsonObject order = o.getAsJsonObject();
            // _id is stored as an object holding $oid, so the match is done on its JSON text.
            if (order.get("_id").toString().contains(ORDER_ID)) return order;
        }
        throw new AssertionError("no order");
    }

    @Test
    public void settleAnOrderAndTakeCash() {
        Activity pay = toPaySelect();
        // With no coupon or change, the amount due is the full 33.
        assertEquals("33", ((TextView) pay.findViewById(R.id.tv_realFee)).getText().toString());
        Activity tabPay = next(pay, R.id.tv_next_pay);
        waitFor(() -> texts(tabPay.getWindow().getDecorView()).contains("¥33"));
        // tv_submit_pwd on the default tab takes cash. payType 4 and payedFee 3300 record it.
        click(tabPay, R.id.tv_submit_pwd);
        waitFor(() -> order().get("payFlag").getAsInt() == 1);
        assertEquals(4, order().get("payType").getAsInt());
        assertEquals(3300, order().get("payedFee").getAsInt());
        waitFor(() -> later() && tabPay.isFinishing());
    }

    @Test
    public void adjustTheAmountDueBeforePaying() {
        Activity pay = toPaySelect();
        TextView realFee = pay.findViewById(R.id.tv_realFee);
        click(pay, R.id.ll_zj);
        // a mistyped amount is deleted again before the right one
        EditText amount = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        amount.setText("5");
        amount.setText("");
        answerDialog(R.id.content, "5.5", R.id.dialog_but);
        // ll_zj takes 5.5 off: 33 − 5.5 = 27.5.
        waitFor(() -> "27.5".contentEquals(realFee.getText()));
        click(pay, R.id.ll_zz);
        answerDialog(R.id.content, "80", R.id.dialog_but);
        // ll_zz applies 80: 27.5 × 0.8 = 22. The order's modifiedFee becomes 2200 fen, and that is
        // the amount paid.
        waitFor(() -> "22".contentEquals(realFee.getText()));
        assertEquals(2200, order().get("modifiedFee").getAsInt());
        Activity tabPay = next(pay, R.id.tv_next_pay);
        waitFor(() -> texts(tabPay.getWindow().getDecorView()).contains("¥22"));
        click(tabPay, R.id.tv_submit_pwd);
        waitFor(() -> order().get("payFlag").getAsInt() == 1);
        assertEquals(2200, order().get("payedFee").getAsInt());
    }

    @Test
    public void aFreeOrderNeedsItsWayChosenEachTime() {
        Activity pay = toPaySelect();
        // 免单 via 抖音 is chosen, then given up
        click(pay, R.id.ll_miandan);
        // 抖音 is chosen as the way of the free order, and then the dialog is cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_douyin).performClick();
        answerDialog(0, null, R.id.cancel_but);
        // opened again and confirmed without choosing: the order stays at its price
        click(pay, R.id.ll_miandan);
        answerDialog(0, null, R.id.dialog_but);
        waitFor(() -> true);
        // Confirming without a way chosen changes nothing: there is no modifiedFee, the amount
        // stays 33, and a toast asks for the way. The choice made before the cancel is not kept.
        assertTrue(!order().has("modifiedFee"));
        assertEquals("33", ((TextView) pay.findViewById(R.id.tv_realFee)).getText().toString());
        assertEquals("请先选择免单方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void putTheOrderOnTheMembersAccount() {
        Activity tabPay = toTabPay();
        click(tabPay, R.id.ll_tab_gz);
        View credit = tab(tabPay, TabCreditFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        slowTap();
        credit.findViewById(R.id.tv_submit_pwd).performClick();
        // payFlag 4 marks an order put on account. The full 3300 is recorded on the order and as
        // debt on the first member row.
        waitFor(() -> order().get("payFlag").getAsInt() == 4);
        assertEquals(3300, order().get("onAccountFee").getAsInt());
        assertEquals(3300, StubServer.state().members.get(0).getAsJsonObject().get("debtFee").getAsInt());
    }

    @Test
    public void putTheOrderOnAccountAgainAfterTheFirstTryFailed() {
        Activity tabPay = toTabPay();
        click(tabPay, R.id.ll_tab_gz);
        View credit = tab(tabPay, TabCreditFragment.class);
        // The first 挂账 try fails while the network is down, and its dialog is closed.
        putOnAccountWhileTheNetworkIsDown(credit);
        // a look at the cash tab, then back to 挂账: the whole 33.00 is still to go on account
        click(tabPay, R.id.ll_tab_xj);
        click(tabPay, R.id.ll_tab_gz);
        // After switching tabs away and back, the credit tab still shows the whole ¥33 to put on
        // account.
        assertEquals("¥33", ((TextView) credit.findViewById(R.id.tv_price)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        slowTap();
        credit.findViewById(R.id.tv_submit_pwd).performClick();
        waitFor(() -> order().get("payFlag").getAsInt() == 4);
        assertEquals(3300, order().get("onAccountFee").getAsInt());
    }

    @Test
    public void takeCashAfterPuttingTheRestOnAccountFailed() {
        Activity tabPay = toTabPay();
        click(tabPay, R.id.ll_tab_gz);
        View credit = tab(tabPay, TabCreditFragment.class);
        // 30% paid now (10.00), the rest on account; the network drops
        click(tabPay, R.id.iv_nomal);
        click(tabPay, R.id.tv_30);
        putOnAccountWhileTheNetworkIsDown(credit);
        // the customer pays the whole 33.00 in cash instead
        click(tabPay, R.id.ll_tab_xj);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        slowTap();
        // After the failed split, the cash tab's submit still takes the whole 3300.
        tab(tabPay, TabCashFragment.class).findViewById(R.id.tv_submit_pwd).performClick();
        waitFor(() -> order().get("payFlag").getAsInt() == 1);
        assertEquals(3300, order().get("payedFee").getAsInt());
    }

    /** 挂账's 确认 while the network is down: the failure is shown, and 关闭 closes it. */
    private void putOnAccountWhileTheNetworkIsDown(View credit) {
        // whileTheNetworkIsDown runs the block with the network off. The tap and the wait for the
        // 失败 dialog both happen inside it.
        whileTheNetworkIsDown(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            slowTap();
            credit.findViewById(R.id.tv_submit_pwd).performClick();
            waitFor(() -> shownDialog("失败") != null);
        });
        slowTap();
        // 关闭 is pressed after the block, once the network is back.
        find(shownDialog("失败").getWindow().getDecorView(), "关闭").performClick();
    }

    @Test
    public void customerScannedQrPaymentStaysUnpaidAndSwitchingClosesIt() {
        Activity tabPay = toTabPay();
        click(tabPay, R.id.ll_tab_wx);
        View qr = tab(tabPay, TabQrCodeFragment.class);
        // Waits until the QR image is shown and exactly one trade row exists in the stub. That row
        // is the trade the tab opened.
        waitFor(() -> ((android.widget.ImageView) qr.findViewById(R.id.img_code)).getDrawable() != null
                && StubServer.state().table("trades").size() == 1);
        JsonObject trade = StubServer.state().table("trades").get(0).getAsJsonObject();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        slowTap();
        // tv_validation asks whether the customer has paid. The trade is still open, so a toast
        // says 尚未支付！ and the screen stays.
        qr.findViewById(R.id.tv_validation).performClick();
        waitFor(() -> "尚未支付！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, order().get("payFlag").getAsInt());
        assertTrue(!tabPay.isFinishing());
        // leaving the QR tab asks first, then closes the open trade
        click(tabPay, R.id.ll_tab_xj);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在进行中"));
        answerDialog(0, null, R.id.dialog_but);
        // After the confirmation, the trade's status becomes 2 and the order stays unpaid.
        waitFor(() -> trade.get("status").getAsInt() == 2);
        assertEquals(0, order().get("payFlag").getAsInt());
        // the QR tab polls every 5 s on its own thread while shown: let the last poll answer here, not in a later test
        try {
            // 5.5 s is one 5 s poll period plus 0.5 s.
            Thread.sleep(5500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> true);
    }

    @Test
    public void payFromTheMembersStoredValueCard() {
        // 张三 holds a stored-value card of the merchant (CardHandlers' memberCards shape) with 50.00 on it
        StubServer.state().table("memberCards").add(JsonParser.parseString("{'_id':{'$oid':'64a0000000000000000009c1'},"
                + "'cardId':{'$oid':'64a0000000000000000009c0'},'userId':{'$oid':'64a000000000000000000601'},"
                + "'pMid':'64a000000000000000000001','merchantId':{'$oid':'64a000000000000000000011'},'cardName':'储值卡',"
                + "'name':'储值卡','cardType':1,'type':1,'status':0,'balance':5000,'rechargeBalance':5000,'giveBalance':0,"
                + "'remainCount':0,'discount':0}").getAsJsonObject());
        Activity pay = toPaySelect();
        // The card row added above is picked on the pay screen, so 去结算 there pays by card
        // directly.
        assertEquals("储值卡", ((TextView) pay.findViewById(R.id.tv_card)).getText().toString());
        click(pay, R.id.tv_next_pay);
        waitFor(() -> order().get("payFlag").getAsInt() == 1);
        assertEquals(1, order().get("payType").getAsInt());
        // 5000 − 3300 = 1700 fen is left on the card.
        assertEquals(1700, StubServer.state().table("memberCards").get(0).getAsJsonObject().get("balance").getAsInt());
        waitFor(() -> later() && shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.BillingOkActivity.class.getName(),
                shadowOf(pay).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void abandonThePaymentInProgress() {
        Activity tabPay = toTabPay();
        // the toolbar's back arrow
        androidx.appcompat.widget.Toolbar toolbar = tabPay.findViewById(R.id.toolbar);
        // The navigation arrow is the toolbar's ImageButton child, so every ImageButton child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        abandonConfirmed(tabPay);
    }

    @Test
    public void leaveThePaymentWhenTheShopHasNoPaymentChannel() {
        // the shop has no payment channel configured: the channel list answers with an error
        for (int i = 0; i < 4; i++) StubServer.state().table("payChannels").remove(0);
        Activity tabPay = next(toPaySelect(), R.id.tv_next_pay);
        waitFor(() -> shownDialog("支付配置错误") != null);
        Dialog error = shownDialog("支付配置错误");
        slowTap();
        error.findViewById(R.id.dialog_but).performClick();
        abandonConfirmed(tabPay);
    }

    /** 确认要放弃当前订单？ is answered yes: the payment screen closes with result 31 and the order stays unpaid. */
    private void abandonConfirmed(Activity tabPay) {
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认要放弃当前订单？"));
        // btn_cancel is the button that answers yes to giving up. The screen then finishes with
        // result code 31.
        answerDialog(0, null, R.id.btn_cancel);
        waitFor(tabPay::isFinishing);
        assertEquals(31, shadowOf(tabPay).getResultCode());
        assertEquals(0, order().get("payFlag").getAsInt());
    }

    @Test
    public void takeCashByThePersonalWeChatCodeWhenCashIsNotOffered() {
        // the shop takes counter payments by its personal WeChat code only (no 现金收款 channel)
        StubServer.state().table("payChannels").remove(0);
        Activity tabPay = toTabPay();
        click(tabPay, R.id.tv_submit_pwd);
        waitFor(() -> order().get("payFlag").getAsInt() == 1);
        // subCashType 2 records that the counter payment went through the personal WeChat code.
        assertEquals(2, order().get("subCashType").getAsInt());
    }

    @Test
    public void writeOffAnOrderPutOnAccount() {
        JsonObject order = order();
        // The order is already on account for all of its 3300, and the member owes the same 3300.
        order.addProperty("payFlag", 4);
        order.addProperty("realFee", 3300);
        order.addProperty("onAccountFee", 3300);
        order.addProperty("unPayedFee", 3300);
        JsonObject member = StubServer.state().members.get(0).getAsJsonObject();
        member.addProperty("debtFee", 3300);
        // the payment screen as the order detail's 销账 opens it (OrderDeterMineActivity.writeOffOnAccountOrder)
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        // fee is given as a long in fen, together with the member and the order id.
        params.put("fee", 3300L);
        params.put("userId", "64a000000000000000000601");
        params.put("oid", ORDER_ID);
        // The extras mirror the order detail's 销账 start: isGZ 5, and the write-off URLs for cash
        // and for QR payment.
        Intent intent = new Intent(home, TabPayActivity.class)
                .putExtra("userId", "64a000000000000000000601").putExtra("merchantId", "64a000000000000000000011")
                .putExtra("httpParams", params).putExtra("isGZ", 5)
                .putExtra("httpUrl", com.gallerel.xiyijiang.config.constant.Urls.URL_writeOffOnAccountOrder)
                .putExtra("httpUrlWZ", com.gallerel.xiyijiang.config.constant.Urls.URL_qrPay_writeOffOnAccountOrder);
        Activity tabPay = Robolectric.buildActivity(TabPayActivity.class, intent).setup().get();
        waitFor(() -> texts(tabPay.getWindow().getDecorView()).contains("¥33"));
        click(tabPay, R.id.tv_submit_pwd);
        waitFor(() -> order.get("payFlag").getAsInt() == 1);
        // Paying clears the member's debt to 0. The order becomes paid but keeps its onAccountFee
        // of 3300.
        assertEquals(0, member.get("debtFee").getAsInt());
        assertEquals(3300, order.get("onAccountFee").getAsInt());
        waitFor(() -> later() && tabPay.isFinishing());
    }

    @Test
    public void settleTheMembersHistoricDebt() {
        // an earlier order of 张三 still owes 20.00 on account
        StubServer.state().orders.add(JsonParser.parseString("{'_id':{'$oid':'64a000000000000000000902'},"
                + "'merchantId':'64a000000000000000000011','orderNo':2407010008,'status':3,'pathFlag':1,"
                + "'userId':{'$oid':'64a000000000000000000601'},'payFlag':4,'realFee':2000,'onAccountFee':2000,"
                + "'unPayedFee':2000,'payTime':{'$date':1719800000000},'clothes':[]}").getAsJsonObject());
        JsonObject member = StubServer.state().members.get(0).getAsJsonObject();
        member.addProperty("debtFee", 2000);
        Activity settle = openSettlement(home);
        // The settlement screen shows the 2000 fen debt as - ¥20.
        assertTrue(texts(settle.getWindow().getDecorView()).contains("- ¥20"));
        // settle_account_tv_cancel opens the arrears screen, and its btn_xiaozhang_submit opens
        // the list of orders on account.
        Activity arrears = next(settle, R.id.settle_account_tv_cancel);
        Activity debts = next(arrears, R.id.btn_xiaozhang_submit);
        android.widget.ListView list = com.gallerel.xiyijiang.WashData.list(debts.getWindow().getDecorView());
        // The list is ready once it holds a row beyond its headers and footers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row comes right after the header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.itemCheckBox).performClick();
        // With that row checked, the total reads one order of 20.
        assertTrue(texts(debts.getWindow().getDecorView()).contains("合计：1单20"));
        Activity tabPay = next(debts, R.id.btn_xiaozhang_submit);
        waitFor(() -> texts(tabPay.getWindow().getDecorView()).contains("¥20"));
        click(tabPay, R.id.tv_submit_pwd);
        waitFor(() -> member.get("debtFee").getAsInt() == 0);
        // The last order in the stub is the one added in this test. Settling its debt marks it
        // paid.
        assertEquals(1, StubServer.state().orders.get(StubServer.state().orders.size() - 1).getAsJsonObject().get("payFlag").getAsInt());
    }

    @Test
    public void resolveAnInterruptedQrPayment() {
        // a QR payment was shown to the customer, then the payment screen was left without closing it
        JsonObject trade = JsonParser.parseString("{'tradeNo':'QR1','orderId':'" + ORDER_ID + "',"
                + "'userId':'64a000000000000000000601','fee':3300,'status':0}").getAsJsonObject();
        StubServer.state().table("trades").add(trade);
        order().add("tradeNoArr", JsonParser.parseString("[{'val':'QR1','type':2,'status':0}]"));
        order().addProperty("realFee", 3300);
        // 全部订单's abnormal-payment icon lists it
        Activity all = openTile(home, "全部订单");
        // The first options-menu item's action view opens the abnormal-payment list.
        shadowOf(all).getOptionsMenu().getItem(0).getActionView().performClick();
        Activity abnormal = startNext(all);
        waitFor(() -> texts(abnormal.getWindow().getDecorView()).contains("订单编号：2407010009"));
        android.widget.ListView list = com.gallerel.xiyijiang.WashData.list(abnormal.getWindow().getDecorView());
        waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        int row = list.getHeaderViewsCount();
        while (shadowOf(abnormal).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        // The row's adapter view and position are passed as a real tap would pass them. The screen
        // started is the order detail.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(startNext(abnormal) instanceof com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity);
        // the detail offers to undo the open trade
        var app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // The detail shows a popup with tv_undo once it has found the open trade.
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().getContentView().findViewById(R.id.tv_undo) != null);
        slowTap();
        app.getLatestPopupWindow().getContentView().findViewById(R.id.tv_undo).performClick();
        // Undoing sets the trade and its tradeNoArr entry to status 2, and the order stays unpaid.
        waitFor(() -> trade.get("status").getAsInt() == 2);
        assertEquals(0, order().get("payFlag").getAsInt());
        assertEquals(2, order().getAsJsonArray("tradeNoArr").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void redoAnInterruptedWriteOffFromTheAbnormalOrders() {
        // the order was put on account; its 销账 by QR code was shown, then left without closing the trade
        order().addProperty("status", 3);
        order().addProperty("payFlag", 4);
        order().addProperty("realFee", 3300);
        JsonObject trade = JsonParser.parseString("{'tradeNo':'QR2','orderId':'" + ORDER_ID + "',"
                + "'userId':'64a000000000000000000601','fee':3300,'status':0}").getAsJsonObject();
        StubServer.state().table("trades").add(trade);
        Activity all = openTile(home, "全部订单");
        shadowOf(all).getOptionsMenu().getItem(0).getActionView().performClick();
        Activity abnormal = startNext(all);
        waitFor(() -> texts(abnormal.getWindow().getDecorView()).contains("销账订单"));
        android.widget.ListView list = com.gallerel.xiyijiang.WashData.list(abnormal.getWindow().getDecorView());
        int row = list.getHeaderViewsCount();
        while (shadowOf(abnormal).getNextStartedActivity() != null) {
            // earlier starts (permission prompts) are not the app's screens
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity detail = startNext(abnormal);
        slowTap();
        // 重新销账 opens TabPayActivity with isGZ 4, unlike the 5 used by the write-off started from
        // the detail.
        find(detail.getWindow().getDecorView(), "重新销账").performClick();
        waitFor(() -> true);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertTrue(next != null && TabPayActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(4, next.getIntExtra("isGZ", 0));
        // The trade is still open (status 0) when the payment screen starts.
        assertEquals(0, trade.get("status").getAsInt());
    }

    @Test
    public void applyACouponAtCheckout() {
        // 张三 holds a 满30减5 coupon (CardHandlers' coupons shape)
        StubServer.state().table("coupons").add(JsonParser.parseString("{'_id':{'$oid':'64a0000000000000000009d1'},"
                + "'couponId':{'$oid':'64a0000000000000000009d0'},'userId':{'$oid':'64a000000000000000000601'},"
                + "'pMid':'64a000000000000000000001','name':'满30减5','type':2,'fee':500,'money':500,'full':3000,"
                + "'startUseFee':3000,'count':1,'status':0}").getAsJsonObject());
        Activity pay = next(openSettlement(home), R.id.tv_next_pay);
        waitFor(() -> "33".contentEquals(((TextView) pay.findViewById(R.id.tv_realFee)).getText()));
        answered(pay);
        var app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // the coupon list opens once the member's coupons have loaded
        waitFor(() -> {
            // The tap is repeated on each poll until a popup appears, because the list opens only
            // after the coupons have loaded.
            pay.findViewById(R.id.ll_selectCoupon).performClick();
            return app.getLatestPopupWindow() != null;
        });
        View coupons = app.getLatestPopupWindow().getContentView();
        android.widget.ListView list = coupons.findViewById(R.id.popwindow_lv);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("满30减5"));
        row.findViewById(R.id.pop_item_iv_jia).performClick();
        // tv_sure confirms the choice. The amount then drops 33 − 5 = 28.
        coupons.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> "28".contentEquals(((TextView) pay.findViewById(R.id.tv_realFee)).getText()));
        answered(pay);
        Activity tabPay = next(pay, R.id.tv_next_pay);
        waitFor(() -> texts(tabPay.getWindow().getDecorView()).contains("¥28"));
        click(tabPay, R.id.tv_submit_pwd);
        waitFor(() -> order().get("payFlag").getAsInt() == 1);
        assertEquals(2800, order().get("payedFee").getAsInt());
        // The order is paid 2800 fen, and the coupon's status becomes 1 once it is used.
        assertEquals(1, StubServer.state().table("coupons").get(0).getAsJsonObject().get("status").getAsInt());
    }
}
