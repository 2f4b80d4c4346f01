// Stand-in of the app's server (stubs/server): the endpoints of member cards, year cards and coupons.
// Tables (each a JSON array, seeded from resources/laundry/server/<name>.json):
// - merchantCards: the merchant's card types with their recharge rules (bean/MCardBean with rule: [RuleBean]), pMid as a
//   string; type 1 stored value, 2/3 discount, 4 count, 6 year card (超级会员年卡, cardLevel 1 黄金, 2 白金/铂金);
// - memberCards: the cards members hold (bean/MCardBean: {"$oid"} ids, {"$date"} times; pMid as a string; status 0 valid,
//   1 returned (已退卡); balance = rechargeBalance + giveBalance in fen; remainCount for count cards; discount 85 = 8.5折;
//   a year card also endTime, nowFee (consumption fund usable now), basicFee, cycleGivingBalance, alreadyGiveFee);
// - cardRecords: each card's transactions (bean/CardNoteBean.ListBean; type 27 开卡, 1 充值, 8 补款, 2 扣款, 28 续期, 29 再赠);
// - merchantCoupons: the merchant's coupon kinds (bean/CouponsBean); coupons: the coupons members hold (CouponsBean and
//   CouponBean: status 0 unused, 1 used; money and full repeat fee and startUseFee for the settlement's pricing; a year
//   card's privilege coupons carry its id as svipCardId);
// - trades (shared with the payment endpoints): QR trades of card sales and recharges, which stay unpaid.
// The merchant's year-card subscription (annualCardAccount) stays unpaid: merchants[].annualCardAccount is absent in
// the seed, so annualCardAccount/normal answers false and year-card sales, re-gifts, renewals and plan changes are
// refused. A test may set it to true.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.bool;
import static laundry.server.State.date;
import static laundry.server.State.md5;
import static laundry.server.State.newId;
import static laundry.server.State.now;
import static laundry.server.State.num;
import static laundry.server.State.oid;
import static laundry.server.State.str;

final class CardHandlers {

    /** The salts the app signs its card requests with: card sales (HandleCardActivity), recharges, deductions. */
    private static final String SALT_GET_CARD = "YOUR_SIGN_SALT";
    private static final String SALT_RECHARGE = "SIGN_SALT_PLACEHOLDER";
    private static final String SALT_SUB = "<SIGN_SALT>";
    static final String YEAR_CARD_EXPIRED = "年卡功能已到期，请到商户后台续费后恢复功能使用";
    private static final int PAGE_SIZE = 20;
    private static final long DAY = 86_400_000L;

    private CardHandlers() {
    }

    static void register() {
        // issue a card
        StubServer.route("annualCardAccount/normal", CardHandlers::annualCardAccount);
        StubServer.route("card/getCardsByMid", CardHandlers::cardsByMid);
        StubServer.route("card/getMerchantCardsDetail", CardHandlers::merchantCardDetail);
        StubServer.route("card/hasMemberCard", CardHandlers::hasMemberCard);
        StubServer.route("newpay/getExceptionOrderByType", CardHandlers::exceptionOrders);
        StubServer.route("newpay/cashPayGetCard", CardHandlers::cashPayGetCard);
        StubServer.route("newpay/qrPayGetCard", CardHandlers::qrPayCard);
        // recharge, supplementary payment
        StubServer.route("card/getCardRuleList", CardHandlers::cardRuleList);
        StubServer.route("newpay/cashPayRecharge", CardHandlers::cashPayRecharge);
        StubServer.route("newpay/qrPayRecharge", CardHandlers::qrPayCard);
        // details, remark, transactions; change type
        StubServer.route("card/getMemberCards", CardHandlers::memberCards);
        StubServer.route("card/getMemberRefundCards", CardHandlers::memberRefundCards);
        StubServer.route("card/getMemberCardById", CardHandlers::memberCardById);
        StubServer.route("card/upgradeMemberCard", CardHandlers::upgradeMemberCard);
        StubServer.route("card/getTransactionRecord", CardHandlers::transactionRecord);
        StubServer.route("card/getCardsByMidAndType", CardHandlers::cardsByMidAndType);
        // deduct, return
        StubServer.route("appApi/sub", CardHandlers::sub);
        StubServer.route("card/refundMemberCard", CardHandlers::refundMemberCard);
        // view a year card, deduct from it, re-gift, return it
        StubServer.route("PMCard/app/svip/userInfo", CardHandlers::yearCardInfo);
        StubServer.route("PMCard/mina/svip/pay", CardHandlers::yearCardPay);
        StubServer.route("PMCard/app/svip/give", CardHandlers::yearCardGive);
        StubServer.route("PMCard/svip/returnTheCard", CardHandlers::returnYearCard);
        StubServer.route("appApi/verification/coupon", CardHandlers::useYearCardCoupons);
        // renew a year card
        StubServer.route("PMCard/mina/svip/ruleInfo", CardHandlers::yearPlans);
        StubServer.route("PMCard/mina/svip/reChange", CardHandlers::yearCardRenewable);
        StubServer.route("newpay/resumeCard", CardHandlers::resumeYearCard);
        // change a year card to a higher plan
        StubServer.route("PMCard/mina/svip/validateCardPlan", CardHandlers::validateYearPlan);
        StubServer.route("newpay/svipReplacePlan", CardHandlers::replaceYearPlan);
        // issue coupons, view and delete
        StubServer.route("wxApi/getCouponList", CardHandlers::merchantCoupons);
        StubServer.route("coupon/getMerchantCouponById", CardHandlers::merchantCouponById);
        StubServer.route("coupon/sendMerchantActivityCoupon", CardHandlers::sendCoupons);
        StubServer.route("appApi/getCouponListByUserId", CardHandlers::memberCoupons);
        StubServer.route("appApi/getCouponById", CardHandlers::memberCouponById);
        StubServer.route("coupon/delCoupon", CardHandlers::delCoupon);
    }

    // ---- issue a card ----

    /** Whether the merchant's year-card function is paid and active (the merchant's annualCardAccount flag). */
    static Object annualCardAccount(Req req, State state) {
        return yearShop(state, state.session(req));
    }

