/*
 * Robolectric tests that drive a member's year card through its screens and check what reaches
 * StubServer's records. Each test signs a clerk in, seeds the one card with giveYearCard, and
 * reaches the card screen through openYearCard, which goes by way of the member detail list. The
 * test then taps through one job (re-gift, deduction, refund, renewal, plan change or coupon use)
 * and polls the memberCards, cardRecords or coupons table until the change lands. Money is kept in
 * hundredths of a yuan, so 50000 shows as 500. Setting annualCardAccount on the first merchant
 * unlocks the paid-only jobs, and it must be set before the card screen opens, because the screen
 * asks for the subscription while it loads.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.STORE_ID;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.ZHANG_USER_ID;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.clickItem;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.dialogWith;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.onlyCard;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.openMember;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.signInClerk;
import static com.gallerel.xiyijiang.ui.activity.page3.tab1.card.CardJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.common.YearCardGivePlanListActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.google.gson.JsonParser;

import laundry.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's year card (超级会员年卡); the merchant's year-card subscription stays unpaid unless a test pays it. */
@RunWith(RobolectricTestRunner.class)
public class YearCardJobsTest extends AppTest {

    /** 张三 holds a 黄金年卡 (sold while the subscription was paid) with 500 yuan of consumption fund. */
    private static void giveYearCard() {
        // The JSON uses single quotes, which Gson's lenient parseString accepts. The card's _id is
        // the same value that later coupons carry in svipCardId, which ties those coupons to this
        // card. nowFee 50000 is the 500 yuan fund, and discount 85 is what the screens show as
        // 享8.5折. The end time is now plus 200 days; the L suffix keeps 200 × 86,400,000 (about 1.7
        // × 10^10) from overflowing int.
        StubServer.state().table("memberCards").add(JsonParser.parseString("{'_id':{'$oid':'64a000000000000000000e02'},"
                + "'cardId':{'$oid':'64a000000000000000000c05'},'userId':{'$oid':'" + ZHANG_USER_ID + "'},"
                + "'pMid':'64a000000000000000000001','merchantId':{'$oid':'" + STORE_ID + "'},'originalShopName':'净衣坊总店',"
                + "'cardName':'黄金年卡','name':'黄金年卡','cardType':6,'type':6,'cardLevel':1,'status':0,'getPath':2,'carDesc':'',"
                + "'discount':85,'rechargeBalance':99900,'nowFee':50000,'basicFee':50000,'cycleGivingBalance':0,'cycleGiveType':0,"
                + "'cycleGiveCount':4,'alreadyGiveFee':0,'consume_gold':[50000,0],'discountList':[],"
                + "'createTime':{'$date':1719800000000},'endTime':{'$date':" + (System.currentTimeMillis() + 200 * 86_400_000L) + "}}"));
    }

    /** The member screen's 会员卡 tab, the year card tapped: the year card screen, loaded and its subscription asked. */
    private static YearMCardActivity openYearCard(Activity home) {
        MemberDetailActivity detail = openMember(home);
        AdapterView<?> cards = detail.findViewById(R.id.alist_cards);
        // The adapter may still be null or empty while the member's cards load, so the wait checks
        // both before requiring exactly one card.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        View row = cards.getAdapter().getView(0, null, cards);
        // The row is rendered straight from the adapter, which shows that the list row already
        // carries the discount and the fund before any tap.
        assertTrue(texts(row), texts(row).contains("享8.5折") && texts(row).contains("消费金金额：500"));
        clickItem(cards, 0);
        YearMCardActivity card = started(detail, YearMCardActivity.class);
        // Waits on the card name because the screen fills its fields only after its own load ends.
        waitFor(() -> "黄金年卡".contentEquals(((TextView) card.findViewById(R.id.tv_cardname)).getText()));
        // the screen goes on to ask for the plans it may change to and for the year-card subscription
        CardJobsTest.settle();
        return card;
    }

    @Test
    public void viewAYearCardWhoseRegiftStaysBlockedWhileUnpaid() {
        Activity home = signInClerk("app_deduction_member_card_discount_rate");
        giveYearCard();
        YearMCardActivity card = openYearCard(home);
        assertEquals("享8.5折", ((TextView) card.findViewById(R.id.tv_user_balance)).getText().toString());
        assertEquals("可用消费金：500   待解冻消费金：0", ((TextView) card.findViewById(R.id.tv_ky)).getText().toString());
        assertEquals("¥500", ((TextView) card.findViewById(R.id.tv_availableAmount)).getText().toString());
        // year-card subscription unpaid: no plan change offered, re-gift refused on the screen
        assertEquals(View.GONE, card.findViewById(R.id.tv_bg_money).getVisibility());
        card.findViewById(R.id.againPresentBtn).performClick();
        dialogWith("年卡功能已到期，请到商户后台续费后恢复功能使用");
        // Still 50000 after the tap, so the refused re-gift gave nothing.
        assertEquals(50000, onlyCard().get("nowFee").getAsInt());
    }

