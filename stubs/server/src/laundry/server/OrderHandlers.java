// Stand-in of the app's server (stubs/server): the endpoints of receiving clothes and creating orders (price list,
// walk-in orders, pricing each item, urgency, the hand-over to settlement).
// The price list is the merchant's priceList in the seed (serviceType > subType > service > dryCleanPrice, prices in
// fen); each service's first price is its main service (isMainDry), the others are add-ons. Orders are the shared
// State.orders records in the shape of bean/OrdersBean: _id {$oid}, merchantId (the store, a string), orderNo,
// status (2 while the clothes are taken in, 21 待开单 once submitted for settlement), pathFlag 1 (到店), pickupWay 0
// (taken in the shop), settlingMethod (0 until chosen at settlement), createTime {$date}, userId {$oid}, contact,
// phone, originalMid, urgent, urgentFee, price (the items' sum), clothes: bean/ClothesBean
// records (id {$oid}, cid {$oid}, name, dryClean: the chosen services as DryCleanPriceBean with dcpId, originalPrice =
// their sum, note, flaw, washEffect, color, isUrgent).
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.bool;
import static laundry.server.State.date;
import static laundry.server.State.newId;
import static laundry.server.State.num;
import static laundry.server.State.oid;
import static laundry.server.State.str;

final class OrderHandlers {

    /** Order status while its clothes are taken in (揽件中). */
    static final int TAKING_IN = 2;
    /** Order status once the items are priced and handed to settlement (待开单). */
    static final int PRE_BILLED = 21;

    private OrderHandlers() {
    }

    static void register() {
        StubServer.route("mService/getServiceWithTypes", OrderHandlers::serviceWithTypes);
        StubServer.route("mService/getMerchantServiceById", OrderHandlers::merchantServices);
        StubServer.route("appApi/createOrder", OrderHandlers::createOrder);
        StubServer.route("appApi/addClothesByOrderId", OrderHandlers::addClothes);
        StubServer.route("appApi/removeAllClothesByOrderId", OrderHandlers::removeAllClothes);
        StubServer.route("appApi/getBaseOrderById", OrderHandlers::baseOrder);
        StubServer.route("appApi/updateClothesDryCleans", OrderHandlers::updateDryCleans);
        StubServer.route("appApi/updateClothesNote", OrderHandlers::updateNote);
        StubServer.route("appApi/delClothesById", OrderHandlers::deleteClothes);
        StubServer.route("appApi/billing", OrderHandlers::billing);
        StubServer.route("appApi/updateOrderStatus", OrderHandlers::updateStatus);
        StubServer.route("order/setOrderUrgent", OrderHandlers::setUrgent);
        StubServer.route("order/clearOrderUrgentInfo", OrderHandlers::clearUrgent);
        StubServer.route("appApi/getMerchantMsgInfo", OrderHandlers::smsBalance);
        StubServer.route("order/reOrder", OrderHandlers::reOrder);
        StubServer.route("mService/getMerchantZdyService", OrderHandlers::customService);
        StubServer.route("order/setSubCode", OrderHandlers::setSubCode);
        StubServer.route("appApi/updateClothesWashEffect", OrderHandlers::updateWashEffect);
        StubServer.route("appApi/updateFixImg", OrderHandlers::updateImages);
        StubServer.route("appApi/setUserInfo", OrderHandlers::setMemberPhone);
        StubServer.route("flaw/basics", OrderHandlers::standardFlaws);
        StubServer.route("flaw/list", OrderHandlers::merchantFlaws);
        StubServer.route("flaw/savePMerchantFlaw", OrderHandlers::saveMerchantFlaw);
        StubServer.route("flaw/delPMerchantFlaw", OrderHandlers::deleteMerchantFlaws);
        StubServer.route("washEffectApi/getMerchantWashEffect", OrderHandlers::washEffects);
        StubServer.route("appApi/getColorList", OrderHandlers::colors);
        StubServer.route("appApi/createColor", OrderHandlers::createColor);
        StubServer.route("appApi/delColor", OrderHandlers::deleteColor);
    }

    // ---- the price list ----

