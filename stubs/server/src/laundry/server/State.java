// Stand-in of the app's server (stubs/server): its in-memory state. Records are kept as the JSON the seed
// file (resources/laundry/server/seed.json) gives them; logins are kept as sessions, one per device.
// Tests in the same JVM reach it through StubServer.state() to set up or check what the server holds.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

public final class State {

    static final String SEED_RESOURCE = "/laundry/server/seed.json";
    static final String SEED_FILE = "stubs/server/resources/laundry/server/seed.json";

    /** A logged-in device: who works on it, in which store. */
    public static final class Session {
        public final String deviceNo;
        public final String deviceType;
        public final String employeeId;
        public final String merchantId;
        public final String pMid;
        public final int role;
        public String channelId;

        Session(String deviceNo, String deviceType, String employeeId, String merchantId, String pMid, int role) {
            this.deviceNo = deviceNo;
            this.deviceType = deviceType;
            this.employeeId = employeeId;
            this.merchantId = merchantId;
            this.pMid = pMid;
            this.role = role;
        }
    }

    public final JsonArray merchants;
    public final JsonArray employees;
    public final JsonArray members;
    public final JsonArray points;
    public final JsonArray orders;
    public final JsonArray messages;
    public final JsonArray apks;

    /** Active logins by device number. */
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Devices whose password login passed and whose store is not chosen yet, with the employee's id. */
    public final Map<String, String> passedLogins = new LinkedHashMap<>();
    /** Devices logged out because the same employee logged in on another device, with the time of that login. */
    public final Map<String, Long> kickedDevices = new LinkedHashMap<>();
    /** Endpoints the app asked for and this server does not have. */
    public final List<String> unknownPaths = new ArrayList<>();
    /** Further record tables by name, each seeded from resources/laundry/server/<name>.json (a JSON array). */
    private final Map<String, JsonArray> tables = new LinkedHashMap<>();

    private State(JsonObject seed) {
        merchants = seed.getAsJsonArray("merchants");
        employees = seed.getAsJsonArray("employees");
        members = seed.getAsJsonArray("members");
        points = seed.getAsJsonArray("points");
        orders = seed.getAsJsonArray("orders");
        messages = seed.getAsJsonArray("messages");
        apks = seed.getAsJsonArray("apks");
    }

