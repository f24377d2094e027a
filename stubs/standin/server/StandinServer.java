/*
 * STAND-IN for the app's backend servers (not part of the app): a small working replacement of the
 * accounts, united (goods-stocks, orders, wants), basic, pay, im and chats hosts, the Qiniu upload
 * host and the parts-SDK gateway, all on one HTTP server bound to 127.0.0.1 (the app's setting
 * -Dstandin.url=http://127.0.0.1:PORT/ points every host here; paths do not collide).
 * State lives in memory and is computed from the requests; what a real backend would already hold
 * (areas, brands, categories, parts, sellers and their offers, VIN packages, staff, the demo
 * accounts) comes from catalogue.json beside these classes.
 * No outside services: SMS codes are printed to the log ("SMS to <phone>: <code>"), payments stay
 * unpaid, the WeChat service (sns/oauth2 and sns/userinfo paths) is not here and the parts-SDK licence login always refuses.
 * Run: java -cp <classes>:gson-2.8.5.jar standin.server.StandinServer <port>   (0 = a free port)
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandinServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long SMS_TTL = 10 * 60 * 1000L;

    final Data data;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> byPhone = new HashMap<>();
    final Set<String> resetAllowed = new HashSet<>();
    final Accounts accountsApi;
    final Goods goods;
    final Orders orders;
    final Wants wants;
    final Chats chats;
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService executor;
    private int nextId = 1;
    private int nextAccountId = 10001;

    private StandinServer(int port) throws IOException {
        data = Data.load();
        accountsApi = new Accounts(this);
        goods = new Goods(this);
        orders = new Orders(this);
        wants = new Wants(this);
        chats = new Chats(this);
        Gateway.register(this);
        accountsApi.seed();
        wants.seed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StandinServer start(int port) throws IOException {
        return new StandinServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandinServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- hooks for tests (no endpoint reaches them) ----

    /** The last SMS code made for the phone, any purpose; null if none. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** Operator side (no screen in the app): publishes the app version that app-versions/check offers; its apk is served under files/apk/. */
    public synchronized void publishVersion(int versionCode, String versionName, String changeLog, boolean force) {
        JsonObject v = data.root.getAsJsonObject("version");
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("changeLog", changeLog);
        v.addProperty("isForce", force);
        v.addProperty("apkPath", "files/apk/partsmall-" + versionName + ".apk");
    }

    /**
     * Seller side (no screen in the app): moves an order to a status, e.g. 2 accepted, 3 shipped. An order that waits
     * for online payment (8, 9) stays unpaid: it is not moved to 2, 3 or 4.
     */
    public synchronized void setOrderStatus(int orderId, int status) {
        orders.sellerSetStatus(orderId, status, false);
    }

    /** Staff side (no screen in the app): a staff member writes to the account; returns the message id. */
    public synchronized long sendAsStaff(long staffId, String phone, String content) {
        return chats.add(staffId, byPhone.get(phone).id, content, 1);
    }

    // ---- shared services ----

    synchronized int nextId() {
        return nextId++;
    }

    Account newAccount(String phone, String password) {
        Account a = new Account(nextAccountId++, phone, password);
        accounts.put(a.id, a);
        byPhone.put(phone, a);
        return a;
    }

    String random(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Makes, keeps and logs a 6-digit code for the phone and purpose. */
    String sendSms(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + purpose, new String[]{code, "" + System.currentTimeMillis()});
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** Checks and uses up a code sent for the phone and purpose. */
    void checkSms(String phone, String purpose, String code) {
        String[] sent = smsCodes.get(phone + "|" + purpose);
        if (sent == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_TTL) {
            throw err("captcha-err", "验证码错误或已过期");
        }
        smsCodes.remove(phone + "|" + purpose);
    }

    /** Opens a session for the account and sets its cookie on the reply. */
    void login(Req r, Account a) {
        String token = random(16);
        sessions.put(token, a);
        r.outHeaders.put("Set-Cookie", "SESSION=" + token + "; Path=/");
    }

    /** The account of the Cookie header (raw "SESSION=<token>"), or a token-err reply. */
    Account user(Req r) {
        String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
        Account a = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                a = sessions.get(p.startsWith("SESSION=") ? p.substring(8) : p);
                if (a != null) {
                    break;
                }
            }
        }
        if (a == null) {
            throw err("token-err", "登录已失效，请重新登录");
        }
        return a;
    }

    void notice(Account a, String title, String subtitle, String content, String type, int assocId) {
        Account.Notice n = new Account.Notice();
        n.id = nextId();
        n.title = title;
        n.subtitle = subtitle;
        n.content = content;
        n.type = type;
        n.assocId = assocId;
        n.time = time(System.currentTimeMillis());
        a.notices.add(0, n);
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        String method;
        String[] parts;
        Handler handler;
    }

    /** Registers a handler; "{name}" matches one segment, a last "**" the rest. Literal routes first. */
    void on(String method, String pattern, Handler h) {
        Route rt = new Route();
        rt.method = method;
        rt.parts = pattern.isEmpty() ? new String[0] : pattern.split("/");
        rt.handler = h;
        routes.add(rt);
    }

    private boolean match(Route rt, Req r) {
        if (!rt.method.equals(r.method)) {
            return false;
        }
        String[] segs = r.segs;
        for (int i = 0; i < rt.parts.length; i++) {
            String p = rt.parts[i];
            if (p.equals("**")) {
                StringBuilder rest = new StringBuilder();
                for (int j = i; j < segs.length; j++) {
                    rest.append(j > i ? "/" : "").append(segs[j]);
                }
                r.vars.put("**", rest.toString());
                return i < segs.length;
            }
            if (i >= segs.length) {
                return false;
            }
            if (p.startsWith("{")) {
                r.vars.put(p.substring(1, p.length() - 1), segs[i]);
            } else if (!p.equals(segs[i])) {
                return false;
            }
        }
        return rt.parts.length == segs.length;
    }

    private void handle(HttpExchange ex) {
        try {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            Req r = new Req(this, ex);
            Object out;
            int status = 200;
            try {
                synchronized (this) {
                    out = dispatch(r);
                }
            } catch (ApiError e) {
                out = envelope(e.code, e.getMessage(), null);
                status = e.status;
            }
            if (!(out instanceof Raw)) {
                out = Raw.json(status, out);
            }
            Raw raw = (Raw) out;
            for (Map.Entry<String, String> h : r.outHeaders.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            if (raw.bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(raw.bytes);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] b = GSON.toJson(envelope("server-err", "服务器内部错误", null)).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException ignored) {
                // the reply was already under way
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        for (Route rt : routes) {
            r.vars.clear();
            if (match(rt, r)) {
                Object data = rt.handler.handle(r);
                return data instanceof Raw ? data : envelope("ok", "成功", data);
            }
        }
        throw new ApiError("not-found", "接口不存在", 404);
    }

    static Map<String, Object> envelope(String code, String message, Object data) {
        return m("code", code, "message", message, "data", data);
    }

    // ---- small helpers ----

    static ApiError err(String code, String message) {
        return new ApiError(code, message, 200);
    }

    static final class ApiError extends RuntimeException {
        final String code;
        final int status;

        ApiError(String code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    /** A reply sent as is, without the envelope. */
    static final class Raw {
        int status;
        String type;
        byte[] bytes;

        static Raw of(int status, String type, byte[] bytes) {
            Raw r = new Raw();
            r.status = status;
            r.type = type;
            r.bytes = bytes;
            return r;
        }

        static Raw json(int status, Object body) {
            return of(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String today() {
        return time(System.currentTimeMillis()).substring(0, 10);
    }

    /** One page of rows as {rows,totalPage,totalSize}. */
    static Map<String, Object> page(List<?> all, int page, int size) {
        size = size < 1 ? 10 : size;
        page = Math.max(page, 1);
        int from = Math.min((page - 1) * size, all.size());
        return m("rows", new ArrayList<Object>(all.subList(from, Math.min(from + size, all.size()))),
                "totalPage", (all.size() + size - 1) / size, "totalSize", all.size());
    }

    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One request: path segments, query and form parameters, body (JSON or multipart), reply headers. */
    static final class Req {
        final StandinServer s;
        final HttpExchange ex;
        final String method;
        final String[] segs;
        final Map<String, String> vars = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> outHeaders = new LinkedHashMap<>();
        final byte[] body;
        private JsonElement json;

        Req(StandinServer s, HttpExchange ex) throws IOException {
            this.s = s;
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            List<String> list = new ArrayList<>();
            for (String seg : path.split("/")) {
                if (!seg.isEmpty()) {
                    list.add(decode(seg));
                }
            }
            segs = list.toArray(new String[0]);
            parseForm(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                Multipart.parse(body, ex.getRequestHeaders().getFirst("Content-Type"), params, files);
            }
        }

        private void parseForm(String q) {
            if (q == null) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        Account user() {
            return s.user(this);
        }

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        int pi(String k, int def) {
            return toInt(p(k), def);
        }

        String var(String k) {
            return vars.get(k);
        }

        JsonElement json() {
            if (json == null) {
                try {
                    json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw err("param-err", "请求数据格式错误");
                }
            }
            return json;
        }

        JsonObject j() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        String js(String k) {
            return Data.s(j(), k).trim();
        }

        int ji(String k, int def) {
            return toInt(js(k), def);
        }

        long jl(String k) {
            return toLong(js(k));
        }

        /** "http://host:port/" as the client addressed this server. */
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host == null ? "127.0.0.1:" + s.port() : host) + "/";
        }

        private static String decode(String v) {
            try {
                return URLDecoder.decode(v, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return v;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** multipart/form-data: text fields into params, parts with a filename into files. */
    static final class Multipart {
        static void parse(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
            int bi = type.indexOf("boundary=");
            if (bi < 0) {
                return;
            }
            String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    String name = attr(head, "name");
                    if (attr(head, "filename") != null) {
                        files.put(name, content);
                    } else if (name != null) {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf("; " + key + "=\"");
            if (i < 0) {
                return null;
            }
            int from = i + key.length() + 4;
            return head.substring(from, head.indexOf('"', from));
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