    static boolean yearShop(State state, Session session) {
        JsonObject merchant = state.merchant(session.pMid);
        return merchant != null && bool(merchant, "annualCardAccount");
    }

    /** The merchant's card types on sale, as MCardBeanList {cards}. */
    static Object cardsByMid(Req req, State state) {
        Session session = state.session(req);
        JsonArray cards = new JsonArray();
        for (JsonObject card : merchantCards(state, session)) {
            if (!card.has("onSale") || bool(card, "onSale")) cards.add(card);
        }
        return cards(cards);
    }

    /** cardId: the card type with its rules, as CardListBean {card}. */
    static Object merchantCardDetail(Req req, State state) {
        JsonObject bean = new JsonObject();
        bean.add("card", merchantCard(state, state.session(req), req.required("cardId")));
        return bean;
    }

    /** userId, cardId (a card type): whether the member holds a valid card of that type, as HasMemberCardBean. */
    static Object hasMemberCard(Req req, State state) {
        Session session = state.session(req);
        String userId = str(member(state, session, req.required("userId")), "userId");
        JsonObject bean = new JsonObject();
        bean.addProperty("has", heldCard(state, userId, req.required("cardId")) != null);
        return bean;
    }

    /** userId, type (1 recharge, 2 card sale): the member's QR trades still open, as ExcptionOrderBean {list: [{_id}]}. */
    static Object exceptionOrders(Req req, State state) {
        state.session(req);
        String userId = req.required("userId");
        int type = req.intParam("type", 0);
        JsonArray list = new JsonArray();
        for (JsonElement t : state.table("trades")) {
            JsonObject trade = t.getAsJsonObject();
            if (userId.equals(str(trade, "userId")) && num(trade, "cardTradeType") == type && num(trade, "status") == 0) {
                JsonObject order = new JsonObject();
                order.add("_id", oid(str(trade, "orderId")));
                list.add(order);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return bean;
    }

    /**
     * userId, cardId (card type), ruleId, fee, giveFee, rechargeCount, sign, cardType, payType, subCashType, gatherNote:
     * the member's new card, paid in cash. Year cards (type 6) need the merchant's year-card function.
     */
    static Object cashPayGetCard(Req req, State state) {
        Session session = state.session(req);
        JsonObject member = member(state, session, req.required("userId"));
        String userId = str(member, "userId");
        long fee = req.longParam("fee");
        checkSign(req, SALT_GET_CARD, userId + fee);
        JsonObject type = merchantCard(state, session, req.required("cardId"));
        if (num(type, "type") == 6 && !yearShop(state, session)) throw new Fail(StubServer.ERROR, YEAR_CARD_EXPIRED);
        if (heldCard(state, userId, str(type, "_id")) != null) throw new Fail(StubServer.ERROR, "该用户已办理过此卡");
        JsonObject rule = rule(type, req.required("ruleId"));
        if (fee < 0) throw new Fail(StubServer.ERROR, "请填写有效充值金额");
        long giveFee = req.param("giveFee") == null ? 0 : req.longParam("giveFee");
        int count = num(type, "type") == 4 ? req.intParam("rechargeCount", num(rule, "rechargeCount")) : 0;

        JsonObject card = new JsonObject();
        card.add("_id", oid(newId()));
        card.add("cardId", oid(str(type, "_id")));
        card.add("userId", oid(userId));
        card.addProperty("pMid", session.pMid);
        card.add("merchantId", oid(session.merchantId));
        card.addProperty("originalShopName", str(state.shop(session.merchantId), "shortName"));
        card.addProperty("cardName", str(type, "name"));
        card.addProperty("name", str(type, "name"));
        card.addProperty("cardType", num(type, "type"));
        card.addProperty("type", num(type, "type"));
        card.addProperty("cardLevel", num(type, "cardLevel"));
        card.addProperty("status", 0);
        card.addProperty("getPath", 2);
        card.addProperty("carDesc", "");
        card.addProperty("rechargeBalance", fee);
        card.addProperty("giveBalance", giveFee);
        card.addProperty("balance", fee + giveFee);
        card.addProperty("remainCount", count);
        for (String field : new String[]{"unlimit", "periodTime", "periodType", "renewStartFee", "availableService"}) {
            if (type.has(field)) card.add(field, type.get(field));
        }
        JsonArray discounts = rule.has("discountList") ? rule.getAsJsonArray("discountList") : new JsonArray();
        card.add("discountList", discounts);
        card.addProperty("discount", discounts.size() > 0 ? num(discounts.get(0).getAsJsonObject(), "discount") : 0);
        card.add("createTime", date(System.currentTimeMillis()));
        card.add("firstRechargeTime", date(System.currentTimeMillis()));
        if (num(type, "type") == 6) {
            // a year card: a year long, the plan's yearly consumption fund now, its discount (85 = 8.5折)
            card.add("endTime", date(System.currentTimeMillis() + 365 * DAY));
            card.addProperty("discount", Long.parseLong(str(rule, "discount") == null ? "100" : str(rule, "discount")));
            card.addProperty("basicFee", num(rule, "oneGivingBalance"));
            card.addProperty("nowFee", num(rule, "oneGivingBalance"));
            card.addProperty("cycleGivingBalance", 0);
            card.addProperty("cycleGiveType", num(rule, "cycleGiveType"));
            card.addProperty("cycleGiveCount", num(rule, "cycleGiveCount"));
            card.addProperty("alreadyGiveFee", 0);
            yearFunds(card);
        }
        state.table("memberCards").add(card);
        record(state, session, card, 27, fee, giveFee, count, req.param("gatherNote"));
        if (num(member, "type") != 1) {
            member.addProperty("type", 1);
            member.addProperty("lastTime", now("yyyy-MM-dd HH:mm:ss.SSS"));
        }
        return null;
    }

    /**
     * userId, fee: opens a WeChat/Alipay QR trade for a card sale or recharge and answers its code. The trade stays
     * unpaid: this stand-in has no payment provider; the app closes it later (getExceptionOrderByType, closeTrade).
     */
    static Object qrPayCard(Req req, State state) {
        state.session(req);
        JsonObject trade = new JsonObject();
        String tradeNo = "QR" + System.nanoTime();
        trade.addProperty("tradeNo", tradeNo);
        trade.addProperty("orderId", newId());
        trade.addProperty("userId", req.required("userId"));
        trade.addProperty("cardTradeType", req.endpoint.endsWith("qrPayRecharge") ? 1 : 2);
        trade.addProperty("fee", req.longParam("fee"));
        trade.addProperty("status", 0);
        state.table("trades").add(trade);
        JsonObject bean = new JsonObject();
        bean.addProperty("tradeNo", tradeNo);
        bean.addProperty("orderId", str(trade, "orderId"));
        bean.addProperty("qrCode", "weixin://wxpay/bizpayurl?pr=" + tradeNo);
        bean.addProperty("codeUrl", "weixin://wxpay/bizpayurl?pr=" + tradeNo);
        return bean;
    }

    // ---- recharge, supplementary payment ----

    /** cardId (card type): its recharge rules, as RulesListBean {rule}. */
    static Object cardRuleList(Req req, State state) {
        JsonObject type = merchantCard(state, state.session(req), req.required("cardId"));
        JsonObject bean = new JsonObject();
        bean.add("rule", type.has("rule") ? type.get("rule") : new JsonArray());
        return bean;
    }

    /**
     * userId, cardId (the member's card), fee, giveFee, rechargeCount (count cards), sign, rechargePath ("8" 补款, else
     * 充值), note: money (or uses) added to the card, paid in cash.
     */
    static Object cashPayRecharge(Req req, State state) {
        Session session = state.session(req);
        JsonObject card = validCard(state, session, req);
        String userId = str(card, "userId");
        boolean countCard = num(card, "cardType") == 4;
        int count = countCard ? req.intParam("rechargeCount", 0) : 0;
        long fee = req.param("fee") == null ? 0 : req.longParam("fee");
        checkSign(req, SALT_RECHARGE, userId + (countCard ? req.param("rechargeCount") : String.valueOf(fee)));
        long giveFee = req.param("giveFee") == null ? 0 : req.longParam("giveFee");
        if (fee < 0 || giveFee < 0 || count < 0) throw new Fail(StubServer.ERROR, "请填写有效充值金额");
        if (!countCard && fee + giveFee == 0) throw new Fail(StubServer.ERROR, "请填写有效充值金额");
        if (countCard && count == 0) throw new Fail(StubServer.ERROR, "请填写有效充值次数");
        card.addProperty("rechargeBalance", num(card, "rechargeBalance") + fee);
        card.addProperty("giveBalance", num(card, "giveBalance") + giveFee);
        card.addProperty("balance", num(card, "balance") + fee + giveFee);
        card.addProperty("remainCount", num(card, "remainCount") + count);
        String note = req.param("note") != null ? req.param("note") : req.param("gatherNote");
        record(state, session, card, "8".equals(req.param("rechargePath")) ? 8 : 1, fee, giveFee, count, note);
        return null;
    }

    // ---- details, remark, transactions; change type ----

    /** userId: the member's valid cards, as MCardBeanList {cards}. */
    static Object memberCards(Req req, State state) {
        return cards(heldCards(state, state.session(req), req.required("userId"), 0));
    }

    /** userId: the member's returned cards, as MCardBeanList {cards}. */
    static Object memberRefundCards(Req req, State state) {
        return cards(heldCards(state, state.session(req), req.required("userId"), 1));
    }

    /** userId, cardId (the member's card): the card, as MCardDeatailBean {card}. */
    static Object memberCardById(Req req, State state) {
        JsonObject bean = new JsonObject();
        bean.add("card", memberCard(state, state.session(req), req.required("cardId")));
        return bean;
    }

    /**
     * userId, memberCardId, cardId (card type), carDesc (remark) or desc: the remark set, and when cardId names another
     * card type of the merchant (types 2 and 3 only), the card changed to it with that type's discount.
     */
    static Object upgradeMemberCard(Req req, State state) {
        Session session = state.session(req);
        JsonObject card = memberCard(state, session, req.required("memberCardId"));
        if (num(card, "status") != 0) throw new Fail(StubServer.ERROR, "会员卡已退卡");
        if (req.params.containsKey("carDesc")) card.addProperty("carDesc", req.params.get("carDesc"));
        String cardId = req.required("cardId");
        if (!cardId.equals(str(card, "cardId"))) {
            JsonObject type = merchantCard(state, session, cardId);
            if (num(type, "type") != 2 && num(type, "type") != 3) throw new Fail(StubServer.ERROR, "只能变更为折扣卡");
            if (heldCard(state, str(card, "userId"), cardId) != null) throw new Fail(StubServer.ERROR, "该用户已办理过此卡");
            JsonArray rules = type.getAsJsonArray("rule");
            JsonArray discounts = rules != null && rules.size() > 0 && rules.get(0).getAsJsonObject().has("discountList")
                    ? rules.get(0).getAsJsonObject().getAsJsonArray("discountList") : new JsonArray();
            card.add("cardId", oid(str(type, "_id")));
            card.addProperty("cardName", str(type, "name"));
            card.addProperty("name", str(type, "name"));
            card.addProperty("cardType", num(type, "type"));
            card.addProperty("type", num(type, "type"));
            card.add("discountList", discounts);
            card.addProperty("discount", discounts.size() > 0 ? num(discounts.get(0).getAsJsonObject(), "discount") : 0);
            if (type.has("availableService")) card.add("availableService", type.get("availableService"));
            if (req.param("desc") != null) card.addProperty("changeDesc", req.param("desc"));
        }
        return null;
    }

    /**
     * cardId, userId, type (comma list of record types), pageIndex, startTime/endTime ("yyyy-MM-dd HH:mm:ss"): the
     * card's records, newest first, a page of 20, as CardNoteBean {list}.
     */
    static Object transactionRecord(Req req, State state) {
        Session session = state.session(req);
        JsonObject card = memberCard(state, session, req.required("cardId"));
        List<String> types = req.param("type") == null ? null : Arrays.asList(req.param("type").split(","));
        long start = time(req.param("startTime"), Long.MIN_VALUE);
        long end = time(req.param("endTime"), Long.MAX_VALUE);
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement r : state.table("cardRecords")) {
            JsonObject record = r.getAsJsonObject();
            long at = record.getAsJsonObject("createTime").get("$date").getAsLong();
            if (str(card, "_id").equals(str(record, "memberCardId"))
                    && (types == null || types.contains(String.valueOf(num(record, "type"))))
                    && at >= start && at <= end) {
                records.add(0, record);
            }
        }
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * PAGE_SIZE; i < Math.min(records.size(), pageIndex * PAGE_SIZE); i++) {
            list.add(records.get(i));
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return bean;
    }

    /** types (comma list), userId: the merchant's card types of those types, as MCardBeanList {cards}. */
    static Object cardsByMidAndType(Req req, State state) {
        List<String> types = Arrays.asList(req.required("types").split(","));
        JsonArray cards = new JsonArray();
        for (JsonObject card : merchantCards(state, state.session(req))) {
            if (types.contains(String.valueOf(num(card, "type")))) cards.add(card);
        }
        return cards(cards);
    }

    // ---- deduct, return ----

    /**
     * userId, cardId (the member's card), fee (a negative amount, fen) or subCount (count cards), note, sign: taken off
     * the card by hand, the recharged balance first.
     */
    static Object sub(Req req, State state) {
        Session session = state.session(req);
        JsonObject card = validCard(state, session, req);
        String userId = str(card, "userId");
        if (num(card, "cardType") == 4) {
            int count = req.intParam("subCount", 0);
            checkSign(req, SALT_SUB, userId + req.param("subCount"));
            if (count <= 0) throw new Fail(StubServer.ERROR, "请填写有效扣除次数");
            if (count > num(card, "remainCount") - num(card, "frozenCount")) throw new Fail(StubServer.ERROR, "会员卡剩余次数不足");
            card.addProperty("remainCount", num(card, "remainCount") - count);
            record(state, session, card, 2, 0, 0, -count, req.param("note"));
            return null;
        }
        long fee = req.longParam("fee");
        checkSign(req, SALT_SUB, userId + fee);
        long amount = -fee;
        if (amount <= 0) throw new Fail(StubServer.ERROR, "请填写有效扣款金额");
        if (amount > num(card, "balance") - num(card, "frozenBalance")) throw new Fail(StubServer.ERROR, "会员卡余额不足");
        long fromRecharge = Math.min(amount, num(card, "rechargeBalance"));
        card.addProperty("rechargeBalance", num(card, "rechargeBalance") - fromRecharge);
        card.addProperty("giveBalance", Math.max(0, num(card, "giveBalance") - (amount - fromRecharge)));
        card.addProperty("balance", num(card, "balance") - amount);
        record(state, session, card, 2, -fromRecharge, -(amount - fromRecharge), 0, req.param("note"));
        return null;
    }

    /**
     * userId, cardId (the member's card), refundFee (fen, at most the balance), refundDesc: the card returned: its
     * balance cleared, status 1 (已退卡), with the time and the employee. Refused while money on it is frozen.
     */
    static Object refundMemberCard(Req req, State state) {
        Session session = state.session(req);
        JsonObject card = validCard(state, session, req);
        if (num(card, "frozenBalance") > 0) throw new Fail(StubServer.ERROR, "会员卡有冻结金额，不允许退卡");
        long refundFee = req.longParam("refundFee");
        if (refundFee < 0 || refundFee > num(card, "balance")) throw new Fail(StubServer.ERROR, "退款金额不能大于卡内余额");
        card.addProperty("status", 1);
        card.addProperty("refundFee", refundFee);
        card.addProperty("refundDesc", req.param("refundDesc") == null ? "" : req.param("refundDesc"));
        card.add("refundTime", date(System.currentTimeMillis()));
        card.addProperty("refundWorkerName", str(state.employee(session.employeeId), "name"));
        card.addProperty("balance", 0);
        card.addProperty("rechargeBalance", 0);
        card.addProperty("giveBalance", 0);
        card.addProperty("remainCount", 0);
        return null;
    }

    // ---- year cards ----

    /**
     * JSON userId, cardId (the member's year card), merchantId: the card as YearMCCardBean: its plan (pMCardId), the
     * consumption fund usable now (nowFee, fen), the yearly and cycle funds, discount (85 = 8.5折), end date.
     */
    static Object yearCardInfo(Req req, State state) {
        Session session = state.session(req);
        JsonObject card = memberCard(state, session, req.required("cardId"));
        if (num(card, "cardType") != 6) throw new Fail(StubServer.ERROR, "该卡不是年卡");
        JsonObject member = member(state, session, str(card, "userId"));
        JsonObject plan = State.find(state.table("merchantCards"), "_id", str(card, "cardId"));
        long end = card.has("endTime") ? card.getAsJsonObject("endTime").get("$date").getAsLong() : 0;
        JsonObject bean = new JsonObject();
        bean.addProperty("userId", str(member, "userId"));
        bean.addProperty("phone", str(member, "phone"));
        bean.addProperty("pMCardId", str(card, "cardId"));
        JsonArray rules = plan == null ? null : plan.getAsJsonArray("rule");
        if (rules != null && rules.size() > 0) bean.addProperty("rule_id", str(rules.get(0).getAsJsonObject(), "_id"));
        bean.addProperty("svipCardId", str(card, "_id"));
        bean.addProperty("merchantId", str(card, "merchantId"));
        bean.addProperty("name", str(card, "cardName"));
        bean.addProperty("cardName", str(card, "cardName"));
        bean.addProperty("cardLevel", num(card, "cardLevel"));
        bean.addProperty("carDesc", str(card, "carDesc"));
        bean.addProperty("getPath", num(card, "getPath"));
        bean.addProperty("endTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end)));
        bean.addProperty("createCardTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(card.getAsJsonObject("createTime").get("$date").getAsLong())));
        bean.addProperty("expired", end < System.currentTimeMillis());
        bean.addProperty("canRenewal", plan != null && (!plan.has("onSale") || bool(plan, "onSale")));
        for (String field : new String[]{"nowFee", "basicFee", "cycleGivingBalance", "cycleGiveType", "cycleGiveCount",
                "discount", "alreadyGiveFee"}) {
            bean.addProperty(field, num(card, field));
        }
        bean.addProperty("allFee", num(card, "nowFee") + num(card, "cycleGivingBalance"));
        bean.addProperty("freeze_consume_gold", 0);
        JsonArray gold = new JsonArray();
        gold.add(num(card, "nowFee"));
        gold.add(num(card, "cycleGivingBalance"));
        gold.add(0);
        bean.add("cycleGold", gold);
        bean.add("discountList", card.has("discountList") ? card.get("discountList") : new JsonArray());
        for (String list : new String[]{"alreadyGiveCoupon", "giveCouponRule"}) {
            bean.add(list, new JsonArray());
        }
        bean.add("cycleList", cyclePlan(card, rules == null || rules.size() == 0 ? null : rules.get(0).getAsJsonObject(), member));
        // the card's privilege coupons (coupons given with it: svipCardId), times as plain milliseconds
        JsonArray vipCoupons = new JsonArray();
        for (JsonElement c : state.table("coupons")) {
            JsonObject coupon = c.getAsJsonObject();
            if (!str(card, "_id").equals(str(coupon, "svipCardId"))) continue;
            JsonObject vip = new JsonObject();
            vip.addProperty("_id", str(coupon, "_id"));
            vip.addProperty("couponId", str(coupon, "couponId"));
            vip.addProperty("userId", str(coupon, "userId"));
            vip.addProperty("name", str(coupon, "name"));
            vip.addProperty("type", num(coupon, "type"));
            vip.addProperty("count", 1);
            vip.addProperty("status", num(coupon, "status"));
            vip.addProperty("vipCardCoupon", true);
            vip.addProperty("vipCardCouponType", 0);
            vip.addProperty("startTime", coupon.getAsJsonObject("startTime").get("$date").getAsLong());
            vip.addProperty("endTime", coupon.getAsJsonObject("endTime").get("$date").getAsLong());
            vipCoupons.add(vip);
        }
        bean.add("vipCardCoupon", vipCoupons);
        JsonObject cardInfo = new JsonObject();
        cardInfo.addProperty("_id", str(card, "cardId"));
        cardInfo.addProperty("cardType", 6);
        cardInfo.addProperty("rechargeFee", num(card, "rechargeBalance"));
        bean.add("cardInfo", cardInfo);
        return bean;
    }

    /** JSON userId, cardId (the member's year card), fee (fen), remark, employeeId: taken off the usable consumption fund. */
    static Object yearCardPay(Req req, State state) {
        Session session = state.session(req);
        JsonObject card = validCard(state, session, req);
        long fee = req.longParam("fee");
        if (fee <= 0) throw new Fail(StubServer.ERROR, "请输入有效金额");
        if (fee > num(card, "nowFee")) throw new Fail(StubServer.ERROR, "可用消费金不足");
        card.addProperty("nowFee", num(card, "nowFee") - fee);
        yearFunds(card);
        record(state, session, card, 2, -fee, 0, 0, req.param("remark"));
        return null;
    }

    /**
     * JSON cardId (the member's year card), sxje (paid), zsje (given), fen: stored value given to the card again. Needs
     * the merchant's year-card function (annualCardAccount), which stays unpaid here.
     */
    static Object yearCardGive(Req req, State state) {
        Session session = state.session(req);
        if (!yearShop(state, session)) throw new Fail(StubServer.ERROR, YEAR_CARD_EXPIRED);
        JsonObject card = validCard(state, session, req);
        long paid = req.param("sxje") == null ? 0 : req.longParam("sxje");
        long given = req.param("zsje") == null ? 0 : req.longParam("zsje");
        if (paid < 0 || given < 0 || paid + given == 0) throw new Fail(StubServer.ERROR, "请输入有效金额");
        card.addProperty("nowFee", num(card, "nowFee") + paid + given);
        card.addProperty("alreadyGiveFee", num(card, "alreadyGiveFee") + given);
        yearFunds(card);
        record(state, session, card, 29, paid, given, 0, null);
        return null;
    }

    /** cardId (the year-card plan), userId, refundFee (fen), remark: the member's year card of that plan returned. */
    static Object returnYearCard(Req req, State state) {
        Session session = state.session(req);
        String userId = str(member(state, session, req.required("userId")), "userId");
        JsonObject card = heldCard(state, userId, req.required("cardId"));
        if (card == null) throw new Fail(StubServer.ERROR, "会员卡不存在");
        long refundFee = req.longParam("refundFee");
        if (refundFee < 0) throw new Fail(StubServer.ERROR, "请输入有效金额");
        card.addProperty("status", 1);
        card.addProperty("refundFee", refundFee);
        card.addProperty("refundDesc", req.param("remark") == null ? "" : req.param("remark"));
        card.add("refundTime", date(System.currentTimeMillis()));
        card.addProperty("refundWorkerName", str(state.employee(session.employeeId), "name"));
        card.addProperty("nowFee", 0);
        card.addProperty("cycleGivingBalance", 0);
        yearFunds(card);
        return "退卡成功";
    }

    /** couponIds (comma list): the member's coupons used up by hand (年卡扣次), each unused and within its dates. */
    static Object useYearCardCoupons(Req req, State state) {
        Session session = state.session(req);
        List<JsonObject> used = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String couponId : req.required("couponIds").split(",")) {
            JsonObject coupon = memberCoupon(state, session, couponId.trim());
            if (num(coupon, "status") != 0 || used.contains(coupon)
                    || coupon.getAsJsonObject("startTime").get("$date").getAsLong() > now
                    || coupon.getAsJsonObject("endTime").get("$date").getAsLong() <= now) {
                throw new Fail(StubServer.ERROR, "优惠券不可用");
            }
            used.add(coupon);
        }
        for (JsonObject coupon : used) coupon.addProperty("status", 1);
        return "扣减成功";
    }

    /** JSON cardId (a year-card plan), pMid: the merchant's year-card plans on sale, as a list of RuleInfo (LzyResponse2). */
    static Object yearPlans(Req req, State state) {
        Session session = state.session(req);
        JsonArray list = new JsonArray();
        for (JsonObject plan : merchantCards(state, session)) {
            if (num(plan, "type") != 6 || plan.has("onSale") && !bool(plan, "onSale") || !plan.has("rule")) continue;
            JsonObject rule = plan.getAsJsonArray("rule").get(0).getAsJsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("cardId", str(plan, "_id"));
            info.addProperty("ruleId", str(rule, "_id"));
            info.addProperty("name", str(plan, "name"));
            info.addProperty("cardLevel", num(plan, "cardLevel"));
            info.addProperty("status", 1);
            info.addProperty("validityDays", 365);
            for (String field : new String[]{"rechargeFee", "oneGivingBalance", "cycleGivingBalance", "cycleGiveCount", "cycleGiveType"}) {
                info.addProperty(field, num(rule, field));
            }
            info.addProperty("discount", Long.parseLong(str(rule, "discount") == null ? "100" : str(rule, "discount")));
            info.add("giveCouponRule", new JsonArray());
            info.add("availableService", plan.has("availableService") ? plan.get("availableService") : new JsonArray());
            list.add(info);
        }
        return list;
    }

    /** JSON userId, cardId (the member's year card): whether it may be renewed: valid, and the year-card function paid. */
    static Object yearCardRenewable(Req req, State state) {
        Session session = state.session(req);
        if (!yearShop(state, session)) throw new Fail(StubServer.ERROR, YEAR_CARD_EXPIRED);
        validCard(state, session, req);
        return "可以续期";
    }

    /**
     * userId, cardId (the year-card plan), fee (the plan's price), addFee (fund paid in besides), sign: the member's
     * year card renewed, paid in cash: a year more from its end (or from now when expired), the plan's yearly fund added.
     */
    static Object resumeYearCard(Req req, State state) {
        Session session = state.session(req);
        if (!yearShop(state, session)) throw new Fail(StubServer.ERROR, YEAR_CARD_EXPIRED);
        String userId = str(member(state, session, req.required("userId")), "userId");
        long fee = req.longParam("fee");
        checkSign(req, SALT_RECHARGE, userId + fee);
        JsonObject plan = merchantCard(state, session, req.required("cardId"));
        JsonObject card = heldCard(state, userId, str(plan, "_id"));
        if (card == null) throw new Fail(StubServer.ERROR, "会员卡不存在");
        JsonObject rule = plan.getAsJsonArray("rule").get(0).getAsJsonObject();
        if (fee != num(rule, "rechargeFee")) throw new Fail(StubServer.ERROR, "续期金额与年卡价格不符");
        long addFee = req.param("addFee") == null ? 0 : req.longParam("addFee");
        long end = Math.max(System.currentTimeMillis(), card.getAsJsonObject("endTime").get("$date").getAsLong());
        card.add("endTime", date(end + 365 * DAY));
        card.addProperty("basicFee", num(card, "basicFee") + num(rule, "oneGivingBalance"));
        card.addProperty("nowFee", num(card, "nowFee") + num(rule, "oneGivingBalance") + addFee);
        card.addProperty("rechargeBalance", num(card, "rechargeBalance") + fee);
        yearFunds(card);
        record(state, session, card, 28, fee, 0, 0, req.param("gatherNote"));
        return null;
    }

    /** JSON userId, cardId (the new plan): whether the member's year card may change to it (a higher plan, function paid). */
    static Object validateYearPlan(Req req, State state) {
        Session session = state.session(req);
        if (!yearShop(state, session)) throw new Fail(StubServer.ERROR, YEAR_CARD_EXPIRED);
        String userId = str(member(state, session, req.required("userId")), "userId");
        JsonObject plan = merchantCard(state, session, req.required("cardId"));
        yearCardBelow(state, session, userId, plan);
        return null;
    }

    /**
     * userId, cardId (the old plan), newCardId, fee (the new plan's price), addFee (fund paid in besides), sign: the
     * member's year card changed to the higher plan, paid in cash: a year from now, the new plan's discount and fund.
     */
    static Object replaceYearPlan(Req req, State state) {
        Session session = state.session(req);
        if (!yearShop(state, session)) throw new Fail(StubServer.ERROR, YEAR_CARD_EXPIRED);
        String userId = str(member(state, session, req.required("userId")), "userId");
        long fee = req.longParam("fee");
        checkSign(req, SALT_RECHARGE, userId + fee);
        JsonObject plan = merchantCard(state, session, req.required("newCardId"));
        JsonObject card = yearCardBelow(state, session, userId, plan);
        if (!req.required("cardId").equals(str(card, "cardId"))) throw new Fail(StubServer.ERROR, "会员卡不存在");
        JsonObject rule = plan.getAsJsonArray("rule").get(0).getAsJsonObject();
        if (fee != num(rule, "rechargeFee")) throw new Fail(StubServer.ERROR, "变更金额与年卡价格不符");
        long addFee = req.param("addFee") == null ? 0 : req.longParam("addFee");
        card.add("cardId", oid(str(plan, "_id")));
        card.addProperty("cardName", str(plan, "name"));
        card.addProperty("name", str(plan, "name"));
        card.addProperty("cardLevel", num(plan, "cardLevel"));
        card.addProperty("discount", Long.parseLong(str(rule, "discount") == null ? "100" : str(rule, "discount")));
        card.add("endTime", date(System.currentTimeMillis() + 365 * DAY));
        card.addProperty("basicFee", num(card, "basicFee") + num(rule, "oneGivingBalance"));
        card.addProperty("nowFee", num(card, "nowFee") + num(rule, "oneGivingBalance") + addFee);
        card.addProperty("rechargeBalance", num(card, "rechargeBalance") + fee);
        yearFunds(card);
        record(state, session, card, 27, fee, 0, 0, req.param("gatherNote"));
        return null;
    }

    /** The member's valid year card of a lower level than the plan; refused when there is none. */
    private static JsonObject yearCardBelow(State state, Session session, String userId, JsonObject plan) {
        if (num(plan, "type") != 6) throw new Fail(StubServer.ERROR, "该卡不是年卡");
        for (JsonElement c : heldCards(state, session, userId, 0)) {
            JsonObject card = c.getAsJsonObject();
            if (num(card, "cardType") == 6) {
                if (num(card, "cardLevel") >= num(plan, "cardLevel")) throw new Fail(StubServer.ERROR, "只能变更为更高级别的年卡");
                return card;
            }
        }
        throw new Fail(StubServer.ERROR, "该会员没有年卡");
    }

    /**
     * The year card's gift plan (YearMCCardBean.CycleListBean): cycleGiveCount gifts of the plan's cycleGivingBalance,
     * one a quarter (cycleGiveType 0) or a month from the card's opening; one still ahead waits to thaw (available 1).
     */
    private static JsonArray cyclePlan(JsonObject card, JsonObject rule, JsonObject member) {
        JsonArray cycles = new JsonArray();
        if (rule == null) return cycles;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(card.getAsJsonObject("createTime").get("$date").getAsLong());
        int months = num(card, "cycleGiveType") == 0 ? 3 : 1;
        for (int i = 0; i < num(card, "cycleGiveCount"); i++) {
            java.util.Calendar end = (java.util.Calendar) start.clone();
            end.add(java.util.Calendar.MONTH, months);
            end.add(java.util.Calendar.DAY_OF_MONTH, -1);
            JsonObject cycle = new JsonObject();
            cycle.addProperty("id", str(card, "_id") + "-" + (i + 1));
            cycle.addProperty("cardId", str(card, "_id"));
            cycle.addProperty("pMCardId", str(card, "cardId"));
            cycle.addProperty("ruleId", str(rule, "_id"));
            cycle.addProperty("pMid", str(card, "pMid"));
            cycle.addProperty("merchantId", str(card, "merchantId"));
            cycle.addProperty("userId", str(member, "userId"));
            cycle.addProperty("memberId", str(member, "_id"));
            cycle.addProperty("memberName", str(member, "name"));
            cycle.addProperty("phone", str(member, "phone"));
            cycle.addProperty("cycleGiveType", num(card, "cycleGiveType"));
            cycle.addProperty("type", num(card, "cycleGiveType"));
            cycle.addProperty("initFee", num(rule, "cycleGivingBalance"));
            cycle.addProperty("fee", num(rule, "cycleGivingBalance"));
            cycle.addProperty("frozenFee", 0);
            cycle.addProperty("status", 0);
            cycle.addProperty("available", start.getTimeInMillis() > System.currentTimeMillis() ? 1 : 0);
            cycle.addProperty("startTime", day.format(start.getTime()));
            cycle.addProperty("endTime", day.format(end.getTime()));
            cycle.addProperty("remake", day.format(start.getTime()) + "至" + day.format(end.getTime()));
            cycles.add(cycle);
            start.add(java.util.Calendar.MONTH, months);
        }
        return cycles;
    }

    /** The year card's funds as the member's card list shows them (consume_gold: usable now, cycle fund). */
    private static void yearFunds(JsonObject card) {
        JsonArray gold = new JsonArray();
        gold.add(num(card, "nowFee"));
        gold.add(num(card, "cycleGivingBalance"));
        card.add("consume_gold", gold);
    }

    // ---- issue coupons, view and delete ----

    /** The merchant's coupon kinds, as CouponListBean {couponList}. */
    static Object merchantCoupons(Req req, State state) {
        Session session = state.session(req);
        JsonArray list = new JsonArray();
        for (JsonElement c : state.table("merchantCoupons")) {
            if (session.pMid.equals(str(c.getAsJsonObject(), "pMid"))) list.add(c);
        }
        JsonObject bean = new JsonObject();
        bean.add("couponList", list);
        return bean;
    }

    /** couponId: the coupon kind, as CouponsBean. */
    static Object merchantCouponById(Req req, State state) {
        return merchantCoupon(state, state.session(req), req.required("couponId"));
    }

    /**
     * userId, couponIds (comma list, one id per coupon), path: the member gets each coupon, valid (expireType 1) from
     * effectiveTime days after today for effectiveDays days after it is given, else from the kind's startTime to endTime.
     */
    static Object sendCoupons(Req req, State state) {
        Session session = state.session(req);
        JsonObject member = member(state, session, req.required("userId"));
        List<JsonObject> kinds = new ArrayList<>();
        for (String couponId : req.required("couponIds").split(",")) kinds.add(merchantCoupon(state, session, couponId.trim()));
        long now = System.currentTimeMillis();
        for (JsonObject kind : kinds) {
            JsonObject coupon = new JsonObject();
            coupon.add("_id", oid(newId()));
            coupon.add("couponId", oid(str(kind, "_id")));
            coupon.add("userId", oid(str(member, "userId")));
            coupon.add("merchantId", oid(session.merchantId));
            coupon.addProperty("pMid", session.pMid);
            for (String field : new String[]{"name", "type", "fee", "startUseFee", "discount", "desc", "availableService"}) {
                if (kind.has(field)) coupon.add(field, kind.get(field));
            }
            coupon.addProperty("money", num(kind, "fee"));
            coupon.addProperty("full", num(kind, "startUseFee"));
            coupon.addProperty("count", 1);
            coupon.addProperty("status", 0);
            coupon.addProperty("path", req.intParam("path", 2));
            coupon.add("createTime", date(now));
            if (num(kind, "expireType") == 1) {
                coupon.add("startTime", date(now + num(kind, "effectiveTime") * DAY));
                coupon.add("endTime", date(now + num(kind, "effectiveDays") * DAY));
            } else {
                coupon.add("startTime", kind.get("startTime"));
                coupon.add("endTime", kind.get("endTime"));
            }
            state.table("coupons").add(coupon);
        }
        return null;
    }

    /** userId: the member's unused coupons, newest first, as CouponsList {coupons}. */
    static Object memberCoupons(Req req, State state) {
        Session session = state.session(req);
        String userId = str(member(state, session, req.required("userId")), "userId");
        List<JsonObject> held = new ArrayList<>();
        for (JsonElement c : state.table("coupons")) {
            JsonObject coupon = c.getAsJsonObject();
            if (userId.equals(str(coupon, "userId")) && session.pMid.equals(str(coupon, "pMid")) && num(coupon, "status") == 0) {
                held.add(0, coupon);
            }
        }
        JsonArray coupons = new JsonArray();
        held.forEach(coupons::add);
        JsonObject bean = new JsonObject();
        bean.add("coupons", coupons);
        return bean;
    }

    /** couponId (the member's coupon), userId: the coupon, as CouponsBean. */
    static Object memberCouponById(Req req, State state) {
        return memberCoupon(state, state.session(req), req.required("couponId"));
    }

    /** memberCouponId, sign: the member's unused coupon deleted. */
    static Object delCoupon(Req req, State state) {
        String couponId = req.required("memberCouponId");
        checkSign(req, SALT_RECHARGE, couponId);
        JsonObject coupon = memberCoupon(state, state.session(req), couponId);
        if (num(coupon, "status") != 0) throw new Fail(StubServer.ERROR, "优惠券已使用，不能删除");
        state.table("coupons").remove(coupon);
        return null;
    }

    // ---- look-ups ----

    private static List<JsonObject> merchantCards(State state, Session session) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement c : state.table("merchantCards")) {
            if (session.pMid.equals(str(c.getAsJsonObject(), "pMid"))) cards.add(c.getAsJsonObject());
        }
        return cards;
    }