    /** Reads the seed: the file named by -Dstub.server.seed, else the class-path resource, else the file in the repo. */
    static State fromSeed() throws IOException {
        String override = System.getProperty("stub.server.seed");
        if (override != null) return new State(parse(Files.newInputStream(Path.of(override))));
        InputStream in = State.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null && !Files.exists(Path.of(SEED_FILE))) {
            throw new IOException("seed not found: put stubs/server/resources on the class path or run from the repo root");
        }
        return new State(parse(in != null ? in : Files.newInputStream(Path.of(SEED_FILE))));
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The table of that name: on first use this state reads it from /laundry/server/<name>.json, else starts it empty. */
    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, n -> {
            try (InputStream in = State.class.getResourceAsStream("/laundry/server/" + n + ".json")) {
                if (in == null) return new JsonArray();
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // ---- look-ups ----

    public JsonObject employeeByPhone(String phone) {
        return find(employees, "phone", phone);
    }

    public JsonObject employee(String id) {
        return find(employees, "_id", id);
    }

    public JsonObject merchant(String pMid) {
        return find(merchants, "pMid", pMid);
    }

    /** The store with this id, or null. */
    public JsonObject shop(String shopId) {
        for (JsonElement m : merchants) {
            JsonObject shop = find(m.getAsJsonObject().getAsJsonArray("shops"), "_id", shopId);
            if (shop != null) return shop;
        }
        return null;
    }

    /** The merchant a store belongs to, or null. */
    public JsonObject merchantOfShop(String shopId) {
        for (JsonElement m : merchants) {
            if (find(m.getAsJsonObject().getAsJsonArray("shops"), "_id", shopId) != null) return m.getAsJsonObject();
        }
        return null;
    }

    public JsonArray relations(JsonObject employee) {
        return employee.getAsJsonArray("relations");
    }

    /** The employee's relation with the relation id, or null. */
    public JsonObject relation(JsonObject employee, String relationId) {
        return find(relations(employee), "_id", relationId);
    }

    /** The stores a relation opens: all of the merchant's for the administrator roles 1 and 2, else its own store. */
    public List<JsonObject> shopsOf(JsonObject relation) {
        List<JsonObject> shops = new ArrayList<>();
        JsonObject merchant = merchant(str(relation, "pMid"));
        if (merchant == null) return shops;
        int role = num(relation, "role");
        for (JsonElement s : merchant.getAsJsonArray("shops")) {
            JsonObject shop = s.getAsJsonObject();
            if (role == 1 || role == 2 || str(shop, "_id").equals(str(relation, "merchantId"))) shops.add(shop);
        }
        return shops;
    }

    /** The relation through which the employee may work in the store; refused when there is none. */
    public JsonObject access(JsonObject employee, String shopId) {
        for (JsonElement r : relations(employee)) {
            for (JsonObject shop : shopsOf(r.getAsJsonObject())) {
                if (str(shop, "_id").equals(shopId)) return r.getAsJsonObject();
            }
        }
        throw new Fail(StubServer.ERROR, "该账号无权登录此门店");
    }

    // ---- sessions ----

    /** Logs the employee in on the device, in the store; the same employee's other devices are logged out. */
    public Session openSession(String deviceNo, String deviceType, JsonObject employee, String shopId) {
        JsonObject relation = access(employee, shopId);
        String employeeId = str(employee, "_id");
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> {
            boolean kicked = s.employeeId.equals(employeeId) && !s.deviceNo.equals(deviceNo);
            if (kicked) kickedDevices.put(s.deviceNo, now);
            return kicked;
        });
        passedLogins.remove(deviceNo);
        kickedDevices.remove(deviceNo);
        Session session = new Session(deviceNo, deviceType, employeeId, shopId, str(relation, "pMid"), num(relation, "role"));
        sessions.put(deviceNo, session);
        return session;
    }

    /**
     * The session a request belongs to: by its device number (the app's common param deviceNo); without one,
     * by its employeeId and merchantId, or the only session. Refused when the device is not logged in.
     */
    public Session session(Req req) {
        String deviceNo = req.param("deviceNo");
        Session session = deviceNo != null ? sessions.get(deviceNo) : findSession(req.param("employeeId"), req.param("merchantId"));
        if (session != null) return session;
        Long kicked = deviceNo == null ? null : kickedDevices.get(deviceNo);
        if (kicked != null) throw new Fail(StubServer.NOT_LOGGED_IN, "您的账号已在其他设备登录", kicked);
        throw new Fail(StubServer.NOT_LOGGED_IN, "设备未登录，请重新登录");
    }

    private Session findSession(String employeeId, String merchantId) {
        for (Session s : sessions.values()) {
            if (s.employeeId.equals(employeeId) && (merchantId == null || s.merchantId.equals(merchantId))) return s;
        }
        return employeeId == null && sessions.size() == 1 ? sessions.values().iterator().next() : null;
    }

    // ---- JSON helpers ----

    static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) return null;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }
    /** A new record id: 24 hex digits, as the app's ids. */
    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** A date as the app's JSON holds it: {"$date": millis}. */
    public static JsonObject date(long millis) {
        JsonObject date = new JsonObject();
        date.addProperty("$date", millis);
        return date;
    }

    /** The present time in the pattern, China's locale. */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** MD5 of the text as the app's MD5Utils.encode gives it: lowercase hex. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }


    /** A string field; an {"$oid": ...} id counts as its string. Null when missing. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject() && e.getAsJsonObject().has("$oid")) return e.getAsJsonObject().get("$oid").getAsString();
        return e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    public static JsonObject oid(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("$oid", id);
        return o;
    }
}
