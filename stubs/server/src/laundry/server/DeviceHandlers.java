// Stand-in of the app's server (stubs/server): the endpoints of printing, printers and devices; messages and settings.
// Printers: the store's wash-mark printer record (shop.printInfo: isBindPrinter, printerEn, printerStatus; the
// purchase stays unpaid in the seed) and the cloud printer's task queue (table printTasks: what the store's cloud
// receipt printer was asked to print). getAQrCode draws the QR code image the white hang tags carry.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.bool;
import static laundry.server.State.md5;
import static laundry.server.State.num;
import static laundry.server.State.str;

final class DeviceHandlers {

    /** The salts the app signs its cloud printer requests with (OrderDeterMineActivity.postTask, BlueToothXiaoPiaoActivity.syncPrint). */
    static final String POST_TASK_SALT = "YOUR_PRINTER_SIGN_SALT";
    static final String SYNC_PRINT_SALT = "SIGN_SALT_PLACEHOLDER";

    private DeviceHandlers() {
    }

    static void register() {
        StubServer.route("printerApis/printerInfo", DeviceHandlers::printerInfo);
        StubServer.route("printerApis/changePrinterStatus", DeviceHandlers::changePrinterStatus);
        StubServer.route("printer/postTask", DeviceHandlers::postTask);
        StubServer.route("printer/syncPrint", DeviceHandlers::syncPrint);
        StubServer.route("appApi/getAQrCode", DeviceHandlers::aQrCode);
        StubServer.route("merchantSmartMachine/list", DeviceHandlers::machines);
        StubServer.route("merchantSmartMachine/startupOrShutdown", DeviceHandlers::startupOrShutdown);
        // the smart machine's own access point, which the app names by its fixed address: reached here only
        // through the server.url setting
        StubServer.route("/wfconfig", DeviceHandlers::wfconfig);
        StubServer.route("/reason", DeviceHandlers::reason);
    }

    // ---- the wash-mark printer ----

    /** merchantId: the store's wash-mark printer as PrintInfoBean (isBindPrinter 0 = not bought). */
    static Object printerInfo(Req req, State state) {
        return printInfo(store(req, state));
    }

    /** merchantId, printerStatus (0 off, 1 on): switches wash-mark printing; refused while no printer is bought. */
    static Object changePrinterStatus(Req req, State state) {
        JsonObject printInfo = printInfo(store(req, state));
        if (num(printInfo, "isBindPrinter") == 0) throw new Fail(StubServer.ERROR, "您还没有购买洗衣匠软件专用水洗唛打印机");
        int status = req.intParam("printerStatus", -1);
        if (status != 0 && status != 1) throw new Fail(StubServer.ERROR, "参数格式错误: printerStatus");
        printInfo.addProperty("printerStatus", status);
        return null;
    }

    // ---- the cloud receipt printer ----

    /**
     * orderId, type (1 商户联, 2 顾客联), sign = md5(salt + orderId + type): queues the order's receipt on the
     * store's cloud printer (a printTasks record).
     */
    static Object postTask(Req req, State state) {
        Session session = state.session(req);
        String orderId = req.required("orderId");
        int type = req.intParam("type", 0);
        if (type != 1 && type != 2) throw new Fail(StubServer.ERROR, "参数格式错误: type");
        checkSign(req, POST_TASK_SALT + orderId + type);
        JsonObject order = State.find(state.orders, "_id", orderId);
        if (order == null || !session.merchantId.equals(str(order, "merchantId"))) throw new Fail(StubServer.ERROR, "订单不存在");
        JsonObject task = task(session, type == 1 ? "商户联" : "顾客联");
        task.addProperty("orderId", orderId);
        task.addProperty("orderNo", str(order, "orderNo"));
        state.table("printTasks").add(task);
        return null;
    }

    /** content, sign = md5(salt + content + merchantId): prints the text on the store's cloud printer (a test page). */
    static Object syncPrint(Req req, State state) {
        Session session = state.session(req);
        String content = req.required("content");
        checkSign(req, SYNC_PRINT_SALT + content + session.merchantId);
        JsonObject task = task(session, "测试");
        task.addProperty("content", content);
        state.table("printTasks").add(task);
        return null;
    }

    private static JsonObject task(Session session, String kind) {
        JsonObject task = new JsonObject();
        task.addProperty("merchantId", session.merchantId);
        task.addProperty("kind", kind);
        task.addProperty("employeeId", session.employeeId);
        task.addProperty("time", System.currentTimeMillis());
        return task;
    }

    // ---- the QR code of the white hang tags ----

    /**
     * merchantId, scene, id, width (px): the store's mini-program code for the scene as a PNG image, a QR code
     * of "scene=<scene>&id=<id>". Asked for as an image (no session params): the store must exist.
     */
    static Object aQrCode(Req req, State state) {
        String shopId = req.required("merchantId");
        if (state.shop(shopId) == null) throw new Fail(StubServer.ERROR, "门店不存在");
        String content = "scene=" + req.required("scene") + "&id=" + req.required("id");
        return qrPng(content, Math.max(64, Math.min(1280, req.intParam("width", 430))));
    }

