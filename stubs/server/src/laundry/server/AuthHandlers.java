// Stand-in of the app's server (stubs/server): log in, choose merchant and store, switch store, push channel,
// log out. The answers have the shapes LoginActivity, Utils.changeStore and BindWxActivity read
// (bean/LoginBean, EmploeeSelectBean).
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.num;
import static laundry.server.State.oid;
import static laundry.server.State.str;

final class AuthHandlers {

    private AuthHandlers() {
    }

    static void register() {
        StubServer.route("appApi/login", AuthHandlers::login);
        StubServer.route("employee/select", AuthHandlers::employeeSelect);
        StubServer.route("appApi/forceLogoutWithMutiMode", AuthHandlers::forceLogoutWithMutiMode);
        StubServer.route("appApi/switchMerchant", AuthHandlers::switchMerchant);
        StubServer.route("appApi/setChannelId", AuthHandlers::setChannelId);
        StubServer.route("appApi/logout", AuthHandlers::logout);
    }

    /** phone + password (MD5 as the app sends it), or code, or openId. Answers a LoginBean. */
    static Object login(Req req, State state) {
        if (req.param("openId") != null) {
            throw new Fail(-111, "该微信尚未绑定员工账号，请先绑定");
        }
        String phone = req.required("phone");
        if (req.param("password") == null) {
            throw new Fail(StubServer.ERROR, "验证码错误或已过期");
        }
        JsonObject employee = checkPassword(state, phone, req.param("password"));
        state.passedLogins.put(device(req), str(employee, "_id"));
        return loginBean(state, employee, null);
    }

    /** Body {employeeId, type, pMid, merchantId}: type 0 lists the employee's merchants, type 1 the stores of pMid. */
    static Object employeeSelect(Req req, State state) {
        JsonObject employee = state.employee(req.required("employeeId"));
        if (employee == null) throw new Fail(StubServer.ERROR, "员工不存在");
        JsonArray list = new JsonArray();
        for (var r : state.relations(employee)) {
            JsonObject relation = r.getAsJsonObject();
            String pMid = str(relation, "pMid");
            if (req.intParam("type", 0) == 0) {
                list.add(selectItem(relation, str(state.merchant(pMid), "name"), str(relation, "merchantId")));
            } else if (pMid.equals(req.param("pMid"))) {
                String only = req.param("merchantId");
                for (JsonObject shop : state.shopsOf(relation)) {
                    if (only == null || only.equals(str(shop, "_id"))) {
                        list.add(selectItem(relation, str(shop, "shopName"), str(shop, "_id")));
                    }
                }
            }
        }
        return list;
    }

    /** phone + password again, the chosen store and the device: logs in there and logs the employee's other devices out. */
    static Object forceLogoutWithMutiMode(Req req, State state) {
        JsonObject employee = checkPassword(state, req.required("phone"), req.param("password"));
        String shopId = req.required("merchantId");
        state.openSession(device(req), req.param("deviceType"), employee, shopId);
        return loginBean(state, employee, shopId);
    }

    /** employeeId + store: moves the employee's login (or the login that just passed on this device) to that store. */
    static Object switchMerchant(Req req, State state) {
        String employeeId = req.required("employeeId");
        JsonObject employee = state.employee(employeeId);
        boolean loggedIn = employeeId.equals(state.passedLogins.get(device(req)))
                || state.sessions.values().stream().anyMatch(s -> s.employeeId.equals(employeeId));
        if (employee == null || !loggedIn) throw new Fail(StubServer.NOT_LOGGED_IN, "设备未登录，请重新登录");
        String shopId = req.required("merchantId");
        state.openSession(device(req), req.param("deviceType"), employee, shopId);
        return loginBean(state, employee, shopId);
    }

    /** channelId: the push registration id of the logged-in device. */
    static Object setChannelId(Req req, State state) {
        state.session(req).channelId = req.required("channelId");
        return null;
    }

    /** Ends the device's login; a device that is not logged in is already out. */
    static Object logout(Req req, State state) {
        String deviceNo = req.param("deviceNo");
        if (deviceNo != null) {
            state.sessions.remove(deviceNo);
        } else {
            state.sessions.values().removeIf(s -> s.employeeId.equals(req.param("employeeId")));
        }
        return null;
    }

    private static JsonObject checkPassword(State state, String phone, String password) {
        JsonObject employee = state.employeeByPhone(phone);
        if (employee == null) throw new Fail(StubServer.ERROR, "该手机号未注册员工账号");
        if (password == null || !password.equalsIgnoreCase(str(employee, "password"))) {
            throw new Fail(StubServer.ERROR, "账号或密码错误");
        }
        if (state.relations(employee).size() == 0) throw new Fail(StubServer.ERROR, "该账号未加入任何商户");
        return employee;
    }

    private static String device(Req req) {
        String deviceNo = req.param("deviceNo");
        return deviceNo == null ? "" : deviceNo;
    }

    private static JsonObject selectItem(JsonObject relation, String name, String merchantId) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", str(relation, "_id"));
        item.addProperty("name", name);
        item.addProperty("pMid", str(relation, "pMid"));
        item.addProperty("merchantId", merchantId);
        item.addProperty("role", num(relation, "role"));
        return item;
    }

    /** bean/LoginBean for the employee: in shopId, or (no store chosen yet) in the first relation's store. */
    private static JsonObject loginBean(State state, JsonObject employee, String shopId) {
        JsonObject relation = shopId != null ? state.access(employee, shopId)
                : state.relations(employee).get(0).getAsJsonObject();
        List<JsonObject> shops = state.shopsOf(relation);
        String merchantId = shopId != null ? shopId : str(relation, "merchantId");
        JsonObject bean = new JsonObject();
        bean.addProperty("role", num(relation, "role"));
        bean.add("merchantId", oid(merchantId));
        bean.add("employeeId", oid(str(employee, "_id")));
        bean.add("employee_id", oid(str(employee, "_id")));
        bean.add("pMid", oid(str(relation, "pMid")));
        JsonArray stores = new JsonArray();
        for (JsonObject shop : shops) {
            JsonObject store = new JsonObject();
            store.add("_id", oid(str(shop, "_id")));
            store.addProperty("shopName", str(shop, "shopName"));
            stores.add(store);
        }
        bean.add("store", stores);
        bean.addProperty("mode", shops.size() == 1 ? 1 : 2);
        JsonObject shop = state.shop(merchantId);
        bean.add("serviceStatus", shop != null ? shop.get("serviceStatus") : null);
        bean.addProperty("phone", str(employee, "phone"));
        bean.addProperty("app_wxNickName", str(employee, "wxNickName"));
        bean.addProperty("appWXBind", State.bool(employee, "appWXBind"));
        return bean;
    }
}
