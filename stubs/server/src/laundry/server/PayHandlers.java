// Stand-in of the app's server (stubs/server): the endpoints of online orders and courier logistics, settlement and payment.
// Settlement works on the shared orders (State.orders) in the shape bean/OrdersBean reads: clothes with realFee or
// originalPrice (fen), backFee, urgentFee, onVisitFee. A paid order gets payFlag 1 (已支付), one put on account payFlag 4
// with onAccountFee (OrderUtils.isPayOrder), each paid item its payFlag too. QR payments (WeChat/Alipay) are opened
// as trades (table "trades", shared with CardHandlers: tradeNo, orderId, userId, fee, status 0 open / 2 closed) that
// stay unpaid: no customer can scan here, so queryTrade never answers paid.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.bool;
import static laundry.server.State.md5;
import static laundry.server.State.num;
import static laundry.server.State.oid;
import static laundry.server.State.str;

final class PayHandlers {

    /** The salt the app signs payment requests with (PayBeginManager, PaySelectActivity). */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private PayHandlers() {
    }

    static void register() {
        // online orders
        StubServer.route("merchant/third/detail", PayHandlers::thirdPlatforms);
        StubServer.route("/xyjacc/api/v1/systemCall/addOrder", PayHandlers::addOnlineOrder);
        // courier (the courier company is outside: waybills are computed here from the request)
        StubServer.route("express/app/order/check", PayHandlers::courierCheck);
        StubServer.route("express/app/addressInfo", PayHandlers::courierAddresses);
        StubServer.route("express/app/timeRange", PayHandlers::courierTimeRange);
        StubServer.route("express/app/order/create", PayHandlers::courierCreate);
        StubServer.route("express/app/order/list", PayHandlers::courierList);
        StubServer.route("express/app/order/waybillInfo", PayHandlers::courierTrack);
        StubServer.route("express/app/order/cancel", PayHandlers::courierCancel);
        StubServer.route("express/app/imgList", PayHandlers::courierPhotos);
        // address books (table "addressBooks": the stores' sender addresses, kind "merchant"; members' addresses, kind "user")
        StubServer.route("express/merchant/addressBook/list", PayHandlers::storeAddresses);
        StubServer.route("express/merchant/addressBook/insert", PayHandlers::saveStoreAddress);
        StubServer.route("express/merchant/addressBook/setDefault", PayHandlers::defaultStoreAddress);
        StubServer.route("express/merchant/addressBook/remove", PayHandlers::removeStoreAddress);
        StubServer.route("express/user/addressBook/update", PayHandlers::saveUserAddress);
        // pre-settlement
        StubServer.route("appApi/updateOrderInfo", PayHandlers::updateOrderInfo);
        StubServer.route("order/setOnVisitFee", PayHandlers::setOnVisitFee);
        StubServer.route("order/setClothesBakInfo", PayHandlers::setClothesBakInfo);
        StubServer.route("order/setAllClothesBakInfoZero", PayHandlers::setAllClothesBakInfoZero);
        StubServer.route("clothes/setClothePrice", PayHandlers::setClothePrice);
        // amount due, cards and coupons
        StubServer.route("order/computeOrderRealFee", PayHandlers::computeOrderRealFee);
        StubServer.route("order/modifyOrderRealFee", PayHandlers::modifyOrderRealFee);
        StubServer.route("order/clearCoupon", PayHandlers::clearCoupon);
        StubServer.route("order/clearCardAndCoupon", PayHandlers::clearCardAndCoupon);
        StubServer.route("card/getMemberCardsForPay", PayHandlers::memberCardsForPay);
        StubServer.route("appApi/getCouponListForPay", PayHandlers::couponListForPay);
        // payment
        StubServer.route("newpay/getPayChannelForApp", PayHandlers::payChannels);
        StubServer.route("newpay/cashPayWash", PayHandlers::cashPayWash);
        StubServer.route("newpay/onAccountPayWash", PayHandlers::onAccountPayWash);
        StubServer.route("newpay/memberPrePay", PayHandlers::memberPrePay);
        StubServer.route("newpay/memberCancel", PayHandlers::memberCancel);
        StubServer.route("newpay/memberPay", PayHandlers::memberPay);
        StubServer.route("newpay/qrPayWash", PayHandlers::qrPayWash);
        StubServer.route("newpay/queryTrade", PayHandlers::queryTrade);
        StubServer.route("newpay/closeTrade", PayHandlers::closeTrade);
        StubServer.route("order/updateInQrPay", PayHandlers::updateInQrPay);
        // writing off an order put on account
        StubServer.route("order/writeOffOnAccountOrder", PayHandlers::writeOffOnAccountOrder);
        StubServer.route("qrPay/writeOffOnAccountOrder", PayHandlers::qrWriteOff);
        // interrupted payments: QR trades left open
        StubServer.route("newpay/countExceptionOrder", PayHandlers::countExceptionOrders);
        StubServer.route("newpay/getExceptionOrderList", PayHandlers::exceptionOrderList);
        // a member's debts
        StubServer.route("order/getUserDebtList", PayHandlers::userDebts);
        StubServer.route("newpay/partCashWriteOffDebt", PayHandlers::writeOffDebts);
        StubServer.route("newpay/cashWriteOffDebt", PayHandlers::writeOffDebts);
        StubServer.route("newpay/qrPayDebt", PayHandlers::qrPayDebt);
    }

    // ---- online orders ----

    /**
     * merchantId: the store's third-party platforms (MerchantThirdBean: ali_config, mt_config, dy_config, each null
     * when not opened). No platform is opened here: opening one needs the platform's own contract.
     */
    static Object thirdPlatforms(Req req, State state) {
        Session session = state.session(req);
        JsonObject shop = state.shop(req.param("merchantId") != null ? req.param("merchantId") : session.merchantId);
        if (shop == null) throw new Fail(StubServer.ERROR, "门店不存在");
        JsonObject bean = new JsonObject();
        for (String platform : new String[]{"ali_config", "mt_config", "dy_config"}) bean.add(platform, shop.get(platform));
        return bean;
    }

