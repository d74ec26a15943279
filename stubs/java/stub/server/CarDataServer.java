/* Server stand-in (not a library): plays the app's backend on this machine, on 127.0.0.1 only, with the
 * JDK's HTTP server. The core holds the routing table, the sessions, the request object and the helpers
 * shared by the areas (paging, filters, answers, times); each area registers its paths from its own
 * class (SignInApi, ...). The state is the data file (Data), changed in memory by the calls. */
package stub.server;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CarDataServer {

    /** An endpoint: returns the answer body (a String is sent as it is, a byte[] as bytes, null as no
     *  body, anything else as its JSON); it may set r.status, r.contentType and r.headers. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The state, read by every area. */
    public static volatile Data data;

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> OPEN = new ConcurrentHashMap<>();
    /** SESSIONID -> U_ID */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static Path dataFile;
    private static String base;

    /** Starts the server once per JVM (port 0 = any free port) and returns its base URL, with the
     *  trailing slash; later calls return the same URL. */
    public static synchronized String start(int port) {
        if (base != null) return base;
        try {
            dataFile = Paths.get(System.getProperty("cardata.data", "stubs/java/stub/server/data.json"));
            data = Data.load(dataFile);
            // Each area adds its register() call here.
            SignInApi.register();
            ScheduleApi.register();
            PositionApi.register();
            CheckApi.register();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", CarDataServer::serve);
            // The dispatcher thread takes the daemon flag of the thread that starts it, so that the
            // server never keeps a test JVM alive.
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            return base;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads the data file again (the state the calls changed is dropped; sessions are kept). */
    public static synchronized void reload() throws Exception {
        data = Data.load(dataFile);
        Tracks.clear();
    }

    public static String base() { return base; }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join(); // keeps running until killed
    }

    /** Registers a path that needs a signed-in user (without one: the NO_SESSION body). The
     *  path is the one after the base URL, as the app forms it ("api/x/Y"). Returns the handler it
     *  replaces, if any. */
    public static Handler route(String path, Handler h) {
        return ROUTES.put("/" + path, h);
    }

    /** Registers a path answered without a session. */
    public static void open(String path, Handler h) {
        route(path, h);
        OPEN.put("/" + path, true);
    }

    /** The answer to a call that needs a session and has none, sent with HTTP 200 (NetThread hands the
     *  app "" for any other status): the keys the callers read as a failure (code neither 200 nor 1,
     *  info/message text, success false). */
    public static final Map<String, Object> NO_SESSION = map("code", 401, "info", "请先登录", "message", "请先登录", "success", false);

    private static void serve(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        Object body;
        try {
            Handler h = ROUTES.get(r.path);
            if (h == null) {
                r.status = 404;
                body = map("code", 404, "info", "no such path: " + r.path);
            } else if (r.user == null && !OPEN.containsKey(r.path)) {
                body = NO_SESSION;
            } else {
                body = h.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.status = 500;
            body = map("code", 500, "info", String.valueOf(e));
        }
        byte[] out = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body
                : (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        r.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** One call: what came in, and the status and headers of the answer. */
    public static class Req {
        public final String method, path;
        /** Query and x-www-form-urlencoded parameters, URL-decoded as UTF-8. */
        public final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        /** The body when it is a JSON object, else null. */
        public JsonObject json;
        /** The signed-in user of the session, or null. */
        public Data.User user;
        public int status = 200;
        public String contentType = "application/json;charset=UTF-8";
        public final Map<String, String> headers = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            // The raw target: the JDK reads "//wx/x" as authority "wx", so the path is cut from the string.
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            path = q < 0 ? raw : raw.substring(0, q);
            if (q >= 0) parse(raw.substring(q + 1), query);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type.contains("x-www-form-urlencoded")) {
                parse(new String(body, ISO_8859_1), form);
            } else if (new String(body, UTF_8).trim().startsWith("{")) {
                json = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            }
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String pair : c.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv[0].equals("SESSIONID") && kv.length == 2 && SESSIONS.containsKey(kv[1])) {
                        user = data.user(SESSIONS.get(kv[1]));
                    }
                }
            }
        }

        private static void parse(String s, Map<String, String> into) {
            // Values the app sends unencoded arrive as raw UTF-8 bytes read one char per byte.
            s = new String(s.getBytes(ISO_8859_1), UTF_8);
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }

        /** A parameter from the query, else the form, else the JSON body; null when absent. */
        public String p(String key) {
            if (query.containsKey(key)) return query.get(key);
            if (form.containsKey(key)) return form.get(key);
            JsonElement e = json == null ? null : json.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public int i(String key, int def) {
            return has(key) ? Integer.parseInt(p(key).trim()) : def;
        }

        /** Whether the parameter is a filter in force: present, not "" and not "-1". */
        public boolean has(String key) {
            String v = p(key);
            return v != null && !v.trim().isEmpty() && !v.trim().equals("-1");
        }

        /** A row's value passes the filter key: no filter, or equal to it. */
        public boolean fits(String key, String value) {
            return !has(key) || p(key).trim().equals(value);
        }

        /** Signs this session in as u: a new session, sent back as the SESSIONID cookie. */
        public void signIn(Data.User u) {
            String id = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(id, u.U_ID);
            headers.put("Set-Cookie", "SESSIONID=" + id + "; Path=/");
            user = u;
        }
    }

    // ---- helpers shared by the areas ----

    /** A JSON object in key order: map("code", 1, "message", "ok"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The rows [iDisplayStart, iDisplayLength) the app asks for: it sends (0,9), (9,18), (18,27). */
    public static <T> List<T> page(List<T> rows, Req r) {
        int from = Math.min(r.i("iDisplayStart", 0), rows.size());
        int to = Math.max(from, Math.min(r.i("iDisplayLength", rows.size()), rows.size()));
        return new ArrayList<>(rows.subList(from, to));
    }

    /** A list answer: {"iTotalRecords": all, "aaData": [the page asked for]}. */
    public static Map<String, Object> table(List<?> rows, Req r) {
        return map("iTotalRecords", rows.size(), "aaData", page(rows, r));
    }

    /** The answer of a state change as the app reads it: code 1 = done. */
    public static Map<String, Object> ok(String message) {
        return map("code", 1, "message", message);
    }

    public static Map<String, Object> fail(String message) {
        return map("code", 0, "message", message);
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static long now() {
        return System.currentTimeMillis();
    }

    /** "yyyy-MM-dd HH:mm:ss" in the local zone. */
    public static String fmt(long t) {
        return TIME.format(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()));
    }

    /** "yyyy-MM-dd" in the local zone. */
    public static String date(long t) {
        return fmt(t).substring(0, 10);
    }

    /** Reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" (local zone). */
    public static long parse(String s) {
        s = s.trim();
        if (s.length() == 10) s += " 00:00:00";
        if (s.length() == 16) s += ":00";
        return LocalDateTime.parse(s, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