    private static JsonObject merchantCard(State state, Session session, String cardId) {
        for (JsonObject card : merchantCards(state, session)) {
            if (cardId.equals(str(card, "_id"))) return card;
        }
        throw new Fail(StubServer.ERROR, "会员卡不存在");
    }

    private static JsonObject rule(JsonObject type, String ruleId) {
        JsonObject rule = type.has("rule") ? State.find(type.getAsJsonArray("rule"), "_id", ruleId) : null;
        if (rule == null) throw new Fail(StubServer.ERROR, "充值规则不存在");
        return rule;
    }

    /** The member's valid card of that card type, or null. */
    private static JsonObject heldCard(State state, String userId, String cardTypeId) {
        for (JsonElement c : state.table("memberCards")) {
            JsonObject card = c.getAsJsonObject();
            if (userId.equals(str(card, "userId")) && cardTypeId.equals(str(card, "cardId")) && num(card, "status") == 0) return card;
        }
        return null;
    }

    private static JsonArray heldCards(State state, Session session, String userId, int status) {
        String id = str(member(state, session, userId), "userId");
        JsonArray cards = new JsonArray();
        for (JsonElement c : state.table("memberCards")) {
            JsonObject card = c.getAsJsonObject();
            if (id.equals(str(card, "userId")) && session.pMid.equals(str(card, "pMid")) && num(card, "status") == status) cards.add(card);
        }
        return cards;
    }

