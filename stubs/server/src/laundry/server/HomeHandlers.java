// Stand-in of the app's server (stubs/server): what MainActivity asks on the way to the home screen: the store,
// the merchant's config, the home counters (appApi/index), the photo-task count, the member and collection-point
// caches, and the installable app version. Shapes as MainActivity and UpdateAppManager read them (bean/ShopBean,
// request/AutoBean, request/IndexBean, MessageBean, UserListMemberBean, PointListBean, AppUpdateBean).
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.bool;
import static laundry.server.State.num;
import static laundry.server.State.str;

final class HomeHandlers {

    /** Order sources that are not online orders: 1 到店 (at the counter), 5 代收网点 (collection point). */
    private static final Set<Integer> OFFLINE_SOURCES = Set.of(1, 5);

    private HomeHandlers() {
    }

    static void register() {
        StubServer.route("appApi/getMerchantInfoById", HomeHandlers::merchantInfo);
        StubServer.route("admin/merchant/config/detail", HomeHandlers::configDetail);
        StubServer.route("appApi/index", HomeHandlers::index);
        StubServer.route("photoTask/countToBePhotoOrder", HomeHandlers::countToBePhotoOrder);
        StubServer.route("appApi/getAllMemberList", HomeHandlers::allMembers);
        StubServer.route("admin/merchantPoint/MerchantPointList", HomeHandlers::merchantPoints);
        StubServer.route("appApi/getApkInfo", HomeHandlers::apkInfo);
        StubServer.route("/apk/", HomeHandlers::apkFile);
        StubServer.route("appApi/clothesImgCapacity", HomeHandlers::clothesImgCapacity);
        StubServer.route("merchant/findMerchantSale", HomeHandlers::merchantSale);
        StubServer.route("api/open/customerService/getState", HomeHandlers::customerServiceLink);
        StubServer.route("merchant/loose/code/fetch/", HomeHandlers::liveCode);
        StubServer.route("merchant/loose/code/img/", HomeHandlers::liveCodeImage);
        StubServer.route("lab/getLabList", HomeHandlers::labList);
        StubServer.route("lab/go/download", HomeHandlers::labDownload);
    }

    /** relationId (from employee/select; else the session's) and the store (merchantId, else the session's): the store as ShopBean. */
    static Object merchantInfo(Req req, State state) {
        String relationId = req.param("relationId");
        if (relationId == null) {
            Session session = state.session(req);
            relationId = str(state.access(state.employee(session.employeeId), session.merchantId), "_id");
        }
        JsonObject employee = null;
        for (JsonElement e : state.employees) {
            if (state.relation(e.getAsJsonObject(), relationId) != null) employee = e.getAsJsonObject();
        }
        if (employee == null) throw new Fail(StubServer.ERROR, "员工关系不存在");
        String shopId = req.param("merchantId") != null ? req.param("merchantId") : state.session(req).merchantId;
        // the relation id names the employee; the store is seen through whichever relation opens it
        JsonObject relation = state.access(employee, shopId);
        JsonObject shop = state.shop(shopId);
        if (shop == null) throw new Fail(StubServer.ERROR, "门店不存在或无权查看");
        JsonObject bean = shop.deepCopy();
        for (String internal : new String[]{"_id", "shopValue", "printInfo", "serviceStatus"}) bean.remove(internal);
        bean.addProperty("employeeRole", num(relation, "role"));
        return bean;
    }

    /** Body {pMid, merchantId}: the merchant's config as AutoBean. */
    static Object configDetail(Req req, State state) {
        JsonObject merchant = state.merchant(req.required("pMid"));
        String shopId = req.required("merchantId");
        if (merchant == null || state.merchantOfShop(shopId) != merchant) throw new Fail(StubServer.ERROR, "商户配置不存在");
        JsonObject bean = merchant.getAsJsonObject("config").deepCopy();
        bean.remove("clothesPhoto");
        bean.remove("wechatOnline");
        bean.addProperty("merchantId", shopId);
        bean.addProperty("pMid", str(merchant, "pMid"));
        return bean;
    }

