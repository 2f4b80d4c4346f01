/*
 * Exercises member-card jobs against the StubServer tables memberCards, cardRecords and trades. A
 * test signs the clerk in with whatever permissions it needs and seeds a card with giveCard where
 * it needs one. It then walks the member, card and pay screens and reads the tables back. Amounts
 * in the tables are in fen while the screens show yuan, so 55000 in a table is ¥550 on screen. The
 * screen-driving helpers all poll with waitFor. onlyCard returns the last memberCards row.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.card.cardnote.MCardNoteActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import laundry.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member cards, from the member detail screen (会员管理 → member → 办卡 / 会员卡 tab). */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest extends AppTest {

    /**
     * Ids that the intents and the seeded rows must agree on: 张三's user id, the store the member
     * screen is opened for, and the id given to the card giveCard adds.
     */
    public static final String ZHANG_USER_ID = "64a000000000000000000601";
    public static final String STORE_ID = "64a000000000000000000011";
    static final String CARD_ID = "64a000000000000000000e01";

    /**
     * The clerk's session from signInClerk. Each test sets it first, and openCard passes it on to
     * openMember.
     */
    private Activity home;

    /** Logs the clerk in, with these employee permissions added to the clerk's store relation first. */
    public static Activity signInClerk(String... permissions) {
        // Appends to the resources of the first relation in the clerk's employee row. Each key
        // becomes an entry whose name equals the key.
        JsonArray resources = StubServer.state().employeeByPhone(CLERK_PHONE).getAsJsonArray("relations")
                .get(0).getAsJsonObject().getAsJsonArray("resources");
        for (String key : permissions) {
            // Gson's JsonParser accepts the single-quoted JSON built here.
            resources.add(JsonParser.parseString("{'key':'" + key + "','name':'" + key + "'}"));
        }
        // the login button's double-tap guard (BaseActivity.isFastClick) reads the wall clock, and the
        // previous test's login may be less than 600 ms ago: a person's tap comes later
        timePasses();
        return signIn(CLERK_PHONE, CLERK_PASSWORD);
    }

    /** The member detail screen as the member list opens it for 张三. */
    public static MemberDetailActivity openMember(Activity home) {
        Intent intent = new Intent(home, MemberDetailActivity.class);
        // These extras are what the member screen reads to load 张三 for STORE_ID.
        intent.putExtra("showShopValue", true);
        intent.putExtra("userId", ZHANG_USER_ID);
        intent.putExtra("merchantId", STORE_ID);
        MemberDetailActivity detail = Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
        // The name showing marks the member's data as loaded.
        waitFor(() -> "张三".contentEquals(((TextView) detail.findViewById(R.id.tv_uname)).getText()));
        return detail;
    }

    /** Waits until the activity started a screen of that class, and creates it as the system would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // A one-slot array lets the lambda pass the intent out.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Drains every started intent on each poll. Intents for other classes are consumed and
            // dropped, and the last match wins.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        // setup() takes the activity through create, start and resume with the found intent.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Runs the main looper for a while: a screen's chain of requests answers. */
    public static void settle() {
        // A wall-clock deadline 1.5 s ahead. waitFor keeps polling until it has passed, whatever
        // the screen does meanwhile.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Waits until the screen closes itself (after its success bubble, which hides on a timer). */
    public static void finishes(Activity activity) {
        waitFor(() -> {
            // Each poll advances the main looper 500 ms, so timed work such as hiding the bubble
            // gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.isFinishing();
        });
    }

    /** The shown dialog whose texts hold this text, once it shows. */
    public static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Scans every shown dialog. The last one that is still showing and holds the text
            // wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void clickItem(AdapterView<?> list, int position) {
        // Builds a fresh row view from the adapter and passes the position as both the position
        // and the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks the view showing exactly this text, or its nearest clickable parent. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        // The error lists the texts under root, to show what was on screen instead. Otherwise the
        // loop below climbs to the nearest clickable ancestor and stops at the last ViewGroup
        // parent, clicking whatever view it ends on.
        if (view == null) throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
        while (!view.isClickable() && view.getParent() instanceof ViewGroup) view = (View) view.getParent();
        view.performClick();
    }

    /** 办卡 on the member screen: the card sale screen with the merchant's card types loaded. */
    private static HandleCardActivity openHandleCard(MemberDetailActivity detail) {
        // tv_sendCard is the 办卡 control.
        detail.findViewById(R.id.tv_sendCard).performClick();
        HandleCardActivity handle = started(detail, HandleCardActivity.class);
        AdapterView<?> types = handle.findViewById(R.id.agridview_cardlist);
        // Six card types must load. Positions 0 (储值卡) and 4 (黄金年卡) are the ones the tests pick.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 6);
        return handle;
    }

    /** 张三 holds a card of that type (merchantCards.json) with the balances given (fen) and one recharge record. */
    private static void giveCard(String typeId, String name, int type, long recharge, long give, int count) {
        // balance is written as recharge + give. For example, 10000 + 2000 = 12000 fen, which the
        // card screen shows as 充值余额：100 and 赠送余额：20. status starts at 0, which the refund test
        // sees change to 1.
        StubServer.state().table("memberCards").add(JsonParser.parseString("{'_id':{'$oid':'" + CARD_ID + "'},"
                + "'cardId':{'$oid':'" + typeId + "'},'userId':{'$oid':'" + ZHANG_USER_ID + "'},'pMid':'64a000000000000000000001',"
                + "'merchantId':{'$oid':'" + STORE_ID + "'},'originalShopName':'净衣坊总店','cardName':'" + name + "','name':'" + name
                + "','cardType':" + type + ",'type':" + type + ",'status':0,'getPath':2,'carDesc':'','rechargeBalance':" + recharge
                + ",'giveBalance':" + give + ",'balance':" + (recharge + give) + ",'remainCount':" + count
                + ",'createTime':{'$date':1719800000000},'discountList':[],'discount':0,"
                + "'availableService':[{'name':'上衣','isAll':true}]}"));
        // The one recharge record, of type 1, carries the same amounts. A record written later by
        // a test sits at index 1.
        StubServer.state().table("cardRecords").add(JsonParser.parseString("{'memberCardId':'" + CARD_ID + "','type':1,"
                + "'status':1,'fee':" + recharge + ",'giveFee':" + give + ",'count':" + count + ",'cardBalance':" + (recharge + give)
                + ",'note':'','merchantId':{'$oid':'" + STORE_ID + "'},'shopName':'净衣坊总店','workerName':'王店员',"
                + "'createTime':{'$date':" + System.currentTimeMillis() + "}}"));
    }

    /** The member screen's 会员卡 tab, its one card tapped: the card detail screen, loaded. */
    private MCardActivity openCard() {
        MemberDetailActivity detail = openMember(home);
        AdapterView<?> cards = detail.findViewById(R.id.alist_cards);
        // Exactly one card must be listed before its row is clicked.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        clickItem(cards, 0);
        MCardActivity card = started(detail, MCardActivity.class);
        // The balance line filling in marks the card screen as loaded.
        waitFor(() -> ((TextView) card.findViewById(R.id.tv_user_balance)).getText().length() > 0);
        return card;
    }

    static JsonObject onlyCard() {
        JsonObject card = null;
        // Returns the last row, or null while the table is empty. sellAndPay polls on that null.
        for (JsonElement c : StubServer.state().table("memberCards")) card = c.getAsJsonObject();
        return card;
    }

    @Test
    public void issueStoredValueCardPaidInCash() {
        home = signInClerk();
        HandleCardActivity handle = openHandleCard(openMember(home));
        // Position 0 is the stored-value type, with a ¥500 recharge and a ¥50 gift.
        clickItem(handle.findViewById(R.id.agridview_cardlist), 0);
        TextView recharge = handle.findViewById(R.id.tv_rprice);
        waitFor(() -> "¥500".contentEquals(recharge.getText()));
        assertEquals("¥50", ((TextView) handle.findViewById(R.id.tv_gprice)).getText().toString());

        Activity pay = sellAndPay(handle, "是否确定办理储值卡？", "¥500");
        JsonObject card = onlyCard();
        assertEquals("储值卡", card.get("cardName").getAsString());
        // 500 + 50 yuan = 550 yuan = 55000 fen.
        assertEquals(55000, card.get("balance").getAsLong());
        // The sale writes one card record, of type 27.
        assertEquals(27, StubServer.state().table("cardRecords").get(0).getAsJsonObject().get("type").getAsInt());
        // The pay screen closes itself before the member screen is opened again.
        finishes(pay);

        // the member's card tab lists the new card; a second sale of the same card is refused
        MemberDetailActivity again = openMember(home);
        // The new card is listed with its balance of 550 yuan.
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("卡余额：550"));
        HandleCardActivity second = openHandleCard(again);
        clickItem(second.findViewById(R.id.agridview_cardlist), 0);
        waitFor(() -> "¥500".contentEquals(((TextView) second.findViewById(R.id.tv_rprice)).getText()));
        second.findViewById(R.id.btn_rechage_submit).performClick();
        dialogWith("是否确定办理储值卡？").findViewById(R.id.dialog_but).performClick();
        // Selling the same type again is refused, and the table still holds one card.
        dialogWith("该用户已办理过此卡");
        assertEquals(1, StubServer.state().table("memberCards").size());
    }

    /** 提交 on the card sale, confirmed; the pay screen shows the amount and takes it (the default way); the card is issued. */
    private Activity sellAndPay(HandleCardActivity handle, String confirm, String amount) {
        handle.findViewById(R.id.btn_rechage_submit).performClick();
        dialogWith(confirm).findViewById(R.id.dialog_but).performClick();
        Activity pay = started(handle, TabPayActivity.class);
        waitFor(() -> texts(pay.getWindow().getDecorView()).contains(amount));
        // tv_submit_pwd takes the payment the default way, without choosing a method.
        pay.findViewById(R.id.tv_submit_pwd).performClick();
        // Issuing the card shows up as the first memberCards row appearing.
        waitFor(() -> onlyCard() != null);
        return pay;
    }

    @Test
    public void yearCardSaleStaysBlockedWhileTheSubscriptionIsUnpaid() {
        home = signInClerk();
        HandleCardActivity handle = openHandleCard(openMember(home));
        clickItem(handle.findViewById(R.id.agridview_cardlist), 4);
        waitFor(() -> "黄金年卡".contentEquals(((TextView) handle.findViewById(R.id.tv_memberCardName)).getText()));
        // Without annualCardAccount on the merchant, choosing the year card leaves 提交 disabled and
        // no card is written.
        assertFalse(handle.findViewById(R.id.btn_rechage_submit).isEnabled());
        assertEquals(0, StubServer.state().table("memberCards").size());
    }

    @Test
    public void sellAYearCardOnceTheSubscriptionIsPaid() {
        home = signInClerk();
        // Set after sign-in but before the sale screen opens.
        StubServer.state().merchants.get(0).getAsJsonObject().addProperty("annualCardAccount", true);
        HandleCardActivity handle = openHandleCard(openMember(home));
        clickItem(handle.findViewById(R.id.agridview_cardlist), 4);
        waitFor(() -> handle.findViewById(R.id.btn_rechage_submit).isEnabled());
        sellAndPay(handle, "是否确定办理黄金年卡？", "¥999");
        assertEquals("黄金年卡", onlyCard().get("cardName").getAsString());
        // Year cards are stored with type 6.
        assertEquals(6, onlyCard().get("type").getAsInt());
    }

    @Test
    public void aYearCardChosenAfterAStoredValueCardTakesNoGiftAlong() {
        home = signInClerk();
        StubServer.state().merchants.get(0).getAsJsonObject().addProperty("annualCardAccount", true);
        HandleCardActivity handle = openHandleCard(openMember(home));
        AdapterView<?> types = handle.findViewById(R.id.agridview_cardlist);
        clickItem(types, 0);
        // Choosing the stored-value card first puts its ¥50 gift on screen. The year card chosen
        // next must not carry that gift into the sale.
        waitFor(() -> "¥50".contentEquals(((TextView) handle.findViewById(R.id.tv_gprice)).getText()));
        clickItem(types, 4);
        waitFor(() -> "¥999".contentEquals(((TextView) handle.findViewById(R.id.tv_yearCardFee)).getText()));
        sellAndPay(handle, "是否确定办理黄金年卡？", "¥999");
        assertEquals(0, onlyCard().get("giveBalance").getAsLong());
    }

    @Test
    public void aStaleQrTradeOfACardSaleIsClosedWhenTheSaleScreenOpens() {
        home = signInClerk();
        // An open trade (status 0) of cardTradeType 2 for 张三. Opening the sale screen must move it
        // to status 2.
        StubServer.state().table("trades").add(JsonParser.parseString("{'tradeNo':'QR1','orderId':'64a000000000000000000a77',"
                + "'userId':'" + ZHANG_USER_ID + "','cardTradeType':2,'fee':50000,'status':0}"));
        openHandleCard(openMember(home));
        waitFor(() -> StubServer.state().table("trades").get(0).getAsJsonObject().get("status").getAsInt() == 2);
    }

    @Test
    public void rechargeACardFromTheMemberScreen() {
        home = signInClerk();
        giveCard("64a000000000000000000c01", "储值卡", 1, 10000, 0, 0);
        MemberDetailActivity detail = openMember(home);
        AdapterView<?> cards = detail.findViewById(R.id.alist_cards);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        // Builds the first card row to read its balance and reach its recharge button.
        View row = cards.getAdapter().getView(0, null, cards);
        assertTrue(texts(row), texts(row).contains("卡余额：100"));
        row.findViewById(R.id.tv_recharge_card).performClick();
        MemberRechargeActivity recharge = started(detail, MemberRechargeActivity.class);
        AdapterView<?> rules = recharge.findViewById(R.id.agridview_packagelist);
        waitFor(() -> rules.getAdapter() != null && rules.getAdapter().getCount() == 2);
        // The rule at position 1 costs ¥1000 and, going by the balances below, gives ¥150.
        clickItem(rules, 1);
        assertEquals("¥1000", ((TextView) recharge.findViewById(R.id.tv_rprice)).getText().toString());
        recharge.findViewById(R.id.btn_rechage_submit).performClick();
        dialogWith("是否进行充值").findViewById(R.id.dialog_but).performClick();
        Activity pay = started(recharge, TabPayActivity.class);
        waitFor(() -> texts(pay.getWindow().getDecorView()).contains("¥1000"));
        pay.findViewById(R.id.tv_submit_pwd).performClick();
        // Recharge 10000 + 100000 = 110000 fen, gift 0 + 15000 fen, and balance 110000 + 15000 =
        // 125000 fen.
        waitFor(() -> onlyCard().get("balance").getAsLong() == 125000);
        assertEquals(110000, onlyCard().get("rechargeBalance").getAsLong());
        assertEquals(15000, onlyCard().get("giveBalance").getAsLong());
        // The seeded record plus one for this recharge.
        assertEquals(2, StubServer.state().table("cardRecords").size());
    }

    @Test
    public void cardDetailsRemarkAndTransactions() {
        home = signInClerk();
        giveCard("64a000000000000000000c01", "储值卡", 1, 10000, 2000, 0);
        MCardActivity card = openCard();
        // giveCard's 10000 and 2000 fen, shown in yuan.
        assertEquals("充值余额：100   赠送余额：20", ((TextView) card.findViewById(R.id.tv_user_balance)).getText().toString());
        assertEquals("储值卡", ((TextView) card.findViewById(R.id.tv_cardname)).getText().toString());

        card.findViewById(R.id.desc_modify).performClick();
        Dialog remark = dialogWith("修改会员卡备注");
        ((EditText) remark.findViewById(R.id.ed_two)).setText("常来的老客户");
        remark.findViewById(R.id.btn_submit).performClick();
        // The remark is saved to carDesc, and then the screen shows it.
        waitFor(() -> "常来的老客户".equals(onlyCard().get("carDesc").getAsString()));
        waitFor(() -> "常来的老客户".contentEquals(((TextView) card.findViewById(R.id.tv_desc)).getText()));

        Menu menu = shadowOf(card).getOptionsMenu();
        // The options menu's first item opens the card's records.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Activity notes = started(card, MCardNoteActivity.class);
        waitFor(() -> texts(notes.getWindow().getDecorView()).contains("充值金额：100.00赠送金额：20.00"));
        // The seeded record's 100 + 20 yuan shows as one +120.00 entry.
        assertTrue(texts(notes.getWindow().getDecorView()).contains("+120.00"));
    }

    @Test
    public void deductingByHandNeedsThePermission() {
        home = signInClerk();
        giveCard("64a000000000000000000c01", "储值卡", 1, 10000, 2000, 0);
        MCardActivity card = openCard();
        card.findViewById(R.id.tv_auto_charge).performClick();
        // Without app_deduction_member_card_fee, the control only shows a toast and starts no
        // screen.
        assertEquals("抱歉您无该操作权限!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void deductFromACardByHand() {
        home = signInClerk("app_deduction_member_card_fee");
        giveCard("64a000000000000000000c01", "储值卡", 1, 10000, 2000, 0);
        MCardActivity card = openCard();
        card.findViewById(R.id.tv_auto_charge).performClick();
        AutoChargeActivity charge = started(card, AutoChargeActivity.class);
        ((EditText) charge.findViewById(R.id.edit_kprice)).setText("110");
        ((EditText) charge.findViewById(R.id.edit_desc)).setText("补扣上次洗衣费");
        // Deducts 110 yuan from a card holding 100 recharge yuan and 20 gift yuan.
        charge.findViewById(R.id.btn_chage_submit).performClick();
        // The confirm dialog is found by the amount it repeats.
        dialogWith("110").findViewById(R.id.btn_submit).performClick();
        // The recharge part is used first: its 10000 fen goes to 0, and the other 1000 fen comes
        // out of the 2000-fen gift, leaving 1000.
        waitFor(() -> onlyCard().get("balance").getAsLong() == 1000);
        assertEquals(0, onlyCard().get("rechargeBalance").getAsLong());
        assertEquals(1000, onlyCard().get("giveBalance").getAsLong());

        // more than the card holds is refused, and the screen says why
        ((EditText) charge.findViewById(R.id.edit_kprice)).setText("20");
        // 20 yuan is more than the 10 yuan left, so this deduction is refused.
        charge.findViewById(R.id.btn_chage_submit).performClick();
        dialogWith("20").findViewById(R.id.btn_submit).performClick();
        dialogWith("会员卡余额不足");
        assertEquals(1000, onlyCard().get("balance").getAsLong());
    }

    @Test
    public void topUpACountCardWithASupplementaryPayment() {
        home = signInClerk("app_supplement_member_card_fee");
        giveCard("64a000000000000000000c04", "洗衣次卡", 4, 20000, 0, 3);
        MCardActivity card = openCard();
        // A count card shows its remaining uses instead of money.
        assertEquals("剩余次数：3", ((TextView) card.findViewById(R.id.tv_user_balance)).getText().toString());
        card.findViewById(R.id.tv_filling_money).performClick();
        FillingMoneyActivity fill = started(card, FillingMoneyActivity.class);
        ((EditText) fill.findViewById(R.id.edit_bprice)).setText("2");
        ((EditText) fill.findViewById(R.id.edit_desc)).setText("上次少记两次");
        // Adds 2 uses, with a note.
        fill.findViewById(R.id.btn_rechage_submit).performClick();
        // 3 + 2 = 5 uses.
        waitFor(() -> onlyCard().get("remainCount").getAsInt() == 5);
        // The record after giveCard's seeded one: type 8, carrying the typed note.
        JsonObject record = StubServer.state().table("cardRecords").get(1).getAsJsonObject();
        assertEquals(8, record.get("type").getAsInt());
        assertEquals("上次少记两次", record.get("note").getAsString());
    }

    @Test
    public void changeADiscountCardToAnotherType() {
        home = signInClerk("app_deduction_member_card_discount_rate");
        giveCard("64a000000000000000000c02", "九折卡", 3, 30000, 0, 0);
        MCardActivity card = openCard();
        card.findViewById(R.id.tv_update).performClick();
        ChangeMCardActivity change = started(card, ChangeMCardActivity.class);
        // The change screen loads through a chain of requests. settle waits them out before the
        // type picker is opened.
        settle();
        change.findViewById(R.id.ll_paytyep).performClick();
        // 八五折卡 is found in the picker, clicked by its text, and confirmed.
        Dialog choice = dialogWith("八五折卡");
        clickText(choice.getWindow().getDecorView(), "八五折卡");
        choice.findViewById(R.id.dialog_but).performClick();
        change.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "八五折卡".equals(onlyCard().get("cardName").getAsString()));
        // The new type's discount is stored as 85, and the balance carries over unchanged.
        assertEquals(85, onlyCard().get("discount").getAsInt());
        assertEquals(30000, onlyCard().get("balance").getAsLong());
    }

    @Test
    public void returnACard() {
        home = signInClerk("app_refund_member_card");
        giveCard("64a000000000000000000c01", "储值卡", 1, 10000, 2000, 0);
        MCardActivity card = openCard();
        card.findViewById(R.id.tv_stopcard).performClick();
        // The dialog shows 120 yuan, the card's 100 recharge yuan plus its 20 gift yuan.
        Dialog dialog = dialogWith("卡内充值余额：120");
        ((EditText) dialog.findViewById(R.id.ed_one)).setText("100");
        ((EditText) dialog.findViewById(R.id.ed_two)).setText("搬家了");
        // Refunds 100 yuan with a reason.
        dialog.findViewById(R.id.btn_submit).performClick();
        // The refund sets status 1 and refundFee to 10000 fen, and records the signed-in clerk's
        // name.
        waitFor(() -> onlyCard().get("status").getAsInt() == 1);
        assertEquals(10000, onlyCard().get("refundFee").getAsLong());
        assertEquals("王店员", onlyCard().get("refundWorkerName").getAsString());
        finishes(card);

        // the member screen now lists it among the returned cards only
        MemberDetailActivity detail = openMember(home);
        TextView returned = detail.findViewById(R.id.refundCardNum);
        // The returned-card count reads 1, and the active card list is empty.
        waitFor(() -> "已退卡（1）".contentEquals(returned.getText()));
        assertEquals(0, ((AdapterView<?>) detail.findViewById(R.id.alist_cards)).getAdapter().getCount());
    }
}