    private static JsonObject memberCard(State state, Session session, String cardId) {
        JsonObject card = State.find(state.table("memberCards"), "_id", cardId);
        if (card == null || !session.pMid.equals(str(card, "pMid"))) throw new Fail(StubServer.ERROR, "会员卡不存在");
        return card;
    }

    /** The request's card (cardId), not returned, of the request's member (userId). */
    private static JsonObject validCard(State state, Session session, Req req) {
        JsonObject card = memberCard(state, session, req.required("cardId"));
        String userId = req.param("userId");
        if (userId != null && !userId.equals(str(card, "userId"))) throw new Fail(StubServer.ERROR, "会员卡不属于该会员");
        if (num(card, "status") != 0) throw new Fail(StubServer.ERROR, "会员卡已退卡");
        return card;
    }

    private static JsonObject merchantCoupon(State state, Session session, String couponId) {
        JsonObject coupon = State.find(state.table("merchantCoupons"), "_id", couponId);
        if (coupon == null || !session.pMid.equals(str(coupon, "pMid"))) throw new Fail(StubServer.ERROR, "优惠券不存在");
        return coupon;
    }

    private static JsonObject memberCoupon(State state, Session session, String couponId) {
        JsonObject coupon = State.find(state.table("coupons"), "_id", couponId);
        if (coupon == null || !session.pMid.equals(str(coupon, "pMid"))) throw new Fail(StubServer.ERROR, "优惠券不存在");
        return coupon;
    }