    /** The session's merchant's price list as GoodsTypeBean {commUseService, serviceType}. */
    static Object serviceWithTypes(Req req, State state) {
        JsonObject priceList = priceList(state, state.session(req));
        JsonObject bean = new JsonObject();
        JsonArray common = new JsonArray();
        for (JsonElement s : array(priceList, "commUseService")) common.add(service(s.getAsJsonObject(), null, null));
        bean.add("commUseService", common);
        JsonArray types = new JsonArray();
        for (JsonElement t : array(priceList, "serviceType")) {
            JsonObject type = t.getAsJsonObject();
            JsonObject typeBean = new JsonObject();
            typeBean.add("_id", type.get("_id"));
            typeBean.addProperty("name", str(type, "name"));
            JsonArray subTypes = new JsonArray();
            for (JsonElement st : array(type, "subType")) {
                JsonObject subType = st.getAsJsonObject();
                JsonObject subBean = new JsonObject();
                subBean.add("_id", subType.get("_id"));
                subBean.addProperty("name", str(subType, "name"));
                subBean.add("parentId", type.get("_id"));
                JsonArray services = new JsonArray();
                for (JsonElement s : array(subType, "service")) services.add(service(s.getAsJsonObject(), type, subType));
                subBean.add("service", services);
                subTypes.add(subBean);
            }
            typeBean.add("subType", subTypes);
            types.add(typeBean);
        }
        bean.add("serviceType", types);
        return bean;
    }

