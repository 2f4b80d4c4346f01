// Stand-in of the app's server (stubs/server): log in, choose merchant and store, switch store, push channel,
// log out, bind WeChat to an employee. The answers have the shapes LoginActivity, Utils.changeStore and
// BindWxActivity read (bean/LoginBean, EmploeeSelectBean). Also a stand-in of WeChat's code exchange and user info
// for the WeChat login.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.md5;
import static laundry.server.State.num;
import static laundry.server.State.oid;
import static laundry.server.State.str;

final class AuthHandlers {

    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    private AuthHandlers() {
    }

    static void register() {
        StubServer.route("appApi/login", AuthHandlers::login);
        StubServer.route("/sns/oauth2/access_token", AuthHandlers::weChatAccessToken);
        StubServer.route("/sns/userinfo", AuthHandlers::weChatUserInfo);
        StubServer.route("appApi/getBindWXCode", AuthHandlers::loginCode);
        StubServer.route("appApi/bindWx", AuthHandlers::bindWx);
        StubServer.route("employee/select", AuthHandlers::employeeSelect);
        StubServer.route("appApi/forceLogoutWithMutiMode", AuthHandlers::forceLogoutWithMutiMode);
        StubServer.route("appApi/switchMerchant", AuthHandlers::switchMerchant);
        StubServer.route("appApi/setChannelId", AuthHandlers::setChannelId);
        StubServer.route("appApi/logout", AuthHandlers::logout);
        StubServer.route("appApi/getLoginCode", AuthHandlers::loginCode);
        StubServer.route("employee/getEmployeeByPhone", AuthHandlers::employeeByPhone);
        StubServer.route("msgApi/sendCommCheckCode", AuthHandlers::sendCommCheckCode);
        StubServer.route("employee/updatePwdById", AuthHandlers::updatePwdById);
        StubServer.route("appApi/unBindWx", AuthHandlers::unBindWx);
        StubServer.route("appApi/supperLogin", AuthHandlers::supperLogin);
        StubServer.route("employee/checkOldPwd", AuthHandlers::checkOldPwd);
        StubServer.route("employee/updatePwd", AuthHandlers::updatePwd);
        StubServer.route("cdk/query", AuthHandlers::cdkQuery);
        StubServer.route("cdk/sendVerifyCode", AuthHandlers::cdkRefused);
        StubServer.route("cdk/activate", AuthHandlers::cdkRefused);
    }

    /**
     * phone + password (MD5 as the app sends it), or code, or openId (the employee it is bound to; else -111). Answers
     * a LoginBean. A WeChat login in mode 1 (one store) logs in there: BindWxActivity goes on without switchMerchant.
     */
    static Object login(Req req, State state) {
        String openId = req.param("openId");
        if (openId != null) {
            JsonObject employee = State.find(state.employees, "openId", openId);
            if (employee == null || !State.bool(employee, "appWXBind")) {
                throw new Fail(-111, "该微信尚未绑定员工账号，请先绑定");
            }
            if (state.relations(employee).size() == 0) throw new Fail(StubServer.ERROR, "该账号未加入任何商户");
            List<JsonObject> shops = state.shopsOf(state.relations(employee).get(0).getAsJsonObject());
            if (shops.size() == 1) {
                state.openSession(device(req), req.param("deviceType"), employee, str(shops.get(0), "_id"));
            } else {
                state.passedLogins.put(device(req), str(employee, "_id"));
            }
            return loginBean(state, employee, null);
        }
        String phone = req.required("phone");
        JsonObject employee;
        if (req.param("password") == null) {
            employee = state.employeeByPhone(phone);
            if (employee == null) throw new Fail(StubServer.ERROR, "该手机号未注册员工账号");
            takeCode(state, phone, req.param("code"));
        } else {
            employee = checkPassword(state, phone, req.param("password"));
        }
        state.passedLogins.put(device(req), str(employee, "_id"));
        return loginBean(state, employee, null);
    }