    /** The merchant's member with this userId (or member id); refused when there is none. */
    private static JsonObject member(State state, Session session, String userId) {
        for (JsonElement e : state.members) {
            JsonObject m = e.getAsJsonObject();
            if (session.pMid.equals(str(m, "pMid")) && (userId.equals(str(m, "userId")) || userId.equals(str(m, "_id")))) return m;
        }
        throw new Fail(StubServer.ERROR, "会员不存在");
    }

    /** Adds a CardNoteBean record of the card: fee and giveFee (fen) or count, with the balance after it. */
    private static void record(State state, Session session, JsonObject card, int type, long fee, long giveFee, int count, String note) {
        JsonObject record = new JsonObject();
        record.addProperty("memberCardId", str(card, "_id"));
        record.addProperty("type", type);
        record.addProperty("status", 1);
        record.addProperty("fee", fee);
        record.addProperty("giveFee", giveFee);
        record.addProperty("count", count);
        record.addProperty("cardBalance", num(card, "balance"));
        record.addProperty("note", note == null ? "" : note);
        record.add("merchantId", oid(session.merchantId));
        record.addProperty("shopName", str(state.shop(session.merchantId), "shortName"));
        record.addProperty("workerName", str(state.employee(session.employeeId), "name"));
        record.add("createTime", date(System.currentTimeMillis()));
        state.table("cardRecords").add(record);
    }

    private static JsonObject cards(JsonArray cards) {
        JsonObject bean = new JsonObject();
        bean.add("cards", cards);
        return bean;
    }

    /** MD5Utils.encode(salt + text) as the app signs (lowercase hex); refused when the request's sign differs. */
    private static void checkSign(Req req, String salt, String text) {
        if (!md5(salt + text).equals(req.param("sign"))) throw new Fail(StubServer.ERROR, "签名错误");
    }

    private static long time(String text, long fallback) {
        try {
            return text == null ? fallback : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            throw new Fail(StubServer.ERROR, "时间格式错误");
        }
    }
}