    /** Every service of the session's merchant, flat, as ServiceTypes {service} (SearchProductActivity). */
    static Object merchantServices(Req req, State state) {
        JsonObject priceList = priceList(state, state.session(req));
        JsonArray services = new JsonArray();
        for (JsonElement t : array(priceList, "serviceType")) {
            for (JsonElement st : array(t.getAsJsonObject(), "subType")) {
                for (JsonElement s : array(st.getAsJsonObject(), "service")) {
                    services.add(service(s.getAsJsonObject(), t.getAsJsonObject(), st.getAsJsonObject()));
                }
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("service", services);
        return bean;
    }

    // ---- orders and their clothes ----

    /**
     * clothesInfo (a JSON array of ClothesInfo, one element a piece): a new walk-in order of the session's store
     * with those clothes; with orderId, that order's clothes are replaced. Answers OrderIdInfo {orderId}.
     */
    static Object createOrder(Req req, State state) {
        Session session = state.session(req);
        JsonArray infos = clothesInfos(req.required("clothesInfo"), true);
        JsonObject order;
        if (req.param("orderId") != null) {
            order = openOrder(state, session, req.required("orderId"));
            order.add("clothes", new JsonArray());
        } else {
            order = newOrder(state, session);
            state.orders.add(order);
        }
        for (JsonElement info : infos) order.getAsJsonArray("clothes").add(newClothes(state, session, order, info.getAsJsonObject()));
        reprice(order);
        JsonObject bean = new JsonObject();
        bean.add("orderId", order.get("_id"));
        return bean;
    }

    /** orderId, clothesInfo (one ClothesInfo): adds the piece to the order; answers ContainIdBean {id}. */
    static Object addClothes(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = openOrder(state, session, req.required("orderId"));
        JsonArray infos = clothesInfos(req.required("clothesInfo"), false);
        JsonObject clothes = newClothes(state, session, order, infos.get(0).getAsJsonObject());
        if (!order.has("clothes")) order.add("clothes", new JsonArray());
        order.getAsJsonArray("clothes").add(clothes);
        reprice(order);
        JsonObject bean = new JsonObject();
        bean.add("id", clothes.get("id"));
        return bean;
    }

    /** orderId: takes every piece out of the order (collecting clothes again). */
    static Object removeAllClothes(Req req, State state) {
        JsonObject order = openOrder(state, state.session(req), req.required("orderId"));
        order.add("clothes", new JsonArray());
        reprice(order);
        return null;
    }

    /** orderId, needDryClean: the order as OrdersBean; with needDryClean each piece carries its service's prices (orgDryClean). */
    static Object baseOrder(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = storeOrder(state, session, req.required("orderId")).deepCopy();
        if (Boolean.parseBoolean(req.param("needDryClean"))) {
            for (JsonElement c : clothes(order)) {
                JsonObject item = c.getAsJsonObject();
                JsonArray prices = new JsonArray();
                try {
                    prices = service(findService(state, session, str(item, "cid")), null, null).getAsJsonArray("dryCleanPrice");
                } catch (Fail unknown) {
                    // a piece whose service left the price list keeps only its chosen services
                }
                item.add("orgDryClean", prices);
            }
        }
        return order;
    }

    /**
     * orderId, dryCleanInfos (JSON array of ReceiveBean {clothesId, dryCleanInfo: a JSON array of DryCleanBean}):
     * each piece's chosen services replaced by those given; its price is their sum.
     */
    static Object updateDryCleans(Req req, State state) {
        JsonObject order = openOrder(state, state.session(req), req.required("orderId"));
        JsonArray infos = parseArray(req.required("dryCleanInfos"), "dryCleanInfos");
        for (JsonElement e : infos) {
            JsonObject info = e.getAsJsonObject();
            JsonObject item = clothesOf(order, str(info, "clothesId"));
            JsonArray chosen = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonElement d : parseArray(str(info, "dryCleanInfo"), "dryCleanInfo")) {
                JsonObject dc = d.getAsJsonObject();
                String dcpId = str(dc, "dcpId");
                if (dcpId == null || !seen.add(dcpId)) continue;
                long price = dc.has("price") ? dc.get("price").getAsLong() : 0;
                if (price < 0) throw new Fail(StubServer.ERROR, "价格不能小于0");
                JsonObject bean = new JsonObject();
                bean.add("id", oid(dcpId));
                bean.add("dcpId", oid(dcpId));
                bean.addProperty("dcName", str(dc, "dcName"));
                bean.addProperty("name", str(dc, "dcName"));
                bean.addProperty("price", price);
                bean.addProperty("type", num(dc, "type"));
                chosen.add(bean);
            }
            item.add("dryClean", chosen);
        }
        reprice(order);
        return null;
    }

    /** orderId, clothesId, note (at most 20 characters): the piece's note. */
    static Object updateNote(Req req, State state) {
        JsonObject order = storeOrder(state, state.session(req), req.required("orderId"));
        String note = req.param("note") == null ? "" : req.param("note");
        if (note.length() > 20) throw new Fail(StubServer.ERROR, "备注最多20个字");
        clothesOf(order, req.required("clothesId")).addProperty("note", note);
        return null;
    }

    /** clothesId (orderId optional): takes the piece out of its order while the order is still taken in. */
    static Object deleteClothes(Req req, State state) {
        Session session = state.session(req);
        String clothesId = req.required("clothesId");
        JsonObject order = req.param("orderId") != null ? storeOrder(state, session, req.param("orderId")) : orderOfClothes(state, session, clothesId);
        checkOpen(order);
        JsonArray clothes = clothes(order);
        clothes.remove(clothesOf(order, clothesId));
        reprice(order);
        return null;
    }

    // ---- submitting for settlement ----

    /**
     * orderId, billingMode, userId, originalMid (the member's store): the order's customer and the clerk who priced it;
     * refused once paid (whether it was handed over already, updateOrderStatus tells).
     */
    static Object billing(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = storeOrder(state, session, req.required("orderId"));
        if (num(order, "payFlag") == 1 || num(order, "payFlag") == 4) throw new Fail(StubServer.ERROR, "订单已支付");
        if (clothes(order).size() == 0) throw new Fail(StubServer.ERROR, "订单中没有衣物");
        String userId = req.required("userId");
        JsonObject member = State.find(state.members, "userId", userId);
        if (member == null || !session.pMid.equals(str(member, "pMid"))) throw new Fail(StubServer.ERROR, "无该用户");
        for (JsonElement c : clothes(order)) {
            JsonObject item = c.getAsJsonObject();
            if (array(item, "dryClean").size() == 0) throw new Fail(StubServer.ERROR, "请完成每件衣物的划价");
        }
        order.add("userId", oid(userId));
        order.addProperty("originalMid", req.param("originalMid") != null ? req.param("originalMid") : str(member, "merchantId"));
        order.addProperty("originalShortName", str(member, "originalShopName"));
        order.addProperty("contact", str(member, "name") == null ? "" : str(member, "name"));
        order.addProperty("phone", str(member, "phone") == null ? "" : str(member, "phone"));
        order.addProperty("billingMode", req.intParam("billingMode", 1));
        JsonObject employee = state.employee(session.employeeId);
        JsonObject worker = new JsonObject();
        worker.addProperty("workerName", str(employee, "name"));
        worker.addProperty("workerPhone", str(employee, "phone"));
        worker.add("updateTime", date(System.currentTimeMillis()));
        order.add("billingWorker", worker);
        reprice(order);
        return null;
    }

    /**
     * orderId, status: 21 (待开单) hands an order that is still being taken in to settlement ("订单已开单" once
     * it went past that); another status is set as given. The status goes into statusLog.
     */
    static Object updateStatus(Req req, State state) {
        JsonObject order = storeOrder(state, state.session(req), req.required("orderId"));
        int status = req.intParam("status", -1);
        if (status < 0) throw new Fail(StubServer.ERROR, "缺少参数: status");
        int current = num(order, "status");
        if (status == PRE_BILLED) {
            if (current != 1 && current != TAKING_IN && current != PRE_BILLED) throw new Fail(StubServer.ERROR, "订单已开单");
            if (clothes(order).size() == 0) throw new Fail(StubServer.ERROR, "订单中没有衣物");
            order.add("preCReceivedTime", date(System.currentTimeMillis()));
        }
        OrderDetailHandlers.setStatus(order, status);
        for (JsonElement c : clothes(order)) c.getAsJsonObject().addProperty("status", status);
        return null;
    }

    // ---- urgency ----

    /** orderId, clothesId (comma list), urgentFee (fen): the order is urgent for those pieces at that fee. */
    static Object setUrgent(Req req, State state) {
        JsonObject order = openOrder(state, state.session(req), req.required("orderId"));
        long fee = req.param("urgentFee") == null ? 0 : Long.parseLong(req.param("urgentFee").trim());
        if (fee < 0) throw new Fail(StubServer.ERROR, "加急费用不能小于0");
        Set<String> ids = new HashSet<>();
        for (String id : req.required("clothesId").split(",")) ids.add(id.trim());
        for (String id : ids) clothesOf(order, id);
        for (JsonElement c : clothes(order)) {
            JsonObject item = c.getAsJsonObject();
            item.addProperty("isUrgent", ids.contains(str(item, "id")));
        }
        order.addProperty("urgent", true);
        order.addProperty("urgentFee", fee);
        reprice(order);
        return order.deepCopy();
    }

    /** orderId: the order and its pieces are no longer urgent. */
    static Object clearUrgent(Req req, State state) {
        JsonObject order = storeOrder(state, state.session(req), req.required("orderId"));
        if (num(order, "payFlag") == 1) throw new Fail(StubServer.ERROR, "订单已支付");
        for (JsonElement c : clothes(order)) c.getAsJsonObject().addProperty("isUrgent", false);
        order.addProperty("urgent", false);
        order.addProperty("urgentFee", 0);
        reprice(order);
        return order.deepCopy();
    }

    // ---- the customer ----

    /** phone, userId, originalMid: the phone (checked by SMS code before) bound to a member of the merchant who has none. */
    static Object setMemberPhone(Req req, State state) {
        Session session = state.session(req);
        String phone = req.required("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(StubServer.ERROR, "手机号格式不正确");
        JsonObject member = State.find(state.members, "userId", req.required("userId"));
        if (member == null || !session.pMid.equals(str(member, "pMid"))) throw new Fail(StubServer.ERROR, "会员不存在");
        for (JsonElement m : state.members) {
            JsonObject other = m.getAsJsonObject();
            if (other != member && session.pMid.equals(str(other, "pMid")) && phone.equals(str(other, "phone"))) {
                throw new Fail(StubServer.ERROR, "该手机号已被其他会员使用");
            }
        }
        member.addProperty("phone", phone);
        member.addProperty("lastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
        return null;
    }

    // ---- re-ordering ----

    /** Body {orderId} of a cancelled order (14, 24): a new order of the same customer with its pieces; answers ReOrderBean {_id}. */
    static Object reOrder(Req req, State state) {
        Session session = state.session(req);
        JsonObject old = storeOrder(state, session, req.required("orderId"));
        int status = num(old, "status");
        if (status != OrderDetailHandlers.WITHDRAWN && status != OrderDetailHandlers.CANCELLED) throw new Fail(StubServer.ERROR, "只有已取消的订单可以重新开单");
        if (str(old, "reOrderId") != null) throw new Fail(StubServer.ERROR, "该订单已重新开单");
        JsonObject order = newOrder(state, session);
        for (String field : new String[]{"userId", "originalMid", "originalShortName", "contact", "phone"}) {
            if (old.has(field)) order.add(field, old.get(field).deepCopy());
        }
        for (JsonElement c : clothes(old)) {
            JsonObject piece = c.getAsJsonObject();
            JsonObject copy = newClothes(state, session, order, piece);
            copy.add("dryClean", array(piece, "dryClean").deepCopy());
            order.getAsJsonArray("clothes").add(copy);
        }
        reprice(order);
        state.orders.add(order);
        old.addProperty("reOrderId", str(order, "_id"));
        JsonObject bean = new JsonObject();
        bean.addProperty("_id", str(order, "_id"));
        return bean;
    }

    // ---- accessories (其它码) ----

    /** The merchant's custom service (自定义) as ServiceBean_Code {service}. */
    static Object customService(Req req, State state) {
        JsonObject service = customServiceOf(state, state.session(req).pMid);
        if (service == null) throw new Fail(StubServer.ERROR, "商户未设置自定义服务");
        JsonObject bean = new JsonObject();
        bean.add("service", service(service, null, null));
        return bean;
    }

    /**
     * orderId, subClothes (SubCodeClothesBean {name, pId, cId, dryCleanBean}): an accessory of the piece pId, a piece
     * of its own in the order priced at its services.
     */
    static Object setSubCode(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = storeOrder(state, session, req.required("orderId"));
        JsonObject sub;
        try {
            sub = JsonParser.parseString(req.required("subClothes")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(StubServer.ERROR, "参数格式错误: subClothes");
        }
        JsonObject parent = clothesOf(order, str(sub, "pId"));
        String name = str(sub, "name");
        if (name == null || name.trim().isEmpty()) throw new Fail(StubServer.ERROR, "名称不能为空");
        JsonObject info = new JsonObject();
        info.addProperty("cid", str(sub, "cId"));
        info.addProperty("name", name);
        JsonObject piece = newClothes(state, session, order, info);
        piece.add("pid", parent.get("id"));
        piece.addProperty("status", num(parent, "status"));
        JsonArray chosen = new JsonArray();
        for (JsonElement d : array(sub, "dryCleanBean")) {
            JsonObject dc = d.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.add("id", oid(str(dc, "dcpId")));
            bean.add("dcpId", oid(str(dc, "dcpId")));
            bean.addProperty("dcName", str(dc, "dcName"));
            bean.addProperty("name", str(dc, "dcName"));
            bean.addProperty("price", dc.has("price") ? dc.get("price").getAsLong() : 0);
            bean.addProperty("type", num(dc, "type"));
            chosen.add(bean);
        }
        piece.add("dryClean", chosen);
        order.getAsJsonArray("clothes").add(piece);
        reprice(order);
        return service(findService(state, session, str(sub, "cId")), null, null);
    }

    // ---- flaws, wash effects, colour ----

    /**
     * orderId, clothesId, updateFlag: 1 washEffect, 2 flaw (comma lists, empty = none), 3 color: the piece's
     * wash effects, flaws or colour as given.
     */
    static Object updateWashEffect(Req req, State state) {
        JsonObject order = storeOrder(state, state.session(req), req.required("orderId"));
        JsonObject piece = clothesOf(order, req.required("clothesId"));
        switch (req.intParam("updateFlag", 0)) {
            case 1:
                piece.add("washEffect", commaList(req.param("washEffect")));
                break;
            case 2:
                piece.add("flaw", commaList(req.param("flaw")));
                break;
            case 3:
                String color = req.param("color") == null ? "" : req.param("color").trim();
                piece.addProperty("color", color);
                break;
            default:
                throw new Fail(StubServer.ERROR, "参数格式错误: updateFlag");
        }
        return null;
    }

    /**
     * orderId, clothesId, markImg, frontImg, flawImg (JSON arrays of FlawImgBwan: the photos' keys, notes, voice
     * notes): the piece's photos as given; refused when the merchant has no photo capacity (瑕疵拍照).
     */
    static Object updateImages(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = storeOrder(state, session, req.required("orderId"));
        JsonObject piece = clothesOf(order, req.required("clothesId"));
        JsonObject capacity = state.merchant(session.pMid).getAsJsonObject("clothesImgCapacity");
        if (capacity == null || !bool(capacity, "status")) throw new Fail(StubServer.ERROR, "瑕疵拍照功能受限");
        for (String images : new String[]{"markImg", "frontImg", "flawImg"}) {
            if (req.param(images) != null) piece.add(images, parseArray(req.param(images), images));
        }
        order.add("fixImgTime", date(System.currentTimeMillis()));
        return null;
    }

    /** The standard flaws (table standardFlaws) as a FlawBean.ListBean list. */
    static Object standardFlaws(Req req, State state) {
        state.session(req);
        return state.table("standardFlaws").deepCopy();
    }

    /** pMid: the merchant's own flaw library (table merchantFlaws), oldest first, as a FlawBean.ListBean list. */
    static Object merchantFlaws(Req req, State state) {
        String pMid = ownMerchant(state, req);
        JsonArray list = new JsonArray();
        for (JsonElement f : state.table("merchantFlaws")) {
            if (pMid.equals(str(f.getAsJsonObject(), "pMid"))) list.add(flawBean(f.getAsJsonObject()));
        }
        return list;
    }

    /** pMid, name: a flaw added to the merchant's library; answers its id. */
    static Object saveMerchantFlaw(Req req, State state) {
        String pMid = ownMerchant(state, req);
        String name = req.required("name").trim();
        if (name.isEmpty()) throw new Fail(StubServer.ERROR, "瑕疵不能为空");
        for (JsonElement f : state.table("merchantFlaws")) {
            JsonObject flaw = f.getAsJsonObject();
            if (pMid.equals(str(flaw, "pMid")) && name.equals(str(flaw, "name"))) throw new Fail(StubServer.ERROR, "该瑕疵已存在");
        }
        JsonObject flaw = new JsonObject();
        flaw.addProperty("id", newId());
        flaw.addProperty("pMid", pMid);
        flaw.addProperty("name", name);
        flaw.addProperty("type", 2);
        state.table("merchantFlaws").add(flaw);
        return str(flaw, "id");
    }

    /** pMid, ids (comma list): those flaws leave the merchant's library. */
    static Object deleteMerchantFlaws(Req req, State state) {
        String pMid = ownMerchant(state, req);
        Set<String> ids = new HashSet<>();
        for (String id : req.required("ids").split(",")) ids.add(id.trim());
        JsonArray flaws = state.table("merchantFlaws");
        int before = flaws.size();
        for (int i = flaws.size() - 1; i >= 0; i--) {
            JsonObject flaw = flaws.get(i).getAsJsonObject();
            if (pMid.equals(str(flaw, "pMid")) && ids.contains(str(flaw, "id"))) flaws.remove(i);
        }
        if (flaws.size() == before) throw new Fail(StubServer.ERROR, "瑕疵不存在");
        return null;
    }

    /** The wash effects to choose from (table washEffects) as WashEffectBean {list}. */
    static Object washEffects(Req req, State state) {
        state.session(req);
        JsonArray list = new JsonArray();
        for (JsonElement w : state.table("washEffects")) {
            JsonObject item = new JsonObject();
            item.addProperty("title", str(w.getAsJsonObject(), "title"));
            item.addProperty("check", false);
            list.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return bean;
    }

    /** pMid: the merchant's colour palette (table colors) as ColorBean {colorList}. */
    static Object colors(Req req, State state) {
        String pMid = ownMerchant(state, req);
        JsonArray list = new JsonArray();
        for (JsonElement c : state.table("colors")) {
            JsonObject color = c.getAsJsonObject();
            if (!pMid.equals(str(color, "pMid"))) continue;
            JsonObject item = new JsonObject();
            item.add("_id", color.get("_id"));
            item.addProperty("color", str(color, "color"));
            list.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("colorList", list);
        return bean;
    }

    /** pMid, color: a colour added to the merchant's palette. */
    static Object createColor(Req req, State state) {
        String pMid = ownMerchant(state, req);
        String name = req.required("color").trim();
        if (name.isEmpty()) throw new Fail(StubServer.ERROR, "颜色不能为空");
        for (JsonElement c : state.table("colors")) {
            JsonObject color = c.getAsJsonObject();
            if (pMid.equals(str(color, "pMid")) && name.equals(str(color, "color"))) throw new Fail(StubServer.ERROR, "该颜色已存在");
        }
        JsonObject color = new JsonObject();
        color.add("_id", oid(newId()));
        color.addProperty("pMid", pMid);
        color.addProperty("color", name);
        state.table("colors").add(color);
        return null;
    }

    /** pMid, _id: the colour leaves the merchant's palette. */
    static Object deleteColor(Req req, State state) {
        String pMid = ownMerchant(state, req);
        JsonArray colors = state.table("colors");
        JsonObject color = State.find(colors, "_id", req.required("_id"));
        if (color == null || !pMid.equals(str(color, "pMid"))) throw new Fail(StubServer.ERROR, "颜色不存在");
        colors.remove(color);
        return null;
    }

    /** The pMid a request names, which must be the session's merchant. */
    private static String ownMerchant(State state, Req req) {
        Session session = state.session(req);
        String pMid = req.param("pMid") == null ? session.pMid : req.param("pMid");
        if (!session.pMid.equals(pMid)) throw new Fail(StubServer.ERROR, "无权操作该商户");
        return pMid;
    }

    private static JsonObject flawBean(JsonObject flaw) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", str(flaw, "id"));
        bean.addProperty("name", str(flaw, "name"));
        bean.addProperty("type", num(flaw, "type"));
        return bean;
    }

    private static JsonArray commaList(String value) {
        JsonArray list = new JsonArray();
        if (value == null) return list;
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    // ---- the order-placed summary ----

    /** The session's store's SMS balance as MessageBean {count}: what the merchant bought (smsCount), 0 when nothing. */
    static Object smsBalance(Req req, State state) {
        JsonObject bean = new JsonObject();
        bean.addProperty("count", num(state.merchant(state.session(req).pMid), "smsCount"));
        return bean;
    }

    // ---- orders ----

    private static JsonObject newOrder(State state, Session session) {
        long now = System.currentTimeMillis();
        JsonObject order = new JsonObject();
        order.add("_id", oid(newId()));
        order.addProperty("merchantId", session.merchantId);
        order.addProperty("pMid", session.pMid);
        order.addProperty("orderNo", nextOrderNo(state, now));
        order.addProperty("status", TAKING_IN);
        JsonArray log = new JsonArray();
        log.add(TAKING_IN);
        order.add("statusLog", log);
        order.addProperty("pathFlag", 1);
        // taken in the shop (pickupWay 0); how it is settled is chosen on the settlement screen (0 = not yet)
        order.addProperty("pickupWay", 0);
        order.addProperty("settlingMethod", 0);
        order.addProperty("pointOrder", false);
        order.addProperty("toBePhoto", false);
        order.add("createTime", date(now));
        JsonObject shop = state.shop(session.merchantId);
        order.addProperty("shopName", shop == null ? "" : str(shop, "shortName"));
        order.addProperty("contact", "");
        order.addProperty("phone", "");
        order.addProperty("urgent", false);
        order.addProperty("urgentFee", 0);
        order.addProperty("payFlag", 0);
        order.addProperty("payedFee", 0);
        order.add("clothes", new JsonArray());
        return order;
    }

    /** The day's next order number: yyMMdd and a four-digit count (2407010001). */
    private static long nextOrderNo(State state, long now) {
        long day = Long.parseLong(new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date(now)));
        long max = day * 10000;
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            String no = str(order, "orderNo");
            if (no != null && no.matches("\\d+") && Long.parseLong(no) / 10000 == day) max = Math.max(max, Long.parseLong(no));
        }
        return max + 1;
    }

    private static JsonObject newClothes(State state, Session session, JsonObject order, JsonObject info) {
        String cid = str(info, "cid");
        if (cid == null) throw new Fail(StubServer.ERROR, "衣物品类不能为空");
        JsonObject service = findService(state, session, cid);
        String name = str(info, "name");
        JsonObject clothes = new JsonObject();
        clothes.add("id", oid(newId()));
        clothes.add("cid", oid(cid));
        clothes.addProperty("name", name == null || name.isEmpty() ? str(service, "name") : name);
        clothes.add("orderId", order.get("_id"));
        if (order.has("orderNo")) clothes.addProperty("orderNo", order.get("orderNo").getAsLong());
        clothes.add("createTime", date(System.currentTimeMillis()));
        clothes.addProperty("status", num(order, "status"));
        clothes.add("dryClean", new JsonArray());
        clothes.addProperty("note", "");
        clothes.addProperty("color", "");
        clothes.add("flaw", new JsonArray());
        clothes.add("washEffect", new JsonArray());
        for (String images : new String[]{"markImg", "frontImg", "flawImg", "factoryImg"}) clothes.add(images, new JsonArray());
        clothes.addProperty("isUrgent", false);
        clothes.addProperty("payFlag", 0);
        clothes.addProperty("originalPrice", 0);
        clothes.addProperty("appShowPrice", 0);
        return clothes;
    }

    /** Each piece's price is the sum of its chosen services; the order's price the sum of its pieces. */
    static void reprice(JsonObject order) {
        long total = 0;
        for (JsonElement c : clothes(order)) {
            JsonObject item = c.getAsJsonObject();
            long price = 0;
            for (JsonElement d : array(item, "dryClean")) price += d.getAsJsonObject().get("price").getAsLong();
            item.addProperty("originalPrice", price);
            item.addProperty("appShowPrice", price);
            total += price;
        }
        order.addProperty("price", total);
        long fee = total + (bool(order, "urgent") ? num(order, "urgentFee") : 0);
        if (num(order, "payFlag") == 0) {
            order.addProperty("realFee", fee);
            order.addProperty("unPayedFee", fee - num(order, "payedFee"));
        }
    }

    /** The order of the session's store with that id; refused when there is none. */
    static JsonObject storeOrder(State state, Session session, String orderId) {
        JsonObject order = State.find(state.orders, "_id", orderId);
        if (order == null || !session.merchantId.equals(str(order, "merchantId"))) throw new Fail(StubServer.ERROR, "订单不存在");
        return order;
    }

    /** The store's order whose clothes may still change: not paid, not past 待开单. */
    private static JsonObject openOrder(State state, Session session, String orderId) {
        JsonObject order = storeOrder(state, session, orderId);
        checkOpen(order);
        return order;
    }

    private static void checkOpen(JsonObject order) {
        int status = num(order, "status");
        if (num(order, "payFlag") == 1 || num(order, "payFlag") == 4) throw new Fail(StubServer.ERROR, "订单已支付，不能修改衣物");
        if (status != 1 && status != TAKING_IN && status != PRE_BILLED) throw new Fail(StubServer.ERROR, "订单已开单");
    }

    private static JsonObject orderOfClothes(State state, Session session, String clothesId) {
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            if (!session.merchantId.equals(str(order, "merchantId"))) continue;
            for (JsonElement c : clothes(order)) {
                if (clothesId.equals(str(c.getAsJsonObject(), "id"))) return order;
            }
        }
        throw new Fail(StubServer.ERROR, "衣物不存在");
    }

    static JsonArray clothes(JsonObject order) {
        return array(order, "clothes");
    }

    static JsonObject clothesOf(JsonObject order, String clothesId) {
        for (JsonElement c : clothes(order)) {
            JsonObject item = c.getAsJsonObject();
            if (clothesId != null && clothesId.equals(str(item, "id"))) return item;
        }
        throw new Fail(StubServer.ERROR, "衣物不存在");
    }

    // ---- the price list ----

    private static JsonObject priceList(State state, Session session) {
        JsonObject merchant = state.merchant(session.pMid);
        if (merchant == null || !merchant.has("priceList")) throw new Fail(StubServer.ERROR, "商户未设置价目表");
        return merchant.getAsJsonObject("priceList");
    }

    /** The service with that id in the merchant's price list or its custom service; refused when there is none. */
    private static JsonObject findService(State state, Session session, String serviceId) {
        if (serviceId == null) throw new Fail(StubServer.ERROR, "衣物品类不能为空");
        JsonObject service = findService(priceList(state, session), serviceId);
        JsonObject custom = customServiceOf(state, session.pMid);
        if (service == null && custom != null && serviceId.equals(str(custom, "_id"))) service = custom;
        if (service == null) throw new Fail(StubServer.ERROR, "品类不存在");
        return service;
    }

    /** The merchant's custom service (table customServices), or null. */
    private static JsonObject customServiceOf(State state, String pMid) {
        JsonObject record = State.find(state.table("customServices"), "pMid", pMid);
        return record == null ? null : record.getAsJsonObject("service");
    }

    /** The service with that id anywhere in the price list, or null. */
    static JsonObject findService(JsonObject priceList, String serviceId) {
        for (JsonElement s : array(priceList, "commUseService")) {
            if (s.getAsJsonObject().has("_id") && serviceId.equals(str(s.getAsJsonObject(), "_id"))) return s.getAsJsonObject();
        }
        for (JsonElement t : array(priceList, "serviceType")) {
            for (JsonElement st : array(t.getAsJsonObject(), "subType")) {
                for (JsonElement s : array(st.getAsJsonObject(), "service")) {
                    if (serviceId.equals(str(s.getAsJsonObject(), "_id"))) return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A service as ServiceBean: its prices with the first one marked as the main service; type and subtype ids when given. */
    private static JsonObject service(JsonObject service, JsonObject type, JsonObject subType) {
        JsonObject bean = service.deepCopy();
        JsonArray prices = new JsonArray();
        boolean first = true;
        for (JsonElement p : array(service, "dryCleanPrice")) {
            JsonObject price = p.getAsJsonObject().deepCopy();
            if (!price.has("isMainDry")) price.addProperty("isMainDry", first);
            first = false;
            prices.add(price);
        }
        bean.add("dryCleanPrice", prices);
        if (type != null) bean.add("parentId", type.get("_id"));
        if (subType != null) bean.add("subId", subType.get("_id"));
        return bean;
    }

    // ---- helpers ----

    private static JsonArray clothesInfos(String json, boolean many) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new Fail(StubServer.ERROR, "参数格式错误: clothesInfo");
        }
        JsonArray infos = new JsonArray();
        if (parsed.isJsonArray()) infos = parsed.getAsJsonArray();
        else if (parsed.isJsonObject()) infos.add(parsed);
        if (infos.size() == 0 || (!many && infos.size() != 1)) throw new Fail(StubServer.ERROR, "请添加衣物");
        return infos;
    }

    static JsonArray parseArray(String json, String name) {
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (parsed.isJsonArray()) return parsed.getAsJsonArray();
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Fail(StubServer.ERROR, "参数格式错误: " + name);
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