    /**
     * The home data of the session's store (IndexBean): count = its orders in status `status` (衣物钉码),
     * allOrderCount = its online orders in one of `allOrderStatus` (网约订单), pointOrderCount = its
     * collection-point orders in one of them (代收网点), photoCount = orders waiting for photos, unread
     * messages; edition, printer, notice balance, service status and photo capacity as the state holds them.
     */
    static Object index(Req req, State state) {
        Session session = state.session(req);
        JsonObject shop = state.shop(session.merchantId);
        JsonObject merchant = state.merchant(session.pMid);
        JsonObject config = merchant.getAsJsonObject("config");
        int status = req.intParam("status", 3);
        Set<Integer> listed = new HashSet<>();
        String allOrderStatus = req.param("allOrderStatus");
        for (String s : (allOrderStatus == null ? "1,2" : allOrderStatus).split(",")) {
            listed.add(Integer.parseInt(s.trim()));
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("count", countOrders(state, session, o -> num(o, "status") == status));
        bean.add("allOrderCount", counter("allOrderCount", countOrders(state, session,
                o -> !OFFLINE_SOURCES.contains(num(o, "pathFlag")) && listed.contains(num(o, "status")))));
        bean.addProperty("pointOrderCount", countOrders(state, session,
                o -> bool(o, "pointOrder") && listed.contains(num(o, "status"))));
        bean.addProperty("photoCount", countOrders(state, session, o -> bool(o, "toBePhoto")));
        int unread = 0;
        for (JsonElement m : state.messages) {
            JsonObject message = m.getAsJsonObject();
            if (session.merchantId.equals(str(message, "merchantId")) && !bool(message, "read")) unread++;
        }
        bean.add("unreadTotal", counter("unread", unread));
        JsonObject permission = new JsonObject();
        permission.add("resources", state.access(state.employee(session.employeeId), session.merchantId).get("resources"));
        bean.add("permission", permission);
        bean.addProperty("universal", num(config, "universal"));
        JsonObject newest = newestApk(state, null);
        bean.addProperty("forceUpdate", newest != null && bool(newest, "forceUpdate"));
        bean.add("supportPoint", merchant.get("supportPoint"));
        bean.add("printInfo", shop.get("printInfo"));
        JsonObject merchantConfig = new JsonObject();
        merchantConfig.addProperty("orderMark", num(config, "orderMark"));
        merchantConfig.add("clothesPhoto", flag(bool(config, "clothesPhoto"), config));
        merchantConfig.add("clothesTidy", flag(num(config, "clothesTidy") == 1, config));
        merchantConfig.add("wechatOnline", flag(bool(config, "wechatOnline"), config));
        bean.add("merchantConfig", merchantConfig);
        bean.addProperty("shopValue", num(shop, "shopValue"));
        bean.add("serviceStatus", shop.get("serviceStatus"));
        bean.add("clothesImgCapacity", merchant.get("clothesImgCapacity"));
        return bean;
    }

    /** The session's store's orders waiting for photos, as MessageBean {count}. */
    static Object countToBePhotoOrder(Req req, State state) {
        return counter("count", countOrders(state, state.session(req), o -> bool(o, "toBePhoto")));
    }

    /** pageIndex (from 1), pageSize: the members of the session's merchant, oldest first, as UserListMemberBean. */
    static Object allMembers(Req req, State state) {
        Session session = state.session(req);
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement m : state.members) {
            if (session.pMid.equals(str(m.getAsJsonObject(), "pMid"))) members.add(m.getAsJsonObject());
        }
        members.sort(Comparator.comparing((JsonObject m) -> str(m, "createTime")).thenComparing(m -> str(m, "_id")));
        JsonObject bean = new JsonObject();
        bean.addProperty("count", members.size());
        bean.add("list", page(req, members));
        return bean;
    }

