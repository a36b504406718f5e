// Stand-in for the app's backend server, which can't be had here: HTTP plumbing, routing by path, the {code,msg,result} envelope, auth and test hooks.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A small working replacement of the app's server: binds 127.0.0.1 only, routes by path, ignores the host. */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (d, t, c) ->
                    d == Math.rint(d) && !d.isInfinite() ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d))
            .create();

    /** A refusal the user should see: answered as {code, msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
        Fail(String msg) { this(0, msg); }
    }

    /** A raw (non-envelope) answer: the map SDK's formats and stored files. */
    static final class Raw {
        final String type; final byte[] body;
        Raw(String type, byte[] body) { this.type = type; this.body = body; }
        static Raw json(Object o) { return new Raw("application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
    }

    interface Api { Object call(Req r) throws Exception; }

    /** One request: scalar params (query string, form body or multipart fields), a JSON body, uploaded files, the user. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> outHeaders = new HashMap<>();
        Object json;
        byte[] body = new byte[0];
        String msg;                                          // the success message, when not the default
        State.User user;
        Req(String path) { this.path = path; }

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k, String msg) { String v = s(k); if (v.isEmpty()) throw new Fail(msg); return v; }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
        double d(String k, double def) { try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; } }
        boolean b(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }
        /** The JSON body as a map (empty when absent). */
        @SuppressWarnings("unchecked") Map<String, Object> jmap() { return json instanceof Map ? (Map<String, Object>) json : new HashMap<>(); }
    }

    private static final class Route { final boolean auth; final Api api; Route(boolean a, Api api) { auth = a; this.api = api; } }

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    final State state;

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        state = new State(System.getProperty("server.data", "stubs/server/data.json"), "http://127.0.0.1:" + http.getAddress().getPort());
        AccountApi.register(this, state);
        StationApi.register(this, state);
        ChargeApi.register(this, state);
        WalletApi.register(this, state);
        InvoiceApi.register(this, state);
        MemberApi.register(this, state);
        MessageApi.register(this, state);
        ActivityApi.register(this, state);
        MapApi.register(this, state);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port). */
    public static StubServer start(int port) {
        try { return new StubServer(port); } catch (Exception e) { throw new IllegalStateException("server start failed: " + e, e); }
    }

    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- test hooks (called by tests only) ----
    /** The last SMS code sent to this mobile, or null. */
    public String smsCode(String mobile) { synchronized (state) { return state.smsCode(mobile); } }
    /** Marks a recharge order paid; the next aliQuery/wxQuery credits the balance once. */
    public void markPaid(String orderNo) { synchronized (state) { state.markPaid(orderNo); } }
    /** The number of the user's last recharge order, or null. */
    public String lastRechargeOrder(String mobile) { synchronized (state) { return state.lastRechargeOrder(mobile); } }
    /** The user's available balance in fen, or -1 when no such user. */
    public long balance(String mobile) { synchronized (state) { State.User u = state.userByMobile(mobile); return u == null ? -1 : u.available(); } }
    /** The business-cooperation applications stored so far. */
    public java.util.List<Map<String, Object>> business() { synchronized (state) { return new java.util.ArrayList<>(state.business); } }

    void route(String path, boolean auth, Api api) { routes.put(path, new Route(auth, api)); }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "").replaceAll("//+", "/");
            Req r = parse(ex, path);
            Object result = null; int code = 1; String msg = "成功";
            synchronized (state) {
                Route rt = routes.get(path);
                String token = ex.getRequestHeaders().getFirst("authToken");
                r.user = state.userByToken(token);
                try {
                    if (rt == null && path.startsWith("/files/")) result = state.file(path.substring(7));
                    else if (rt == null) throw new Fail(404, "没有这个接口: " + path);
                    else if (rt.auth && r.user == null) throw new Fail(99, "登录已失效，请重新登录");
                    else result = rt.api.call(r);
                    if (r.msg != null) msg = r.msg;
                } catch (Fail f) {
                    code = f.code; msg = f.getMessage();
                } catch (Exception e) {
                    code = 500; msg = "服务器错误: " + e;
                    e.printStackTrace();
                }
            }
            for (Map.Entry<String, String> h : r.outHeaders.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            Raw raw;
            if (result instanceof Raw) raw = (Raw) result;
            else {
                Map<String, Object> env = new LinkedHashMap<>();
                env.put("code", code); env.put("msg", msg); env.put("success", code == 1); env.put("result", result);
                raw = Raw.json(env);
            }
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(200, raw.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(raw.body); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex, String path) throws Exception {
        Req r = new Req(path);
        form(ex.getRequestURI().getRawQuery(), r.p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192]; int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            r.body = bo.toByteArray();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("multipart/")) multipart(r, ex.getRequestHeaders().getFirst("Content-Type"));
        else if (ct.startsWith("application/x-www-form-urlencoded")) form(text, r.p);
        else if (text.startsWith("{") || text.startsWith("[")) {
            try { r.json = GSON.fromJson(text, Object.class); } catch (RuntimeException e) { throw new Fail("请求格式错误"); }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body: parts with a filename go to files, the others to params. */
    private static void multipart(Req r, String contentType) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] d = r.body, sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(d, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;                 // skip boundary and CRLF
            int next = indexOf(d, sep, start);
            if (next < 0 || start >= d.length) break;
            int hEnd = indexOf(d, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0 || hEnd > next) break;
            String head = new String(d, start, hEnd - start, StandardCharsets.UTF_8);
            int bodyEnd = next - 2;                          // CRLF before the next boundary
            byte[] part = java.util.Arrays.copyOfRange(d, hEnd + 4, Math.max(hEnd + 4, bodyEnd));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) r.files.put(name, part);
                else r.p.put(name, new String(part, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] d, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= d.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (d[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + s.url());
        Thread.currentThread().join();
    }
}