    /** A PNG image, width x width px, of the QR code of the content. */
    static byte[] qrPng(String content, int width) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, width);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new Fail(StubServer.ERROR, "二维码生成失败: " + e.getMessage());
        }
    }

    // ---- smart machines (table smartMachines: sn, name, merchantId, status 1 未配网 / 2 已配网 / 3-5,
    // online, started, command 1 while a power command runs, apMode while the machine offers its own Wi-Fi
    // "xiyijiang-<sn>", wifi it joined, reason of its last configuration) ----

    /** merchantId: the store's machines as WifiList; an unconfigured one is status 0 while the store has no Wi-Fi info. */
    static Object machines(Req req, State state) {
        JsonObject shop = store(req, state);
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("smartMachines")) {
            JsonObject machine = e.getAsJsonObject();
            if (!str(shop, "_id").equals(str(machine, "merchantId"))) continue;
            JsonObject bean = new JsonObject();
            bean.addProperty("messageCode", str(machine, "sn"));
            bean.addProperty("name", str(machine, "name"));
            int status = num(machine, "status");
            boolean noWifi = str(shop, "wifiName") == null || str(shop, "wifiName").isEmpty();
            bean.addProperty("status", status == 1 && noWifi ? 0 : status);
            bean.addProperty("online", bool(machine, "online"));
            bean.addProperty("started", bool(machine, "started"));
            bean.addProperty("command", num(machine, "command"));
            list.add(bean);
        }
        return list;
    }

    /** sn, started: asks the session's store's online machine to power on or off (command 1 until it reports back). */
    static Object startupOrShutdown(Req req, State state) {
        Session session = state.session(req);
        if (session.role != 1 && session.role != 2) throw new Fail(StubServer.ERROR, "无权操作设备");
        JsonObject machine = State.find(state.table("smartMachines"), "sn", req.required("sn"));
        if (machine == null || !session.merchantId.equals(str(machine, "merchantId"))) throw new Fail(StubServer.ERROR, "设备不存在");
        if (!bool(machine, "online")) throw new Fail(StubServer.ERROR, "设备不在线");
        machine.addProperty("started", Boolean.parseBoolean(req.required("started")));
        machine.addProperty("command", 1);
        return new JsonArray();
    }

    /**
     * The machine in access point mode (the one whose Wi-Fi the phone joined) takes ssid, pwd and app_info
     * (Base64 of pMid-merchantId-employeeId): it joins the store's Wi-Fi when ssid and pwd are the store's,
     * registers with the store and goes online; else it keeps its access point and remembers why (543).
     */
    static Object wfconfig(Req req, State state) {
        JsonObject machine = apMachine(state);
        String[] app = new String(Base64.getMimeDecoder().decode(req.required("app_info")), StandardCharsets.UTF_8).split("-");
        JsonObject shop = app.length == 3 ? state.shop(app[1]) : null;
        if (shop == null) {
            machine.addProperty("reason", 544);
            throw new Fail(StubServer.ERROR, "register failed");
        }
        if (!req.required("ssid").equals(str(shop, "wifiName")) || !String.valueOf(req.param("pwd")).equals(str(shop, "wifiPwd"))) {
            machine.addProperty("reason", 543);
            return "ok".getBytes(StandardCharsets.UTF_8);
        }
        machine.addProperty("merchantId", app[1]);
        machine.addProperty("wifi", req.required("ssid"));
        machine.addProperty("apMode", false);
        machine.addProperty("status", 2);
        machine.addProperty("online", true);
        machine.addProperty("reason", 200);
        return "ok".getBytes(StandardCharsets.UTF_8);
    }

    /** The reason code of the access point machine's last configuration, as the device writes it: {"reason": code}. */
    static Object reason(Req req, State state) {
        JsonObject machine = apMachine(state);
        JsonObject bean = new JsonObject();
        bean.addProperty("reason", machine.has("reason") ? num(machine, "reason") : 541);
        return StubServer.GSON.toJson(bean).getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject apMachine(State state) {
        for (JsonElement e : state.table("smartMachines")) {
            if (bool(e.getAsJsonObject(), "apMode")) return e.getAsJsonObject();
        }
        throw new Fail(StubServer.ERROR, "no device at this address");
    }

    // ---- helpers ----

    /** The store the request names (merchantId, else the session's); only the session's own store. */
    private static JsonObject store(Req req, State state) {
        Session session = state.session(req);
        String shopId = req.param("merchantId") != null ? req.param("merchantId") : session.merchantId;
        JsonObject shop = state.shop(shopId);
        if (shop == null || !shopId.equals(session.merchantId)) throw new Fail(StubServer.ERROR, "门店不存在或无权查看");
        return shop;
    }

    private static JsonObject printInfo(JsonObject shop) {
        if (!shop.has("printInfo") || !shop.get("printInfo").isJsonObject()) {
            JsonObject printInfo = new JsonObject();
            printInfo.addProperty("isBindPrinter", 0);
            printInfo.addProperty("printerEn", "");
            printInfo.addProperty("printerStatus", 0);
            shop.add("printInfo", printInfo);
        }
        return shop.getAsJsonObject("printInfo");
    }

    private static void checkSign(Req req, String signed) {
        if (!md5(signed).equalsIgnoreCase(String.valueOf(req.param("sign")))) throw new Fail(StubServer.ERROR, "签名错误");
    }
}
