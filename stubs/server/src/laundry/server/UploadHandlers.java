// Stand-in of the app's server (stubs/server): uploads. The employee's temporary upload credentials
// (employee/get/token, read by GApp.fetchOssToken), the object store the OSS client puts images to (GApp points
// its endpoint at server.url, so a put arrives path-style as PUT /<bucket>/<key>, signed "OSS id:signature"),
// and the signature a customer draws on handover (order/setAutograph). Issued credentials are the table
// "ossTokens" {accessKeyId, accessKeySecret, securityToken, expiration (epoch seconds), employeeId, merchantId};
// stored objects the table "objects" {bucket, key, contentType, size, data (the bytes, Base64), employeeId}.
package laundry.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import laundry.server.State.Session;
import laundry.server.StubServer.Fail;
import laundry.server.StubServer.Req;

import static laundry.server.State.str;

final class UploadHandlers {

    /** How long issued credentials hold, in seconds. */
    static final long TOKEN_SECONDS = 3600;

    private UploadHandlers() {
    }

    static void register() {
        StubServer.route("employee/get/token", UploadHandlers::token);
        // the buckets the app puts to (GApp.OSS_BUCKET, and the member photo's)
        StubServer.route("/wmxyj/", UploadHandlers::putObject);
        StubServer.route("/demo-bucket/", UploadHandlers::putObject);
        StubServer.route("order/setAutograph", UploadHandlers::setAutograph);
    }

    /** merchantId, employeeId: new temporary credentials for the logged-in employee. */
    static Object token(Req req, State state) {
        Session session = state.session(req);
        JsonObject token = new JsonObject();
        token.addProperty("accessKeyId", "STS." + State.newId());
        token.addProperty("accessKeySecret", State.newId());
        token.addProperty("securityToken", State.newId() + State.newId());
        token.addProperty("expiration", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        JsonObject kept = token.deepCopy();
        kept.addProperty("employeeId", session.employeeId);
        kept.addProperty("merchantId", session.merchantId);
        state.table("ossTokens").add(kept);
        return token;
    }

    /**
     * PUT /bucket/key with the object's bytes: kept under bucket and key (a second put of the key replaces it).
     * Refused with 403 unless signed by credentials this server issued, unexpired, with their security token.
     */
    static Object putObject(Req req, State state) {
        if (!"PUT".equals(req.method)) throw new Fail(405, "MethodNotAllowed");
        String path = req.endpoint.substring(1);
        int slash = path.indexOf('/');
        String bucket = path.substring(0, slash);
        String key = path.substring(slash + 1);
        JsonObject token = signer(req, state, "/" + path);
        JsonObject object = null;
        for (JsonElement e : state.table("objects")) {
            JsonObject o = e.getAsJsonObject();
            if (bucket.equals(str(o, "bucket")) && key.equals(str(o, "key"))) object = o;
        }
        if (object == null) {
            object = new JsonObject();
            state.table("objects").add(object);
        }
        object.addProperty("bucket", bucket);
        object.addProperty("key", key);
        object.addProperty("contentType", req.headers.getFirst("Content-Type"));
        object.addProperty("size", req.body.length);
        object.addProperty("data", Base64.getEncoder().encodeToString(req.body));
        object.addProperty("employeeId", str(token, "employeeId"));
        return new byte[0];
    }

    /** The object stored under key in any bucket, served as its bytes; null when there is none. */
    static StubServer.Handler publicObject(State state, String key) {
        JsonObject object = State.find(state.table("objects"), "key", key);
        return object == null ? null : (req, s) -> Base64.getDecoder().decode(str(object, "data"));
    }

    /** The issued credentials that signed the request (OSS signature version 1); refused with 403 otherwise. */
    private static JsonObject signer(Req req, State state, String resource) {
        String authorization = String.valueOf(req.headers.getFirst("Authorization"));
        int colon = authorization.lastIndexOf(':');
        if (!authorization.startsWith("OSS ") || colon < 0) throw new Fail(403, "AccessDenied");
        JsonObject token = State.find(state.table("ossTokens"), "accessKeyId", authorization.substring(4, colon));
        if (token == null) throw new Fail(403, "InvalidAccessKeyId");
        if (token.get("expiration").getAsLong() < System.currentTimeMillis() / 1000) throw new Fail(403, "SecurityTokenExpired");
        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, java.util.List<String>> h : req.headers.entrySet()) {
            String name = h.getKey().toLowerCase(java.util.Locale.ROOT);
            if (name.startsWith("x-oss-")) ossHeaders.put(name, h.getValue().get(0).trim());
        }
        if (!str(token, "securityToken").equals(ossHeaders.get("x-oss-security-token"))) {
            throw new Fail(403, "InvalidSecurityToken");
        }
        StringBuilder toSign = new StringBuilder(req.method).append('\n')
                .append(header(req, "Content-MD5")).append('\n')
                .append(header(req, "Content-Type")).append('\n')
                .append(header(req, "Date")).append('\n');
        ossHeaders.forEach((name, value) -> toSign.append(name).append(':').append(value).append('\n'));
        toSign.append(resource);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(str(token, "accessKeySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            if (!signature.equals(authorization.substring(colon + 1))) throw new Fail(403, "SignatureDoesNotMatch");
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    private static String header(Req req, String name) {
        String value = req.headers.getFirst(name);
        return value == null ? "" : value;
    }

    /**
     * orderId, autograph (JSON array of {pic: object key}), clothesId (optional): the signature is kept on that
     * piece, else on the order.
     */
    static Object setAutograph(Req req, State state) {
        JsonObject order = WashHandlers.order(state, state.session(req), req.required("orderId"));
        String clothesId = req.param("clothesId");
        JsonElement autograph = JsonParser.parseString(req.param("autograph") == null ? "[]" : req.param("autograph"));
        if (!autograph.isJsonArray()) throw new Fail(StubServer.ERROR, "参数格式错误: autograph");
        JsonArray pics = autograph.getAsJsonArray();
        (clothesId != null ? WashHandlers.piece(order, clothesId) : order).add("autograph", pics);
        return null;
    }
}
