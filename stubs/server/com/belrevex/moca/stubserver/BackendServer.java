// Stand-in for the app's HTTP API server, which cannot be had (replacement backend).
package com.belrevex.moca.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement backend: stands in for the app's HTTP API server, which cannot be had. It does the
 * work on its own in-memory state (Store) and answers in the app's envelope,
 * {"result":1,"data":...} or {"result":code,"msg":...,"data":null}, with every non-ASCII character
 * escaped and "application/json; charset=utf-8".
 *
 * Paths are matched case-insensitively with repeated slashes folded, as the app mixes both
 * ("moca/photoWall" and "moca/PhotoWall", ".../" + "/moca/Neighbour/Neighbours"). The signing
 * fields the app adds (time, key, skey, token_key) are not checked. A GET on any other path serves
 * the stored file at that path (uploads, the update package, pages a test put there).
 *
 * Handlers live in AccountApi (launch, accounts, system), SocialApi (profiles, relations,
 * visitors, nearby) and PostApi (uploads and dynamics).
 */
public final class BackendServer {

    /** A handler returns the value of "data"; a Call.ApiError becomes an error envelope. */
    public interface Handler {
        Object handle(Call call) throws Call.ApiError;
    }

    /** Told about each chat account the server creates (hx_id, hx_password), e.g. to register it
     * with the local XMPP server (ChatAccounts, set from the start). */
    public interface ChatAccountListener {
        void accountCreated(String hxId, String hxPassword);
    }

    /** Path of the update package offered by System/Info. */
    public static final String APK_PATH = "download/app-release.apk";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> unhandled = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Map<String, String>> lastParams =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** Test hook: normalized path to the body its next request gets instead of its handler's. */
    private final Map<String, String> answerOnce =
            Collections.synchronizedMap(new LinkedHashMap<String, String>());

