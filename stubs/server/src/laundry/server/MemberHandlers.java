// Stand-in of the app's server (stubs/server): the endpoints of members: lists, search, add, edit, delete, groups, photos.
// Members are the shared State.members records in the seed's shape (bean/UserListMemberBean.ListDTO: string ids,
// createTime "yyyy-MM-dd HH:mm:ss", type 1 持卡 / 2 散客 / 3 其他, defaultGroupType 0 非会员 / 1 银卡 / 2 金卡); this
// class adds sex, birth, address, city, district, note, groupId, wxInfo and lastTime (the time of the last change,
// which the app's incremental sync asks for). Member detail answers are bean/MemberBean ({"$oid"} ids, {"$date"}
// times). Groups live in the table memberGroups, deleted members in deletedMembers (the sync's synType 0), SMS check
// codes in checkCodes: no SMS is sent here, a test reads the code from that table.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.md5;
import static laundry.server.State.newId;
import static laundry.server.State.now;
import static laundry.server.State.num;
import static laundry.server.State.oid;
import static laundry.server.State.str;

final class MemberHandlers {

    /** The salt the app signs member deletions and SMS requests with (MemberDetailActivity, CheckCodeDialog). */
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    /** The same hidden salt under the other name the code gives it (ComplementMemberActivity, CheckCodeEmployeeDialog). */
    private static final String OTHER_SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    private MemberHandlers() {
    }

    static void register() {
        // browse, search
        StubServer.route("member/getMemberStatisticsInfo", MemberHandlers::statistics);
        StubServer.route("appApi/getLastMemberList", MemberHandlers::lastMembers);
        StubServer.route("appApi/listUser", MemberHandlers::listUser);
        // view
        StubServer.route("appApi/findUserByParam", MemberHandlers::findUser);
        // add, edit
        StubServer.route("appApi/isMemberNameExists", MemberHandlers::nameExists);
        StubServer.route("appApi/createMember", MemberHandlers::createMember);
        StubServer.route("appApi/getDistrictByCity", MemberHandlers::districts);
        StubServer.route("member/isPhoneExist", MemberHandlers::phoneExists);
        StubServer.route("msgApi/sendCheckCode", MemberHandlers::sendCheckCode);
        StubServer.route("msgApi/checkCode", MemberHandlers::checkCode);
        StubServer.route("appApi/updateUserInfoNew", MemberHandlers::updateUser);
        StubServer.route("appApi/mergeAccountForApp", MemberHandlers::mergeAccount);
        // delete
        StubServer.route("member/delMember", MemberHandlers::delMember);
        // groups
        StubServer.route("appApi/queryMemberGroup", MemberHandlers::groups);
        StubServer.route("appApi/newMemberGroup", MemberHandlers::newGroup);
        StubServer.route("appApi/modifyMemberGroup", MemberHandlers::modifyGroup);
        StubServer.route("appApi/delMemberGroup", MemberHandlers::delGroup);
        StubServer.route("appApi/mvUserToGroup", MemberHandlers::moveToGroup);
        StubServer.route("appApi/refreshMerchantUserActivate", MemberHandlers::refreshActivate);
        // photo, mini-program and notices
        StubServer.route("appApi/updateUserPhoto", MemberHandlers::updatePhoto);
        StubServer.route("appApi/getTidingsQr", MemberHandlers::tidingsQr);
        StubServer.route("/qr/", MemberHandlers::qrImage);
        StubServer.route("member/unbindMemrberWxInfo", MemberHandlers::unbindMiniProgram);
        StubServer.route("member/unbindWxMsgUser", MemberHandlers::unbindWxNotice);
        // upload from a USB stick
        StubServer.route("appApi/uploadRar", MemberHandlers::uploadRar);
    }

    // ---- browse, search ----

    /** The merchant's members counted by type, as MemberStaticInfo: ck 持卡 (1), sk 散客 (2), gk 其他 (3), sum. */
    static Object statistics(Req req, State state) {
        List<JsonObject> members = members(state, state.session(req), m -> true);
        JsonObject bean = new JsonObject();
        bean.addProperty("ck", members.stream().filter(m -> num(m, "type") == 1).count());
        bean.addProperty("sk", members.stream().filter(m -> num(m, "type") == 2).count());
        bean.addProperty("gk", members.stream().filter(m -> num(m, "type") == 3).count());
        bean.addProperty("sum", members.size());
        return bean;
    }