    @Test
    public void viewAYearCardsGiftPlan() {
        Activity home = signInClerk();
        giveYearCard();
        // opened 100 days ago: the plan's four quarterly gifts of 100 yuan, two of them given, two still ahead
        onlyCard().add("createTime", JsonParser.parseString("{'$date':" + (System.currentTimeMillis() - 100 * 86_400_000L) + "}"));
        YearMCardActivity card = openYearCard(home);
        card.findViewById(R.id.xiaoFeiMoneyDetails).performClick();
        YearCardGivePlanListActivity plan = started(card, YearCardGivePlanListActivity.class);
        ListView list = plan.findViewById(R.id.lv_order);
        // Four rows are expected, one for each gift.
        assertEquals(4, list.getAdapter().getCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 4; i++) rows.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append('|');
        // Each row's newlines become spaces, and the pattern wants a space before the added '|',
        // so a row reads like "A至B ¥100 已解冻 |". The pattern requires exactly two unfrozen rows
        // followed by two pending ones, in that order.
        assertTrue(rows.toString(), rows.toString().matches("(\\S+至\\S+ ¥100 已解冻 \\|){2}(\\S+至\\S+ ¥100 待解冻 \\|){2}"));
    }

    @Test
    public void regiftAYearCardOnceTheSubscriptionIsPaid() {
        regift("100", "20");
        // 62000 = 50000 held + (100 cash + 20 gift) × 100. The wait polls until the server's
        // record shows the sum.
        waitFor(() -> onlyCard().get("nowFee").getAsInt() == 62000);
        // alreadyGiveFee holds only the gifted part: 20 yuan stored as 2000.
        assertEquals(2000, onlyCard().get("alreadyGiveFee").getAsInt());
    }

    /** A lone decimal point typed as the cash amount is refused with the amount's message; nothing is given. */
    @Test
    public void regiftRefusesALoneDecimalPointAsTheCashAmount() {
        Dialog give = regift(".", "20");
        // regift returns the dialog even when the amount is refused, so the test can check that
        // the dialog is still open.
        assertEquals("收现金额必须大于0元！", ShadowToast.getTextOfLatestToast());
        assertTrue(give.isShowing());
        assertEquals(50000, onlyCard().get("nowFee").getAsInt());
    }

    /** 再次赠送 on the year card of a merchant whose subscription is paid: cash and gift typed, submitted. */
    private Dialog regift(String cash, String gift) {
        Activity home = signInClerk();
        giveYearCard();
        // The subscription is marked paid before the card screen opens, because the screen asks
        // for it while loading.
        StubServer.state().merchants.get(0).getAsJsonObject().addProperty("annualCardAccount", true);
        YearMCardActivity card = openYearCard(home);
        card.findViewById(R.id.againPresentBtn).performClick();
        // Right after the tap, the give dialog is the newest dialog.
        Dialog give = ShadowDialog.getLatestDialog();
        ((EditText) give.findViewById(R.id.ed_one)).setText(cash);
        ((EditText) give.findViewById(R.id.ed_two)).setText(gift);
        give.findViewById(R.id.btn_submit).performClick();
        return give;
    }

    @Test
    public void deductFromAYearCard() {
        Activity home = signInClerk("app_deduction_member_card_fee");
        giveYearCard();
        YearMCardActivity card = openYearCard(home);
        card.findViewById(R.id.tv_kk_money).performClick();
        YearAutoChargeActivity charge = started(card, YearAutoChargeActivity.class);
        // The deduction screen offers the whole 500 yuan fund.
        assertEquals("500元", ((TextView) charge.findViewById(R.id.tv_rprice)).getText().toString());
        ((EditText) charge.findViewById(R.id.edit_kprice)).setText("120");
        ((EditText) charge.findViewById(R.id.edit_desc)).setText("干洗大衣");
        charge.findViewById(R.id.btn_chage_submit).performClick();
        // The confirmation dialog is found by the amount it repeats, 120.
        dialogWith("120").findViewById(R.id.btn_submit).performClick();
        // 50000 − 120 × 100 = 38000.
        waitFor(() -> onlyCard().get("nowFee").getAsInt() == 38000);
        // The note typed with the deduction lands in the first cardRecords entry.
        assertEquals("干洗大衣", StubServer.state().table("cardRecords").get(0).getAsJsonObject().get("note").getAsString());
    }

