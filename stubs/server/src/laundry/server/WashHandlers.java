// Stand-in of the app's server (stubs/server): the endpoints of wash marks, shelving, finding clothes, consolidation, handover and collection points.
// Orders are the shared state.orders records in the shape of the app's bean/OrdersBean (status, pathFlag,
// orderNo, phone, contact, deliverType, createTime {$date}, clothes: bean/ClothesBean records with id {$oid},
// name, color, status, washingMark, hangerCode, region). Answers give OrdersBean / OrderListBean shapes.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.date;
import static laundry.server.State.num;
import static laundry.server.State.str;

final class WashHandlers {

    /** Statuses of pieces handed over or given up: their wash marks are free again. */
    static final Set<Integer> CLOSED = Set.of(13, 14, 16, 24);
    /** Piece and order statuses: 3 received (已收衣), 4 wash mark given (钉码). */
    static final int RECEIVED = 3;
    static final int PRESS_CODE = 4;
    /** 10 hung up after washing (已洗完, 分配挂牌), 11 on a shelf (已上挂架), 13 signed over (衣服签收); 16 the whole order signed. */
    static final int HANG_BRAND = 10;
    static final int ON_SHELVES = 11;
    static final int SIGNED = 13;
    static final int FINISHED = 16;

    private WashHandlers() {
    }

    static void register() {
        StubServer.route("appApi/getOrderListByStatus", WashHandlers::orderListByStatus);
        StubServer.route("appApi/updateWashingMark", WashHandlers::updateWashingMark);
        StubServer.route("printerApis/batchWashingMark", WashHandlers::batchWashingMark);
        StubServer.route("appApi/getOrderByWashCode", WashHandlers::orderByWashCode);
        StubServer.route("order/getOrderByWashMark", WashHandlers::clothesByWashMark);
        StubServer.route("order/getClothesByWashMark", WashHandlers::clothesByWashMark);
        StubServer.route("order/getUnionOrderByWashMark", WashHandlers::unionOrderByWashMark);
        StubServer.route("order/getOrderFileByWashMark", WashHandlers::archivedByWashMark);
        StubServer.route("appApi/fetchOrderListByWashingMark", WashHandlers::ordersByWashingMark);
        StubServer.route("appApi/getOrderListByHangerCode", WashHandlers::ordersByHangerCode);
        StubServer.route("appApi/getOrderByHangerCode", WashHandlers::orderByHangerCode);
        StubServer.route("hanger/getMerchantHanger", WashHandlers::merchantHanger);
        StubServer.route("region/getMerchantRegionList", WashHandlers::merchantRegions);
        StubServer.route("appApi/updateClothesStatus", WashHandlers::updateClothesStatus);
        StubServer.route("mReport/getDeliverOrderCount", WashHandlers::deliverOrderCount);
        StubServer.route("merchant/app/updateOrderMark", WashHandlers::updateOrderMark);
        StubServer.route("appApi/updateClothesOnShelves", WashHandlers::updateClothesOnShelves);
        StubServer.route("appApi/getOverTimeOrderList", WashHandlers::overdueOrders);
        StubServer.route("appApi/sendOverTimeMsgListNew", WashHandlers::noticeOverdueOrders);
        StubServer.route("api/open/getUrgentMode", WashHandlers::urgentMode);
        StubServer.route("api/open/urgent/order/list", WashHandlers::urgentOrders);
        StubServer.route("api/open/urgent/order/detail", WashHandlers::urgentOrder);
        StubServer.route("api/open/urgent/operation", WashHandlers::urgentHandover);
        StubServer.route("appApi/getServiceStatus", WashHandlers::serviceStatus);
        StubServer.route("appApi/getOrderHasClothesList", WashHandlers::ordersWithClothesIn);
        StubServer.route("order/app/pont/list", WashHandlers::pointOrders);
        StubServer.route("clothesTidy/filter", WashHandlers::stockTake);
        StubServer.route("clothesTidy/addRemark", WashHandlers::addTidyRemark);
        StubServer.route("clothesTidy/list", WashHandlers::tidyDays);
        StubServer.route("clothesTidy/dayList", WashHandlers::tidyDay);
        StubServer.route("clothesTidy/updateLog", WashHandlers::updateTidyLog);
        StubServer.route("clothesTidy/removeLog", WashHandlers::removeTidyLog);
        StubServer.route("order/point/operate", WashHandlers::pointOperate);
        StubServer.route("order/point/logs/", WashHandlers::pointLogs);
        StubServer.route("appApi/updatePointOrderStatus", WashHandlers::updatePointOrderStatus);
        StubServer.route("clothes/pointRecommendV2", WashHandlers::pointRecommend);
        StubServer.route("hanger/getAllHangerCode", WashHandlers::allHangers);
        StubServer.route("hanger/updateMerchantHanger", WashHandlers::updateHanger);
        StubServer.route("region/updateMerchantRegion", WashHandlers::updateRegion);
        StubServer.route("region/delMerchantRegion", WashHandlers::deleteRegion);
        StubServer.route("region/getRegionDescList", (req, state) -> descriptions(req, state, "regionDescs"));
        StubServer.route("hanger/getHangerDescList", (req, state) -> descriptions(req, state, "hangerDescs"));
    }

    /**
     * The session's store's orders whose status is in `status` (a comma list), newest first, filtered by
     * cpo (name, phone or order number), phone, deliverType, pathFlag, pointId, clotheName, color and the
     * creation time range startTime..endTime; paged by pageIndex (from 1) and pageSize (10). OrderListBean.
     */
    static Object orderListByStatus(Req req, State state) {
        Session session = state.session(req);
        Set<Integer> statuses = ints(req.param("status"));
        String cpo = req.param("cpo");
        long start = time(req.param("startTime"), false);
        long end = time(req.param("endTime"), true);
        List<JsonObject> found = new ArrayList<>();
        int clothes = 0;
        for (JsonObject order : storeOrders(state, session)) {
            if (!statuses.isEmpty() && !statuses.contains(num(order, "status"))) continue;
            if (cpo != null && !contains(order, "contact", cpo) && !contains(order, "phone", cpo)
                    && !contains(order, "orderNo", cpo)) continue;
            if (!same(req, order, "phone") || !same(req, order, "deliverType") || !same(req, order, "pathFlag")
                    || !same(req, order, "pointId")) continue;
            if (!clothesMatch(order, "name", req.param("clotheName")) || !clothesMatch(order, "color", req.param("color"))) continue;
            long created = createTime(order);
            if (created < start || created > end) continue;
            found.add(order);
            clothes += clothes(order).size();
        }
        found.sort((a, b) -> Long.compare(createTime(b), createTime(a)));
        JsonObject bean = new JsonObject();
        bean.add("orders", page(req, found, 10));
        bean.addProperty("total", found.size());
        bean.addProperty("clothsCount", clothes);
        return bean;
    }

    // ---- wash marks ----

