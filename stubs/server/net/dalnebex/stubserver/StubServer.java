/*
 * Stands in for the app's API server, which cannot be had. It answers the calls the request
 * classes make (legacy json= form calls, the signed v2 JSON calls, the ad action and impression
 * servers, terms/privacy HTML, landing pages and the images it hands out) on this machine only,
 * under the name test-server.example that the code's own test switch selects
 * (AdPreferences.setTestVersion) and stubs/hosts maps here. State: see ServerState.
 *
 * Usage from tests (Robolectric):
 *   @RunWith(ServerTestRunner.class)          // net.dalnebex.ServerTestRunner, src/test/java
 *   ... StubServer.ensureStarted();            // once per test, cheap after the first call
 * ServerTestRunner keeps net.dalnebex.stubserver out of Robolectric's sandbox class loaders, so
 * every test class in the JVM shares this one server and its state. Ports 40404 (api and v2),
 * 20202 (/slideimp) and 30303 (/slideact) are fixed by the app: they are bound once per JVM, so
 * test JVMs side by side each run in a network namespace of their own (unshare -n). State stays
 * for the whole JVM: use an email of your own in each test. Lookups for tests, all
 * plain values:
 *   String addAccount(email, password)   signs up an email account (password in clear, stored
 *                                       as its sha256 hex like the app does); returns user_cd
 *   boolean addPoints(email, points)     an event entry in the account's ledger
 *   int points(email)                    current balance (earned minus spent), -1 if unknown
 *   String userCode(email)               user_cd or null
 *   int withdrawalCount(email), int attendanceDays(email)
 *   String gcmToken(udid), String nonce(udid), int uploadCount(), int inquiryCount()
 *   String salt(), String baseUrl()
 * Alone: java -cp <test-classes>:<gson.jar> net.dalnebex.stubserver.StubServer [dataDir]
 * with ADPOCKET_STUB_SALT set to the value libdummy.so sees; data from stubs/server/data.
 */
