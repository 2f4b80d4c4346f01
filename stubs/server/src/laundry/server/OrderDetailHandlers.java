// Stand-in of the app's server (stubs/server): the endpoints of order detail and order lists, remarks, cancellations,
// photos, notices and compensation. Orders are the shared State.orders records in the shape of bean/OrdersBean (see
// OrderHandlers); the detail answers the record with the values the screens derive from it (an empty clothes list,
// the status log, the piece count, the collection point's name, the archive flag, overdue days and the notice tip).
// Own tables: "smsLogs" (the notices sent for orders, MessageLogBean) and "compensations" (compensation records, one
// OrdersBean-shaped row each: the order's id and number, the piece, the kind, the amount and the time).
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.bool;
import static laundry.server.State.date;
import static laundry.server.State.newId;
import static laundry.server.State.num;
import static laundry.server.State.oid;
import static laundry.server.State.str;

final class OrderDetailHandlers {

    static final long DAY = 24L * 3600 * 1000;
    /** Signed orders older than this, without debt, are archived (历史订单). */
    static final long ARCHIVE_AGE = 365 * DAY;
    /** Washed orders not picked up for this many days may get an overdue notice. */
    static final int OVERDUE_DAYS = 7;
    /** A second overdue notice is refused within this many days of the last. */
    static final int NOTICE_INTERVAL_DAYS = 15;
    static final int PAGE_SIZE = 10;
    /** Order statuses: 14 reservation withdrawn (订单撤销), 16 all signed, 24 cancelled (已取消), -1 deleted. */
    static final int WITHDRAWN = 14;
    static final int FINISHED = 16;
    static final int CANCELLED = 24;
    static final int DELETED = -1;

    private OrderDetailHandlers() {
    }

    static void register() {
        StubServer.route("appApi/getOrderDetailsById", OrderDetailHandlers::detail);
        StubServer.route("appApi/getOrderById", OrderDetailHandlers::detail);
        StubServer.route("appApi/findUserBalance", OrderDetailHandlers::memberBalance);
        StubServer.route("appApi/getClotheStatusLogList", OrderDetailHandlers::clothesLog);
        StubServer.route("appApi/getMerchantOrderList", OrderDetailHandlers::unsignedList);
        StubServer.route("appApi/getMerchantOrderCount", OrderDetailHandlers::unsignedCount);
        StubServer.route("appApi/getMerchantOrderBakList", OrderDetailHandlers::signedList);
        StubServer.route("appApi/getMerchantOrderBakCount", OrderDetailHandlers::signedCount);
        StubServer.route("appApi/getMerchantOrderFileList", OrderDetailHandlers::archivedList);
        StubServer.route("appApi/getOrderListByStatusNew", OrderDetailHandlers::listByStatus);
        StubServer.route("newpay/countExceptionOrder", OrderDetailHandlers::countOpenTrades);
        StubServer.route("order/updateOrderDesc", OrderDetailHandlers::updateRemark);
        StubServer.route("appApi/cancelOrder", OrderDetailHandlers::withdraw);
        StubServer.route("order/cancelDetail", OrderDetailHandlers::cancelDetail);
        StubServer.route("order/cancel", OrderDetailHandlers::cancel);
        StubServer.route("appApi/getMerchantOrderCancelList", OrderDetailHandlers::cancelledList);
        StubServer.route("appApi/delOrderCancel", OrderDetailHandlers::deleteCancelled);
        StubServer.route("appApi/getOrderSmsLogs", OrderDetailHandlers::smsLogs);
        StubServer.route("appApi/sendOverTimeOrderMsgNew", OrderDetailHandlers::overdueNotice);
        StubServer.route("appApi/sendSvipXZ", OrderDetailHandlers::sendPayLink);
        StubServer.route("appApi/compensateOrder", OrderDetailHandlers::compensate);
        StubServer.route("appApi/getCompensateOrderList", OrderDetailHandlers::compensations);
        StubServer.route("photoTask/getPhotoOrderList", OrderDetailHandlers::photoTasks);
        StubServer.route("photoTask/updateOrderPhoto", OrderDetailHandlers::addPhotos);
        StubServer.route("photoTask/changeOrderPhoto", OrderDetailHandlers::changePhotos);
    }

    // ---- the order ----