    /**
     * JSON {userId, pathFlag (8 自建), aboutClothesNum, startTime, endTime ("yyyy-MM-dd HH:mm"), desc, contact,
     * merchantId}: a self-built online order for a member, waiting for the door-to-door pickup (status 1). Answers
     * OrderIdInfo {orderId}.
     */
    static Object addOnlineOrder(Req req, State state) {
        Session session = state.session(req);
        JsonObject member = member(state, req.required("userId"));
        if (member == null || !session.pMid.equals(str(member, "pMid"))) throw new Fail(StubServer.ERROR, "会员不存在");
        String start = req.required("startTime");
        String end = req.required("endTime");
        if (end.compareTo(start) <= 0) throw new Fail(StubServer.ERROR, "期望上门时间不正确");
        String shopId = req.param("merchantId") != null ? req.param("merchantId") : session.merchantId;
        if (state.shop(shopId) == null) throw new Fail(StubServer.ERROR, "门店不存在");
        JsonObject order = new JsonObject();
        String id = newId(state);
        order.add("_id", oid(id));
        order.addProperty("merchantId", shopId);
        order.addProperty("originalMid", shopId);
        order.addProperty("orderNo", nextOrderNo(state));
        order.addProperty("status", 1);
        order.addProperty("pathFlag", req.intParam("pathFlag", 8));
        order.addProperty("pointOrder", false);
        order.addProperty("toBePhoto", false);
        order.add("userId", oid(str(member, "userId")));
        order.addProperty("contact", req.param("contact") != null ? req.param("contact") : str(member, "name"));
        order.addProperty("phone", str(member, "phone"));
        order.addProperty("aboutClothesNum", req.param("aboutClothesNum"));
        if (req.param("desc") != null) order.addProperty("desc", req.param("desc"));
        JsonArray range = new JsonArray();
        range.add(start);
        range.add(end);
        order.add("pickupTimeRange", range);
        order.add("orderStartTime", date(start));
        order.add("orderEndTime", date(end));
        order.addProperty("pickupWay", 0);
        JsonObject now = new JsonObject();
        now.addProperty("$date", System.currentTimeMillis());
        order.add("createTime", now);
        order.addProperty("payFlag", 0);
        order.addProperty("price", 0);
        order.add("clothes", new JsonArray());
        state.orders.add(order);
        JsonObject bean = new JsonObject();
        bean.add("orderId", oid(id));
        return bean;
    }

    // ---- courier pickup and delivery (table "waybills") ----

    /** merchantId, pMid: the store may book the courier when it has an address and a phone to be reached at. */
    static Object courierCheck(Req req, State state) {
        Session session = state.session(req);
        JsonObject shop = state.shop(req.param("merchantId") != null ? req.param("merchantId") : session.merchantId);
        if (shop == null || str(shop, "city") == null || str(shop, "phone") == null) {
            throw new Fail(StubServer.ERROR, "门店地址或电话未完善，请前往商户后台完善后再使用物流");
        }
        return null;
    }