    /** GET pageIndex, pageSize: the collection points of the session's store, as a PointListBean list. */
    static Object merchantPoints(Req req, State state) {
        Session session = state.session(req);
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement p : state.points) {
            if (session.merchantId.equals(str(p.getAsJsonObject(), "merchantId"))) points.add(p.getAsJsonObject());
        }
        return page(req, points);
    }

    /** deviceType: the newest installable version for that kind of device, as AppUpdateBean. */
    static Object apkInfo(Req req, State state) {
        JsonObject apk = newestApk(state, req.param("deviceType"));
        if (apk == null) throw new Fail(StubServer.ERROR, "暂无可用的安装包");
        return apk;
    }

    /**
     * The merchant's flaw-photo allowance this natural year (ClothesImgCapacityBean): the purchased count
     * (config flawImgCount) and how many of it are used; unpaid merchants have none.
     */
    static Object clothesImgCapacity(Req req, State state) {
        JsonObject config = state.merchant(state.session(req).pMid).getAsJsonObject("config");
        JsonObject bean = new JsonObject();
        bean.addProperty("maxClothesImgCount", num(config, "flawImgCount"));
        bean.addProperty("clothesImgCount", num(config, "flawImgCount") - num(config, "flawImgRemainCount"));
        bean.addProperty("endTime", java.time.Year.now().getValue() + "-12-31");
        bean.addProperty("universal", num(config, "universal"));
        return bean;
    }

    /** id (store): the store's exclusive customer-service contact as SalesBean {exclusiveSale {name, photo, qr}}. */
    static Object merchantSale(Req req, State state) {
        JsonObject shop = state.shop(req.required("id"));
        if (shop == null) throw new Fail(StubServer.ERROR, "门店不存在");
        JsonObject sale = new JsonObject();
        sale.addProperty("name", str(shop, "exclusiveSaleName"));
        sale.addProperty("photo", "");
        sale.addProperty("qr", str(shop, "exclusiveSaleQrCode"));
        JsonObject bean = new JsonObject();
        bean.add("exclusiveSale", sale);
        return bean;
    }

    /** merchid, qr, type: the customer-service chat link of that contact, to open in WeChat. */
    static Object customerServiceLink(Req req, State state) {
        JsonObject shop = state.shop(req.required("merchid"));
        String qr = req.required("qr");
        if (shop == null || !qr.equals(str(shop, "exclusiveSaleQrCode"))) throw new Fail(StubServer.ERROR, "未配置联系客服");
        return "https://work.weixin.qq.com/kfid/" + qr;
    }

    /**
     * merchant/loose/code/fetch/<store>: the address of the store's member sign-up code image (on this server);
     * .../fetch/member/<store>: the member who signed up through it last, or no data while nobody has.
     */
    static Object liveCode(Req req, State state) {
        String rest = req.endpoint.substring("merchant/loose/code/fetch/".length());
        Session session = state.session(req);
        if (rest.startsWith("member/")) {
            JsonObject newest = null;
            for (JsonElement m : state.members) {
                JsonObject member = m.getAsJsonObject();
                if (session.merchantId.equals(str(member, "merchantId")) && bool(member, "viaLiveCode")
                        && (newest == null || str(member, "createTime").compareTo(str(newest, "createTime")) > 0)) newest = member;
            }
            return newest;
        }
        if (!rest.equals(session.merchantId)) throw new Fail(StubServer.ERROR, "无权获取该门店的会员活码");
        return StubServer.url() + "/soa/merchant/loose/code/img/" + rest + ".png";
    }

    /**
     * merchant/loose/code/img/<store>.png: the image liveCode hands out, a PNG of the QR code of the store's member
     * sign-up address. Asked for as an image (no session params): the store must exist.
     */
    static Object liveCodeImage(Req req, State state) {
        String shopId = req.endpoint.substring("merchant/loose/code/img/".length()).replace(".png", "");
        if (state.shop(shopId) == null) throw new Fail(StubServer.ERROR, "门店不存在");
        return DeviceHandlers.qrPng(StubServer.url() + "/member/signup/" + shopId, 430);
    }

    /** The lab (test) builds of the labBuilds table {id, versionNo, updateTime, remark, apkFile}, newest first, as DownBean. */
    static Object labList(Req req, State state) {
        List<JsonObject> builds = new ArrayList<>();
        for (JsonElement b : state.table("labBuilds")) builds.add(b.getAsJsonObject());
        builds.sort(Comparator.comparing((JsonObject b) -> Integer.parseInt(str(b, "versionNo"))).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject b : builds) {
            JsonObject bean = b.deepCopy();
            bean.remove("apkFile");
            list.add(bean);
        }
        return list;
    }

    /** id: the file of that lab build, to fetch from the files host. */
    static Object labDownload(Req req, State state) {
        JsonObject build = State.find(state.table("labBuilds"), "id", req.required("id"));
        if (build == null) throw new Fail(StubServer.ERROR, "该测试版本已下架");
        return str(build, "apkFile");
    }

    /** The files host's /apk/<file>: the installable package of a version (or lab build) the server holds. */
    static Object apkFile(Req req, State state) {
        String file = req.endpoint.substring(1);
        for (JsonElement b : state.table("labBuilds")) {
            if (file.equals(str(b.getAsJsonObject(), "apkFile"))) {
                return ("APK lab " + str(b.getAsJsonObject(), "versionNo")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        for (JsonElement a : state.apks) {
            JsonObject apk = a.getAsJsonObject();
            if (file.equals(str(apk, "apkFile"))) {
                return ("APK " + str(apk, "name") + " " + num(apk, "version")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        throw new Fail(StubServer.ERROR, "文件不存在: " + file);
    }

    private static JsonObject newestApk(State state, String deviceType) {
        JsonObject newest = null;
        for (JsonElement a : state.apks) {
            JsonObject apk = a.getAsJsonObject();
            String type = str(apk, "deviceType");
            boolean fits = deviceType == null || type == null || type.equals(deviceType);
            if (fits && (newest == null || num(apk, "version") > num(newest, "version"))) newest = apk;
        }
        return newest;
    }

    private static int countOrders(State state, Session session, Predicate<JsonObject> test) {
        int count = 0;
        for (JsonElement e : state.orders) {
            JsonObject order = e.getAsJsonObject();
            if (session.merchantId.equals(str(order, "merchantId")) && test.test(order)) count++;
        }
        return count;
    }

    private static JsonArray page(Req req, List<JsonObject> all) {
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 1000));
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) page.add(all.get(i));
        return page;
    }

    private static JsonObject counter(String name, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    /** A feature switch as MerchantConfig reads it; one that is on tells since when (开通于): the config's last change, updateTime. */
    private static JsonObject flag(boolean on, JsonObject config) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", on);
        if (!on) return o;
        try {
            o.add("createTime", State.date(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                    .parse(String.valueOf(str(config, "updateTime"))).getTime()));
        } catch (java.text.ParseException e) {
            throw new Fail(StubServer.ERROR, "商户配置的更新时间有误");
        }
        return o;
    }
}