    /**
     * lastTime: the merchant's members changed after it (synType 1) and those deleted after it (synType 0), oldest
     * change first, each with its lastTime: the app stores the last one's as its next cursor.
     */
    static Object lastMembers(Req req, State state) {
        Session session = state.session(req);
        String since = req.required("lastTime");
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject m : members(state, session, m -> lastTime(m).compareTo(since) > 0)) {
            JsonObject item = m.deepCopy();
            item.addProperty("lastTime", lastTime(m));
            item.addProperty("synType", 1);
            changed.add(item);
        }
        for (JsonElement d : state.table("deletedMembers")) {
            JsonObject gone = d.getAsJsonObject();
            if (session.pMid.equals(str(gone, "pMid")) && str(gone, "lastTime").compareTo(since) > 0) changed.add(gone);
        }
        changed.sort(Comparator.comparing(MemberHandlers::lastTime));
        JsonObject bean = new JsonObject();
        bean.addProperty("count", changed.size());
        JsonArray list = new JsonArray();
        changed.forEach(list::add);
        bean.add("list", list);
        return bean;
    }

    /**
     * pageIndex, pageSize and one filter: type, keyWords (name, phone, member number or fixed phone containing it),
     * groupId or defaultGroupType. The merchant's members, newest first, as UserListMemberBean {count, list}.
     */
    static Object listUser(Req req, State state) {
        String type = req.param("type");
        String keyWords = req.param("keyWords");
        String groupId = req.param("groupId");
        String groupType = req.param("defaultGroupType");
        List<JsonObject> members = members(state, state.session(req), m ->
                (type == null || type.equals(String.valueOf(num(m, "type"))))
                        && (keyWords == null || matches(m, keyWords))
                        && (groupId == null || groupId.equals(str(m, "groupId")))
                        && (groupType == null || groupType.equals(String.valueOf(num(m, "defaultGroupType")))));
        members.sort(Comparator.comparing((JsonObject m) -> str(m, "createTime")).reversed());
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 20));
        JsonArray list = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(members.size(), pageIndex * pageSize); i++) {
            list.add(members.get(i));
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("count", members.size());
        bean.add("list", list);
        return bean;
    }

    private static boolean matches(JsonObject member, String keyWords) {
        for (String field : new String[]{"name", "phone", "memberNum", "fixedPhone"}) {
            String value = str(member, field);
            if (value != null && value.contains(keyWords)) return true;
        }
        return false;
    }

    // ---- view ----

    /** userId, or queryStr (a phone or member number): the merchant's member as MemberBean. */
    static Object findUser(Req req, State state) {
        Session session = state.session(req);
        String queryStr = req.param("queryStr");
        JsonObject member = queryStr != null
                ? first(members(state, session, m -> queryStr.equals(str(m, "phone")) || queryStr.equals(str(m, "memberNum"))))
                : member(state, session, req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        return memberBean(state, member);
    }

    /** The record as bean/MemberBean, with its group's name, its address and its order counts. */
    static JsonObject memberBean(State state, JsonObject member) {
        JsonObject bean = new JsonObject();
        bean.add("_id", oid(str(member, "_id")));
        bean.add("userId", oid(str(member, "userId")));
        bean.add("merchantId", oid(str(member, "merchantId")));
        bean.add("pMid", oid(str(member, "pMid")));
        bean.add("createTime", date(str(member, "createTime")));
        for (String field : new String[]{"name", "phone", "fixedPhone", "memberNum", "originalShopName", "openid",
                "birth", "address", "note"}) {
            bean.addProperty(field, str(member, field) == null ? "" : str(member, field));
        }
        for (String field : new String[]{"path", "type", "isBindWx", "defaultGroupType", "sex", "lastCalcScore",
                "debtFee", "balance", "creditLine"}) {
            bean.addProperty(field, num(member, field));
        }
        bean.addProperty("allAddress", (str(member, "city") == null ? "" : str(member, "city"))
                + (str(member, "district") == null ? "" : str(member, "district")));
        JsonObject group = State.find(state.table("memberGroups"), "_id", str(member, "groupId"));
        if (group != null) bean.addProperty("groupName", str(group, "name"));
        if (member.has("wxInfo")) bean.add("wxInfo", member.get("wxInfo"));
        bean.addProperty("bindWechatImgParam", qrUrl("bind", member));
        int orders = 0;
        int clothes = 0;
        for (JsonElement o : state.orders) {
            JsonObject order = o.getAsJsonObject();
            if (str(member, "userId").equals(str(order, "userId"))) {
                orders++;
                clothes += order.has("clothes") ? order.getAsJsonArray("clothes").size() : 0;
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("orderCount", orders);
        count.addProperty("clothesCount", clothes);
        count.addProperty("pastOrderCount", 0);
        count.addProperty("pastClothesCount", 0);
        bean.add("memberCount", count);
        return bean;
    }

    // ---- add, edit ----

    /** contact: whether a member of the merchant has this name, as ExistsBean. */
    static Object nameExists(Req req, State state) {
        String contact = req.required("contact");
        return exists(!members(state, state.session(req), m -> contact.equals(str(m, "name"))).isEmpty());
    }

    /** phone: whether a member of the merchant has this phone, as ExistsBean. */
    static Object phoneExists(Req req, State state) {
        String phone = req.required("phone");
        return exists(!members(state, state.session(req), m -> phone.equals(str(m, "phone"))).isEmpty());
    }

    /**
     * contact and/or phone, and what the form gave (memberNum, sex, birth, address, city, district, fixedPhone,
     * creditLine, debt, note, groupId): a new walk-in (type 2) of the session's store, as MemberBean. A phone that
     * is already a member's is refused with code -2.
     */
    static Object createMember(Req req, State state) {
        Session session = state.session(req);
        String contact = req.param("contact");
        String phone = req.param("phone");
        if (contact == null && phone == null) throw new Fail(StubServer.ERROR, "请输入姓名或者手机号");
        List<JsonObject> owners = phone == null ? List.of() : members(state, session, m -> phone.equals(str(m, "phone")));
        if (!owners.isEmpty()) {
            throw new Fail(-2, "该手机号已是会员，是否前往查看", memberBean(state, owners.get(0)));
        }
        String memberNum = req.param("memberNum");
        if (memberNum != null && !members(state, session, m -> memberNum.equals(str(m, "memberNum"))).isEmpty()) {
            throw new Fail(StubServer.ERROR, "会员编号已存在");
        }
        String groupId = req.param("groupId");
        if (groupId != null) group(state, session, groupId);
        JsonObject shop = state.shop(session.merchantId);
        JsonObject member = new JsonObject();
        member.addProperty("_id", newId());
        member.addProperty("pMid", session.pMid);
        member.addProperty("merchantId", session.merchantId);
        member.addProperty("originalShopName", str(shop, "shortName"));
        member.addProperty("name", contact == null ? "" : contact);
        member.addProperty("phone", phone == null ? "" : phone);
        member.addProperty("fixedPhone", req.param("fixedPhone") == null ? "" : req.param("fixedPhone"));
        member.addProperty("memberNum", memberNum == null ? "" : memberNum);
        member.addProperty("userId", newId());
        member.addProperty("path", 1);
        member.addProperty("type", 2);
        member.addProperty("openid", "");
        member.addProperty("isBindWx", 0);
        member.addProperty("defaultGroupType", 0);
        member.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss"));
        member.addProperty("sex", req.intParam("sex", 0));
        for (String field : new String[]{"birth", "address", "city", "district", "note", "groupId"}) {
            if (req.param(field) != null) member.addProperty(field, req.param(field));
        }
        member.addProperty("creditLine", req.intParam("creditLine", 0));
        member.addProperty("debtFee", req.intParam("debt", 0));
        touch(member);
        state.members.add(member);
        return memberBean(state, member);
    }

    /** city: the districts of the city the text names (table districts: {city, districts}), as DistrictBean. */
    static Object districts(Req req, State state) {
        String city = req.param("city");
        JsonArray list = new JsonArray();
        for (JsonElement c : state.table("districts")) {
            JsonObject entry = c.getAsJsonObject();
            if (city != null && city.contains(str(entry, "city"))) {
                for (JsonElement d : entry.getAsJsonArray("districts")) {
                    JsonObject district = new JsonObject();
                    district.addProperty("district", d.getAsString());
                    list.add(district);
                }
            }
        }
        JsonObject bean = new JsonObject();
        bean.add("district", list);
        return bean;
    }

    /** GET phone, sign: a new 6-digit code for the phone (the SMS stand-in keeps it in the table checkCodes). */
    static Object sendCheckCode(Req req, State state) {
        String phone = req.required("phone");
        String sign = req.param("sign");
        if (!sign(phone).equals(sign) && !md5(OTHER_SIGN_SALT + phone).equals(sign)) throw new Fail(StubServer.ERROR, "签名错误");
        AuthHandlers.sendCode(state, phone);
        return null;
    }

    /** phone, code: passes when the code is the last one sent to the phone; a code passes once. */
    static Object checkCode(Req req, State state) {
        JsonObject entry = State.find(state.table("checkCodes"), "phone", req.required("phone"));
        if (entry == null || !req.required("code").equals(str(entry, "code"))) {
            throw new Fail(StubServer.ERROR, "验证码错误");
        }
        entry.remove("code");
        return null;
    }

    /**
     * userId, memberId, contact (" " = no name), phone, and the form's fields: updates the member, as UserIdBean.
     * A phone that is another member's is refused: the app merges with mergeAccountForApp after an SMS check.
     */
    static Object updateUser(Req req, State state) {
        Session session = state.session(req);
        JsonObject member = member(state, session, req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        String phone = req.param("phone");
        if (phone != null && !members(state, session, m -> m != member && phone.equals(str(m, "phone"))).isEmpty()) {
            throw new Fail(StubServer.ERROR, "该手机号已被其他会员使用");
        }
        return update(req, state, session, member);
    }

    /** As updateUserInfoNew, overwrite 1: the member takes the phone of another member, whose record goes. */
    static Object mergeAccount(Req req, State state) {
        Session session = state.session(req);
        JsonObject member = member(state, session, req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        if (req.intParam("overwrite", 0) != 1) throw new Fail(StubServer.ERROR, "请确认合并账户");
        String phone = req.required("phone");
        for (JsonObject other : members(state, session, m -> m != member && phone.equals(str(m, "phone")))) {
            remove(state, other);
        }
        return update(req, state, session, member);
    }

    private static Object update(Req req, State state, Session session, JsonObject member) {
        String memberNum = req.param("memberNum");
        if (memberNum != null && !members(state, session, m -> m != member && memberNum.equals(str(m, "memberNum"))).isEmpty()) {
            throw new Fail(StubServer.ERROR, "会员编号已存在");
        }
        String groupId = req.param("groupId");
        if (groupId != null) {
            group(state, session, groupId);
            member.addProperty("groupId", groupId);
        }
        String contact = req.param("contact");
        if (contact != null) member.addProperty("name", contact.trim());
        for (String field : new String[]{"phone", "memberNum", "birth", "city", "district", "fixedPhone"}) {
            if (req.param(field) != null) member.addProperty(field, req.param(field));
        }
        for (String field : new String[]{"address", "note"}) {
            if (req.params.containsKey(field)) member.addProperty(field, req.params.get(field));
        }
        if (req.param("sex") != null) member.addProperty("sex", req.intParam("sex", 0));
        touch(member);
        return userIdBean(member);
    }

    // ---- delete ----

    /** userId, sign (the app's MD5 of its salt, the store and the member): deletes a member of this store. */
    static Object delMember(Req req, State state) {
        Session session = state.session(req);
        String userId = req.required("userId");
        if (!md5(SIGN_SALT + session.merchantId + userId).equals(req.param("sign"))) {
            throw new Fail(StubServer.ERROR, "签名错误");
        }
        JsonObject member = member(state, session, userId);
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        if (!session.merchantId.equals(str(member, "merchantId"))) throw new Fail(StubServer.ERROR, "非本店会员不能进行删除操作");
        remove(state, member);
        return null;
    }

    // ---- groups ----

    /** The merchant's groups with their member counts, and the segment counts (GroupBean). */
    static Object groups(Req req, State state) {
        Session session = state.session(req);
        List<JsonObject> members = members(state, session, m -> true);
        JsonArray groups = new JsonArray();
        for (JsonElement g : state.table("memberGroups")) {
            JsonObject group = g.getAsJsonObject();
            if (!session.pMid.equals(str(group, "pMid"))) continue;
            JsonObject dto = new JsonObject();
            dto.addProperty("_id", str(group, "_id"));
            dto.addProperty("name", str(group, "name"));
            dto.addProperty("number", members.stream().filter(m -> str(group, "_id").equals(str(m, "groupId"))).count());
            groups.add(dto);
        }
        JsonObject bean = new JsonObject();
        bean.add("groups", groups);
        bean.addProperty("memberNotActivateCount", members.stream().filter(m -> num(m, "defaultGroupType") == 0).count());
        bean.addProperty("memberVipCount", members.stream().filter(m -> num(m, "defaultGroupType") == 1).count());
        bean.addProperty("memberSVipCount", members.stream().filter(m -> num(m, "defaultGroupType") == 2).count());
        return bean;
    }

    /** name: a new group of the merchant, as GroupBean.GroupsDTO. */
    static Object newGroup(Req req, State state) {
        Session session = state.session(req);
        JsonObject group = new JsonObject();
        group.addProperty("_id", newId());
        group.addProperty("pMid", session.pMid);
        group.addProperty("name", req.required("name").trim());
        group.addProperty("number", 0);
        state.table("memberGroups").add(group);
        return group;
    }

    /** groupId, name: renames the group. */
    static Object modifyGroup(Req req, State state) {
        JsonObject group = group(state, state.session(req), req.required("groupId"));
        group.addProperty("name", req.required("name").trim());
        return null;
    }

    /** groupId: deletes the group; its members keep their records, without a group. */
    static Object delGroup(Req req, State state) {
        Session session = state.session(req);
        JsonObject group = group(state, session, req.required("groupId"));
        state.table("memberGroups").remove(group);
        for (JsonObject m : members(state, session, m -> str(group, "_id").equals(str(m, "groupId")))) {
            m.remove("groupId");
            touch(m);
        }
        return null;
    }

    /** userId, memberId, groupId: moves the member into the group, as UserIdBean. */
    static Object moveToGroup(Req req, State state) {
        Session session = state.session(req);
        JsonObject member = member(state, session, req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        group(state, session, req.required("groupId"));
        member.addProperty("groupId", req.param("groupId"));
        touch(member);
        return userIdBean(member);
    }

    /** Refreshes the activity segments (defaultGroupType) of the merchant's members: a member with orders counts as activated. */
    static Object refreshActivate(Req req, State state) {
        for (JsonObject m : members(state, state.session(req), m -> num(m, "defaultGroupType") == 0)) {
            for (JsonElement o : state.orders) {
                if (str(m, "userId").equals(str(o.getAsJsonObject(), "userId"))) {
                    m.addProperty("defaultGroupType", 1);
                    touch(m);
                    break;
                }
            }
        }
        return null;
    }

    // ---- photo, mini-program and notices ----

    /** userId, type 1 with photoUrl (sets the member's photo) or type 2 (deletes it). */
    static Object updatePhoto(Req req, State state) {
        JsonObject member = member(state, state.session(req), req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        JsonObject wxInfo = member.has("wxInfo") ? member.getAsJsonObject("wxInfo") : new JsonObject();
        int type = req.intParam("type", 0);
        if (type == 1) {
            wxInfo.addProperty("avatarUrl", req.required("photoUrl"));
        } else if (type == 2) {
            wxInfo.addProperty("avatarUrl", "");
        } else {
            throw new Fail(StubServer.ERROR, "参数格式错误: type");
        }
        member.add("wxInfo", wxInfo);
        touch(member);
        return null;
    }

    /** userId: the QR (a link on this server) the customer scans to get WeChat notices, as TidingsQrBean. */
    static Object tidingsQr(Req req, State state) {
        JsonObject member = member(state, state.session(req), req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        JsonObject bean = new JsonObject();
        bean.addProperty("url", qrUrl("tidings", member));
        return bean;
    }

    /**
     * /qr/bind, /qr/tidings ?userId, merchantId: the image qrUrl links to, a PNG of the QR code the customer scans
     * (the mini-program's page of that kind for the member). Asked for as an image (no session params).
     */
    static Object qrImage(Req req, State state) {
        String kind = req.endpoint.substring("/qr/".length());
        String userId = req.required("userId");
        String merchantId = req.required("merchantId");
        if (!kind.equals("bind") && !kind.equals("tidings")) throw new Fail(StubServer.ERROR, "二维码类型错误");
        JsonObject member = null;
        for (JsonElement e : state.members) {
            JsonObject m = e.getAsJsonObject();
            if (userId.equals(str(m, "userId")) && merchantId.equals(str(m, "merchantId"))) member = m;
        }
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        return DeviceHandlers.qrPng(StubServer.url() + "/mp/" + kind + "?userId=" + userId + "&merchantId=" + merchantId, 430);
    }

    /** merchantId, userId: unbinds the member from the mini-program. */
    static Object unbindMiniProgram(Req req, State state) {
        JsonObject member = boundMember(req, state);
        if (num(member, "isBindWx") != 1) throw new Fail(StubServer.ERROR, "该会员未绑定小程序");
        member.addProperty("isBindWx", 0);
        touch(member);
        return null;
    }

    /** merchantId, userId: the member's notices go by SMS instead of WeChat. */
    static Object unbindWxNotice(Req req, State state) {
        JsonObject member = boundMember(req, state);
        if (str(member, "openid") == null || str(member, "openid").isEmpty()) throw new Fail(StubServer.ERROR, "该会员未开通微信通知");
        member.addProperty("openid", "");
        touch(member);
        return null;
    }

    private static JsonObject boundMember(Req req, State state) {
        JsonObject member = member(state, state.session(req), req.required("userId"));
        if (member == null) throw new Fail(StubServer.ERROR, "会员不存在");
        if (str(member, "phone") == null || str(member, "phone").isEmpty()) throw new Fail(StubServer.ERROR, "手机号为空，不可解绑");
        return member;
    }

    // ---- upload from a USB stick ----

    /**
     * syncSk, rarFile (multipart): a member data file from a USB stick; a request without one is refused. The
     * stand-in cannot unpack RAR archives: it records the upload for the store (table memberUploads: its file name
     * and bytes, Base64) for the import to run elsewhere.
     */
    static Object uploadRar(Req req, State state) {
        Session session = state.session(req);
        Req.Upload file = req.files.get("rarFile");
        if (file == null || file.bytes.length == 0) throw new Fail(StubServer.ERROR, "请选择要上传的会员数据文件");
        JsonObject upload = new JsonObject();
        upload.addProperty("merchantId", session.merchantId);
        upload.addProperty("fileName", file.fileName);
        upload.addProperty("file", java.util.Base64.getEncoder().encodeToString(file.bytes));
        upload.addProperty("syncSk", Boolean.parseBoolean(req.required("syncSk")));
        upload.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
        state.table("memberUploads").add(upload);
        return null;
    }

    // ---- helpers ----

    /** The session's merchant's members that pass the test. */
    private static List<JsonObject> members(State state, Session session, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.members) {
            JsonObject m = e.getAsJsonObject();
            if (session.pMid.equals(str(m, "pMid")) && test.test(m)) list.add(m);
        }
        return list;
    }

    /** The merchant's member with this userId (or member id), or null. */
    private static JsonObject member(State state, Session session, String userId) {
        return first(members(state, session, m -> userId.equals(str(m, "userId")) || userId.equals(str(m, "_id"))));
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static JsonObject group(State state, Session session, String groupId) {
        JsonObject group = State.find(state.table("memberGroups"), "_id", groupId);
        if (group == null || !session.pMid.equals(str(group, "pMid"))) throw new Fail(StubServer.ERROR, "分组不存在");
        return group;
    }

    /** Takes the member out and leaves a deletion mark for the app's incremental sync. */
    private static void remove(State state, JsonObject member) {
        state.members.remove(member);
        JsonObject gone = new JsonObject();
        gone.addProperty("_id", str(member, "_id"));
        gone.addProperty("userId", str(member, "userId"));
        gone.addProperty("pMid", str(member, "pMid"));
        gone.addProperty("synType", 0);
        gone.addProperty("lastTime", now("yyyy-MM-dd HH:mm:ss.SSS"));
        state.table("deletedMembers").add(gone);
    }

    /** Marks the member changed now (ms precision: the sync asks for changes after a time). */
    private static void touch(JsonObject member) {
        member.addProperty("lastTime", now("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    private static String lastTime(JsonObject member) {
        String lastTime = str(member, "lastTime");
        return lastTime != null ? lastTime : str(member, "createTime");
    }

    private static JsonObject date(String time) {
        JsonObject date = new JsonObject();
        try {
            date.addProperty("$date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime());
        } catch (ParseException | NullPointerException e) {
            date.addProperty("$date", 0);
        }
        return date;
    }

    private static String qrUrl(String kind, JsonObject member) {
        return StubServer.url() + "/qr/" + kind + "?userId=" + str(member, "userId") + "&merchantId=" + str(member, "merchantId");
    }

    private static JsonObject exists(boolean exists) {
        JsonObject bean = new JsonObject();
        bean.addProperty("exists", exists);
        return bean;
    }

    private static JsonObject userIdBean(JsonObject member) {
        JsonObject bean = new JsonObject();
        bean.add("userId", oid(str(member, "userId")));
        return bean;
    }

    /** MD5Utils.encode(SIGN_SALT + text) as the app signs SMS requests (CheckCodeDialog). */
    private static String sign(String text) {
        return md5(SIGN_SALT + text);
    }
}