    /** orderId or orderNo (type: the list it was opened from, not needed here): the store's order as OrdersBean. */
    static Object detail(Req req, State state) {
        return view(state, order(state, state.session(req), req.param("orderId"), req.param("orderNo")));
    }

    /** userId: the member of the session's merchant with their balance and debt, as MemberBean. */
    static Object memberBalance(Req req, State state) {
        JsonObject member = member(state, state.session(req), req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        return MemberHandlers.memberBean(state, member);
    }

    /** orderId, clothesId: the piece's status times as OrderLogListBean {logList: WorkerBean}. */
    static Object clothesLog(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        JsonObject piece = piece(order, req.required("clothesId"));
        JsonArray log = new JsonArray();
        if (piece.has("logList")) {
            log = piece.getAsJsonArray("logList");
        } else {
            JsonObject worker = order.has("billingWorker") && order.get("billingWorker").isJsonObject()
                    ? order.getAsJsonObject("billingWorker") : new JsonObject();
            String[][] steps = {{"pressCodeTime", "4"}, {"hangBrandTime", "10"}, {"onShelvesTime", "11"}, {"finishTime", "16"}};
            for (String[] step : steps) {
                if (!piece.has(step[0]) || !piece.get(step[0]).isJsonObject()) continue;
                JsonObject entry = new JsonObject();
                entry.add("updateTime", piece.get(step[0]));
                entry.addProperty("status", Integer.parseInt(step[1]));
                entry.addProperty("workerName", worker.has("workerName") ? str(worker, "workerName") : str(worker, "name"));
                entry.addProperty("workerPhone", str(worker, "workerPhone"));
                log.add(entry);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("logList", log);
        return bean;
    }

    // ---- order lists ----

    /** 未签收: the store's orders in one of `status`, filtered as the list's requestPublic sends. */
    static Object unsignedList(Req req, State state) {
        return listBean(req, filtered(req, state, statusIn(req.param("status")).and(o -> !archived(o)), true));
    }

    static Object unsignedCount(Req req, State state) {
        return countBean(filtered(req, state, statusIn(req.param("status")).and(o -> !archived(o)), true));
    }

    /** 已签收: signed orders (status 14/16 as sent) not yet archived, last signed first. */
    static Object signedList(Req req, State state) {
        Predicate<JsonObject> test = statusIn(req.param("status") != null ? req.param("status") : "14,16").and(o -> !archived(o));
        List<JsonObject> orders = filtered(req, state, test, true);
        orders.sort(Comparator.comparingLong((JsonObject o) -> time(o, "finishTime")).reversed());
        return listBean(req, orders);
    }

    static Object signedCount(Req req, State state) {
        return countBean(filtered(req, state, statusIn("14,16").and(o -> !archived(o)), true));
    }

    /** 历史订单: archived orders; searched by the customer's phone or the order number only. */
    static Object archivedList(Req req, State state) {
        return listBean(req, filtered(req, state, OrderDetailHandlers::archived, false));
    }

    /** status (comma list), userId (a member's orders, else the store's): OrderListBean. */
    static Object listByStatus(Req req, State state) {
        return listBean(req, filtered(req, state, statusIn(req.param("status")), true));
    }

    /**
     * The all-orders badge (异常订单): QR trades still open (table "trades", status 0, see PayHandlers) for this store's
     * orders or this merchant's members, as StatusNumberBean.ListBean {count}.
     */
    static Object countOpenTrades(Req req, State state) {
        Session session = state.session(req);
        int count = 0;
        for (JsonElement t : state.table("trades")) {
            JsonObject trade = t.getAsJsonObject();
            if (num(trade, "status") != 0) continue;
            JsonObject order = State.find(state.orders, "_id", str(trade, "orderId"));
            JsonObject member = member(state, session, str(trade, "userId"));
            if (order != null ? session.merchantId.equals(str(order, "merchantId")) : member != null) count++;
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("count", count);
        return bean;
    }

    // ---- remark ----

    /** orderId and orderNote, the order's follow-up remark (跟单备注), or billingNote, the note written when it was billed. */
    static Object updateRemark(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        String field = req.param("billingNote") != null ? "billingNote" : "orderNote";
        String note = req.required(field).trim();
        if (note.isEmpty()) throw new Fail(StubServer.ERROR, "备注不能为空");
        if (note.length() > 200) throw new Fail(StubServer.ERROR, "备注不能超过200字");
        order.addProperty(field, note);
        return null;
    }

    // ---- cancelling ----

    /** orderId: withdraws a reservation (status 1 or 2) whose clothes are not received yet. */
    static Object withdraw(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        int status = num(order, "status");
        if (status != 1 && status != 2) throw new Fail(StubServer.ERROR, "只有预约中或揽件中的订单可以直接取消");
        setStatus(order, WITHDRAWN);
        order.add("cancelTime", date(System.currentTimeMillis()));
        return null;
    }

    /**
     * Body {orderId}: what cancelling would refund, as CancelOrderInfo (CancelOrderActivity); for a cancelled order the
     * recorded refund, which also carries cancelDoc and couponDocs as CancelDocInfo (ChargebackDetailsActivity) reads them.
     */
    static Object cancelDetail(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        if (order.has("cancelInfo")) return order.get("cancelInfo");
        checkCancellable(order);
        return refund(order);
    }

    /**
     * Body {orderId, remark, employeeId}: cancels the order (status 24); what was paid by member card goes back to the
     * card, the rest is refunded in cash by the shop. Answers the refund as CancelOrderInfo.
     */
    static Object cancel(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"), null);
        checkCancellable(order);
        JsonObject info = refund(order);
        long now = System.currentTimeMillis();
        JsonObject employee = state.employee(session.employeeId);
        JsonObject doc = new JsonObject();
        doc.addProperty("realFee", info.get("realFee").getAsLong());
        doc.addProperty("cardRefundFee", info.get("cardRefundFee").getAsLong());
        doc.addProperty("cardCount", info.get("refundCount").getAsInt());
        doc.addProperty("fee", info.get("fee").getAsLong());
        doc.addProperty("remark", req.param("remark") == null ? "" : req.param("remark"));
        doc.addProperty("workerName", employee == null ? "" : str(employee, "name"));
        doc.addProperty("workPhone", employee == null ? "" : str(employee, "phone"));
        doc.addProperty("createTime", now);
        doc.addProperty("finishTime", now);
        info.add("cancelDoc", doc);
        info.add("couponDocs", new JsonArray());
        JsonObject card = str(order, "cardId") == null ? null : State.find(state.table("memberCards"), "_id", str(order, "cardId"));
        if (card != null) {
            card.addProperty("remainCount", num(card, "remainCount") + info.get("refundCount").getAsInt());
            card.addProperty("rechargeBalance", lng(card, "rechargeBalance") + info.get("cardRefundFee").getAsLong());
            card.addProperty("balance", lng(card, "balance") + info.get("cardRefundFee").getAsLong());
        }
        order.add("cancelInfo", info);
        order.add("cancelTime", date(now));
        if (paid(order)) order.addProperty("subCashType", 1);
        setStatus(order, CANCELLED);
        return info;
    }

    /** pageIndex: the store's cancelled or withdrawn orders, last cancelled first, as OrderListBean. */
    static Object cancelledList(Req req, State state) {
        List<JsonObject> orders = filtered(req, state, o -> num(o, "status") == CANCELLED || num(o, "status") == WITHDRAWN, false);
        orders.sort(Comparator.comparingLong((JsonObject o) -> Math.max(time(o, "cancelTime"), time(o, "createTime"))).reversed());
        return listBean(req, orders);
    }

    /** orderId: removes a cancelled or withdrawn order from the lists (status -1, 删除订单). */
    static Object deleteCancelled(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        int status = num(order, "status");
        if (status != CANCELLED && status != WITHDRAWN) throw new Fail(StubServer.ERROR, "只能删除已取消的订单");
        order.addProperty("status", DELETED);
        return null;
    }

    private static void checkCancellable(JsonObject order) {
        int status = num(order, "status");
        if (status == CANCELLED || status == WITHDRAWN || status == DELETED) throw new Fail(StubServer.ERROR, "订单已取消");
        if (status == FINISHED) throw new Fail(StubServer.ERROR, "订单已全部签收，不能取消");
        for (JsonElement c : clothes(order)) {
            int pieceStatus = num(c.getAsJsonObject(), "status");
            if (pieceStatus == 13 || pieceStatus == FINISHED) throw new Fail(StubServer.ERROR, "订单已有衣物签收，不能取消");
        }
    }

    /** The refund of cancelling: what was paid, the member-card part back to the card, the rest in cash. */
    private static JsonObject refund(JsonObject order) {
        long paid = paid(order) ? Math.max(lng(order, "payedFee"), lng(order, "realFee")) : lng(order, "payedFee");
        long card = Math.min(paid, lng(order, "cardRealPayFee"));
        JsonObject info = new JsonObject();
        info.addProperty("orderNo", str(order, "orderNo"));
        info.addProperty("orderTime", format(time(order, "createTime")));
        info.addProperty("orderPrice", lng(order, "price"));
        info.addProperty("realFee", paid);
        info.addProperty("refundFee", paid);
        info.addProperty("cardRefundFee", card);
        info.addProperty("refundCount", num(order, "cardSubCount"));
        info.addProperty("fee", paid - card);
        info.addProperty("couponNum", order.has("couponId") && !order.get("couponId").isJsonNull() ? 1 : 0);
        info.addProperty("clothNum", clothes(order).size());
        return info;
    }

    /** The order's status, kept in its statusLog too. */
    static void setStatus(JsonObject order, int status) {
        order.addProperty("status", status);
        if (!order.has("statusLog") || !order.get("statusLog").isJsonArray()) order.add("statusLog", new JsonArray());
        order.getAsJsonArray("statusLog").add(status);
    }

    // ---- notices ----

    /** orderId: the notices sent for the order, newest first, as MessageLogBean. */
    static Object smsLogs(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement e : state.table("smsLogs")) {
            if (str(order, "_id").equals(str(e.getAsJsonObject(), "orderId"))) logs.add(e.getAsJsonObject());
        }
        logs.sort(Comparator.comparing((JsonObject l) -> str(l, "createTime")).reversed());
        JsonArray list = new JsonArray();
        logs.forEach(list::add);
        return list;
    }

    /**
     * orderId: an overdue-pickup notice to the order's customer: by WeChat when the member is bound, else by SMS; either
     * takes one message from the merchant's notice balance (merchants[].smsCount, none in the seed). Answers
     * SendNoticeBean {result 0 sent / 1 balance too low, isBindWx, needDeductSms}.
     */
    static Object overdueNotice(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"), null);
        int tip = noticeTip(order);
        if (tip == 0) throw new Fail(StubServer.ERROR, "订单未逾期，无需通知");
        if (tip == 2) throw new Fail(StubServer.ERROR, "15天内通知过，不再重复通知");
        JsonObject member = member(state, session, str(order, "userId"));
        boolean wx = member != null && num(member, "isBindWx") == 1;
        JsonObject merchant = state.merchant(session.pMid);
        int balance = num(merchant, "smsCount");
        JsonObject bean = new JsonObject();
        bean.addProperty("isBindWx", wx ? 1 : 0);
        bean.addProperty("needDeductSms", 1);
        bean.addProperty("total", 1);
        if (balance < 1) {
            bean.addProperty("result", 1);
            return bean;
        }
        merchant.addProperty("smsCount", balance - 1);
        order.add("overTimeNoticeTime", date(System.currentTimeMillis()));
        log(state, session, order, wx, 5, "【" + shopName(state, session) + "】您好，您的订单" + str(order, "orderNo")
                + "衣物已洗好" + overdueDays(order) + "天，请尽快到店取衣。");
        bean.addProperty("result", 0);
        bean.addProperty(wx ? "wxNotifyTotal" : "smsNotifyTotal", 1);
        return bean;
    }

    /**
     * orderId: sends the customer a link to pay an on-account year-card order (挂账). The order stays unpaid until the
     * customer pays through the link; the link is logged among the order's notices.
     */
    static Object sendPayLink(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"), null);
        if (paid(order) || lng(order, "onAccountFee") <= 0) throw new Fail(StubServer.ERROR, "订单没有待付的挂账金额");
        if (!view(state, order).get("showPayUrl").getAsBoolean()) throw new Fail(StubServer.ERROR, "该订单不支持发送付款链接");
        JsonObject member = member(state, session, str(order, "userId"));
        if (member == null || str(member, "phone") == null || str(member, "phone").isEmpty()) {
            throw new Fail(StubServer.ERROR, "顾客没有手机号，无法发送");
        }
        log(state, session, order, false, 7, "【" + shopName(state, session) + "】您的订单" + str(order, "orderNo")
                + "待付款" + yuan(lng(order, "onAccountFee")) + "元，请点击链接付款。");
        order.add("payLinkTime", date(System.currentTimeMillis()));
        return null;
    }

    private static void log(State state, Session session, JsonObject order, boolean wx, int type, String content) {
        JsonObject log = new JsonObject();
        log.addProperty("_id", newId());
        log.addProperty("orderId", str(order, "_id"));
        log.addProperty("orderNo", str(order, "orderNo"));
        log.addProperty("merchantId", session.merchantId);
        log.addProperty("pMid", session.pMid);
        log.addProperty("mobile", str(order, "phone"));
        log.addProperty("isWxMsg", wx);
        log.addProperty("type", type);
        log.addProperty("bizType", type);
        log.addProperty("content", content);
        String now = format(System.currentTimeMillis());
        log.addProperty("createTime", now);
        log.addProperty("sendTime", now);
        log.addProperty("state", wx ? "" : "DELIVRD");
        log.addProperty("stateTime", wx ? "" : now);
        state.table("smsLogs").add(log);
    }

    // ---- compensation ----

    /**
     * orderId, clothesId, compensateType (1 compensate and re-wash, 2 compensate, 3 re-wash), and unless re-wash:
     * rechargeType (1 cash, 2 member card), cardId, fee (fen) or subCount (count card), desc. A re-wash puts the piece
     * back to 已钉码 (4); a card compensation goes onto the member's card. Each is kept as a compensation record.
     */
    static Object compensate(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"), null);
        JsonObject piece = piece(order, req.required("clothesId"));
        int type = req.intParam("compensateType", 0);
        if (type < 1 || type > 3) throw new Fail(StubServer.ERROR, "请选择操作类型");
        if (num(order, "status") == CANCELLED || num(order, "status") == WITHDRAWN) throw new Fail(StubServer.ERROR, "订单已取消");
        if (num(piece, "compensateType") != 0) throw new Fail(StubServer.ERROR, "该衣物已赔返过");
        int status = num(piece, "status");
        if (status != 10 && status != 11 && status != 12) throw new Fail(StubServer.ERROR, "衣物洗好后才能赔返");
        JsonObject record = new JsonObject();
        if (type != 3) {
            int rechargeType = req.intParam("rechargeType", 1);
            long fee = 0;
            int count = 0;
            String cardName = "现金";
            JsonObject card = null;
            if (rechargeType == 2) {
                card = State.find(state.table("memberCards"), "_id", req.required("cardId"));
                if (card == null || !String.valueOf(str(card, "userId")).equals(str(order, "userId"))) throw new Fail(StubServer.ERROR, "会员卡不存在");
                cardName = str(card, "cardName");
            }
            if (card != null && num(card, "cardType") == 4) {
                count = req.intParam("subCount", 0);
                if (count <= 0) throw new Fail(StubServer.ERROR, "赔偿次数需大于0");
                card.addProperty("remainCount", num(card, "remainCount") + count);
            } else {
                fee = amount(req.required("fee"));
                if (fee <= 0) throw new Fail(StubServer.ERROR, "赔偿金额需大于0");
                if (card != null) {
                    card.addProperty("giveBalance", lng(card, "giveBalance") + fee);
                    card.addProperty("balance", lng(card, "balance") + fee);
                }
            }
            piece.addProperty("compensated", true);
            piece.addProperty("compensateFee", fee);
            piece.addProperty("compensateCount", count);
            piece.addProperty("compensatePayType", rechargeType);
            piece.addProperty("compensateCardName", cardName);
            record.addProperty("rechargeType", rechargeType);
            record.addProperty("cardName", cardName);
            record.addProperty("compensateFee", fee);
            record.addProperty("compensateCount", count);
            record.addProperty("compensateDesc", req.param("desc") == null ? "" : req.param("desc"));
        }
        piece.addProperty("compensateType", type);
        if (type != 2) {
            piece.addProperty("status", 4);
            piece.add("pressCodeTime", date(System.currentTimeMillis()));
            if (num(order, "status") >= 10 && num(order, "status") <= 12) setStatus(order, 4);
        }
        record.add("_id", order.get("_id"));
        record.addProperty("merchantId", session.merchantId);
        record.add("orderNo", order.get("orderNo"));
        record.addProperty("phone", str(order, "phone"));
        record.addProperty("contact", str(order, "contact"));
        record.addProperty("pathFlag", num(order, "pathFlag"));
        record.addProperty("compensateType", type);
        JsonArray pieces = new JsonArray();
        pieces.add(piece.deepCopy());
        record.add("clothes", pieces);
        if (str(piece, "washingMark") != null) {
            JsonArray marks = new JsonArray();
            marks.add(str(piece, "washingMark"));
            record.add("washingMarks", marks);
        }
        record.add("createTime", date(System.currentTimeMillis()));
        state.table("compensations").add(record);
        return null;
    }

    /** The store's compensation records, newest first, with the list filters (OrderListBean). */
    static Object compensations(Req req, State state) {
        Session session = state.session(req);
        String cpo = req.param("cpo");
        String clotheName = req.param("clotheName");
        String color = req.param("color");
        long start = parseTime(req.param("startTime"), 0);
        long end = parseTime(req.param("endTime"), Long.MAX_VALUE);
        String pathFlag = req.param("pathFlag");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.table("compensations")) {
            JsonObject record = e.getAsJsonObject();
            if (!session.merchantId.equals(str(record, "merchantId"))) continue;
            if (cpo != null && !matches(record, cpo.trim(), true)) continue;
            if (clotheName != null && !anyPiece(record, p -> contains(str(p, "name"), clotheName))) continue;
            if (color != null && !anyPiece(record, p -> contains(str(p, "color"), color))) continue;
            long at = time(record, "createTime");
            if (at < start || at > end) continue;
            if (pathFlag != null && !pathFlag.equals(String.valueOf(num(record, "pathFlag")))) continue;
            list.add(record);
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> time(o, "createTime")).reversed());
        return listBean(req, list);
    }

    // ---- order photos ----

    /** pageIndex: the store's orders waiting for photos (photo tasks) as PicturesListBean {list, count}. */
    static Object photoTasks(Req req, State state) {
        Session session = state.session(req);
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            if (!session.merchantId.equals(str(order, "merchantId")) || !bool(order, "toBePhoto")) continue;
            JsonObject task = new JsonObject();
            task.add("_id", oid(str(order, "photoTaskId") != null ? str(order, "photoTaskId") : str(order, "_id")));
            task.add("orderId", oid(str(order, "_id")));
            task.add("orderNo", order.get("orderNo"));
            task.addProperty("contact", str(order, "contact"));
            task.addProperty("phone", str(order, "phone"));
            long requested = time(order, "photoTaskTime") > 0 ? time(order, "photoTaskTime") : time(order, "createTime");
            task.add("createTime", date(requested > 0 ? requested : System.currentTimeMillis()));
            tasks.add(task);
        }
        JsonObject bean = listBean(req, tasks);
        JsonObject page = new JsonObject();
        page.add("list", bean.get("orders"));
        page.addProperty("count", tasks.size());
        return page;
    }