    /**
     * JSON {userId, orderId, isPickUp, merchantId}: AddressInfo {userAddr, merchantAddr, timeRange}: the member's
     * address (from the order, else the member) and the store's, and the next bookable two-hour slot.
     */
    static Object courierAddresses(Req req, State state) {
        Session session = state.session(req);
        JsonObject member = member(state, req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        JsonObject order = req.param("orderId") == null ? null : State.find(state.orders, "_id", req.param("orderId"));
        JsonObject user = new JsonObject();
        user.addProperty("_id", str(member, "userId"));
        user.addProperty("name", order != null && str(order, "contact") != null ? str(order, "contact") : str(member, "name"));
        user.addProperty("tel", str(member, "phone"));
        JsonObject place = order != null && str(order, "address") != null ? order : member;
        for (String key : new String[]{"province", "city", "district", "address"}) user.addProperty(key, str(place, key));
        JsonObject shop = state.shop(req.param("merchantId") != null ? req.param("merchantId") : session.merchantId);
        if (shop == null) throw new Fail(StubServer.ERROR, "门店不存在");
        String[] region = String.valueOf(str(shop, "serviceRegion")).split(",");
        JsonObject store = new JsonObject();
        store.addProperty("_id", str(shop, "_id"));
        store.addProperty("name", str(shop, "shopName"));
        store.addProperty("tel", str(shop, "phone"));
        store.addProperty("province", region.length > 0 ? region[0] : null);
        store.addProperty("city", region.length > 1 ? region[1] : null);
        store.addProperty("district", region.length > 2 ? region[2] : null);
        store.addProperty("address", str(shop, "address") != null ? str(shop, "address") : str(shop, "shortName"));
        for (JsonElement a : state.table("addressBooks")) {
            JsonObject address = a.getAsJsonObject();
            if ("merchant".equals(str(address, "kind")) && str(shop, "_id").equals(str(address, "merchantId")) && num(address, "isDefault") == 1) {
                store = address.deepCopy();
                store.remove("kind");
                store.remove("merchantId");
                store.remove("isDefault");
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("userAddr", user);
        bean.add("merchantAddr", store);
        JsonArray range = new JsonArray();
        String tomorrow = day(1);
        range.add(tomorrow + " 09:00");
        range.add(tomorrow + " 11:00");
        bean.add("timeRange", range);
        return bean;
    }

    /** JSON {sendBook, recBook}: the bookable days (the next three), each with its two-hour slots, as [TimeRange]. */
    static Object courierTimeRange(Req req, State state) {
        state.session(req);
        JsonArray days = new JsonArray();
        for (int d = 1; d <= 3; d++) {
            JsonObject day = new JsonObject();
            day.addProperty("day", day(d));
            JsonArray slots = new JsonArray();
            for (int h = 9; h + 2 <= 19; h += 2) {
                JsonObject slot = new JsonObject();
                slot.addProperty("startTime", String.format("%02d:00", h));
                slot.addProperty("endTime", String.format("%02d:00", h + 2));
                slot.addProperty("timeRange", String.format("%02d:00-%02d:00", h, h + 2));
                slots.add(slot);
            }
            day.add("timeList", slots);
            days.add(day);
        }
        return days;
    }

    /**
     * JSON {sendBook, recBook (name, tel, province, city, district, address), isPickUp, orderId, pickupStartTime,
     * pickupEndTime}: books the courier and answers the waybill number. A pickup marks the order as picked up by courier
     * (pickupWay 1), a delivery as sent by courier (deliverType 4, sendStatus 1).
     */
    static Object courierCreate(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, req.required("orderId"));
        JsonObject send = book(req, "sendBook");
        JsonObject rec = book(req, "recBook");
        String start = req.required("pickupStartTime");
        String end = req.required("pickupEndTime");
        if (end.compareTo(start) <= 0) throw new Fail(StubServer.ERROR, "预约时间不正确");
        boolean pickUp = Boolean.parseBoolean(req.param("isPickUp"));
        for (JsonElement w : state.table("waybills")) {
            JsonObject old = w.getAsJsonObject();
            if (str(order, "_id").equals(str(old, "orderId")) && bool(old, "isPickUp") == pickUp && num(old, "status") < 4) {
                throw new Fail(StubServer.ERROR, "该订单已有进行中的物流单，请先取消");
            }
        }
        String waybillNo = "JDV" + String.format("%012d", Math.abs((str(order, "_id") + start + state.table("waybills").size()).hashCode()) % 1_000_000_000_000L);
        JsonObject waybill = new JsonObject();
        waybill.addProperty("_id", newId(state));
        waybill.addProperty("orderId", str(order, "_id"));
        waybill.addProperty("merchantId", session.merchantId);
        waybill.addProperty("waybillNo", waybillNo);
        waybill.addProperty("wayType", pickUp ? 1 : 2);
        waybill.addProperty("isPickUp", pickUp);
        waybill.addProperty("status", 1);
        waybill.addProperty("createTime", System.currentTimeMillis());
        waybill.addProperty("pickupStartTime", start);
        waybill.addProperty("pickupEndTime", end);
        waybill.addProperty("pickupName", str(send, "name"));
        waybill.addProperty("pickupTel", str(send, "tel"));
        waybill.addProperty("pickupCity", str(send, "city"));
        waybill.addProperty("pickupAddress", place(send));
        waybill.addProperty("customerContract", str(rec, "name"));
        waybill.addProperty("customerTel", str(rec, "tel"));
        waybill.addProperty("customerCity", str(rec, "city"));
        waybill.addProperty("backAddress", place(rec));
        state.table("waybills").add(waybill);
        JsonArray numbers = order.has("waybillNo") && order.get("waybillNo").isJsonArray() ? order.getAsJsonArray("waybillNo") : new JsonArray();
        numbers.add(waybillNo);
        order.add("waybillNo", numbers);
        JsonObject buttons = order.has("btn") && order.get("btn").isJsonObject() ? order.getAsJsonObject("btn") : new JsonObject();
        buttons.addProperty("show_express_waybill_query", true);
        order.add("btn", buttons);
        if (pickUp) {
            order.addProperty("pickupWay", 1);
            if (num(order, "status") == 1) order.addProperty("status", 2);
        } else {
            order.addProperty("deliverType", 4);
            order.addProperty("sendStatus", 1);
        }
        return waybillNo;
    }

    /** JSON {orderId}: the order's waybills, newest first, as [WLListBean]. */
    static Object courierList(Req req, State state) {
        state.session(req);
        String orderId = req.required("orderId");
        JsonArray list = new JsonArray();
        for (JsonElement w : state.table("waybills")) {
            if (orderId.equals(str(w.getAsJsonObject(), "orderId"))) list.add(w);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) newestFirst.add(list.get(i));
        return newestFirst;
    }

    /** JSON {id} (a waybill's id): its tracking steps, newest first, as [WLListDetialBean]. */
    static Object courierTrack(Req req, State state) {
        state.session(req);
        JsonObject waybill = State.find(state.table("waybills"), "_id", req.required("id"));
        if (waybill == null) throw new Fail(StubServer.ERROR, "物流单不存在");
        JsonArray steps = new JsonArray();
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(waybill.get("createTime").getAsLong()));
        if (num(waybill, "status") == 23) steps.add(step("已取消", "物流单已取消", time, 23));
        steps.add(step("下单成功", "已通知快递员" + str(waybill, "pickupStartTime") + "后上门揽件，运单号" + str(waybill, "waybillNo"), time, 1));
        return steps;
    }

    /** JSON {id}: cancels a waybill not yet collected (下单成功等待揽件). */
    static Object courierCancel(Req req, State state) {
        state.session(req);
        JsonObject waybill = State.find(state.table("waybills"), "_id", req.required("id"));
        if (waybill == null) throw new Fail(StubServer.ERROR, "物流单不存在");
        if (num(waybill, "status") != 1 && num(waybill, "status") != 0) throw new Fail(StubServer.ERROR, "快递员已揽件，不能取消");
        waybill.addProperty("status", 23);
        JsonObject order = State.find(state.orders, "_id", str(waybill, "orderId"));
        if (order != null && bool(waybill, "isPickUp")) {
            // back to waiting for confirmation, picked up by the store again
            order.addProperty("pickupWay", 0);
            if (num(order, "status") == 2) order.addProperty("status", 1);
        }
        return "取消成功";
    }

    /** JSON {id} (a waybill's id): the photos the courier took of the parcel (the waybill's img, none until taken), as ImageListBean {img}. */
    static Object courierPhotos(Req req, State state) {
        state.session(req);
        JsonObject waybill = State.find(state.table("waybills"), "_id", req.required("id"));
        if (waybill == null) throw new Fail(StubServer.ERROR, "物流单不存在");
        JsonObject bean = new JsonObject();
        bean.add("img", waybill.has("img") ? waybill.get("img").deepCopy() : new JsonArray());
        return bean;
    }

    // ---- address books ----

    /** JSON {merchantId}: the store's addresses, the default first, as [AddressBookList]. */
    static Object storeAddresses(Req req, State state) {
        String shopId = shopOf(req, state);
        JsonArray list = new JsonArray();
        for (JsonElement a : state.table("addressBooks")) {
            JsonObject address = a.getAsJsonObject();
            if (!"merchant".equals(str(address, "kind")) || !shopId.equals(str(address, "merchantId"))) continue;
            if (num(address, "isDefault") == 1) {
                JsonArray first = new JsonArray();
                first.add(address);
                first.addAll(list);
                list = first;
            } else {
                list.add(address);
            }
        }
        return list;
    }

    /** JSON {id (to change one), merchantId, province, city, district, address, name, tel}: a store address; the first is the default. */
    static Object saveStoreAddress(Req req, State state) {
        String shopId = shopOf(req, state);
        JsonObject address = req.param("id") == null ? null : State.find(state.table("addressBooks"), "_id", req.param("id"));
        if (req.param("id") != null && address == null) throw new Fail(StubServer.ERROR, "地址不存在");
        if (address == null) {
            address = new JsonObject();
            address.addProperty("_id", newId(state));
            address.addProperty("kind", "merchant");
            address.addProperty("merchantId", shopId);
            address.addProperty("isDefault", ((JsonArray) storeAddresses(req, state)).size() == 0 ? 1 : 0);
            state.table("addressBooks").add(address);
        }
        fillAddress(req, address);
        return null;
    }

    /** JSON {id}: the store's default address. */
    static Object defaultStoreAddress(Req req, State state) {
        String shopId = shopOf(req, state);
        JsonObject chosen = State.find(state.table("addressBooks"), "_id", req.required("id"));
        if (chosen == null || !shopId.equals(str(chosen, "merchantId"))) throw new Fail(StubServer.ERROR, "地址不存在");
        for (JsonElement a : state.table("addressBooks")) {
            JsonObject address = a.getAsJsonObject();
            if ("merchant".equals(str(address, "kind")) && shopId.equals(str(address, "merchantId"))) {
                address.addProperty("isDefault", address == chosen ? 1 : 0);
            }
        }
        return "设置成功";
    }

    /** JSON {id, workerId}: removes a store address (not the default one). */
    static Object removeStoreAddress(Req req, State state) {
        String shopId = shopOf(req, state);
        JsonObject chosen = State.find(state.table("addressBooks"), "_id", req.required("id"));
        if (chosen == null || !shopId.equals(str(chosen, "merchantId"))) throw new Fail(StubServer.ERROR, "地址不存在");
        if (num(chosen, "isDefault") == 1) throw new Fail(StubServer.ERROR, "默认地址不能删除");
        state.table("addressBooks").remove(chosen);
        return "删除成功";
    }

    /** JSON {userId, orderId, province, city, district, address, name, tel}: the member's address, kept on the order too. */
    static Object saveUserAddress(Req req, State state) {
        state.session(req);
        JsonObject member = member(state, req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        JsonObject address = null;
        for (JsonElement a : state.table("addressBooks")) {
            JsonObject one = a.getAsJsonObject();
            if ("user".equals(str(one, "kind")) && str(member, "userId").equals(str(one, "userId"))) address = one;
        }
        if (address == null) {
            address = new JsonObject();
            address.addProperty("_id", newId(state));
            address.addProperty("kind", "user");
            address.addProperty("userId", str(member, "userId"));
            state.table("addressBooks").add(address);
        }
        fillAddress(req, address);
        JsonObject order = req.param("orderId") == null ? null : State.find(state.orders, "_id", req.param("orderId"));
        if (order != null) {
            for (String key : new String[]{"province", "city", "district", "address"}) order.addProperty(key, str(address, key));
            order.addProperty("contact", str(address, "name"));
        }
        return null;
    }

    private static void fillAddress(Req req, JsonObject address) {
        if (req.param("name") == null || req.param("address") == null || req.param("province") == null) {
            throw new Fail(StubServer.ERROR, "地址信息不完整");
        }
        if (req.param("tel") == null || !req.param("tel").matches("1\\d{10}")) throw new Fail(StubServer.ERROR, "手机号码错误");
        for (String key : new String[]{"province", "city", "district", "address", "name", "tel"}) address.addProperty(key, req.param(key));
    }

    private static String shopOf(Req req, State state) {
        Session session = state.session(req);
        String shopId = req.param("merchantId") != null ? req.param("merchantId") : session.merchantId;
        if (state.shop(shopId) == null) throw new Fail(StubServer.ERROR, "门店不存在");
        return shopId;
    }

    private static JsonObject book(Req req, String name) {
        JsonObject book = req.json == null || !req.json.has(name) ? null : req.json.getAsJsonObject(name);
        if (book == null) throw new Fail(StubServer.ERROR, "缺少参数: " + name);
        if (str(book, "name") == null || str(book, "address") == null) throw new Fail(StubServer.ERROR, "地址信息不完整");
        if (str(book, "tel") == null || !str(book, "tel").matches("1\\d{10}")) throw new Fail(StubServer.ERROR, "手机号码错误");
        return book;
    }

    private static String place(JsonObject book) {
        StringBuilder out = new StringBuilder();
        for (String key : new String[]{"province", "city", "district", "address"}) {
            if (str(book, key) != null) out.append(str(book, key));
        }
        return out.toString();
    }

    private static JsonObject step(String title, String remark, String time, int type) {
        JsonObject step = new JsonObject();
        step.addProperty("title", title);
        step.addProperty("remark", remark);
        step.addProperty("time", time);
        step.addProperty("type", type);
        return step;
    }

    /** The day so many days from today, "yyyy-MM-dd". */
    private static String day(int fromToday) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + fromToday * 86_400_000L));
    }

    // ---- pre-settlement ----

    /** orderId, settlingMethod (1 now, 2 after washing), deliverType (1 上门送件, 2 门店自取): stored on the order. */
    static Object updateOrderInfo(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        if (req.param("settlingMethod") != null) order.addProperty("settlingMethod", req.intParam("settlingMethod", 0));
        int deliverType = req.intParam("deliverType", num(order, "deliverType"));
        if (deliverType != num(order, "deliverType")) {
            order.addProperty("deliverType", deliverType);
            // door delivery carries the store's delivery fee, store pickup none
            long fee = deliverType == 1 ? deliveryFee(state, order) : 0;
            order.addProperty("onVisitFeeBak", fee);
            order.addProperty("onVisitFee", fee);
        }
        return null;
    }

    /** orderId, onVisitFee (fen): the delivery fee actually charged (onVisitFeeBak keeps the list fee). */
    static Object setOnVisitFee(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        long fee = req.longParam("onVisitFee");
        if (fee < 0) throw new Fail(StubServer.ERROR, "配送费不能小于0");
        order.addProperty("onVisitFee", fee);
        order.addProperty("visitFeeModify", fee != num(order, "onVisitFeeBak"));
        return order;
    }

    /** orderId, clothesId, hasBackFee, backFee: a fee charged after washing (后项付费) on one item. */
    static Object setClothesBakInfo(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        JsonObject clothes = clothes(order, req.required("clothesId"));
        boolean has = Boolean.parseBoolean(req.param("hasBackFee"));
        clothes.addProperty("hasBackFee", has);
        clothes.addProperty("backFee", has ? req.longParam("backFee") : 0);
        return null;
    }

    /** orderId: no item keeps a back fee. */
    static Object setAllClothesBakInfoZero(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        for (JsonElement c : items(order)) {
            c.getAsJsonObject().addProperty("hasBackFee", false);
            c.getAsJsonObject().addProperty("backFee", 0);
        }
        return null;
    }

    /** orderId, clothesId, price (fen): the item's price for this order. */
    static Object setClothePrice(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        JsonObject clothes = clothes(order, req.required("clothesId"));
        long price = req.longParam("price");
        if (price < 0) throw new Fail(StubServer.ERROR, "价格不能小于0");
        clothes.addProperty("realFee", price);
        order.remove("modifiedFee");
        return null;
    }

    // ---- amount due ----

    /** orderId, cardId (the member's card), couponIds (comma list): the order with realFee and the card's part. */
    static Object computeOrderRealFee(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        order.remove("cardId");
        order.remove("couponIds");
        if (req.param("cardId") != null) order.add("cardId", oid(req.param("cardId")));
        if (req.param("couponIds") != null) order.addProperty("couponIds", req.param("couponIds"));
        return priced(state, order);
    }

    /** orderId, fee (fen), sign, freeDesc (免单 reason): the amount due set by hand. */
    static Object modifyOrderRealFee(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        long fee = req.longParam("fee");
        if (!sign(str(order, "_id") + fee).equals(req.param("sign"))) throw new Fail(StubServer.ERROR, "签名错误");
        if (fee < 0) throw new Fail(StubServer.ERROR, "实付金额不能小于0");
        order.addProperty("modifiedFee", fee);
        if (req.param("freeDesc") != null) order.addProperty("freeDesc", req.param("freeDesc"));
        return priced(state, order);
    }

    static Object clearCoupon(Req req, State state) {
        order(state, req.required("orderId")).remove("couponIds");
        return null;
    }

    static Object clearCardAndCoupon(Req req, State state) {
        JsonObject order = order(state, req.required("orderId"));
        order.remove("couponIds");
        order.remove("cardId");
        return null;
    }

    /** userId, orderId: the member's valid cards of the merchant, as MCardBeanList {cards}. */
    static Object memberCardsForPay(Req req, State state) {
        Session session = state.session(req);
        String userId = req.required("userId");
        JsonArray cards = new JsonArray();
        for (JsonElement c : state.table("memberCards")) {
            JsonObject card = c.getAsJsonObject();
            if (userId.equals(str(card, "userId")) && session.pMid.equals(str(card, "pMid")) && num(card, "status") == 0) {
                cards.add(card);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("cards", cards);
        return bean;
    }

    /** userId, orderId: the member's unused coupons whose threshold (full) the order reaches, as CouponsListBean {couponList}. */
    static Object couponListForPay(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        String userId = req.required("userId");
        long due = dueFee(order);
        JsonArray list = new JsonArray();
        for (JsonElement c : state.table("coupons")) {
            JsonObject coupon = c.getAsJsonObject();
            if (userId.equals(str(coupon, "userId")) && num(coupon, "status") == 0 && due >= num(coupon, "full")) list.add(coupon);
        }
        JsonObject bean = new JsonObject();
        bean.add("couponList", list);
        return bean;
    }

    // ---- payment ----

    /** The store's payment channels (ChannelBean): each {payType: {wash, recharge, writeOff, subCashType}}. */
    static Object payChannels(Req req, State state) {
        Session session = state.session(req);
        JsonArray datas = new JsonArray();
        for (JsonElement c : state.table("payChannels")) {
            if (session.merchantId.equals(str(c.getAsJsonObject(), "merchantId"))) datas.add(c);
        }
        if (datas.size() == 0) throw new Fail(StubServer.ERROR, "店铺未配置支付收款方式");
        JsonObject bean = new JsonObject();
        bean.addProperty("wx_mp", false);
        bean.add("datas", datas);
        return bean;
    }

    /** orderId, userId, sign, fee, payType (4 cash, 7 card + cash), subCashType (1 cash, 2/3 personal WeChat/Alipay code), gatherNote. */
    static Object cashPayWash(Req req, State state) {
        JsonObject order = payableOrder(state, req);
        long due = num(priced(state, order), "realFee");
        long cardPart = num(order, "cardRealPayFee");
        long fee = req.longParam(req.param("fee") != null ? "fee" : "divFee");
        if (fee != due - cardPart) throw new Fail(StubServer.ERROR, "支付金额与订单应付金额不符，请重新结算");
        if (cardPart > 0) chargeCard(state, order, cardPart);
        settle(state, req, order, 1, req.intParam("payType", 4), fee);
        order.addProperty("subCashType", req.intParam("subCashType", 1));
        return null;
    }

    /**
     * orderId, userId, sign, onAccountFee, dj (deposit paid now), fullOnAccount: the order put on the member's account
     * (挂账), all of it or what the deposit leaves; only for members of this store.
     */
    static Object onAccountPayWash(Req req, State state) {
        JsonObject order = payableOrder(state, req);
        Session session = state.session(req);
        JsonObject member = member(state, str(order, "userId"));
        if (member == null || !session.merchantId.equals(str(member, "merchantId"))) {
            throw new Fail(StubServer.ERROR, "非本店会员不能挂账");
        }
        long due = num(priced(state, order), "realFee") - num(order, "cardRealPayFee");
        long deposit = req.param("dj") == null || Boolean.parseBoolean(req.param("fullOnAccount")) ? 0 : req.longParam("dj");
        long onAccount = req.param("onAccountFee") == null ? due : req.longParam("onAccountFee");
        if (onAccount <= 0 || deposit + onAccount != due) throw new Fail(StubServer.ERROR, "挂账金额与订单应付金额不符");
        if (num(order, "cardRealPayFee") > 0) chargeCard(state, order, num(order, "cardRealPayFee"));
        settle(state, req, order, 4, req.intParam("payType", 12), deposit);
        order.addProperty("onAccountFee", onAccount);
        order.addProperty("unPayedFee", onAccount);
        if (req.param("onAccountDesc") != null) order.addProperty("onAccountDesc", req.param("onAccountDesc"));
        member.addProperty("debtFee", num(member, "debtFee") + onAccount);
        return null;
    }

    /**
     * orderId, userId, sign: holds what the card chosen in computeOrderRealFee will pay, as MemberPrePayBean
     * {orderId, deductFee, deductTimes, tradeNo}; refused when the card cannot pay anything.
     */
    static Object memberPrePay(Req req, State state) {
        JsonObject order = payableOrder(state, req);
        if (str(order, "cardId") == null) throw new Fail(StubServer.ERROR, "请选择会员卡");
        checkPayPassword(state, req, order, false);
        long cardPart = num(priced(state, order), "cardRealPayFee");
        JsonObject card = State.find(state.table("memberCards"), "_id", str(order, "cardId"));
        boolean countCard = num(card, "cardType") == 4;
        if (!countCard && cardPart <= 0) throw new Fail(StubServer.ERROR, "会员卡余额不足");
        if (countCard && num(card, "remainCount") < num(order, "cardSubCount")) throw new Fail(StubServer.ERROR, "该卡次数不足，请重新选卡");
        String tradeNo = "MP" + System.nanoTime();
        order.addProperty("cardTradeNo", tradeNo);
        JsonObject bean = new JsonObject();
        bean.add("orderId", oid(str(order, "_id")));
        bean.addProperty("deductFee", cardPart);
        bean.addProperty("deductTimes", countCard ? num(order, "cardSubCount") : 0);
        bean.addProperty("tradeNo", tradeNo);
        return bean;
    }

    /**
     * pwd, forceFlag (CardPayTabActivity): the member's payment password (the member's payPwd, MD5 hex), typed as is
     * for memberPrePay and hashed by the app for memberPay; a deduction the clerk forces (手工扣款) needs none.
     */
    private static void checkPayPassword(State state, Req req, JsonObject order, boolean hashed) {
        String pwd = req.param("pwd");
        if (pwd == null || Boolean.parseBoolean(req.param("forceFlag"))) return;
        JsonObject member = member(state, str(order, "userId"));
        String stored = member == null ? null : str(member, "payPwd");
        if (stored == null) throw new Fail(StubServer.ERROR, "该会员未设置支付密码");
        if (!stored.equalsIgnoreCase(hashed ? pwd : md5(pwd))) throw new Fail(StubServer.ERROR, "支付密码错误");
    }

    /** orderId, tradeNo: drops the card hold of memberPrePay. */
    static Object memberCancel(Req req, State state) {
        JsonObject order = unpaidOrder(state, req);
        String tradeNo = req.param("tradeNo");
        if (tradeNo != null && !tradeNo.equals(str(order, "cardTradeNo"))) throw new Fail(StubServer.ERROR, "交易不存在");
        order.remove("cardTradeNo");
        return null;
    }

    /** orderId, userId, sign, payType 1: the whole amount from the chosen member card's balance. */
    static Object memberPay(Req req, State state) {
        JsonObject order = payableOrder(state, req);
        long due = num(priced(state, order), "realFee");
        if (str(order, "cardId") == null) throw new Fail(StubServer.ERROR, "请选择会员卡");
        checkPayPassword(state, req, order, true);
        chargeCard(state, order, due);
        settle(state, req, order, 1, 1, 0);
        return null;
    }

    /**
     * orderId, fee, payType (8 / 15 WeChat, 10 / 16 card + WeChat): opens a QR trade and answers PayInfo
     * {orderId, tradeNo, qrCode} (TabQrCodeFragment). The trade stays unpaid: this stand-in has no payment provider.
     */
    static Object qrPayWash(Req req, State state) {
        JsonObject order = payableOrder(state, req);
        return openTrade(state, order, req.longParam("fee"));
    }

    /** oid (the order), fee: a QR trade for what the order owes on account; unpaid like every QR trade here. */
    static Object qrWriteOff(Req req, State state) {
        state.session(req);
        JsonObject order = order(state, req.param("orderId") != null ? req.param("orderId") : req.required("oid"));
        if (num(order, "payFlag") != 4 || num(order, "unPayedFee") <= 0) throw new Fail(StubServer.ERROR, "订单已经支付，无需销账");
        return openTrade(state, order, num(order, "unPayedFee"));
    }

    private static JsonObject openTrade(State state, JsonObject order, long fee) {
        JsonObject trade = new JsonObject();
        String tradeNo = "QR" + System.nanoTime();
        trade.addProperty("tradeNo", tradeNo);
        trade.addProperty("orderId", str(order, "_id"));
        trade.addProperty("userId", str(order, "userId"));
        trade.addProperty("fee", fee);
        trade.addProperty("status", 0);
        state.table("trades").add(trade);
        order.addProperty("inQrPay", true);
        // the order's trades as the detail reads them (TransactionIdBean: val, type 2 QR, status 0 open)
        JsonArray trades = order.has("tradeNoArr") && order.get("tradeNoArr").isJsonArray() ? order.getAsJsonArray("tradeNoArr") : new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("val", tradeNo);
        entry.addProperty("type", 2);
        entry.addProperty("status", 0);
        trades.add(entry);
        order.add("tradeNoArr", trades);
        order.addProperty("qrCode", "weixin://wxpay/bizpayurl?pr=" + tradeNo);
        JsonObject bean = new JsonObject();
        bean.add("orderId", oid(str(order, "_id")));
        bean.addProperty("tradeNo", tradeNo);
        bean.addProperty("qrCode", "weixin://wxpay/bizpayurl?pr=" + tradeNo);
        bean.addProperty("info", "请顾客扫码支付");
        return bean;
    }

    /** orderId, tradeNo: the trade's state as PayFlagBean, tradeStatus 0 unpaid, 1 closed; never 2 (paid) here. */
    static Object queryTrade(Req req, State state) {
        JsonObject trade = trade(state, req);
        JsonObject bean = new JsonObject();
        bean.addProperty("tradeStatus", num(trade, "status") == 2 ? 1 : 0);
        bean.addProperty("thirdTradeStatus", num(trade, "status") == 2 ? "CLOSED" : "NOTPAY");
        return bean;
    }

    /** orderId, tradeNo: closes that open trade, or without tradeNo every open trade of the order. */
    static Object closeTrade(Req req, State state) {
        state.session(req);
        String orderId = req.param("orderId");
        String tradeNo = req.param("tradeNo");
        for (JsonElement t : state.table("trades")) {
            JsonObject trade = t.getAsJsonObject();
            boolean match = tradeNo != null ? tradeNo.equals(str(trade, "tradeNo")) : orderId != null && orderId.equals(str(trade, "orderId"));
            if (match && num(trade, "status") == 0) {
                trade.addProperty("status", 2);
                tradeEntry(state, trade, 2);
            }
        }
        if (orderId != null) {
            JsonObject order = State.find(state.orders, "_id", orderId);
            if (order != null) order.remove("inQrPay");
        }
        return null;
    }

    /**
     * orderId (or oid), fee, userId, writeOffType (1 cash, 2 Alipay, 3 WeChat personal code): pays what the order
     * still owes on account (销账). The order becomes paid (payFlag 1) and keeps onAccountFee, shown as 已销账.
     */
    static Object writeOffOnAccountOrder(Req req, State state) {
        state.session(req);
        JsonObject order = order(state, req.param("orderId") != null ? req.param("orderId") : req.required("oid"));
        if (num(order, "payFlag") != 4 || num(order, "unPayedFee") <= 0) throw new Fail(StubServer.ERROR, "订单已经支付，无需销账");
        long owed = num(order, "unPayedFee");
        if (req.longParam("fee") != owed) throw new Fail(StubServer.ERROR, "销账金额与挂账金额不符");
        order.addProperty("payFlag", 1);
        order.addProperty("unPayedFee", 0);
        order.addProperty("payedFee", num(order, "payedFee") + owed);
        order.addProperty("writeOffPayType", req.intParam("writeOffType", 1));
        JsonObject now = new JsonObject();
        now.addProperty("$date", System.currentTimeMillis());
        order.add("writeOffTime", now);
        for (JsonElement c : items(order)) {
            if (num(c.getAsJsonObject(), "payFlag") == 4) c.getAsJsonObject().addProperty("payFlag", 1);
        }
        JsonObject member = member(state, str(order, "userId"));
        if (member != null) member.addProperty("debtFee", Math.max(0, num(member, "debtFee") - owed));
        return null;
    }

    /** The store's QR trades still open (left when a payment was interrupted), as StatusNumberBean.ListBean {count}. */
    static Object countExceptionOrders(Req req, State state) {
        JsonObject bean = new JsonObject();
        bean.addProperty("count", exceptionOrders(state, state.session(req)).size());
        return bean;
    }

    /**
     * The store's interrupted payments, newest first, as ExcptionOrderBean {list: [OrdersBean]}: an order's QR
     * payment (type 1 收衣订单; its order), a card sale (5) or recharge (3) of CardHandlers (card name, fee).
     */
    static Object exceptionOrderList(Req req, State state) {
        JsonArray list = new JsonArray();
        java.util.List<JsonObject> open = exceptionOrders(state, state.session(req));
        for (int i = open.size() - 1; i >= 0; i--) list.add(open.get(i));
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return bean;
    }

    private static java.util.List<JsonObject> exceptionOrders(State state, Session session) {
        java.util.List<JsonObject> open = new java.util.ArrayList<>();
        for (JsonElement t : state.table("trades")) {
            JsonObject trade = t.getAsJsonObject();
            if (num(trade, "status") != 0) continue;
            JsonObject order = State.find(state.orders, "_id", str(trade, "orderId"));
            JsonObject member = member(state, str(trade, "userId"));
            JsonObject entry;
            if (order != null) {
                if (!session.merchantId.equals(str(order, "merchantId")) || num(order, "payFlag") == 1) continue;
                entry = order.deepCopy();
                entry.addProperty("type", num(order, "payFlag") == 4 ? 8 : 1);
            } else {
                if (member == null || !session.pMid.equals(str(member, "pMid"))) continue;
                entry = new JsonObject();
                entry.add("_id", oid(str(trade, "orderId")));
                entry.add("userId", oid(str(member, "userId")));
                entry.addProperty("type", num(trade, "cardTradeType") == 1 ? 3 : 5);
                entry.addProperty("cardName", str(trade, "cardName"));
                entry.addProperty("realFee", num(trade, "fee"));
            }
            if (member != null) {
                if (!entry.has("phone")) entry.addProperty("phone", str(member, "phone"));
                if (!entry.has("contact")) entry.addProperty("contact", str(member, "name"));
            }
            entry.addProperty("qrCode", "weixin://wxpay/bizpayurl?pr=" + str(trade, "tradeNo"));
            if (!entry.has("createTime")) {
                JsonObject now = new JsonObject();
                now.addProperty("$date", System.currentTimeMillis());
                entry.add("createTime", now);
            }
            open.add(entry);
        }
        return open;
    }

    /** userId, (orderId): the member's orders still owing on account, oldest first, as ArrearsBean {list}. */
    static Object userDebts(Req req, State state) {
        Session session = state.session(req);
        String userId = req.required("userId");
        JsonArray list = new JsonArray();
        for (JsonElement o : state.orders) {
            JsonObject order = o.getAsJsonObject();
            if (!userId.equals(str(order, "userId")) || num(order, "payFlag") != 4 || num(order, "unPayedFee") <= 0) continue;
            JsonObject shop = state.merchantOfShop(str(order, "merchantId"));
            if (shop == null || !session.pMid.equals(str(shop, "pMid"))) continue;
            JsonObject debt = new JsonObject();
            debt.add("_id", oid(str(order, "_id")));
            debt.add("createTime", order.get("payTime") != null ? order.get("payTime") : order.get("createTime"));
            debt.addProperty("debtFee", num(order, "unPayedFee"));
            debt.addProperty("orderNo", str(order, "orderNo"));
            debt.addProperty("path", num(order, "pathFlag"));
            debt.addProperty("type", 1);
            debt.add("washingMarks", order.get("washingMarks"));
            debt.addProperty("writeOffFee", num(order, "onAccountFee") - num(order, "unPayedFee"));
            debt.addProperty("check", str(order, "_id").equals(req.param("orderId")));
            list.add(debt);
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return bean;
    }

    /** userId, debtIds ("id,id,"), debtFee, writeOffType: pays the chosen debts in cash (or a personal code). */
    static Object writeOffDebts(Req req, State state) {
        state.session(req);
        String userId = req.required("userId");
        long total = 0;
        java.util.List<JsonObject> debts = new java.util.ArrayList<>();
        for (String id : req.required("debtIds").split(",")) {
            if (id.isBlank()) continue;
            JsonObject order = order(state, id.trim());
            if (!userId.equals(str(order, "userId")) || num(order, "payFlag") != 4 || num(order, "unPayedFee") <= 0) {
                throw new Fail(StubServer.ERROR, "订单" + str(order, "orderNo") + "已销账");
            }
            total += num(order, "unPayedFee");
            debts.add(order);
        }
        if (debts.isEmpty()) throw new Fail(StubServer.ERROR, "请先选择需要销账的订单");
        if (req.longParam("debtFee") != total) throw new Fail(StubServer.ERROR, "销账金额与欠款金额不符");
        for (JsonObject order : debts) {
            long owed = num(order, "unPayedFee");
            order.addProperty("payFlag", 1);
            order.addProperty("unPayedFee", 0);
            order.addProperty("payedFee", num(order, "payedFee") + owed);
            order.addProperty("writeOffPayType", req.intParam("writeOffType", 1));
            for (JsonElement c : items(order)) {
                if (num(c.getAsJsonObject(), "payFlag") == 4) c.getAsJsonObject().addProperty("payFlag", 1);
            }
        }
        JsonObject member = member(state, userId);
        if (member != null) member.addProperty("debtFee", Math.max(0, num(member, "debtFee") - total));
        return null;
    }

    /** userId, debtIds, debtFee: a QR trade for the chosen debts; unpaid like every QR trade here. */
    static Object qrPayDebt(Req req, State state) {
        state.session(req);
        String first = req.required("debtIds").split(",")[0].trim();
        return openTrade(state, order(state, first), req.longParam("debtFee"));
    }

    /** Sets the status of the trade's entry in its order's tradeNoArr (2 closed). */
    private static void tradeEntry(State state, JsonObject trade, int status) {
        JsonObject order = State.find(state.orders, "_id", str(trade, "orderId"));
        if (order == null || !order.has("tradeNoArr")) return;
        for (JsonElement e : order.getAsJsonArray("tradeNoArr")) {
            if (str(trade, "tradeNo").equals(str(e.getAsJsonObject(), "val"))) e.getAsJsonObject().addProperty("status", status);
        }
    }

    /** orderId: marks the order as waiting for a QR payment. */
    static Object updateInQrPay(Req req, State state) {
        order(state, req.required("orderId")).addProperty("inQrPay", true);
        return null;
    }

    // ---- the order's money ----

    /** Prices the order: realFee (after hand change, coupons and card discount) and the chosen card's part; a copy. */
    static JsonObject priced(State state, JsonObject order) {
        long due = order.has("modifiedFee") ? num(order, "modifiedFee") : dueFee(order);
        long couponDiscount = 0;
        if (!order.has("modifiedFee") && str(order, "couponIds") != null) {
            for (String couponId : str(order, "couponIds").split(",")) {
                JsonObject coupon = State.find(state.table("coupons"), "_id", couponId.trim());
                if (coupon == null || num(coupon, "status") != 0) throw new Fail(-3, "优惠券不可用");
                couponDiscount += num(coupon, "money");
            }
        }
        long realFee = Math.max(0, due - couponDiscount);
        JsonObject card = str(order, "cardId") == null ? null : State.find(state.table("memberCards"), "_id", str(order, "cardId"));
        if (str(order, "cardId") != null && card == null) throw new Fail(-2, "会员卡不存在");
        if (card != null && !order.has("modifiedFee")) {
            // discount as the card holds it: a fraction (0.8), 折 (8 = 20% off) or per cent (85 = 8.5折); 0, 10 or 100 = none
            double discount = card.has("discount") ? card.get("discount").getAsDouble() : 0;
            double rate = discount > 10 ? discount / 100 : discount > 1 ? discount / 10 : discount;
            if (rate > 0 && rate < 1) realFee = Math.round(realFee * rate);
        }
        long cardPart = card == null ? 0 : Math.min(realFee, num(card, "balance"));
        if (card != null) {
            order.addProperty("cardType", num(card, "cardType"));
            order.addProperty("cardName", str(card, "cardName"));
        }
        order.addProperty("couponDiscountMoney", couponDiscount);
        order.addProperty("cardRealPayFee", cardPart);
        order.addProperty("realFee", realFee);
        order.addProperty("cashNeedPayFee", realFee - cardPart);
        return order.deepCopy();
    }

    /** What the order's unpaid items and fees come to (fen), before any change, coupon or card. */
    static long dueFee(JsonObject order) {
        long fee = 0;
        for (JsonElement c : items(order)) {
            JsonObject item = c.getAsJsonObject();
            int payFlag = num(item, "payFlag");
            if (payFlag == 1 || payFlag == 2) continue;
            fee += item.has("realFee") && !item.get("realFee").isJsonNull() ? num(item, "realFee") : num(item, "originalPrice");
            fee += num(item, "backFee");
        }
        if (bool(order, "urgent") && num(order, "paydUrgentFee") == 0) fee += num(order, "urgentFee");
        return fee + num(order, "onVisitFee");
    }

    private static void chargeCard(State state, JsonObject order, long amount) {
        JsonObject card = State.find(state.table("memberCards"), "_id", str(order, "cardId"));
        if (card == null) throw new Fail(StubServer.ERROR, "会员卡不存在");
        if (num(card, "balance") < amount) throw new Fail(StubServer.ERROR, "会员卡余额不足");
        card.addProperty("balance", num(card, "balance") - amount);
        order.addProperty("cardName", str(card, "cardName"));
        order.add("cardId", oid(str(card, "_id")));
        order.addProperty("cardRealPayFee", amount);
    }

    /** Marks the order settled: payFlag (1 paid, 4 on account), payType, what was paid, every unpaid item with it. */
    private static void settle(State state, Req req, JsonObject order, int payFlag, int payType, long cashFee) {
        Session session = state.session(req);
        order.addProperty("payFlag", payFlag);
        order.addProperty("payType", payType);
        order.addProperty("payedFee", cashFee + num(order, "cardRealPayFee"));
        order.addProperty("unPayedFee", 0);
        order.addProperty("divFee", cashFee);
        JsonObject now = new JsonObject();
        now.addProperty("$date", System.currentTimeMillis());
        order.add("payTime", now);
        JsonObject worker = new JsonObject();
        worker.add("_id", oid(session.employeeId));
        worker.addProperty("name", str(state.employee(session.employeeId), "name"));
        order.add("settlementWorker", worker);
        if (req.param("gatherNote") != null) order.addProperty("gatherNote", req.param("gatherNote"));
        if (req.param("desc") != null) order.addProperty("desc", req.param("desc"));
        for (JsonElement c : items(order)) {
            JsonObject item = c.getAsJsonObject();
            if (num(item, "payFlag") != 1 && num(item, "payFlag") != 2) item.addProperty("payFlag", payFlag);
        }
        if (str(order, "couponIds") != null) {
            for (String couponId : str(order, "couponIds").split(",")) {
                JsonObject coupon = State.find(state.table("coupons"), "_id", couponId.trim());
                if (coupon != null) coupon.addProperty("status", 1);
            }
        }
        order.remove("inQrPay");
    }

    // ---- look-ups ----

    static JsonObject order(State state, String orderId) {
        JsonObject order = State.find(state.orders, "_id", orderId);
        if (order == null) throw new Fail(StubServer.ERROR, "订单不存在");
        return order;
    }

    private static JsonObject unpaidOrder(State state, Req req) {
        state.session(req);
        JsonObject order = order(state, req.required("orderId"));
        if (num(order, "payFlag") == 1) throw new Fail(StubServer.ERROR, "订单已支付");
        return order;
    }

    /** The order of a payment request: not paid nor on account yet, and signed by the app for its member and order. */
    private static JsonObject payableOrder(State state, Req req) {
        JsonObject order = unpaidOrder(state, req);
        if (num(order, "payFlag") == 4) throw new Fail(StubServer.ERROR, "订单已经支付(挂账)，请销账");
        String userId = req.param("userId") != null ? req.param("userId") : str(order, "userId");
        if (req.param("sign") != null && !sign(userId + str(order, "_id")).equals(req.param("sign"))) {
            throw new Fail(StubServer.ERROR, "签名错误");
        }
        return order;
    }

    private static JsonObject trade(State state, Req req) {
        state.session(req);
        JsonObject found = null;
        for (JsonElement t : state.table("trades")) {
            JsonObject trade = t.getAsJsonObject();
            String tradeNo = req.param("tradeNo");
            if (tradeNo != null ? tradeNo.equals(str(trade, "tradeNo")) : str(trade, "orderId").equals(req.param("orderId"))) found = trade;
        }
        if (found == null) throw new Fail(StubServer.ERROR, "交易不存在");
        return found;
    }

    static JsonArray items(JsonObject order) {
        JsonArray clothes = order.getAsJsonArray("clothes");
        return clothes == null ? new JsonArray() : clothes;
    }

    private static JsonObject clothes(JsonObject order, String clothesId) {
        for (JsonElement c : items(order)) {
            JsonObject item = c.getAsJsonObject();
            if (clothesId.equals(str(item, "id")) || clothesId.equals(str(item, "_id"))) return item;
        }
        throw new Fail(StubServer.ERROR, "衣物不存在");
    }

    /** The member with this userId (or member id), or null. */
    static JsonObject member(State state, String userId) {
        JsonObject member = State.find(state.members, "userId", userId);
        return member != null ? member : State.find(state.members, "_id", userId);
    }

    /** The store's delivery fee (its handover config onVisit.fee), else 0. */
    private static long deliveryFee(State state, JsonObject order) {
        JsonObject shop = state.shop(str(order, "merchantId"));
        if (shop == null || !shop.has("handover")) return 0;
        JsonObject onVisit = shop.getAsJsonObject("handover").getAsJsonObject("onVisit");
        return onVisit == null ? 0 : num(onVisit, "fee");
    }

    /** "yyyy-MM-dd HH:mm" (this machine's time zone, as the app formats it) as {"$date": ms}. */
    private static JsonObject date(String text) {
        try {
            JsonObject date = new JsonObject();
            date.addProperty("$date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime());
            return date;
        } catch (java.text.ParseException e) {
            throw new Fail(StubServer.ERROR, "时间格式错误: " + text);
        }
    }

    /** A new 24-hex record id that no order holds yet. */
    private static String newId(State state) {
        long n = System.nanoTime();
        String id;
        do {
            id = String.format("64b%021x", n++);
        } while (State.find(state.orders, "_id", id) != null);
        return id;
    }

    /** The next order number: one more than the highest the orders hold. */
    private static long nextOrderNo(State state) {
        long max = 0;
        for (JsonElement o : state.orders) {
            try {
                max = Math.max(max, Long.parseLong(str(o.getAsJsonObject(), "orderNo")));
            } catch (NumberFormatException | NullPointerException e) {
                // an order without a number
            }
        }
        return max + 1;
    }

    /** MD5Utils.encode(SIGN_SALT + text): lowercase hex, as the app signs. */
    static String sign(String text) {
        return md5(SIGN_SALT + text);
    }
}
