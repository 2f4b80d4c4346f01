// Stand-in of the app's server (stubs/server), not the real one: a small HTTP server on a loopback port that
// answers the app's requests from in-memory state seeded by resources/laundry/server/seed.json.
// This class is the router: it starts and stops the server, routes by the path after "/soa/" (the app names
// many hosts and prefixes for one endpoint), reads the request's parameters and wraps every answer in the
// app's envelope (bean/LzyResponse: result, info, data, systemTime; result 0 = success).
package laundry.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class StubServer {

    /** One endpoint: computes the answer's data from the request and the state, or throws {@link Fail}. */
    public interface Handler {
        Object handle(Req req, State state);
    }

    /** A refused request: its code goes out as result (and code), its message as info, lt as lt, data (if any) as data. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final long lt;
        final transient JsonElement data;

        public Fail(int code, String info) {
            this(code, info, 0);
        }

        public Fail(int code, String info, long lt) {
            this(code, info, lt, null);
        }

        /** A refusal that also tells what it found (e.g. the member that already has the phone). */
        public Fail(int code, String info, JsonElement data) {
            this(code, info, 0, data);
        }

        private Fail(int code, String info, long lt, JsonElement data) {
            super(info);
            this.code = code;
            this.lt = lt;
            this.data = data;
        }
    }

    public static final int OK = 0;
    public static final int ERROR = -1;
    /** The device is not logged in (never, logged out, or logged out by a login elsewhere at lt): the app asks to log in again. */
    public static final int NOT_LOGGED_IN = -101;
    public static final int UNKNOWN_ENDPOINT = -404;

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, Handler> ROUTES = new TreeMap<>();

    static {
        AuthHandlers.register();
        HomeHandlers.register();
        MessageHandlers.register();
        OrderHandlers.register();
        OrderDetailHandlers.register();
        WashHandlers.register();
        PayHandlers.register();
        MemberHandlers.register();
        CardHandlers.register();
        DeviceHandlers.register();
        UploadHandlers.register();
    }

    private static HttpServer server;
    private static State state;

    private StubServer() {
    }

    /** Adds an endpoint; path is what follows "/soa/", e.g. "appApi/login". A path ending in "/" also takes what follows it. */
    static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** Starts with fresh state from the seed on 127.0.0.1 (port 0 = any free port); returns e.g. "http://127.0.0.1:18080". */
    public static synchronized String start(int port) throws IOException {
        stop();
        state = State.fromSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::serve);
        server.start();
        return url();
    }

    public static void stop() {
        HttpServer running;
        synchronized (StubServer.class) {
            running = server;
            server = null;
        }
        // outside the lock: stopping waits for a request in flight, whose handler takes the lock
        if (running != null) {
            running.stop(0);
        }
    }

    public static synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The running server's state, for tests that set up or check what the server holds. */
    public static synchronized State state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        System.out.println("stand-in server listening on " + start(port));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int soa = path.indexOf("/soa/");
        String endpoint = soa < 0 ? path : path.substring(soa + "/soa/".length());
        while (endpoint.endsWith("/")) endpoint = endpoint.substring(0, endpoint.length() - 1);
        JsonObject envelope;
        byte[] raw = null;
        int status = 200;
        synchronized (StubServer.class) {
            Handler handler = find(endpoint);
            if (handler == null && "GET".equals(exchange.getRequestMethod())) {
                // an uploaded image, fetched from the bucket's public address (path = its key)
                handler = UploadHandlers.publicObject(state, endpoint.substring(1));
            }
            if (handler == null) {
                state.unknownPaths.add(endpoint);
                System.err.println("[stub-server] unknown endpoint: " + exchange.getRequestMethod() + " " + path);
                envelope = envelope(UNKNOWN_ENDPOINT, "服务器没有这个接口: " + endpoint, null, 0);
            } else {
                try {
                    Req req = Req.read(exchange, endpoint);
                    Object data = handler.handle(req, state);
                    // raw bytes (an image, or a device's own answer) go out as they are, outside the envelope
                    if (data instanceof byte[]) raw = (byte[]) data;
                    envelope = envelope(OK, "成功", raw != null ? null : data, 0);
                } catch (Fail f) {
                    envelope = envelope(f.code, f.getMessage(), f.data, f.lt);
                    // a refusal in HTTP's own codes (the object store's) goes out as that status
                    if (f.code >= 400 && f.code < 600) status = f.code;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    envelope = envelope(ERROR, "服务器内部错误: " + e, null, 0);
                }
                System.err.println("[stub-server] " + endpoint + " -> " + envelope.get("result"));
            }
        }
        byte[] body = raw != null ? raw : GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw == null || raw.length == 0 ? "application/json;charset=utf-8"
                : raw[0] == (byte) 0x89 ? "image/png" : raw[0] == (byte) 0xFF ? "image/jpeg" : "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Handler find(String endpoint) {
        Handler handler = ROUTES.get(endpoint);
        if (handler != null) return handler;
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            if (e.getKey().endsWith("/") && endpoint.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    private static JsonObject envelope(int result, String info, Object data, long lt) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", result);
        if (result != OK) envelope.addProperty("code", result);
        if (lt != 0) envelope.addProperty("lt", lt);
        envelope.addProperty("info", info);
        if (data != null) envelope.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        envelope.addProperty("systemTime", System.currentTimeMillis());
        return envelope;
    }

    /** A request's parameters from the query, a form or multipart body, or a JSON body (top-level values). */
    public static final class Req {
        public final String endpoint;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The files of a multipart body by part name. */
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public JsonObject json;
        /** The request as sent: method, headers (e.g. Host, Authorization) and the body's bytes (an uploaded object). */
        public String method;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;

        Req(String endpoint) {
            this.endpoint = endpoint;
        }

        static Req read(HttpExchange exchange, String endpoint) throws IOException {
            Req req = new Req(endpoint);
            req.form(exchange.getRequestURI().getRawQuery());
            req.method = exchange.getRequestMethod();
            req.headers = exchange.getRequestHeaders();
            req.body = exchange.getRequestBody().readAllBytes();
            String body = new String(req.body, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("octet-stream") || type.startsWith("image/")) {
                // an object's bytes (an upload), no parameters
            } else if (type.contains("multipart/form-data")) {
                // one char a byte, so that a file's bytes come through as they were sent
                req.multipart(new String(req.body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + "boundary=".length()));
            } else if (type.contains("json") || body.trim().startsWith("{")) {
                if (!body.isBlank()) req.json(JsonParser.parseString(body).getAsJsonObject());
            } else {
                req.form(body);
            }
            return req;
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void json(JsonObject object) {
            json = object;
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            }
        }

        private void multipart(String body, String boundary) {
            for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary.replace("\"", "")))) {
                int end = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (end < 0 || name < 0 || name > end) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(end + 4);
                byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
                int file = part.substring(0, end).indexOf("filename=\"");
                if (file >= 0) {
                    String fileName = part.substring(file + 10, part.indexOf('"', file + 10));
                    files.put(key, new Upload(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), bytes));
                } else {
                    params.put(key, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /** A file of a multipart body: its name as sent and its bytes. */
        public static final class Upload {
            public final String fileName;
            public final byte[] bytes;

            Upload(String fileName, byte[] bytes) {
                this.fileName = fileName;
                this.bytes = bytes;
            }
        }

        /** The parameter, or null when it is missing or empty. */
        public String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        public String required(String name) {
            String value = param(name);
            if (value == null) throw new Fail(ERROR, "缺少参数: " + name);
            return value;
        }

        public int intParam(String name, int fallback) {
            String value = param(name);
            try {
                return value == null ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new Fail(ERROR, "参数格式错误: " + name);
            }
        }

        /** A required whole amount (fen); "12.00" passes as 12, "12.5" is refused. */
        public long longParam(String name) {
            try {
                return new java.math.BigDecimal(required(name).trim()).longValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                throw new Fail(ERROR, "参数格式错误: " + name);
            }
        }
    }
}