    /** orderId, taskId, photoImg (JSON array of FlawImgBwan): adds the photos to the order and closes its photo task. */
    static Object addPhotos(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        String taskId = req.param("taskId");
        if (taskId != null && !taskId.equals(str(order, "photoTaskId")) && !taskId.equals(str(order, "_id"))) {
            throw new Fail(StubServer.ERROR, "拍照任务不存在");
        }
        JsonArray photos = photos(req.param("photoImg"));
        if (photos.size() == 0) throw new Fail(StubServer.ERROR, "请先拍照");
        if (!order.has("clothesImg") || !order.get("clothesImg").isJsonArray()) order.add("clothesImg", new JsonArray());
        order.getAsJsonArray("clothesImg").addAll(photos);
        order.addProperty("toBePhoto", false);
        return null;
    }

    /** orderId, photoImg (JSON array, "[]" for none): the order's photos after the app removed some. */
    static Object changePhotos(Req req, State state) {
        JsonObject order = order(state, state.session(req), req.required("orderId"), null);
        order.add("clothesImg", photos(req.required("photoImg")));
        return null;
    }

    private static JsonArray photos(String json) {
        if (json == null) return new JsonArray();
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (parsed.isJsonArray()) return parsed.getAsJsonArray();
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Fail(StubServer.ERROR, "参数格式错误: photoImg");
    }