    @Test
    public void refundAYearCard() {
        Activity home = signInClerk();
        giveYearCard();
        YearMCardActivity card = openYearCard(home);
        // The refund sits behind the first toolbar menu item, which opens a popup list.
        Menu menu = shadowOf(card).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        AdapterView<?> actions = findAdapterView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 1 of that popup list is the refund action.
        clickItem(actions, 1);
        Dialog refund = dialogWith("确认给会员13900000001办理退费操作");
        ((EditText) refund.findViewById(R.id.money)).setText("300");
        ((EditText) refund.findViewById(R.id.content)).setText("会员搬家");
        refund.findViewById(R.id.dialog_but).performClick();
        // The refund's confirmation opens as a second dialog. The wait rules out the first dialog,
        // so the tap below reaches the new one.
        waitFor(() -> ShadowDialog.getLatestDialog() != refund && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but).performClick();
        waitFor(() -> onlyCard().get("status").getAsInt() == 1);
        // The 300 yuan typed becomes refundFee 30000, and status turns from 0 to 1.
        assertEquals(30000, onlyCard().get("refundFee").getAsInt());
        assertEquals("会员搬家", onlyCard().get("refundDesc").getAsString());
        CardJobsTest.finishes(card);
    }

    /**
     * Depth-first search of the view tree, root included. It returns the first AdapterView it
     * meets, or null if there is none.
     */
    private static AdapterView<?> findAdapterView(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findAdapterView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void renewAYearCardOnlyWhileTheSubscriptionIsPaid() {
        Activity home = signInClerk();
        giveYearCard();
        // The end time is read before the renewal so the new one can be compared with it.
        long end = onlyCard().getAsJsonObject("endTime").get("$date").getAsLong();
        YearMCardActivity card = openYearCard(home);
        card.findViewById(R.id.tv_xq_money).performClick();
        YearMemberRechargeActivity renew = started(card, YearMemberRechargeActivity.class);
        waitFor(() -> "黄金年卡".contentEquals(((TextView) renew.findViewById(R.id.tv_memberCardname)).getText()));
        renew.findViewById(R.id.btn_confirmRenewal).performClick();
        // While unpaid, the renewal is refused with the same expiry message as the re-gift.
        dialogWith("年卡功能已到期，请到商户后台续费后恢复功能使用");

        // paid by the test: the renewal goes through the cash payment and adds a year and the plan's fund
        StubServer.state().merchants.get(0).getAsJsonObject().addProperty("annualCardAccount", true);
        // A fresh card screen is opened because the first one asked for the subscription while it
        // was still unpaid.
        YearMemberRechargeActivity again = clickAndStart(openYearCard(home), R.id.tv_xq_money, YearMemberRechargeActivity.class);
        waitFor(() -> "黄金年卡".contentEquals(((TextView) again.findViewById(R.id.tv_memberCardname)).getText()));
        again.findViewById(R.id.btn_confirmRenewal).performClick();
        // Confirming the 999 yuan renewal price leads on to the pay screen.
        dialogWith("续期金额¥999元").findViewById(R.id.dialog_but).performClick();
        Activity pay = started(again, com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity.class);
        waitFor(() -> texts(pay.getWindow().getDecorView()).contains("¥999"));
        pay.findViewById(R.id.tv_submit_pwd).performClick();
        // 100000 means 500 yuan more on top of the 500 already held.
        waitFor(() -> onlyCard().get("nowFee").getAsInt() == 100000);
        // Exactly 365 days are added to the old end time, not to the present time.
        assertEquals(end + 365 * 86_400_000L, onlyCard().getAsJsonObject("endTime").get("$date").getAsLong());
    }

    /**
     * Taps the view with this id on the given screen and returns the activity of that type that
     * the tap started.
     */
    private static <T extends Activity> T clickAndStart(Activity from, int clicked, Class<T> type) {
        from.findViewById(clicked).performClick();
        return CardJobsTest.started(from, type);
    }

    @Test
    public void changeAYearCardToAHigherPlanOnceTheSubscriptionIsPaid() {
        Activity home = signInClerk("app_deduction_member_card_discount_rate");
        giveYearCard();
        StubServer.state().merchants.get(0).getAsJsonObject().addProperty("annualCardAccount", true);
        YearMCardActivity card = openYearCard(home);
        // Once paid, the plan-change button shows.
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_bg_money).getVisibility());
        card.findViewById(R.id.tv_bg_money).performClick();
        // The plan choice dialog is found by the higher plan's name. That name is tapped to select
        // it, and then the dialog's button confirms.
        Dialog choice = dialogWith("铂金年卡");
        CardJobsTest.clickText(choice.getWindow().getDecorView(), "铂金年卡");
        choice.findViewById(R.id.dialog_but).performClick();
        YearMCardChangeActivity change = started(card, YearMCardChangeActivity.class);
        waitFor(() -> "铂金年卡".contentEquals(((TextView) change.findViewById(R.id.tv_memberCardname)).getText()));
        ((EditText) change.findViewById(R.id.edit_ConsumptionFundRedeposit)).setText("0");
        change.findViewById(R.id.btn_confirmRenewal).performClick();
        Activity pay = started(change, com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity.class);
        waitFor(() -> texts(pay.getWindow().getDecorView()).contains("¥1999"));
        pay.findViewById(R.id.tv_submit_pwd).performClick();
        waitFor(() -> "铂金年卡".equals(onlyCard().get("cardName").getAsString()));
        // After the change, the card carries the new plan's discount, 80, and a fund of 170000:
        // 120000 more than the 50000 it held.
        assertEquals(80, onlyCard().get("discount").getAsInt());
        assertEquals(170000, onlyCard().get("nowFee").getAsInt());
    }

    @Test
    public void useAYearCardsPrivilegeCouponByHand() {
        Activity home = signInClerk();
        giveYearCard();
        // Two coupons with different ids but the same couponId and svipCardId, so the card shows
        // one privilege with a count of two.
        for (String id : new String[]{"64a000000000000000000f11", "64a000000000000000000f12"}) {
            StubServer.state().table("coupons").add(JsonParser.parseString("{'_id':{'$oid':'" + id + "'},"
                    + "'couponId':{'$oid':'64a000000000000000000d02'},'userId':{'$oid':'" + ZHANG_USER_ID + "'},"
                    + "'pMid':'64a000000000000000000001','name':'免费干洗','type':2,'status':0,'count':1,"
                    + "'svipCardId':'64a000000000000000000e02','startTime':{'$date':1719800000000},'endTime':{'$date':4102444800000}}"));
        }
        YearMCardActivity card = openYearCard(home);
        TextView equity = card.findViewById(R.id.tv_availableEquity);
        assertTrue(equity.getText().toString(), equity.getText().toString().contains("免费干洗x2"));
        card.findViewById(R.id.timeDeduction).performClick();
        ((EditText) dialogWith("免费干洗").findViewById(R.id.edt_dialog)).setText("1");
        // Once the count is typed, the count dialog is the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> equity.getText().toString().contains("免费干洗x1"));
        // Using one coupon marks the first table entry used (status 1) and leaves the second at 0.
        assertEquals(1, StubServer.state().table("coupons").get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(0, StubServer.state().table("coupons").get(1).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void aCountAboveTheYearCardsCouponsIsLoweredBeforeAnyIsUsed() {
        Activity home = signInClerk();
        giveYearCard();
        // A single coupon this time, so the card holds only one use.
        StubServer.state().table("coupons").add(JsonParser.parseString("{'_id':{'$oid':'64a000000000000000000f11'},"
                + "'couponId':{'$oid':'64a000000000000000000d02'},'userId':{'$oid':'" + ZHANG_USER_ID + "'},"
                + "'pMid':'64a000000000000000000001','name':'免费干洗','type':2,'status':0,'count':1,"
                + "'svipCardId':'64a000000000000000000e02','startTime':{'$date':1719800000000},'endTime':{'$date':4102444800000}}"));
        YearMCardActivity card = openYearCard(home);
        card.findViewById(R.id.timeDeduction).performClick();
        Dialog dialog = dialogWith("免费干洗");
        EditText count = dialog.findViewById(R.id.edt_dialog);
        count.setText("2");
        dialog.findViewById(R.id.dialog_ok).performClick();
        // A count of 2 against one coupon keeps the dialog open and lowers the field to 1. The
        // coupon stays unused.
        assertTrue(dialog.isShowing());
        assertEquals("1", count.getText().toString());
        assertEquals(0, StubServer.state().table("coupons").get(0).getAsJsonObject().get("status").getAsInt());
    }
}
