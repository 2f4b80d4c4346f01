// Stand-in of the app's server (stubs/server): the message centre (消息中心): the store's business notices
// (msgType 0) and platform notices (msgType 1), read marks, and one notice's detail. Records are State's
// messages {_id, merchantId, title, content, read, msgType, notifyType, showTime}; shapes as
// BusinessMessageBean, PlatformMessageBean and MegInfoDetailBean read them. Also the devices' receipts of pushes (ackPush).
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.bool;
import static laundry.server.State.num;
import static laundry.server.State.str;

final class MessageHandlers {

    private MessageHandlers() {
    }

    static void register() {
        StubServer.route("pushMsg/list", MessageHandlers::list);
        StubServer.route("pushMsg/clearAllUnread", MessageHandlers::clearAllUnread);
        StubServer.route("pushMsg/detail", MessageHandlers::detail);
        StubServer.route("pushMsg/userMsgList", MessageHandlers::conversation);
        StubServer.route("pushMsg/reply", MessageHandlers::reply);
        StubServer.route("api/open/push/ackPush", MessageHandlers::ackPush);
    }

    /** publishId, key (the device's push registration id): the device's receipt of that push, kept in the table pushReceipts. */
    static Object ackPush(Req req, State state) {
        JsonObject receipt = new JsonObject();
        receipt.addProperty("publishId", req.required("publishId"));
        receipt.addProperty("key", req.required("key"));
        state.table("pushReceipts").add(receipt);
        return null;
    }

    /** msgType, pageIndex (from 1), pageSize, keyword: the store's notices of that type, newest first, and the unread count. */
    static Object list(Req req, State state) {
        List<JsonObject> all = notices(state, state.session(req), req.intParam("msgType", 0));
        String keyword = req.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        int unread = 0;
        for (JsonObject m : all) {
            if (!bool(m, "read")) unread++;
            if (keyword == null || String.valueOf(str(m, "title")).contains(keyword)
                    || String.valueOf(str(m, "content")).contains(keyword)) found.add(m);
        }
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 20));
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(found.size(), pageIndex * pageSize); i++) {
            JsonObject m = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("msgId", str(m, "_id"));
            item.addProperty("title", str(m, "title"));
            item.addProperty("content", str(m, "content"));
            item.addProperty("thumbnailContent", str(m, "content"));
            item.add("images", new JsonArray());
            item.addProperty("isRead", bool(m, "read") ? 1 : 0);
            item.addProperty("notifyType", num(m, "notifyType"));
            item.addProperty("showTime", str(m, "showTime"));
            page.add(item);
        }
        JsonObject bean = new JsonObject();
        bean.add("merchantPushMsgList", page);
        bean.addProperty("unreadNum", unread);
        return bean;
    }

    /** msgType: marks all of the store's notices of that type read. */
    static Object clearAllUnread(Req req, State state) {
        for (JsonObject m : notices(state, state.session(req), req.intParam("msgType", 0))) m.addProperty("read", true);
        return null;
    }

    /** pushMsgId: the notice (marked read) as MegInfoDetailBean {msg {title, content, showTime, ...}}. */
    static Object detail(Req req, State state) {
        Session session = state.session(req);
        JsonObject m = State.find(state.messages, "_id", req.required("pushMsgId"));
        if (m == null || !session.merchantId.equals(str(m, "merchantId"))) throw new Fail(StubServer.ERROR, "消息不存在");
        m.addProperty("read", true);
        JsonObject msg = new JsonObject();
        msg.addProperty("title", str(m, "title"));
        msg.addProperty("content", str(m, "content"));
        msg.addProperty("showTime", str(m, "showTime"));
        msg.addProperty("platformShowTime", str(m, "showTime"));
        msg.addProperty("videoUrl", str(m, "videoUrl"));
        JsonObject bean = new JsonObject();
        bean.add("msg", msg);
        bean.addProperty("userName", str(m, "userName"));
        bean.addProperty("userPhone", str(m, "userPhone"));
        return bean;
    }

    /**
     * pushMsgId, pageIndex, pageSize: a customer question's conversation (the message's conversation
     * [{createTime, msgContent, msgType, isMerchantMsg}]), newest first, as MegInfoCustomDetailListBean.
     */
    static Object conversation(Req req, State state) {
        JsonArray talk = conversationOf(state, state.session(req), req.required("pushMsgId"));
        int pageIndex = Math.max(1, req.intParam("pageIndex", 1));
        int pageSize = Math.max(1, req.intParam("pageSize", 20));
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(talk.size(), pageIndex * pageSize); i++) {
            page.add(talk.get(talk.size() - 1 - i));
        }
        JsonObject bean = new JsonObject();
        bean.add("userMsgList", page);
        return bean;
    }

    /** Body {employeeId, msgId, content}: the store's answer, added to the question's conversation. */
    static Object reply(Req req, State state) {
        String content = req.required("content");
        JsonArray talk = conversationOf(state, state.session(req), req.required("msgId"));
        JsonObject entry = new JsonObject();
        entry.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        entry.addProperty("msgContent", content);
        entry.addProperty("msgType", 0);
        entry.addProperty("isMerchantMsg", true);
        entry.addProperty("employeeId", req.param("employeeId"));
        talk.add(entry);
        return "回复成功";
    }

    private static JsonArray conversationOf(State state, Session session, String msgId) {
        JsonObject m = State.find(state.messages, "_id", msgId);
        if (m == null || !session.merchantId.equals(str(m, "merchantId")) || num(m, "notifyType") != 1) {
            throw new Fail(StubServer.ERROR, "该消息不是顾客提问");
        }
        if (!m.has("conversation")) m.add("conversation", new JsonArray());
        return m.getAsJsonArray("conversation");
    }

    /** The store's notices of one type (records without msgType are business notices), newest first by _id. */
    private static List<JsonObject> notices(State state, Session session, int msgType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.messages) {
            JsonObject m = e.getAsJsonObject();
            if (session.merchantId.equals(str(m, "merchantId")) && num(m, "msgType") == msgType) list.add(m);
        }
        list.sort((a, b) -> str(b, "_id").compareTo(str(a, "_id")));
        return list;
    }
}