    // ---- the order as the screens read it ----

    /** The order of the session's store by id, else by number; refused when there is none. */
    static JsonObject order(State state, Session session, String orderId, String orderNo) {
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            if (!session.merchantId.equals(str(order, "merchantId")) || num(order, "status") == DELETED) continue;
            if (orderId != null ? orderId.equals(str(order, "_id")) : orderNo != null && orderNo.equals(str(order, "orderNo"))) {
                return order;
            }
        }
        throw new Fail(StubServer.ERROR, "订单不存在");
    }

    /** A copy of the order with what the screens derive from it. */
    static JsonObject view(State state, JsonObject order) {
        JsonObject v = order.deepCopy();
        if (!v.has("clothes") || !v.get("clothes").isJsonArray()) v.add("clothes", new JsonArray());
        if (!v.has("statusLog") || !v.get("statusLog").isJsonArray()) {
            JsonArray log = new JsonArray();
            log.add(num(order, "status"));
            v.add("statusLog", log);
        }
        if (!v.has("pickupWay")) v.addProperty("pickupWay", 0);
        if (!v.has("recordClothesCount")) v.addProperty("recordClothesCount", String.valueOf(clothes(v).size()));
        if (str(v, "pointId") != null && str(v, "pointName") == null) {
            JsonObject point = State.find(state.points, "_id", str(v, "pointId"));
            if (point != null) v.addProperty("pointName", str(point, "name"));
        }
        JsonArray marks = new JsonArray();
        for (JsonElement c : clothes(v)) {
            String mark = str(c.getAsJsonObject(), "washingMark");
            if (mark != null && !mark.isEmpty()) marks.add(mark);
        }
        if (!v.has("washingMarks") && marks.size() > 0) v.add("washingMarks", marks);
        v.addProperty("isFile", archived(order) ? 1 : 0);
        int overdue = overdueDays(order);
        if (overdue > 0) v.addProperty("overTime", overdue);
        v.addProperty("overTimeOrderTips", noticeTip(order));
        if (!v.has("showPayUrl")) {
            v.addProperty("showPayUrl", num(order, "cardType") == 6 && !paid(order) && lng(order, "onAccountFee") > 0);
        }
        return v;
    }

    /** Days since the order's clothes were washed (status 10/11) and not picked up; else as stored. */
    static int overdueDays(JsonObject order) {
        int status = num(order, "status");
        if (status != 10 && status != 11) return num(order, "overTime");
        long washed = 0;
        for (JsonElement c : clothes(order)) {
            JsonObject piece = c.getAsJsonObject();
            washed = Math.max(washed, Math.max(time(piece, "hangBrandTime"), time(piece, "onShelvesTime")));
        }
        if (washed == 0) return num(order, "overTime");
        return (int) ((System.currentTimeMillis() - washed) / DAY);
    }

    /** The overdue-notice button: 1 may notify, 2 notified within 15 days, 0 not overdue. */
    static int noticeTip(JsonObject order) {
        if (overdueDays(order) < OVERDUE_DAYS) return 0;
        long last = time(order, "overTimeNoticeTime");
        return last > 0 && System.currentTimeMillis() - last < NOTICE_INTERVAL_DAYS * DAY ? 2 : 1;
    }

    /** Signed more than a year ago and nothing left on account. */
    static boolean archived(JsonObject order) {
        if (num(order, "status") != FINISHED || lng(order, "onAccountFee") > 0 && !paid(order)) return false;
        long finished = time(order, "finishTime");
        return finished > 0 && System.currentTimeMillis() - finished > ARCHIVE_AGE;
    }

    static boolean paid(JsonObject order) {
        return num(order, "payFlag") == 1;
    }

    private static Predicate<JsonObject> statusIn(String csv) {
        Set<Integer> statuses = new HashSet<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.isBlank()) statuses.add(Integer.parseInt(s.trim()));
            }
        }
        return o -> statuses.isEmpty() || statuses.contains(num(o, "status"));
    }

    /**
     * The store's orders passing the test and the list filters: cpo (name, phone, order number, wash mark; with
     * byName false only phone and order number), clotheName, color, startTime/endTime (created), pathFlag, pointId,
     * userId (one member's orders).
     * Newest first, as the screens read them.
     */
    private static List<JsonObject> filtered(Req req, State state, Predicate<JsonObject> test, boolean byName) {
        Session session = state.session(req);
        String cpo = req.param("cpo");
        String clotheName = req.param("clotheName");
        String color = req.param("color");
        long start = parseTime(req.param("startTime"), 0);
        long end = parseTime(req.param("endTime"), Long.MAX_VALUE);
        String pathFlag = req.param("pathFlag");
        String pointId = req.param("pointId");
        String userId = req.param("userId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            if (!session.merchantId.equals(str(order, "merchantId")) || num(order, "status") == DELETED) continue;
            if (!test.test(order) || userId != null && !userId.equals(str(order, "userId"))) continue;
            if (cpo != null && !matches(order, cpo.trim(), byName)) continue;
            if (clotheName != null && !anyPiece(order, p -> contains(str(p, "name"), clotheName))) continue;
            if (color != null && !anyPiece(order, p -> contains(str(p, "color"), color))) continue;
            long created = time(order, "createTime");
            if ((start > 0 || end < Long.MAX_VALUE) && (created < start || created > end)) continue;
            if (pathFlag != null && !pathFlag.equals(String.valueOf(num(order, "pathFlag")))) continue;
            if (pointId != null && !pointId.equals(str(order, "pointId"))) continue;
            list.add(view(state, order));
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> time(o, "createTime")).reversed());
        return list;
    }

    private static boolean matches(JsonObject order, String cpo, boolean byName) {
        if (cpo.isEmpty()) return true;
        if (contains(str(order, "phone"), cpo) || contains(str(order, "orderNo"), cpo)) return true;
        if (!byName) return false;
        return contains(str(order, "contact"), cpo) || anyPiece(order, p -> contains(str(p, "washingMark"), cpo));
    }

    private static boolean anyPiece(JsonObject order, Predicate<JsonObject> test) {
        for (JsonElement c : clothes(order)) {
            if (test.test(c.getAsJsonObject())) return true;
        }
        return false;
    }

    private static boolean contains(String value, String part) {
        return value != null && value.contains(part);
    }

    /** pageIndex (from 1), pageSize (10): one page as OrderListBean {orders, total, clothsCount, containHistory}. */
    private static JsonObject listBean(Req req, List<JsonObject> orders) {
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", PAGE_SIZE));
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(orders.size(), pageIndex * pageSize); i++) page.add(orders.get(i));
        JsonObject bean = countBean(orders);
        bean.add("orders", page);
        bean.addProperty("containHistory", false);
        bean.addProperty("clothsCount", bean.get("clothCount").getAsLong());
        return bean;
    }

    /** OrderAndClothCountBean {total, clothCount}. */
    private static JsonObject countBean(List<JsonObject> orders) {
        long pieces = 0;
        for (JsonObject o : orders) pieces += clothes(o).size();
        JsonObject bean = new JsonObject();
        bean.addProperty("total", orders.size());
        bean.addProperty("clothCount", pieces);
        return bean;
    }

    // ---- helpers ----

    private static JsonObject member(State state, Session session, String userId) {
        for (JsonElement m : state.members) {
            JsonObject member = m.getAsJsonObject();
            if (userId != null && userId.equals(str(member, "userId")) && session.pMid.equals(str(member, "pMid"))) return member;
        }
        return null;
    }

    private static String shopName(State state, Session session) {
        JsonObject shop = state.shop(session.merchantId);
        return shop == null ? "" : str(shop, "shortName");
    }

    static JsonArray clothes(JsonObject order) {
        JsonElement e = order.get("clothes");
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject piece(JsonObject order, String clothesId) {
        for (JsonElement c : clothes(order)) {
            if (clothesId.equals(str(c.getAsJsonObject(), "id"))) return c.getAsJsonObject();
        }
        throw new Fail(StubServer.ERROR, "衣物不存在");
    }

    /** A {$date} time field in milliseconds, 0 when missing. */
    static long time(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("$date")) return 0;
        return e.getAsJsonObject().get("$date").getAsLong();
    }

    static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    /** A fen amount as the app sends it (AmountUtils.changeY2F: digits). */
    private static long amount(String fen) {
        try {
            return Long.parseLong(fen.trim());
        } catch (NumberFormatException e) {
            throw new Fail(StubServer.ERROR, "金额格式错误");
        }
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private static String yuan(long fen) {
        return String.format(Locale.CHINA, "%d.%02d", fen / 100, fen % 100);
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" (the filter dialog's forms). */
    private static long parseTime(String text, long fallback) {
        if (text == null) return fallback;
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // tries the next form
            }
        }
        throw new Fail(StubServer.ERROR, "时间格式错误: " + text);
    }
}