    /**
     * clothesId, orderId, washingMark (9 digits, scanned or typed); for a batch both are comma lists, the marks in the
     * order of the ids: each piece gets its mark and, when it was only received, the status 钉码 (the order too once
     * all its pieces have one). A mark that another open piece of the store holds, or that is not 9 digits, is
     * refused in the piece's own entry of the answer's list (ShopBean adList: one WashResultBean a piece, status < 0
     * with the reason).
     */
    static Object updateWashingMark(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"));
        String[] ids = req.required("clothesId").split(",");
        String[] marks = req.required("washingMark").split(",");
        if (ids.length != marks.length) throw new Fail(StubServer.ERROR, "衣物与水洗唛数量不一致");
        List<JsonObject> pieces = new ArrayList<>();
        for (String id : ids) pieces.add(piece(order, id.trim()));
        JsonArray list = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject piece = pieces.get(i);
            String mark = marks[i].trim();
            String refused = null;
            if (!mark.matches("\\d{9}")) {
                refused = "水洗唛" + mark + "不是9位数字";
            } else {
                JsonObject[] holder = holderOf(state, session, mark);
                if (holder != null && holder[1] != piece) {
                    refused = "水洗唛" + mark + "已被订单" + str(holder[0], "orderNo") + "的" + str(holder[1], "name") + "使用";
                }
            }
            JsonObject result = new JsonObject();
            if (refused != null) {
                result.addProperty("status", -1);
                result.addProperty("info", refused);
            } else {
                pressCode(order, piece, mark);
                result.addProperty("status", 1);
                result.addProperty("info", "水洗唛" + mark + "分配成功");
            }
            list.add(result);
        }
        JsonObject bean = new JsonObject();
        bean.add("adList", list);
        return bean;
    }

    /**
     * merchantId, orderId, clothesIds (comma list): each piece without a wash mark gets the store's next free
     * one (9 digits, counting on from the highest the store has given) for the label printer; WashingMarkBean.
     */
    static Object batchWashingMark(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"));
        long next = 100000000;
        for (JsonObject o : storeOrders(state, session)) {
            for (JsonElement c : clothes(o)) {
                String mark = str(c.getAsJsonObject(), "washingMark");
                if (mark != null && mark.matches("\\d{9}")) next = Math.max(next, Long.parseLong(mark));
            }
        }
        JsonArray marks = new JsonArray();
        for (String id : req.required("clothesIds").split(",")) {
            JsonObject piece = piece(order, id.trim());
            String mark = str(piece, "washingMark");
            if (mark == null || mark.isEmpty()) {
                mark = String.valueOf(++next);
                pressCode(order, piece, mark);
            }
            JsonObject item = new JsonObject();
            item.addProperty("washingMark", mark);
            item.add("clothesId", State.oid(id.trim()));
            marks.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("washingMarks", marks);
        return bean;
    }

    private static void pressCode(JsonObject order, JsonObject piece, String mark) {
        piece.addProperty("washingMark", mark);
        if (num(piece, "status") == RECEIVED) {
            piece.addProperty("status", PRESS_CODE);
            piece.add("pressCodeTime", date(System.currentTimeMillis()));
        }
        boolean all = true;
        for (JsonElement c : clothes(order)) all &= num(c.getAsJsonObject(), "status") >= PRESS_CODE;
        if (all && num(order, "status") == RECEIVED) order.addProperty("status", PRESS_CODE);
    }

    /** The open piece of the store holding the wash mark, as {order, piece}; null when none does. */
    static JsonObject[] holderOf(State state, Session session, String mark) {
        for (JsonObject o : storeOrders(state, session)) {
            for (JsonElement c : clothes(o)) {
                JsonObject piece = c.getAsJsonObject();
                if (mark.equals(str(piece, "washingMark")) && !CLOSED.contains(num(piece, "status"))) {
                    return new JsonObject[]{o, piece};
                }
            }
        }
        return null;
    }

    // ---- finding pieces, hanging them up ----

    /**
     * washingMark (the full 9 digits), flag: the order of the store's open piece with that mark, with that
     * piece alone in its clothes (OrdersBean); signed pieces count too, so that the screen can say so.
     */
    static Object orderByWashCode(Req req, State state) {
        Session session = state.session(req);
        String mark = req.required("washingMark");
        JsonObject[] found = holderOf(state, session, mark);
        if (found == null) {
            for (JsonObject o : storeOrders(state, session)) {
                for (JsonElement c : clothes(o)) {
                    if (mark.equals(str(c.getAsJsonObject(), "washingMark"))) found = new JsonObject[]{o, c.getAsJsonObject()};
                }
            }
        }
        if (found == null) throw new Fail(StubServer.ERROR, "未找到水洗唛" + mark + "对应的衣物");
        JsonObject order = found[0].deepCopy();
        JsonArray only = new JsonArray();
        only.add(found[1].deepCopy());
        order.add("clothes", only);
        return order;
    }

    /**
     * washMark (the last digits of a wash mark): the store's open pieces whose mark ends so, each with its
     * orderId; ClotheListBean (for 衣物查询), read as OrdersBean's clothes by 贴牌上架 in 写唛 mode.
     */
    static Object clothesByWashMark(Req req, State state) {
        Session session = state.session(req);
        String end = req.required("washMark");
        JsonArray found = new JsonArray();
        for (JsonObject o : storeOrders(state, session)) {
            for (JsonElement c : clothes(o)) {
                JsonObject piece = c.getAsJsonObject();
                String mark = str(piece, "washingMark");
                if (mark != null && mark.endsWith(end) && !CLOSED.contains(num(piece, "status"))) found.add(withOrder(o, piece));
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("clothes", found);
        return bean;
    }

    /** A year: 扫码找衣 looks among the orders of the last year, the archive (历史订单) among the older ones. */
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    /**
     * washMark (the full 9 digits): every piece of the store's orders of the last year carrying that mark, signed
     * ones too, each with its orderId; ClotheListBean (扫码找衣).
     */
    static Object unionOrderByWashMark(Req req, State state) {
        return piecesWithMark(req, state, true);
    }

    /** washMark: the same among the store's orders older than a year (历史订单); ClotheListBean. */
    static Object archivedByWashMark(Req req, State state) {
        return piecesWithMark(req, state, false);
    }

    private static JsonObject piecesWithMark(Req req, State state, boolean lastYear) {
        Session session = state.session(req);
        String mark = req.required("washMark").trim();
        long since = System.currentTimeMillis() - YEAR;
        JsonArray found = new JsonArray();
        for (JsonObject o : storeOrders(state, session)) {
            if ((createTime(o) >= since) != lastYear) continue;
            for (JsonElement c : clothes(o)) {
                if (mark.equals(str(c.getAsJsonObject(), "washingMark"))) found.add(withOrder(o, c.getAsJsonObject()));
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("clothes", found);
        return bean;
    }

    /** washingMark, merchantId: the store's orders with a piece carrying that mark, newest first; OrderListBean (扫码查衣). */
    static Object ordersByWashingMark(Req req, State state) {
        Session session = state.session(req);
        if (req.param("merchantId") != null && !session.merchantId.equals(req.param("merchantId"))) {
            throw new Fail(StubServer.ERROR, "无权查看该门店");
        }
        String mark = req.required("washingMark").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : storeOrders(state, session)) {
            for (JsonElement c : clothes(o)) {
                if (mark.equals(str(c.getAsJsonObject(), "washingMark")) && !found.contains(o)) found.add(o);
            }
        }
        found.sort((a, b) -> Long.compare(createTime(b), createTime(a)));
        JsonArray orders = new JsonArray();
        for (JsonObject o : found) orders.add(OrderDetailHandlers.view(state, o));
        JsonObject bean = new JsonObject();
        bean.add("orders", orders);
        bean.addProperty("total", orders.size());
        return bean;
    }

    /** hangerCode, hangerType, region (when named): the store's orders with the open pieces hanging under that tag; OrderListBean. */
    static Object ordersByHangerCode(Req req, State state) {
        Session session = state.session(req);
        String code = req.required("hangerCode");
        int type = req.intParam("hangerType", 0);
        String region = req.param("region");
        JsonArray orders = new JsonArray();
        for (JsonObject o : storeOrders(state, session)) {
            JsonArray pieces = new JsonArray();
            for (JsonElement c : clothes(o)) {
                JsonObject piece = c.getAsJsonObject();
                if (code.equals(str(piece, "hangerCode")) && (type == 0 || type == num(piece, "hangerType"))
                        && (region == null || region.equals(str(piece, "region"))) && !CLOSED.contains(num(piece, "status"))) {
                    pieces.add(withOrder(o, piece));
                }
            }
            if (pieces.size() == 0) continue;
            JsonObject order = o.deepCopy();
            order.add("clothes", pieces);
            orders.add(order);
        }
        JsonObject bean = new JsonObject();
        bean.add("orders", orders);
        bean.addProperty("total", orders.size());
        return bean;
    }

    /** hangerCode, hangerType, flag: the first of those orders, with its pieces hanging there (OrdersBean, for 上架); refused when none hangs there. */
    static Object orderByHangerCode(Req req, State state) {
        JsonArray orders = ((JsonObject) ordersByHangerCode(req, state)).getAsJsonArray("orders");
        if (orders.size() == 0) throw new Fail(StubServer.ERROR, "未找到挂牌" + req.required("hangerCode") + "对应的衣物");
        return orders.get(0);
    }

    /** The store's hang-tag methods (table "hangers", one record per store): HangBeanList {id, hangerMode}; none configured gives an empty list. */
    static Object merchantHanger(Req req, State state) {
        Session session = state.session(req);
        JsonObject config = State.find(state.table("hangers"), "merchantId", session.merchantId);
        JsonObject bean = new JsonObject();
        bean.add("id", config == null ? null : config.get("_id"));
        bean.add("hangerMode", config == null ? new JsonArray() : config.getAsJsonArray("hangerMode").deepCopy());
        return bean;
    }

    /** The store's shelf regions (table "regions": name, note, pointCount, forHangPoint): AreaBean {list}. */
    static Object merchantRegions(Req req, State state) {
        Session session = state.session(req);
        JsonArray list = new JsonArray();
        for (JsonElement r : state.table("regions")) {
            if (session.merchantId.equals(str(r.getAsJsonObject(), "merchantId"))) list.add(r.deepCopy());
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        return bean;
    }

    /**
     * orderId, clothesId, status: 10 hangs the piece up (hangerType, hangerCode, region; a code another open
     * piece of the store holds under the same method is refused, a hang point needs its region), 13 signs it
     * over to the customer (the order is signed, 16, once all its pieces are).
     */
    static Object updateClothesStatus(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"));
        JsonObject piece = piece(order, req.required("clothesId"));
        int status = req.intParam("status", -1);
        long now = System.currentTimeMillis();
        if (status == HANG_BRAND) {
            int type = req.intParam("hangerType", 0);
            String code = req.param("hangerCode");
            String region = req.param("region");
            if (type == 2 && region == null) throw new Fail(StubServer.ERROR, "缺少参数region");
            if (code == null) throw new Fail(StubServer.ERROR, "缺少参数: hangerCode");
            for (JsonObject o : storeOrders(state, session)) {
                for (JsonElement c : clothes(o)) {
                    JsonObject other = c.getAsJsonObject();
                    if (other != piece && code.equals(str(other, "hangerCode")) && type == num(other, "hangerType")
                            && !CLOSED.contains(num(other, "status")) && (type != 2 || region.equals(str(other, "region")))) {
                        throw new Fail(StubServer.ERROR, "挂牌号已存在");
                    }
                }
            }
            if (num(piece, "status") < PRESS_CODE || CLOSED.contains(num(piece, "status"))) {
                throw new Fail(StubServer.ERROR, "衣物当前状态不能挂牌");
            }
            piece.addProperty("hangerType", type);
            piece.addProperty("hangerCode", code);
            if (region != null) piece.addProperty("region", region);
            piece.addProperty("status", HANG_BRAND);
            piece.add("hangBrandTime", date(now));
            boolean all = true;
            for (JsonElement c : clothes(order)) all &= num(c.getAsJsonObject(), "status") >= HANG_BRAND;
            if (all && num(order, "status") < HANG_BRAND) order.addProperty("status", HANG_BRAND);
        } else if (status == SIGNED) {
            if (CLOSED.contains(num(piece, "status"))) throw new Fail(StubServer.ERROR, "衣物已签收");
            piece.addProperty("status", SIGNED);
            piece.add("finishTime", date(now));
            boolean all = true;
            for (JsonElement c : clothes(order)) all &= num(c.getAsJsonObject(), "status") == SIGNED;
            if (all) {
                order.addProperty("status", FINISHED);
                order.add("finishTime", date(now));
            } else {
                order.addProperty("signPart", true);
            }
        } else {
            throw new Fail(StubServer.ERROR, "不支持的衣物状态: " + status);
        }
        return null;
    }

    /**
     * orderId, hangerCode, hangerType, region, status 11: the order's pieces hanging under that tag are put on
     * the shelf region (已上挂架); the order too once all its pieces are shelved. A region for hang points
     * takes no shelving.
     */
    static Object updateClothesOnShelves(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"));
        String code = req.required("hangerCode");
        int type = req.intParam("hangerType", 0);
        String region = req.required("region");
        JsonObject shelf = State.find(state.table("regions"), "name", region);
        if (shelf == null || !session.merchantId.equals(str(shelf, "merchantId"))) throw new Fail(StubServer.ERROR, "分区不存在");
        if (State.bool(shelf, "forHangPoint")) throw new Fail(StubServer.ERROR, "挂点专用分区无需上架");
        int shelved = 0;
        for (JsonElement c : clothes(order)) {
            JsonObject piece = c.getAsJsonObject();
            if (code.equals(str(piece, "hangerCode")) && type == num(piece, "hangerType") && !CLOSED.contains(num(piece, "status"))) {
                piece.addProperty("region", region);
                piece.addProperty("status", ON_SHELVES);
                piece.add("onShelvesTime", date(System.currentTimeMillis()));
                shelved++;
            }
        }
        if (shelved == 0) throw new Fail(StubServer.ERROR, "订单中没有挂牌" + code + "的衣物");
        boolean all = true;
        for (JsonElement c : clothes(order)) all &= num(c.getAsJsonObject(), "status") >= ON_SHELVES;
        if (all && num(order, "status") < ON_SHELVES) order.addProperty("status", ON_SHELVES);
        return null;
    }

    // ---- damaged wash marks ----

    /**
     * clotheStatus (4: wash mark given, waiting for the wash), serviceName (a piece name part), pageIndex: the
     * store's open orders with pieces in that status, newest first; OrderListBean with clothsCount.
     */
    static Object ordersWithClothesIn(Req req, State state) {
        Session session = state.session(req);
        int status = req.intParam("clotheStatus", PRESS_CODE);
        String name = req.param("serviceName");
        List<JsonObject> found = new ArrayList<>();
        int count = 0;
        for (JsonObject order : storeOrders(state, session)) {
            if (CLOSED.contains(num(order, "status"))) continue;
            int pieces = 0;
            for (JsonElement c : clothes(order)) {
                JsonObject piece = c.getAsJsonObject();
                if (num(piece, "status") == status && (name == null || contains(piece, "name", name))) pieces++;
            }
            if (pieces == 0) continue;
            found.add(order);
            count += pieces;
        }
        found.sort((a, b) -> Long.compare(createTime(b), createTime(a)));
        JsonObject bean = new JsonObject();
        bean.add("orders", page(req, found, 10));
        bean.addProperty("total", found.size());
        bean.addProperty("clothsCount", count);
        return bean;
    }

    // ---- stock-taking ----

    /**
     * clothsStatus (a piece status, "" = every piece still in the store: 3, 4, 10, 11), region ("" = all),
     * startDay ("" or N: received at least N days ago), pageIndex: the store's pieces, longest in the store
     * first; ConsolidationClothes {list: ListBean {orderId, clothes, createTime, getCode, payFlag, ...}, total}.
     */
    static Object stockTake(Req req, State state) {
        Session session = state.session(req);
        Set<Integer> statuses = ints(req.param("clothsStatus"));
        if (statuses.isEmpty()) statuses = Set.of(RECEIVED, PRESS_CODE, HANG_BRAND, ON_SHELVES);
        String region = req.param("region");
        int days = req.intParam("startDay", 0);
        long now = System.currentTimeMillis();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : storeOrders(state, session)) {
            long received = createTime(order);
            if (days > 0 && now - received < days * 24L * 3600 * 1000) continue;
            JsonArray pieces = clothes(order);
            for (int i = 0; i < pieces.size(); i++) {
                JsonObject piece = pieces.get(i).getAsJsonObject();
                if (!statuses.contains(num(piece, "status")) || region != null && !region.equals(str(piece, "region"))) continue;
                JsonObject c = new JsonObject();
                for (String key : new String[]{"name", "color", "washingMark", "hangerCode", "region"}) c.addProperty(key, str(piece, key));
                c.addProperty("id", str(piece, "id"));
                c.addProperty("cid", str(piece, "cid"));
                c.addProperty("status", num(piece, "status"));
                c.addProperty("hangerType", num(piece, "hangerType"));
                c.addProperty("cReceivedTime", received);
                c.addProperty("pressCodeTime", OrderDetailHandlers.time(piece, "pressCodeTime"));
                c.add("dryClean", piece.get("dryClean"));
                JsonObject row = new JsonObject();
                row.addProperty("orderId", str(order, "_id"));
                row.add("clothes", c);
                row.addProperty("clothNums", (i + 1) + "/" + pieces.size());
                row.addProperty("createTime", received);
                row.addProperty("getCode", str(order, "getCode"));
                row.addProperty("payFlag", num(order, "payFlag"));
                row.addProperty("onAccountFee", num(order, "onAccountFee"));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(a.get("createTime").getAsLong(), b.get("createTime").getAsLong()));
        JsonObject bean = new JsonObject();
        bean.add("list", page(req, rows, 10));
        bean.addProperty("total", rows.size());
        return bean;
    }

    /**
     * cid (a piece id), employeeId, remark, day (today when not named): notes what the stock-take found about a piece
     * of the store, in the store's stock-take log (table tidyLogs: one record per remark, with its day).
     */
    static Object addTidyRemark(Req req, State state) {
        Session session = state.session(req);
        String clothesId = req.required("cid");
        String remark = req.required("remark").trim();
        if (remark.isEmpty()) throw new Fail(StubServer.ERROR, "请输入备注");
        JsonObject owner = null;
        for (JsonObject o : storeOrders(state, session)) {
            for (JsonElement c : clothes(o)) {
                if (clothesId.equals(str(c.getAsJsonObject(), "id"))) owner = o;
            }
        }
        if (owner == null) throw new Fail(StubServer.ERROR, "衣物不存在");
        long now = System.currentTimeMillis();
        JsonObject log = new JsonObject();
        log.add("_id", State.oid(newId(state.table("tidyLogs"))));
        log.addProperty("merchantId", session.merchantId);
        log.addProperty("orderId", str(owner, "_id"));
        log.addProperty("clothesId", clothesId);
        log.addProperty("employeeId", session.employeeId);
        log.addProperty("remark", remark);
        // a remark added to a day's record (记录详情) goes to that day
        String day = req.param("day") != null ? req.param("day") : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now);
        log.addProperty("day", day);
        log.addProperty("time", now);
        state.table("tidyLogs").add(log);
        return "添加成功";
    }

    /** pageIndex, pageSize: the store's stock-take days, newest first: ConsolidationRecordBean {list: {id, day, clothesCount, workerList}}. */
    static Object tidyDays(Req req, State state) {
        Session session = state.session(req);
        java.util.Map<String, JsonObject> days = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        java.util.Map<String, Set<String>> pieces = new java.util.HashMap<>();
        for (JsonElement e : state.table("tidyLogs")) {
            JsonObject log = e.getAsJsonObject();
            if (!session.merchantId.equals(str(log, "merchantId"))) continue;
            String day = str(log, "day");
            JsonObject row = days.computeIfAbsent(day, d -> {
                JsonObject r = new JsonObject();
                r.addProperty("id", d);
                r.addProperty("day", d);
                r.add("workerList", new JsonArray());
                return r;
            });
            pieces.computeIfAbsent(day, d -> new HashSet<>()).add(str(log, "clothesId"));
            row.addProperty("clothesCount", pieces.get(day).size());
            JsonArray workers = row.getAsJsonArray("workerList");
            if (State.find(workers, "employeeId", str(log, "employeeId")) == null) {
                JsonObject employee = state.employee(str(log, "employeeId"));
                JsonObject worker = new JsonObject();
                worker.addProperty("employeeId", str(log, "employeeId"));
                worker.addProperty("name", employee == null ? null : str(employee, "name"));
                workers.add(worker);
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("list", page(req, new ArrayList<>(days.values()), 20));
        return bean;
    }

    /**
     * tid (the day, as clothesTidy/list names it), workerId (none = everyone), pageIndex, pageSize: the pieces remarked
     * on that day, one row per piece and worker with the remarks in order; ConsolidationRecordDetailBean {list}.
     */
    static Object tidyDay(Req req, State state) {
        Session session = state.session(req);
        String day = req.required("tid");
        String workerId = req.param("workerId");
        java.util.Map<String, JsonObject> rows = new java.util.LinkedHashMap<>();
        for (JsonElement e : state.table("tidyLogs")) {
            JsonObject log = e.getAsJsonObject();
            if (!session.merchantId.equals(str(log, "merchantId")) || !day.equals(str(log, "day"))) continue;
            if (workerId != null && !workerId.equals(str(log, "employeeId"))) continue;
            JsonObject row = rows.get(str(log, "employeeId") + "/" + str(log, "clothesId"));
            if (row == null) {
                JsonObject order = State.find(state.orders, "_id", str(log, "orderId"));
                JsonObject piece = order == null ? null : piece(order, str(log, "clothesId"));
                row = new JsonObject();
                JsonObject id = new JsonObject();
                id.addProperty("workerId", str(log, "employeeId"));
                id.addProperty("cid", str(log, "clothesId"));
                row.add("_id", id);
                row.addProperty("cid", str(log, "clothesId"));
                JsonObject info = new JsonObject();
                for (String key : new String[]{"name", "washingMark", "hangerCode", "region"}) info.addProperty(key, str(piece, key));
                info.addProperty("hangerType", num(piece, "hangerType"));
                info.addProperty("status", num(piece, "status"));
                row.add("clothInfo", info);
                row.addProperty("clothNums", clothes(order).size());
                row.addProperty("createTime", log.get("time").getAsLong());
                row.addProperty("getCode", str(order, "getCode"));
                row.addProperty("orderId", str(order, "_id"));
                row.add("remarks", new JsonArray());
                JsonObject employee = state.employee(str(log, "employeeId"));
                row.addProperty("workerName", employee == null ? null : str(employee, "name"));
                rows.put(str(log, "employeeId") + "/" + str(log, "clothesId"), row);
            }
            row.getAsJsonArray("remarks").add(str(log, "remark"));
            // the record a single remark is changed through (updateLog)
            row.addProperty("rid", str(log, "_id"));
        }
        JsonObject bean = new JsonObject();
        bean.add("list", page(req, new ArrayList<>(rows.values()), 20));
        return bean;
    }

    /** id (a remark's record), remark: the remark changed, by the worker who made it. */
    static Object updateTidyLog(Req req, State state) {
        Session session = state.session(req);
        JsonObject log = State.find(state.table("tidyLogs"), "_id", req.required("id"));
        if (log == null || !session.merchantId.equals(str(log, "merchantId"))) throw new Fail(StubServer.ERROR, "记录不存在");
        if (!session.employeeId.equals(str(log, "employeeId"))) throw new Fail(StubServer.ERROR, "只能修改自己的备注");
        String remark = req.required("remark").trim();
        if (remark.isEmpty()) throw new Fail(StubServer.ERROR, "请输入备注");
        log.addProperty("remark", remark);
        return null;
    }

    /** cid (a piece id): the piece leaves the store's stock-take record: its remarks are removed. */
    static Object removeTidyLog(Req req, State state) {
        Session session = state.session(req);
        String clothesId = req.required("cid");
        JsonArray logs = state.table("tidyLogs");
        int before = logs.size();
        for (int i = logs.size() - 1; i >= 0; i--) {
            JsonObject log = logs.get(i).getAsJsonObject();
            if (session.merchantId.equals(str(log, "merchantId")) && clothesId.equals(str(log, "clothesId"))) logs.remove(i);
        }
        if (logs.size() == before) throw new Fail(StubServer.ERROR, "记录不存在");
        return null;
    }

    // ---- collection points ----

    /**
     * pointStatus (a comma list: 1 waiting at the point for the store, 2 taken into the store, 6 washed, 5/7 to be
     * taken back to the point), pointId (none or "" = all points), pageIndex: the store's collection-point orders,
     * newest first; CirculationListBean {list: CirculationBean, total}.
     */
    static Object pointOrders(Req req, State state) {
        Session session = state.session(req);
        Set<Integer> statuses = ints(req.param("pointStatus"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : storeOrders(state, session)) {
            if (!State.bool(order, "pointOrder") || !statuses.contains(num(order, "pointStatus")) || !same(req, order, "pointId")) continue;
            found.add(order);
        }
        found.sort((a, b) -> Long.compare(createTime(b), createTime(a)));
        JsonArray list = new JsonArray();
        for (JsonElement e : page(req, found, 10)) {
            JsonObject order = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("_id", str(order, "_id"));
            row.add("orderNo", order.get("orderNo"));
            row.addProperty("phone", str(order, "phone"));
            row.addProperty("status", num(order, "status"));
            row.addProperty("getCode", str(order, "getCode"));
            row.addProperty("uniqueCode", str(order, "uniqueCode"));
            row.addProperty("createTime", OrderDetailHandlers.format(createTime(order)));
            JsonObject point = State.find(state.points, "_id", str(order, "pointId"));
            row.addProperty("pointName", point == null ? null : str(point, "name"));
            row.addProperty("currentPlace", str(order, "currentPlace"));
            JsonArray pieces = new JsonArray();
            for (JsonElement c : clothes(order)) {
                JsonObject piece = c.getAsJsonObject();
                JsonObject p = new JsonObject();
                p.addProperty("hangerCode", str(piece, "hangerCode"));
                p.addProperty("hangerType", num(piece, "hangerType"));
                p.addProperty("region", str(piece, "region"));
                p.addProperty("status", num(piece, "status"));
                pieces.add(p);
            }
            row.add("clothes", pieces);
            list.add(row);
        }
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        bean.addProperty("total", found.size());
        return bean;
    }

    /**
     * Body {orderIds (a list, as the list screen sends it, or one id as the order's detail sends it), workerId, status}:
     * 2 takes the orders waiting at their collection point into the store (流转到本店), 7 sends washed ones back to the
     * point (送件到代收点). Orders in another state are refused. Each change goes into the order's pointLogs.
     */
    static Object pointOperate(Req req, State state) {
        Session session = state.session(req);
        int status = req.intParam("status", -1);
        int from;
        if (status == 2) from = 1;
        else if (status == 7) from = 6;
        else throw new Fail(StubServer.ERROR, "不支持的流转操作: " + status);
        JsonElement given = req.json == null ? null : req.json.get("orderIds");
        JsonArray ids = new JsonArray();
        if (given != null && given.isJsonArray()) ids = given.getAsJsonArray();
        else if (given != null && given.isJsonPrimitive() && !given.getAsString().isEmpty()) ids.add(given);
        if (ids.size() == 0) throw new Fail(StubServer.ERROR, "请选择订单");
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject order = order(state, session, id.getAsString());
            if (!State.bool(order, "pointOrder") || num(order, "pointStatus") != from) {
                throw new Fail(StubServer.ERROR, "订单" + str(order, "orderNo") + "当前不能" + (status == 2 ? "流转到本店" : "送件到代收点"));
            }
            orders.add(order);
        }
        JsonObject shop = state.shop(session.merchantId);
        for (JsonObject order : orders) {
            order.addProperty("pointStatus", status);
            JsonObject point = State.find(state.points, "_id", str(order, "pointId"));
            order.addProperty("currentPlace", status == 2 ? str(shop, "shortName") : point == null ? null : str(point, "name"));
            logPoint(state, order, status, req.param("workerId") != null ? req.param("workerId") : session.employeeId);
        }
        return status == 2 ? "已流转到本店" : "请送件至代收点";
    }

    /**
     * orderId, workerId, status 2: the store collects a paid collection-point order still waiting at its point
     * (门店上门取件): the order is being taken in (揽件中) and counts as taken into the store.
     */
    static Object updatePointOrderStatus(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"));
        if (req.intParam("status", -1) != 2) throw new Fail(StubServer.ERROR, "不支持的状态: " + req.param("status"));
        if (!State.bool(order, "pointOrder") || num(order, "pointStatus") != 1) throw new Fail(StubServer.ERROR, "订单不在代收点待收件");
        OrderDetailHandlers.setStatus(order, 2);
        order.addProperty("pointStatus", 2);
        order.addProperty("currentPlace", str(state.shop(session.merchantId), "shortName"));
        logPoint(state, order, 2, req.param("workerId") != null ? req.param("workerId") : session.employeeId);
        return null;
    }

    /** The path after order/point/logs/: an order id; the order's point-status changes, oldest first, as [LogsBean]. */
    static Object pointLogs(Req req, State state) {
        Session session = state.session(req);
        String orderId = req.endpoint.substring(req.endpoint.lastIndexOf('/') + 1);
        JsonObject order = order(state, session, orderId);
        if (!State.bool(order, "pointOrder")) throw new Fail(StubServer.ERROR, "该订单不是代收点订单");
        return order.has("pointLogs") ? order.getAsJsonArray("pointLogs").deepCopy() : new JsonArray();
    }

    /** Records a point-status change (LogsBean: type = the new status, createTime, worker) on the order. */
    private static void logPoint(State state, JsonObject order, int status, String workerId) {
        JsonObject employee = state.employee(workerId);
        if (employee == null) throw new Fail(StubServer.ERROR, "员工不存在");
        JsonObject worker = new JsonObject();
        worker.addProperty("workerName", str(employee, "name"));
        worker.addProperty("workerPhone", str(employee, "phone"));
        JsonObject entry = new JsonObject();
        entry.addProperty("type", status);
        entry.addProperty("createTime", State.now("yyyy-MM-dd HH:mm:ss"));
        entry.add("worker", worker);
        if (!order.has("pointLogs")) order.add("pointLogs", new JsonArray());
        order.getAsJsonArray("pointLogs").add(entry);
    }

    /**
     * Body {orderId, merchantId, regionId}: hang points to use in that hang-point region (挂点 mode's recommendations):
     * first the points where the order's other pieces hang there, then the lowest free points, three at most;
     * PointRecommedBean {points: {point, regionId, regionName, type}}. A region without hang points has none.
     */
    static Object pointRecommend(Req req, State state) {
        Session session = state.session(req);
        JsonObject order = order(state, session, req.required("orderId"));
        JsonObject region = State.find(state.table("regions"), "_id", req.required("regionId"));
        if (region == null || !session.merchantId.equals(str(region, "merchantId"))) throw new Fail(StubServer.ERROR, "分区不存在");
        String name = str(region, "name");
        Set<String> used = new HashSet<>();
        for (JsonObject o : storeOrders(state, session)) {
            for (JsonElement c : clothes(o)) {
                JsonObject piece = c.getAsJsonObject();
                if (num(piece, "hangerType") == 2 && name.equals(str(piece, "region")) && !CLOSED.contains(num(piece, "status"))) {
                    used.add(str(piece, "hangerCode"));
                }
            }
        }
        JsonArray points = new JsonArray();
        Set<String> offered = new HashSet<>();
        if (State.bool(region, "forHangPoint")) {
            for (JsonElement c : clothes(order)) {
                JsonObject piece = c.getAsJsonObject();
                String code = str(piece, "hangerCode");
                if (num(piece, "hangerType") == 2 && name.equals(str(piece, "region")) && points.size() < 3 && offered.add(code)) {
                    points.add(recommended(code, region, "同单衣物所在挂点"));
                }
            }
            for (int p = 1; p <= num(region, "pointCount") && points.size() < 3; p++) {
                String code = String.valueOf(p);
                if (!used.contains(code) && offered.add(code)) points.add(recommended(code, region, "空闲挂点"));
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("points", points);
        return bean;
    }

    private static JsonObject recommended(String point, JsonObject region, String type) {
        JsonObject p = new JsonObject();
        p.addProperty("point", point);
        p.addProperty("regionId", str(region, "_id"));
        p.addProperty("regionName", str(region, "name"));
        p.addProperty("type", type);
        return p;
    }

    // ---- hang-tag methods ----

    /** Every hang-tag method the system offers (table hangerModes): HangBeanList {hangerMode}. */
    static Object allHangers(Req req, State state) {
        state.session(req);
        JsonObject bean = new JsonObject();
        bean.add("hangerMode", state.table("hangerModes").deepCopy());
        return bean;
    }

    /**
     * id (the store's record, none yet for a store without one), hangerMode (JSON list of HangBean): the store's
     * hang-tag methods. At least one, each one the system offers, one of them the default (the first when none is);
     * hang points (type 2) need a region for hang points.
     */
    static Object updateHanger(Req req, State state) {
        Session session = state.session(req);
        JsonArray modes = JsonParser.parseString(req.required("hangerMode")).getAsJsonArray();
        if (modes.size() == 0) throw new Fail(StubServer.ERROR, "最少保留一个挂牌方式");
        JsonArray saved = new JsonArray();
        boolean def = false;
        for (JsonElement m : modes) {
            int type = num(m.getAsJsonObject(), "type");
            JsonObject offered = State.find(state.table("hangerModes"), "type", String.valueOf(type));
            if (offered == null) throw new Fail(StubServer.ERROR, "不支持的挂牌方式: " + type);
            if (type == 2) {
                boolean points = false;
                for (JsonElement r : state.table("regions")) {
                    JsonObject region = r.getAsJsonObject();
                    points |= session.merchantId.equals(str(region, "merchantId")) && State.bool(region, "forHangPoint");
                }
                if (!points) throw new Fail(StubServer.ERROR, "使用挂点需要先配置挂点专用分区");
            }
            JsonObject mode = offered.deepCopy();
            boolean isDef = !def && State.bool(m.getAsJsonObject(), "def");
            mode.addProperty("def", isDef);
            def |= isDef;
            saved.add(mode);
        }
        if (!def) saved.get(0).getAsJsonObject().addProperty("def", true);
        JsonObject config = State.find(state.table("hangers"), "merchantId", session.merchantId);
        if (config == null) {
            config = new JsonObject();
            config.add("_id", State.oid(newId(state.table("hangers"))));
            config.addProperty("merchantId", session.merchantId);
            state.table("hangers").add(config);
        } else if (req.param("id") != null && !req.param("id").equals(str(config, "_id"))) {
            throw new Fail(StubServer.ERROR, "挂牌配置不存在");
        }
        config.add("hangerMode", saved);
        return null;
    }

    // ---- shelf regions ----

    /**
     * id (none to add), name, note, forHangPoint, pointCount: adds or changes a shelf region of the store.
     * Names are unique in the store; a hang-point region needs its number of points.
     */
    static Object updateRegion(Req req, State state) {
        Session session = state.session(req);
        String id = req.param("id");
        String name = req.required("name").trim();
        boolean forHangPoint = Boolean.parseBoolean(req.param("forHangPoint"));
        int points = req.intParam("pointCount", 0);
        if (forHangPoint && points <= 0) throw new Fail(StubServer.ERROR, "请输入有效挂点数");
        JsonObject region = null;
        for (JsonElement r : state.table("regions")) {
            JsonObject other = r.getAsJsonObject();
            if (!session.merchantId.equals(str(other, "merchantId"))) continue;
            if (id != null && id.equals(str(other, "_id"))) region = other;
            else if (name.equals(str(other, "name"))) throw new Fail(StubServer.ERROR, "分区名称已存在");
        }
        if (id != null && region == null) throw new Fail(StubServer.ERROR, "分区不存在");
        if (region == null) {
            region = new JsonObject();
            region.add("_id", State.oid(newId(state.table("regions"))));
            region.addProperty("merchantId", session.merchantId);
            state.table("regions").add(region);
        }
        region.addProperty("name", name);
        region.addProperty("note", req.param("note") == null ? "" : req.param("note"));
        region.addProperty("forHangPoint", forHangPoint);
        region.addProperty("pointCount", forHangPoint ? points : 0);
        return null;
    }

    /** id: removes the store's shelf region; refused while open pieces of the store are on it. */
    static Object deleteRegion(Req req, State state) {
        Session session = state.session(req);
        JsonObject region = State.find(state.table("regions"), "_id", req.required("id"));
        if (region == null || !session.merchantId.equals(str(region, "merchantId"))) throw new Fail(StubServer.ERROR, "分区不存在");
        for (JsonObject o : storeOrders(state, session)) {
            for (JsonElement c : clothes(o)) {
                JsonObject piece = c.getAsJsonObject();
                if (str(region, "name").equals(str(piece, "region")) && !CLOSED.contains(num(piece, "status"))) {
                    throw new Fail(StubServer.ERROR, "该分区还有未取走的衣物，不能删除");
                }
            }
        }
        state.table("regions").remove(region);
        return null;
    }

    /** The help texts of a configuration screen (table regionDescs / hangerDescs): HangDescList {list: HangDescBean}. */
    static Object descriptions(Req req, State state, String table) {
        state.session(req);
        JsonObject bean = new JsonObject();
        bean.add("list", state.table(table).deepCopy());
        return bean;
    }

    /** A new 24-hex id after the highest one in the table. */
    private static String newId(JsonArray table) {
        long max = 0x64a000000000L;
        for (JsonElement e : table) max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "_id").substring(12), 16));
        return String.format("%012x%012x", 0x64a000000000L, max + 1);
    }

    // ---- the store's wash-mark mode ----

    /** Body {flag, merchantId, pMid}: flag true = 写唛 (orderMark 0, marks written by hand), false = 扫唛 (1, scanned labels). */
    static Object updateOrderMark(Req req, State state) {
        Session session = state.session(req);
        JsonObject merchant = state.merchant(session.pMid);
        String pMid = req.param("pMid");
        if (pMid != null && !pMid.equals(session.pMid)) throw new Fail(StubServer.ERROR, "无权修改该商户");
        boolean write = Boolean.parseBoolean(req.required("flag"));
        merchant.getAsJsonObject("config").addProperty("orderMark", write ? 0 : 1);
        return write ? "写唛" : "扫唛";
    }

    // ---- handover lists ----

    /** The store's orders ready for handover (status 4,10,11,12,13 unless named) as counts by delivery: DeliveryStatusNumberBean. */
    static Object deliverOrderCount(Req req, State state) {
        Session session = state.session(req);
        Set<Integer> statuses = ints(req.param("status") != null ? req.param("status") : "4,10,11,12,13");
        int atShop = 0, onVisit = 0, other = 0;
        for (JsonObject o : storeOrders(state, session)) {
            if (!statuses.contains(num(o, "status")) || !same(req, o, "pathFlag") || !same(req, o, "pointId")) continue;
            int deliver = num(o, "deliverType");
            if (deliver == 2) atShop++;
            else if (deliver == 1) onVisit++;
            else other++;
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("atShop", String.valueOf(atShop));
        bean.addProperty("onVisit", String.valueOf(onVisit));
        bean.addProperty("other", String.valueOf(other));
        return bean;
    }

    /**
     * The store's washed orders (status 10/11) whose customer is overdue (OrderDetailHandlers: 7 days since the
     * clothes were washed), longest waiting first, filtered by cpo, clotheName, color; OrderListBean of order views.
     */
    static Object overdueOrders(Req req, State state) {
        Session session = state.session(req);
        String cpo = req.param("cpo");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : storeOrders(state, session)) {
            int status = num(order, "status");
            if (status != HANG_BRAND && status != ON_SHELVES || OrderDetailHandlers.overdueDays(order) < OrderDetailHandlers.OVERDUE_DAYS) continue;
            if (cpo != null && !contains(order, "contact", cpo) && !contains(order, "phone", cpo) && !contains(order, "orderNo", cpo)) continue;
            if (!clothesMatch(order, "name", req.param("clotheName")) || !clothesMatch(order, "color", req.param("color"))) continue;
            found.add(order);
        }
        found.sort((a, b) -> Integer.compare(OrderDetailHandlers.overdueDays(b), OrderDetailHandlers.overdueDays(a)));
        JsonArray orders = new JsonArray();
        for (JsonElement o : page(req, found, 10)) orders.add(OrderDetailHandlers.view(state, o.getAsJsonObject()));
        int clothes = 0;
        for (JsonObject o : found) clothes += clothes(o).size();
        JsonObject bean = new JsonObject();
        bean.add("orders", orders);
        bean.addProperty("total", found.size());
        bean.addProperty("clothsCount", clothes);
        return bean;
    }

    /**
     * Notifies every overdue order of the store not notified in the last 15 days, one message each from the
     * merchant's notice balance (as appApi/sendOverTimeOrderMsgNew does for one). SendNoticeBean {total: the
     * overdue orders, filterTotal: those due a notice, result 0 sent / 1 the balance does not cover them all}.
     */
    static Object noticeOverdueOrders(Req req, State state) {
        Session session = state.session(req);
        List<JsonObject> due = new ArrayList<>();
        int total = 0;
        for (JsonObject order : storeOrders(state, session)) {
            int status = num(order, "status");
            if (status != HANG_BRAND && status != ON_SHELVES) continue;
            int tip = OrderDetailHandlers.noticeTip(order);
            if (tip != 0) total++;
            if (tip == 1) due.add(order);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("total", total);
        bean.addProperty("filterTotal", due.size());
        if (num(state.merchant(session.pMid), "smsCount") < due.size()) {
            bean.addProperty("result", 1);
            return bean;
        }
        for (JsonObject order : due) {
            Req one = new Req("appApi/sendOverTimeOrderMsgNew");
            one.params.putAll(req.params);
            one.params.put("orderId", str(order, "_id"));
            OrderDetailHandlers.overdueNotice(one, state);
        }
        bean.addProperty("result", 0);
        return bean;
    }

    /** GET id (the store): 1 when its simplified handover mode (简易交付) is on, 0 (the seed's) when it is off. */
    static Object urgentMode(Req req, State state) {
        JsonObject shop = state.shop(req.required("id"));
        if (shop == null) throw new Fail(StubServer.ERROR, "门店不存在");
        return num(shop, "urgentMode");
    }

    /**
     * Body {merchantId, status: [..], cpo, pageIndex}: the store's orders in those statuses, newest first, in the
     * simplified mode's shape (EmegencyOrderListBean: ids as strings, order times as text, piece times as millis).
     */
    static Object urgentOrders(Req req, State state) {
        JsonObject shop = urgentShop(req, state);
        Set<Integer> statuses = new HashSet<>();
        if (req.json != null && req.json.has("status")) {
            for (JsonElement st : req.json.getAsJsonArray("status")) statuses.add(st.getAsInt());
        }
        String cpo = req.param("cpo");
        List<JsonObject> found = new ArrayList<>();
        int clothes = 0;
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            if (!str(shop, "_id").equals(str(order, "merchantId")) || !statuses.isEmpty() && !statuses.contains(num(order, "status"))) continue;
            if (cpo != null && !contains(order, "contact", cpo) && !contains(order, "phone", cpo) && !contains(order, "orderNo", cpo)) continue;
            found.add(order);
            clothes += clothes(order).size();
        }
        found.sort((a, b) -> Long.compare(createTime(b), createTime(a)));
        JsonArray orders = new JsonArray();
        for (JsonElement o : page(req, found, 10)) orders.add(urgentView(o.getAsJsonObject()));
        JsonObject bean = new JsonObject();
        bean.add("orders", orders);
        bean.addProperty("total", found.size());
        bean.addProperty("clothCount", clothes);
        return bean;
    }

    /** Body {orderId, merchantId}: the store's order in the simplified mode's shape (EmegencyOrderBean). */
    static Object urgentOrder(Req req, State state) {
        JsonObject shop = urgentShop(req, state);
        JsonObject order = State.find(state.orders, "_id", req.required("orderId"));
        if (order == null || !str(shop, "_id").equals(str(order, "merchantId"))) throw new Fail(StubServer.ERROR, "订单不存在");
        return urgentView(order);
    }

    /**
     * Body {merchantId, type 2, orderNo, customerMobile}: 简易交付, the customer takes the whole order while the
     * main service is down; the phone must be the order's. The order and its pieces are signed (16).
     */
    static Object urgentHandover(Req req, State state) {
        JsonObject shop = urgentShop(req, state);
        if (req.intParam("type", 0) != 2) throw new Fail(StubServer.ERROR, "不支持的操作");
        JsonObject order = null;
        for (JsonElement e : state.orders) {
            JsonObject o = e.getAsJsonObject();
            if (str(shop, "_id").equals(str(o, "merchantId")) && req.required("orderNo").equals(str(o, "orderNo"))) order = o;
        }
        if (order == null) throw new Fail(StubServer.ERROR, "订单不存在");
        if (!req.required("customerMobile").equals(str(order, "phone"))) throw new Fail(StubServer.ERROR, "手机号与订单不符");
        if (CLOSED.contains(num(order, "status"))) throw new Fail(StubServer.ERROR, "订单已签收");
        long now = System.currentTimeMillis();
        for (JsonElement c : clothes(order)) {
            c.getAsJsonObject().addProperty("status", FINISHED);
            c.getAsJsonObject().add("finishTime", date(now));
        }
        order.addProperty("status", FINISHED);
        order.add("finishTime", date(now));
        order.addProperty("urgentHandover", true);
        return null;
    }

    /** The session's store's service state (ServiceStatusBean {serviceStatus {status, info}}): status 1 = main service down. */
    static Object serviceStatus(Req req, State state) {
        JsonObject bean = new JsonObject();
        bean.add("serviceStatus", state.shop(state.session(req).merchantId).get("serviceStatus"));
        return bean;
    }

    /** The store a simplified-mode request names (merchantId), which must be in simplified mode or out of service. */
    private static JsonObject urgentShop(Req req, State state) {
        JsonObject shop = state.shop(req.required("merchantId"));
        if (shop == null) throw new Fail(StubServer.ERROR, "门店不存在");
        JsonObject service = shop.getAsJsonObject("serviceStatus");
        if (num(shop, "urgentMode") != 1 && (service == null || num(service, "status") != 1)) {
            throw new Fail(StubServer.ERROR, "简易交付功能目前关闭中");
        }
        return shop;
    }

    /** The order as the simplified mode reads it: {$oid} ids as their string, {$date} times as millis, the order's own times as text. */
    static JsonObject urgentView(JsonObject order) {
        JsonObject view = plain(order.deepCopy()).getAsJsonObject();
        for (String key : new String[]{"createTime", "cReceivedTime", "payTime", "receiveClothesTime"}) {
            if (view.has(key) && view.get(key).isJsonPrimitive() && view.get(key).getAsJsonPrimitive().isNumber()) {
                view.addProperty(key, OrderDetailHandlers.format(view.get(key).getAsLong()));
            }
        }
        if (!view.has("createTime")) view.addProperty("createTime", OrderDetailHandlers.format(createTime(order)));
        return view;
    }

    private static JsonElement plain(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(plain(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        if (o.size() == 1 && o.has("$oid")) return o.get("$oid");
        if (o.size() == 1 && o.has("$date")) return o.get("$date");
        JsonObject copy = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> m : o.entrySet()) copy.add(m.getKey(), plain(m.getValue()));
        return copy;
    }

    /** A copy of the piece carrying its order's id and number. */
    private static JsonObject withOrder(JsonObject order, JsonObject piece) {
        JsonObject copy = piece.deepCopy();
        copy.add("orderId", order.get("_id"));
        copy.add("orderNo", order.get("orderNo"));
        return copy;
    }

    // ---- orders ----

    /** The orders of the session's store. */
    static List<JsonObject> storeOrders(State state, Session session) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            if (session.merchantId.equals(str(order, "merchantId"))) orders.add(order);
        }
        return orders;
    }

    /** The order of the session's store with that id; refused when there is none. */
    static JsonObject order(State state, Session session, String orderId) {
        for (JsonObject order : storeOrders(state, session)) {
            if (orderId.equals(str(order, "_id"))) return order;
        }
        throw new Fail(StubServer.ERROR, "订单不存在");
    }

    /** The order's piece with that id; refused when there is none. */
    static JsonObject piece(JsonObject order, String clothesId) {
        for (JsonElement c : clothes(order)) {
            if (clothesId.equals(str(c.getAsJsonObject(), "id"))) return c.getAsJsonObject();
        }
        throw new Fail(StubServer.ERROR, "衣物不存在");
    }

    static JsonArray clothes(JsonObject order) {
        if (!order.has("clothes") || !order.get("clothes").isJsonArray()) order.add("clothes", new JsonArray());
        return order.getAsJsonArray("clothes");
    }

    /** When the order was made: its createTime, else the time its object id carries (the first 8 hex digits, seconds). */
    static long createTime(JsonObject order) {
        JsonElement created = order.get("createTime");
        if (created != null && created.isJsonObject() && created.getAsJsonObject().has("$date")) {
            return created.getAsJsonObject().get("$date").getAsLong();
        }
        String id = str(order, "_id");
        if (created == null && id != null && id.length() >= 8) {
            order.add("createTime", date(Long.parseLong(id.substring(0, 8), 16) * 1000));
            return createTime(order);
        }
        return 0;
    }

    private static boolean contains(JsonObject o, String key, String part) {
        String value = str(o, key);
        return value != null && value.contains(part);
    }

    /** True when the request does not name the field or names the order's value of it. */
    private static boolean same(Req req, JsonObject order, String key) {
        String wanted = req.param(key);
        return wanted == null || wanted.equals(str(order, key));
    }

    private static boolean clothesMatch(JsonObject order, String key, String part) {
        if (part == null) return true;
        for (JsonElement c : clothes(order)) {
            if (contains(c.getAsJsonObject(), key, part)) return true;
        }
        return false;
    }

    private static Set<Integer> ints(String list) {
        Set<Integer> set = new HashSet<>();
        if (list == null) return set;
        for (String s : list.split(",")) {
            if (!s.isBlank()) set.add(Integer.parseInt(s.trim()));
        }
        return set;
    }

    /** "yyyy-MM-dd HH:mm[:ss]" as millis; a missing time is open (the first or last moment). */
    private static long time(String value, boolean end) {
        if (value == null) return end ? Long.MAX_VALUE : Long.MIN_VALUE;
        String pattern = value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(value).getTime() + (end && value.length() <= 16 ? 59_999 : 0);
        } catch (ParseException e) {
            throw new Fail(StubServer.ERROR, "时间格式错误: " + value);
        }
    }

    private static JsonArray page(Req req, List<JsonObject> all, int defaultSize) {
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", defaultSize));
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) page.add(all.get(i));
        return page;
    }
}