    /**
     * Stand-in of WeChat's code exchange (api.weixin.qq.com, a sign-in service outside): appid, secret, code (the one
     * WeChat handed WXEntryActivity) answer WeChat's own JSON {access_token, expires_in, openid, unionid, scope}, not
     * the app's envelope; a code goes once (else errcode 40163). A code names its WeChat user, the part before its
     * first '-' (a code without '-' is a user of its own): openid is derived from appid and user, unionid from user.
     */
    static Object weChatAccessToken(Req req, State state) {
        String code = req.param("code");
        JsonObject answer = new JsonObject();
        JsonArray used = state.table("weChatCodes");
        if (code == null || code.isEmpty() || used.contains(new com.google.gson.JsonPrimitive(code))) {
            answer.addProperty("errcode", 40163);
            answer.addProperty("errmsg", "code been used or invalid");
        } else {
            used.add(code);
            String user = code.split("-", 2)[0];
            answer.addProperty("access_token", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
            answer.addProperty("expires_in", 7200);
            answer.addProperty("openid", "o" + md5(req.param("appid") + user).substring(0, 27));
            answer.addProperty("unionid", "u" + md5(user).substring(0, 27));
            answer.addProperty("scope", "snsapi_userinfo");
            state.table("weChatTokens").add(answer.deepCopy());
        }
        return answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Stand-in of WeChat's user info (api.weixin.qq.com/sns/userinfo): access_token and openid as the code exchange
     * issued them answer WeChat's own JSON {openid, nickname, unionid, ...}; else errcode 40001. The nickname is
     * the WeChat user's, derived from the openid.
     */
    static Object weChatUserInfo(Req req, State state) {
        JsonObject token = State.find(state.table("weChatTokens"), "access_token", String.valueOf(req.param("access_token")));
        JsonObject answer = new JsonObject();
        if (token == null || !str(token, "openid").equals(req.param("openid"))) {
            answer.addProperty("errcode", 40001);
            answer.addProperty("errmsg", "invalid credential, access_token is invalid or not latest");
        } else {
            answer.addProperty("openid", str(token, "openid"));
            answer.addProperty("nickname", "微信用户" + str(token, "openid").substring(1, 5));
            answer.addProperty("sex", 0);
            answer.addProperty("headimgurl", "");
            answer.add("privilege", new JsonArray());
            answer.addProperty("unionid", str(token, "unionid"));
        }
        return answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * phone, code (the one getBindWXCode sent), openId, unionId, nickName: binds that WeChat account to the employee;
     * an account bound to another employee is refused.
     */
    static Object bindWx(Req req, State state) {
        String phone = req.required("phone");
        JsonObject employee = state.employeeByPhone(phone);
        if (employee == null) throw new Fail(StubServer.ERROR, "该手机号未注册员工账号");
        String openId = req.required("openId");
        JsonObject bound = State.find(state.employees, "openId", openId);
        if (bound != null && bound != employee) throw new Fail(StubServer.ERROR, "该微信已绑定其他员工账号");
        takeCode(state, phone, req.param("code"));
        employee.addProperty("openId", openId);
        employee.addProperty("unionId", req.param("unionId"));
        employee.addProperty("wxNickName", req.required("nickName"));
        employee.addProperty("appWXBind", true);
        return null;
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

    /**
     * phone: sends a code to an employee's phone (the checkCodes table holds what the SMS carries), for the login
     * or for binding a WeChat account (getBindWXCode).
     */
    static Object loginCode(Req req, State state) {
        String phone = req.required("phone");
        if (state.employeeByPhone(phone) == null) throw new Fail(StubServer.ERROR, "该手机号未注册员工账号");
        sendCode(state, phone);
        return null;
    }

    /** phone, sign: the employee with that phone (forgotten password), as EmployeeBean {_id, workerId, pMid, merchantId}. */
    static Object employeeByPhone(Req req, State state) {
        String phone = req.required("phone");
        if (!sign(phone).equals(req.param("sign"))) throw new Fail(StubServer.ERROR, "签名错误");
        JsonObject employee = state.employeeByPhone(phone);
        if (employee == null) throw new Fail(StubServer.ERROR, "该手机号未注册员工账号");
        JsonObject relation = state.relations(employee).get(0).getAsJsonObject();
        JsonObject bean = new JsonObject();
        bean.add("_id", oid(str(employee, "_id")));
        bean.add("workerId", oid(str(employee, "_id")));
        bean.add("pMid", oid(str(relation, "pMid")));
        bean.add("merchantId", oid(str(relation, "merchantId")));
        return bean;
    }

    /** phone, sign (merchantId or pMid, employeeId): sends a check code to an employee's phone. */
    static Object sendCommCheckCode(Req req, State state) {
        String phone = req.required("phone");
        if (!sign(phone).equals(req.param("sign"))) throw new Fail(StubServer.ERROR, "签名错误");
        if (state.employeeByPhone(phone) == null) throw new Fail(StubServer.ERROR, "该手机号未注册员工账号");
        sendCode(state, phone);
        return null;
    }

    /** id (employee), pwd (MD5): the new login password, once the employee's phone passed msgApi/checkCode. */
    static Object updatePwdById(Req req, State state) {
        JsonObject employee = state.employee(req.required("id"));
        if (employee == null) throw new Fail(StubServer.ERROR, "员工不存在");
        JsonObject entry = State.find(state.table("checkCodes"), "phone", str(employee, "phone"));
        if (entry == null || entry.has("code")) throw new Fail(StubServer.ERROR, "请先验证手机号");
        state.table("checkCodes").remove(entry);
        employee.addProperty("password", req.required("pwd").toLowerCase());
        state.sessions.values().removeIf(s -> s.employeeId.equals(str(employee, "_id")));
        return null;
    }

    /**
     * no (store number), adminPhone, deviceNo: a platform administrator (employee with superAdmin) logged in on
     * this device opens the store with that number; he gains an administrator relation to it when he has none.
     */
    static Object supperLogin(Req req, State state) {
        State.Session current = state.session(req);
        JsonObject admin = state.employeeByPhone(req.required("adminPhone"));
        if (admin == null || !current.employeeId.equals(str(admin, "_id")) || !State.bool(admin, "superAdmin")) {
            throw new Fail(StubServer.ERROR, "无超级管理员权限");
        }
        String no = req.required("no");
        JsonObject shop = null;
        String pMid = null;
        for (var m : state.merchants) {
            for (var sh : m.getAsJsonObject().getAsJsonArray("shops")) {
                if (no.equals(str(sh.getAsJsonObject(), "no"))) {
                    shop = sh.getAsJsonObject();
                    pMid = str(m.getAsJsonObject(), "pMid");
                }
            }
        }
        if (shop == null) throw new Fail(StubServer.ERROR, "门店编号不存在");
        String shopId = str(shop, "_id");
        try {
            state.access(admin, shopId);
        } catch (Fail none) {
            JsonObject relation = new JsonObject();
            relation.addProperty("_id", String.format("%024x", new java.math.BigInteger(96, RANDOM)));
            relation.addProperty("pMid", pMid);
            relation.addProperty("merchantId", shopId);
            relation.addProperty("role", 1);
            relation.add("resources", new JsonArray());
            state.relations(admin).add(relation);
        }
        state.openSession(device(req), req.param("deviceType"), admin, shopId);
        return loginBean(state, admin, shopId);
    }

    /** Unbinds the WeChat account of the logged-in employee; refused when none is bound. */
    static Object unBindWx(Req req, State state) {
        JsonObject employee = state.employee(state.session(req).employeeId);
        if (!State.bool(employee, "appWXBind")) throw new Fail(StubServer.ERROR, "当前账号未绑定微信");
        employee.addProperty("appWXBind", false);
        employee.addProperty("wxNickName", "");
        employee.remove("openId");
        employee.remove("unionId");
        return null;
    }

    /** workerId, pwd (MD5): passes when it is the logged-in employee's own password. */
    static Object checkOldPwd(Req req, State state) {
        JsonObject employee = loggedInEmployee(req, state);
        if (!req.required("pwd").equalsIgnoreCase(str(employee, "password"))) throw new Fail(StubServer.ERROR, "原密码错误");
        return null;
    }

    /** workerId, pwd (MD5): the logged-in employee's new password; a password equal to the old one is refused. */
    static Object updatePwd(Req req, State state) {
        JsonObject employee = loggedInEmployee(req, state);
        String pwd = req.required("pwd").toLowerCase();
        if (pwd.equals(str(employee, "password"))) throw new Fail(StubServer.ERROR, "新密码不能与原密码相同");
        employee.addProperty("password", pwd);
        return null;
    }

    /** The employee workerId names, who must be the one logged in on this device. */
    private static JsonObject loggedInEmployee(Req req, State state) {
        State.Session session = state.session(req);
        if (!session.employeeId.equals(req.required("workerId"))) throw new Fail(StubServer.ERROR, "只能修改本人的密码");
        return state.employee(session.employeeId);
    }

    /** activateCode: the licence stand-in knows no code as available (ActivationInfo, available false). */
    static Object cdkQuery(Req req, State state) {
        JsonObject info = new JsonObject();
        info.addProperty("activateCode", req.required("activateCode"));
        info.addProperty("available", false);
        return info;
    }

    /** The licence stand-in activates nothing. */
    static Object cdkRefused(Req req, State state) {
        throw new Fail(StubServer.ERROR, "激活码不可用");
    }

    /** A new 6-digit code for the phone in the checkCodes table {phone, code}; it replaces the one before. */
    static void sendCode(State state, String phone) {
        JsonArray codes = state.table("checkCodes");
        JsonObject entry = State.find(codes, "phone", phone);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("phone", phone);
            codes.add(entry);
        }
        entry.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
    }

    /** Passes when code is the last one sent to the phone; a code passes once. */
    static void takeCode(State state, String phone, String code) {
        JsonObject entry = State.find(state.table("checkCodes"), "phone", phone);
        if (entry == null || code == null || !code.equals(str(entry, "code"))) {
            throw new Fail(StubServer.ERROR, "验证码错误或已过期");
        }
        entry.remove("code");
    }

    /** MD5 of the app's fixed prefix and the text, lowercase hex, as the app signs its SMS requests. */
    private static String sign(String text) {
        return md5("SIGN_SALT_PLACEHOLDER" + text);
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