package net.dalnebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final String HOST = "test-server.example";
    public static final int API_PORT = 40404;
    public static final int IMP_PORT = 20202;
    public static final int ACT_PORT = 30303;

    /** Legacy paths whose request classes carry t and h: h must be hash(salt + t). */
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList(
            "/api/ad/get_ad_list", "/api/info/get_user_target_info", "/api/info/set_my_info",
            "/api/pwd/request_change", "/api/auth/request_signout", "/api/withdrawal/request_withdrawal",
            "/api/event/check_attendance", "/api/withdrawal/get_product_list", "/api/pwd/request_reset",
            "/api/auth/request_signup", "/api/app/log_upload", "/slideact", "/slideimp"));

    private static StubServer instance;

    private final ServerState state;
    private final String salt;

    private StubServer(Path dataDir) throws IOException {
        String s = System.getenv("ADPOCKET_STUB_SALT");
        salt = s == null ? "" : s;
        state = new ServerState(dataDir, "http://" + HOST + ":" + API_PORT);
    }

    /** Starts the server and binds its ports once per JVM; the state is kept for the whole JVM. */
    public static synchronized void ensureStarted() {
        try {
            if (instance == null) {
                StubServer server = new StubServer(Paths.get(System.getProperty("stubserver.data", "stubs/server/data")));
                server.bind();
                instance = server;
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("stubserver.data", args[0]);
        }
        ensureStarted();
        System.out.println("stub server on " + HOST + " ports " + API_PORT + ", " + IMP_PORT + ", " + ACT_PORT);
        Thread.currentThread().join();
    }

    private void bind() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        List<HttpServer> servers = new ArrayList<>();
        HttpServer api = HttpServer.create(new InetSocketAddress(loopback, API_PORT), 0);
        servers.add(api);
        api.createContext("/", this::handle);
        HttpServer imp = HttpServer.create(new InetSocketAddress(loopback, IMP_PORT), 0);
        servers.add(imp);
        imp.createContext("/slideimp", this::handle);
        HttpServer act = HttpServer.create(new InetSocketAddress(loopback, ACT_PORT), 0);
        servers.add(act);
        act.createContext("/slideact", this::handle);
        for (HttpServer s : servers) {
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
        }
        // started from a daemon thread, so the dispatcher threads are daemons too and never keep
        // a test JVM alive
        Thread starter = new Thread(() -> servers.forEach(HttpServer::start), "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- lookups for tests ----------------------------------------------------------------

    private static synchronized ServerState state() {
        ensureStarted();
        return instance.state;
    }

    public static String addAccount(String email, String password) {
        ServerState s = state();
        synchronized (s) {
            return s.createAccount(email, sha256Hex(password), "email", email, "", "").userCd;
        }
    }

    /** Gives an account points as an event entry of its ledger (false if the email is unknown). */
    public static boolean addPoints(String email, int points) {
        ServerState s = state();
        synchronized (s) {
            ServerState.Account a = s.account(email);
            if (a != null) {
                a.ledger.add(new ServerState.Entry("event", "Event", "", points));
            }
            return a != null;
        }
    }

    public static int points(String email) {
        ServerState s = state();
        synchronized (s) {
            ServerState.Account a = s.account(email);
            return a == null ? -1 : s.balance(a);
        }
    }

    public static String userCode(String email) {
        ServerState s = state();
        synchronized (s) {
            ServerState.Account a = s.account(email);
            return a == null ? null : a.userCd;
        }
    }

    public static int withdrawalCount(String email) {
        ServerState s = state();
        synchronized (s) {
            ServerState.Account a = s.account(email);
            return a == null ? -1 : a.withdrawals.size();
        }
    }

    public static int attendanceDays(String email) {
        ServerState s = state();
        synchronized (s) {
            ServerState.Account a = s.account(email);
            return a == null ? -1 : a.attendance.size();
        }
    }

    public static String gcmToken(String udid) {
        ServerState s = state();
        synchronized (s) {
            return s.gcmTokens.get(udid);
        }
    }

    public static String nonce(String udid) {
        ServerState s = state();
        synchronized (s) {
            return s.nonces.get(udid);
        }
    }

    public static int uploadCount() {
        ServerState s = state();
        synchronized (s) {
            return s.uploads.size();
        }
    }

    public static int inquiryCount() {
        ServerState s = state();
        synchronized (s) {
            return s.inquiries.size();
        }
    }

    public static String salt() {
        state();
        return instance.salt;
    }

    public static String baseUrl() {
        return state().baseUrl;
    }

    /** Changes one of the server's settings (server.json), as its operators would. */
    public static void setSetting(String key, String value) {
        ServerState s = state();
        synchronized (s) {
            s.settings.addProperty(key, value);
        }
    }

    // ---- signing --------------------------------------------------------------------------

    static String sha256Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Legacy h: the app's AppPreferences.hash (sha256 hex) over salt + t. */
    private boolean legacyHashOk(JsonObject p) {
        String t = ServerState.str(p, "t");
        return !t.isEmpty() && sha256Hex(salt + t).equalsIgnoreCase(ServerState.str(p, "h"));
    }

    /**
     * v2: h = sha256Hex(X-Request-ID + t), and s = sha256Hex of the body's other keys sorted,
     * "k=v&" each, then "z=" + X-Request-ID (ApiClient).
     */
    private static boolean v2SignatureOk(JsonObject body, String requestId) {
        if (requestId == null || !body.has("t") || !body.has("s")) {
            return false;
        }
        if (!sha256Hex(requestId + ServerState.str(body, "t")).equals(ServerState.str(body, "h"))) {
            return false;
        }
        TreeMap<String, String> map = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("s")) {
                map.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }
        sb.append("z=").append(requestId);
        return sha256Hex(sb.toString()).equals(ServerState.str(body, "s"));
    }

    // ---- transport ------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/assets/") || path.startsWith("/api/landing/") || path.startsWith("/i/r/")) {
                serveStatic(ex, path);
            } else if (path.equals("/api/app/term") || path.equals("/api/app/privacy")) {
                String html = state.settings.get(path.endsWith("term") ? "term_html" : "privacy_html").getAsString();
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v2/")) {
                JsonObject answer;
                JsonObject p = parseObject(new String(body, StandardCharsets.UTF_8));
                if (p == null || !v2SignatureOk(p, ex.getRequestHeaders().getFirst("X-Request-ID"))) {
                    answer = ServerState.answer(-400, "The request signature is not valid.");
                } else {
                    synchronized (state) {
                        answer = v2(path, p);
                    }
                }
                sendJson(ex, answer);
            } else if (path.equals("/api/app/log_upload")) {
                sendJson(ex, logUpload(ex, body));
            } else {
                JsonObject p = legacyParams(ex, body);
                JsonObject answer;
                if (p == null) {
                    answer = ServerState.answer(-400, "The request was not valid.");
                } else if ((SIGNED.contains(path) || p.has("h")) && !legacyHashOk(p)) {
                    answer = ServerState.answer(-400, "The request hash is not valid.");
                } else {
                    synchronized (state) {
                        answer = legacy(path, p);
                    }
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, answer);
                }
            }
        } catch (RuntimeException e) {
            sendJson(ex, ServerState.answer(-500, "The data was not valid: " + e));
        } finally {
            ex.close();
        }
    }

    private JsonObject v2(String path, JsonObject p) {
        switch (path) {
            case "/v2/auth2/nonce": return state.nonce(p);
            case "/v2/auth2/join_path": return state.joinPathV2(p);
            case "/v2/auth2/login": return state.loginV2(p);
            case "/v2/auth2/signup": return state.signupV2(p);
            case "/v2/pwd/reset": return state.passwordReset(p);
            default: return ServerState.answer(-400, "Unknown call " + path);
        }
    }

    private JsonObject legacy(String path, JsonObject p) {
        switch (path) {
            case "/slideact": return state.tracking(p);
            case "/slideimp": return state.activityLog(p);
            case "/api/ad/get_ad_list": return state.adList(p);
            case "/api/auth/get_join_path": return state.joinPathLegacy(p);
            case "/api/auth/request_login": return state.loginLegacy(p);
            case "/api/auth/request_signup": return state.signupLegacy(p);
            case "/api/auth/request_signout": return state.signout(p);
            case "/api/pwd/request_reset": return state.passwordReset(p);
            case "/api/pwd/request_change": return state.changePassword(p);
            case "/api/info/get_friends_enable": return state.friendsEnable();
            case "/api/info/get_my_info": return state.myInfo(p);
            case "/api/info/set_my_info": return state.setMyInfo(p);
            case "/api/info/get_user_target_info": return state.targetInfo();
            case "/api/info/get_points": return state.points(p);
            case "/api/info/request_gcm": return state.gcm(p);
            case "/api/etc/get_inquery_type": return state.list("inquiry_type_list", "inquiry_types");
            case "/api/etc/request_inquery": return state.inquiry(p);
            case "/api/etc/get_notice_list": return state.notices(p);
            case "/api/event/check_attendance": return state.checkAttendance(p);
            case "/api/app/get_latest_version": return state.latestVersion();
            case "/api/withdrawal/get_withdrawal_list": return state.withdrawalList(p);
            case "/api/withdrawal/get_withdrawal_list/complete": return state.withdrawalList(p);
            case "/api/withdrawal/request_withdrawal": return state.withdrawal(p);
            case "/api/withdrawal/validate_truemoney": return state.validateTruemoney(p);
            case "/api/withdrawal/get_product_list": return state.list("withdrawal_product_list", "products");
            case "/api/withdrawal/get_redeem_channels": return state.redeemChannels();
            default: return null;
        }
    }

    /** Query parameters and form fields; a "json" field (or a raw JSON body) gives the object. */
    private static JsonObject legacyParams(HttpExchange ex, byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject p = null;
        if (text.startsWith("{")) {
            p = parseObject(text);
        } else {
            parseForm(text, form);
        }
        if (p == null && form.containsKey("json")) {
            p = parseObject(form.remove("json"));
        }
        if (p == null) {
            p = new JsonObject();
        }
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!p.has(e.getKey())) {
                p.addProperty(e.getKey(), e.getValue());
            }
        }
        return p;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: fields csid, h, t, e and the file part "logs". */
    private JsonObject logUpload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return ServerState.answer(-400, "A multipart body is needed.");
        }
        byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] file = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                int contentStart = start + headerEnd + 4;
                int contentEnd = next - 2;
                String name = attribute(headers, "name");
                String fname = attribute(headers, "filename");
                byte[] content = Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
                if (fname != null) {
                    fileName = fname;
                    file = content;
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8).trim());
                }
            }
            pos = next;
        }
        JsonObject p = new JsonObject();
        fields.forEach(p::addProperty);
        if (!legacyHashOk(p)) {
            return ServerState.answer(-400, "The request hash is not valid.");
        }
        if (file == null) {
            return ServerState.answer(-400, "The log archive is missing.");
        }
        synchronized (state) {
            state.uploads.add(new ServerState.Upload(fields, fileName, file));
        }
        return ServerState.ok();
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Ad and redeem images from the data folder, and plain landing pages. */
    private void serveStatic(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/assets/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            Path file = state.dataDir.resolve("images").resolve(name.startsWith("facebook_friends") ? "share_friends.png" : name);
            if (!name.contains("..") && Files.isRegularFile(file)) {
                send(ex, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        String html = "<html><body><h3>Landing page</h3><p>" + path + (query == null ? "" : "?" + query.replace("<", "&lt;"))
                + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