    // settings a test can change; read under the store lock
    int updateType = 0;
    String updateVersion = "";
    int updateVersionCode = 0;
    String updateDesc = "";
    String startImage = "";
    String rpcAddress = "";
    int flags = 8;
    ChatAccountListener chatAccounts = new ChatAccounts();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        AccountApi.register(this);
        SocialApi.register(this);
        PostApi.register(this);
        GangingApi.register(this);
        GroupApi.register(this);
        DiscoverApi.register(this);
        ChatApi.register(this);
        MomentApi.register(this);
        EventApi.register(this);
        ProfileApi.register(this);
        OldApi.register(this);
        PayApi.register(this);
        ExchangeApi.register(this);
        NoticeApi.register(this);
        FlowerApi.register(this);
        // an update package is always on hand; a test may replace its bytes with setApk
        store.files.put("faq/faq-mobile1.html", page("FAQ", "Questions and answers."));
        store.files.put("moca/Client/index", page("Client", "Client page."));
        store.files.put(APK_PATH, new Store.StoredFile("application/vnd.android.package-archive",
                "PK stand-in update package".getBytes(StandardCharsets.US_ASCII)));
    }

    private static Store.StoredFile page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return new Store.StoredFile("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value the app's API base is set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (store.relay != null) {
            store.relay.stop();
        }
    }

    public Store store() {
        return store;
    }

    void route(String path, Handler h) {
        routes.put(normalize(path), h);
    }

    /** The handler routed at path, or null (lets an area extend another's reply). */
    Handler handler(String path) {
        return routes.get(normalize(path));
    }

    // ---- settings for tests ----

    /** What System/Info offers: type 0 none, 1 optional update, 2 forced update. */
    public void setUpdate(int type, String version, int versionCode, String desc) {
        synchronized (store) {
            updateType = type;
            updateVersion = version == null ? "" : version;
            updateVersionCode = versionCode;
            updateDesc = desc == null ? "" : desc;
        }
    }

    /** Bytes served at APK_PATH. */
    public void setApk(byte[] bytes) {
        putFile(APK_PATH, "application/vnd.android.package-archive", bytes);
    }

    /** Start image URL offered by System/Info (start_img_iphone_2); "" for none. */
    public void setStartImage(String url) {
        synchronized (store) {
            startImage = url == null ? "" : url;
        }
    }

    /** The RPC push server: System/GetDomainInfo hands out its "host:port", gifts run on its runway. */
    public void setRpc(RpcPushServer rpc) {
        synchronized (store) {
            rpcAddress = rpc.address();
            store.runway = rpc;
        }
    }

    /** Flag bits handed out by System/GetDomainInfo (8, 16, 128 are read by the app). */
    public void setFlags(int flags) {
        synchronized (store) {
            this.flags = flags;
        }
    }

    public void setChatAccountListener(ChatAccountListener l) {
        synchronized (store) {
            chatAccounts = l;
        }
    }

    /**
     * Creates an account as Register/Reg does, chat account included, without the captcha steps.
     * The password is given in plain text and kept as the md5 hex the app sends.
     */
    public Store.User addUser(String phone, String password, String nickname) {
        Store.User u;
        ChatAccountListener l;
        synchronized (store) {
            u = store.newUser();
            u.phone = phone;
            u.password = Store.md5(password);
            u.nickname = nickname;
            l = chatAccounts;
        }
        if (l != null) {
            l.accountCreated(u.hxId, u.hxPassword);
        }
        return u;
    }

    /**
     * Test hook: the next request to this path is answered with this body (e.g. an envelope with
     * an error code) instead of by its handler; later requests go to the handler again.
     */
    public void answerOnce(String path, String body) {
        answerOnce.put(normalize(path), body);
    }

    /** Serves bytes at a path (no leading slash), e.g. a page or an image. */
    public void putFile(String path, String contentType, byte[] bytes) {
        synchronized (store) {
            store.files.put(stripSlashes(path), new Store.StoredFile(contentType, bytes));
        }
    }

    /** The captcha last sent to a phone (there is no SMS), or null. */
    public String captchaFor(String phone) {
        synchronized (store) {
            Store.Captcha c = store.captchas.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** Normalized paths of all requests so far, in order. */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<String>(requestLog);
        }
    }

    /** Paths asked for that no handler and no stored file answered. */
    public List<String> unhandledPaths() {
        synchronized (unhandled) {
            return new ArrayList<String>(unhandled);
        }
    }

    /** Parameters of the last request to a path (any case), or null. */
    public Map<String, String> lastParams(String path) {
        return lastParams.get(normalize(path));
    }

    // ---- serving ----

    static String stripSlashes(String p) {
        String s = p.replaceAll("/{2,}", "/");
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    static String normalize(String p) {
        return stripSlashes(p).toLowerCase(Locale.ROOT);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            java.net.URI uri = ex.getRequestURI();
            String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) {
                // "POST //moca/Neighbour/Neighbours" parses as authority "moca": put it back
                rawPath = "/" + uri.getRawAuthority() + rawPath;
            }
            String path = stripSlashes(java.net.URLDecoder.decode(rawPath, "UTF-8"));
            String key = path.toLowerCase(Locale.ROOT);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "127.0.0.1:" + port();
            }
            Call call = new Call(ex.getRequestMethod(), path, "http://" + host + "/");
            call.addQuery(ex.getRequestURI().getRawQuery());
            byte[] body = Call.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                call.addMultipart(body, type);
            } else if (body.length > 0 && (type == null
                    || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
                call.addQuery(new String(body, StandardCharsets.ISO_8859_1));
            }
            requestLog.add(key);
            lastParams.put(key, new LinkedHashMap<String, String>(call.params()));

            String once = answerOnce.remove(key);
            if (once != null) {
                send(ex, 200, "application/json; charset=utf-8", once.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = routes.get(key);
            if (h != null) {
                String json;
                synchronized (store) {
                    json = answer(h, call);
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.US_ASCII));
                return;
            }
            Store.StoredFile f;
            synchronized (store) {
                f = findFile(path);
            }
            if (f != null) {
                send(ex, 200, f.contentType, f.bytes);
                return;
            }
            unhandled.add(key);
            send(ex, 404, "application/json; charset=utf-8",
                    envelopeError(-4, "no such path: " + path).getBytes(StandardCharsets.US_ASCII));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String answer(Handler h, Call call) {
        try {
            Object data = h.handle(call);
            if (data instanceof TopLevel) {
                TopLevel t = (TopLevel) data;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("result", 1);
                m.putAll(t.fields);
                m.put("data", t.data);
                return Json.write(m);
            }
            return Json.write(Json.obj("result", 1, "data", data));
        } catch (Call.ApiError e) {
            return envelopeError(e.code, e.getMessage());
        }
    }

    static String envelopeError(int code, String msg) {
        return Json.write(Json.obj("result", code, "msg", msg, "data", null));
    }

    /** A reply whose fields also sit at the top level of the envelope, beside "data". */
    static final class TopLevel {
        final Map<String, Object> fields;
        final Object data;

        TopLevel(Map<String, Object> fields, Object data) {
            this.fields = fields;
            this.data = data;
        }
    }

    private Store.StoredFile findFile(String path) {
        Store.StoredFile f = store.files.get(path);
        if (f != null) {
            return f;
        }
        // sized variants the app asks for: x_300.jpg, x_150.jpg, x_50.jpg fall back to x.jpg
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(.*)_(300|150|50)(\\.[A-Za-z0-9]+)$").matcher(path);
        if (m.matches()) {
            f = store.files.get(m.group(1) + m.group(3));
        }
        return f;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** Starts the backend on args[0] (default 0) and an RPC push server on args[1] (default 0). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int rpcPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        BackendServer s = start(port);
        RpcPushServer rpc = RpcPushServer.start(rpcPort);
        s.setRpc(rpc);
        System.out.println("backend http://127.0.0.1:" + s.port() + "/  rpc 127.0.0.1:" + rpc.port());
        Thread.currentThread().join();
    }
}
