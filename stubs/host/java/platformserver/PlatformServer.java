/*
 * A stand-in for the platform server, kept in stubs/: the real server can't be had here. It is a
 * small in-memory HTTPS server on 127.0.0.1:443 that the SDK reaches through its fixed URL (the
 * test JVM maps api-one.example and api-two.example to 127.0.0.1). Every answer is computed from
 * what the SDK sends and from the state it holds (accounts, verification codes, orders); nothing
 * leaves this machine. Its contract is the SERVER.md of the project's shared notes.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class PlatformServer {
    public static final String APP_ID = "A1001";
    public static final String APP_KEY = "K-onesdk-demo";
    /** Rewards handed out for binding an email to a Google/Facebook account (joined by ';'). */
    public static final String BIND_REWARDS = "Gold x1000;Diamond x50;Stamina x20";
    private static final long TOKEN_LIFETIME_S = 7L * 24 * 3600;
    private static final String PATH_API = "/interface_v2.php";
    private static final String PATH_H5 = "/h5pay.php";
    private static final String PATH_H5_GAME = "/h5paygame.php";

    /** ISdkConf key -> endpoint name (the m parameter); these names key lastRequest too. */
    private static final Map<String, String> ENDPOINTS = new LinkedHashMap<>();
    static {
        for (String k : new String[]{"loginFuncName", "authloginFuncName", "logoutFuncName",
                "registerFuncName", "guestFuncName", "facebookLoginFuncName", "googleLoginFuncName",
                "forgetPasswordFuncName", "modifyPasswordFuncName", "bindFuncName",
                "forceBindEmailFuncName", "submitForgetPasswordFuncName", "submitModifyPasswordFuncName",
                "submitBindFuncName", "submitForceBindEmailFuncName", "updateUserLogsFuncName",
                "md5CodeFuncName", "pOrderFuncName", "pOrderCallBackFuncName", "delUserFuncName",
                "pH5CallbackStatusFuncName", "updateGameInfoFuncName", "modifyNickNameFuncName"}) {
            ENDPOINTS.put(k, k.substring(0, k.length() - "FuncName".length()));
        }
        ENDPOINTS.put("getCheckBindName", "getCheckBind");
        ENDPOINTS.put("setIUnbindEmailName", "setIUnbindEmail");
    }

    /** An account held in memory. */
    public static final class Account {
        public String userId, uniqueId, account, password, name, type, token = "", registTime,
                loginTime = "", email = "", thirdId = "", thirdToken = "", deviceCode = "";
        public long tokenExpiry;
        public String activationCode = "", activationConfig = "", activationStatus = "";
        boolean thirdParty() { return "3".equals(type) || "4".equals(type); }
    }

    /** An order held in memory; {@code paid} is set only by the pay callback (or by a test). */
    public static final class Order {
        public String orderNumber, userId, orderSign, productId, rmb, doller, number, type, orderType,
                gameLog, payLog = "";
        public volatile boolean paid;
        JSONObject toJson() throws JSONException {
            return new JSONObject().put("sdk_order_id", orderNumber).put("order_number", orderNumber)
                    .put("user_id", userId).put("order_sign", orderSign).put("product_id", productId)
                    .put("rmb", rmb).put("doller", doller).put("number", number);
        }
    }

    private static PlatformServer instance;

    private final HttpsServer http;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger seq = new AtomicInteger(), ids = new AtomicInteger(100000);
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by user_id
    private final Map<String, Order> orders = new HashMap<>();             // by order number
    private final Map<String, String> codes = new HashMap<>();             // live verification codes
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> lastRequests = new ConcurrentHashMap<>();
    private final List<String> deviceCodes = new ArrayList<>();

    public static synchronized PlatformServer start() {
        if (instance == null) {
            try {
                instance = new PlatformServer();
            } catch (Exception e) {
                throw new IllegalStateException("platformserver: cannot start: " + e, e);
            }
        }
        return instance;
    }

    private PlatformServer() throws Exception {
        privateKey = loadPrivateKey();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("platformserver.storepass", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("platformserver.keystore", "target/tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("platformserver.port", 443);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platformserver-" + seq.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // The dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(http::start, "platformserver-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.out.println("platformserver: listening on 127.0.0.1:" + port);
    }

    private static PrivateKey loadPrivateKey() throws Exception {
        String text;
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platformserver/private_key.txt")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.US_ASCII)
                    : Files.readString(Paths.get("stubs/host/java/platformserver/private_key.txt"));
        }
        text = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
    }

    // ---- accessors for tests ----

    /** The last verification code made for this account (or email), or null. */
    public String lastCode(String account) { return lastCodes.get(account); }

    public synchronized Account account(String accountName) {
        for (Account a : accounts.values()) if (a.account.equals(accountName)) return a;
        return null;
    }

    public synchronized Order order(String orderNumber) { return orders.get(orderNumber); }

    /** The decrypted fields last received by an endpoint ("ISdkConf", "login", "updateGameInfo", ...). */
    public JSONObject lastRequest(String endpointName) { return lastRequests.get(endpointName); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (PATH_H5.equals(path) || PATH_H5_GAME.equals(path)) {
                send(ex, 200, "text/html; charset=utf-8", page(path, query));
                return;
            }
            if (!PATH_API.equals(path) || !"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            String m = query.getOrDefault("m", "");
            JSONObject answer;
            try {
                JSONObject req = decrypt(new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("data"));
                lastRequests.put(m, req);
                answer = checkSign(req);
                if (answer == null) answer = dispatch(m, req, host(ex));
            } catch (Exception e) {
                answer = fail("400", "bad request: " + e.getMessage());
            }
            System.out.println("platformserver: " + m + " -> " + answer.optString("code"));
            send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h != null) h = h.replaceFirst(":\\d+$", "");
        return "api-two.example".equals(h) ? h : "api-one.example";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            q.put(urlDecode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : urlDecode(part.substring(i + 1)));
        }
        return q;
    }

    private static String urlDecode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private String page(String path, Map<String, String> q) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body><h1>Payment</h1>");
        if (PATH_H5.equals(path)) {
            Account a;
            synchronized (this) { a = accounts.get(q.getOrDefault("sdkuid", "")); }
            sb.append("<p>Top-up for ").append(a == null ? "unknown user" : "user " + esc(a.userId) + " (" + esc(a.name) + ")").append("</p>");
        } else {
            Order o = order(q.getOrDefault("txtOrderID", ""));
            sb.append("<p>Account ").append(esc(q.getOrDefault("txtGameAccount", ""))).append(", server ")
                    .append(esc(q.getOrDefault("txtServerID", ""))).append(", product ")
                    .append(esc(q.getOrDefault("product_id", ""))).append("</p><p>Order ")
                    .append(esc(q.getOrDefault("txtOrderID", ""))).append(": ")
                    .append(o == null ? "not found" : o.paid ? "paid" : "unpaid").append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- crypto and signature ----

    private JSONObject decrypt(String data) throws Exception {
        byte[] all = Base64.getMimeDecoder().decode(data);
        int block = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
        if (all.length == 0 || all.length % block != 0) throw new IllegalArgumentException("bad data length");
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < all.length; i += block) plain.write(c.doFinal(all, i, block));
        return new JSONObject(plain.toString(StandardCharsets.UTF_8));
    }

    /** Null when APPID and SIGN are right, else the error answer. */
    private static JSONObject checkSign(JSONObject req) throws Exception {
        if (!APP_ID.equals(req.optString("APPID"))) return fail("403", "appid error");
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String k : req.keySet()) if (!"SIGN".equals(k) && !"version".equals(k)) sorted.put(k, req.optString(k));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String expected = sha256(APP_ID + sb + APP_KEY);
        return expected.equalsIgnoreCase(req.optString("SIGN")) ? null : fail("403", "sign error");
    }

    private static String sha256(String s) throws Exception { return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))); }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String b64(String s) {
        if (s == null || s.isEmpty()) return "";
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    // ---- endpoints ----

    private static JSONObject fail(String code, String msg) {
        try { return new JSONObject().put("code", code).put("msg", msg); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static JSONObject ok(String msg) throws JSONException { return new JSONObject().put("code", "200").put("msg", msg); }

    private JSONObject dispatch(String m, JSONObject r, String host) throws Exception {
        switch (m) {
            case "ISdkConf": return sdkConf(r, host);
            case "md5Code": return ok("ok").put("phone_md5_code", newDeviceCode(r));
            case "login": return login(r);
            case "authlogin": return authLogin(r);
            case "register": return register(r);
            case "guest": return guest(r);
            case "googleLogin": return thirdLogin(r, "3");
            case "facebookLogin": return thirdLogin(r, "4");
            case "forgetPassword": case "modifyPassword": return passwordCode(r);
            case "bind": return bindCode(r);
            case "forceBindEmail": return forceBindCode(r);
            case "submitForgetPassword": case "submitModifyPassword": return submitPassword(r);
            case "submitBind": return submitBind(r);
            case "submitForceBindEmail": return submitForceBind(r);
            case "getCheckBind": return checkBind(r);
            case "setIUnbindEmail": return unbind(r);
            case "logout": return logout(r);
            case "delUser": return delUser(r);
            case "modifyNickName": return modifyNickName(r);
            case "updateUserLogs": return updateUserLogs(r);
            case "updateGameInfo": return updateGameInfo(r);
            case "pOrder": return placeOrder(r);
            case "pOrderCallBack": return payCallback(r);
            case "pH5CallbackStatus": return h5Status(r);
            default: return fail("404", "unknown interface " + m);
        }
    }

    private synchronized String newDeviceCode(JSONObject r) throws Exception {
        String code = hex(MessageDigest.getInstance("MD5").digest((r.optString("EqType") + System.nanoTime()
                + "/" + seq.incrementAndGet() + "/" + random.nextLong()).getBytes(StandardCharsets.UTF_8)));
        deviceCodes.add(code);
        return code;
    }

    private JSONObject sdkConf(JSONObject r, String host) throws Exception {
        String device = r.optString("phone_md5_code");
        if (device.isEmpty() || "1".equals(device)) device = newDeviceCode(r);
        JSONObject a = ok("ok").put("phone_md5_code", device);
        String base = "https://" + host;
        for (Map.Entry<String, String> e : ENDPOINTS.entrySet()) {
            a.put(e.getKey(), base + PATH_API + "?c=IGoGame&m=" + e.getValue());
        }
        a.put("pH5PayMentFuncName", base + PATH_H5 + "?");
        a.put("pH5PayMentInGameFuncName", base + PATH_H5_GAME + "?");
        a.put("isShowPayBtn", "1");
        a.put("btn", new JSONObject().put("guest_btn", "1").put("facebook_btn", "1").put("google_btn", "1"));
        return a;
    }

    private static String now() { return Long.toString(System.currentTimeMillis() / 1000); }

    private Account newAccount(String type, String accountName, String name, String device) {
        Account a = new Account();
        a.userId = Integer.toString(ids.incrementAndGet());
        a.uniqueId = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        a.type = type;
        a.account = accountName;
        a.name = name;
        a.registTime = now();
        a.deviceCode = device;
        accounts.put(a.userId, a);
        return a;
    }

    /** Starts a session (new token) and builds the login answer. */
    private JSONObject loginAnswer(Account a) throws JSONException {
        byte[] t = new byte[16];
        random.nextBytes(t);
        a.token = hex(t);
        a.loginTime = now();
        a.tokenExpiry = Long.parseLong(a.loginTime) + TOKEN_LIFETIME_S;
        return ok("login success").put("user_id", a.userId).put("unique_id", a.uniqueId).put("account", a.account)
                .put("name", a.name).put("online", Long.toString(a.tokenExpiry)).put("access_token", a.token)
                .put("regist_time", a.registTime).put("type", a.type).put("logintime", a.loginTime)
                .put("bind_btn", a.thirdParty() && !a.email.isEmpty() ? "0" : "1")
                .put("activation_code", a.activationCode).put("activation_config", a.activationConfig)
                .put("activation_status", a.activationStatus);
    }

    private Account byAccount(String accountName, String type) {
        for (Account a : accounts.values()) if (a.account.equals(accountName) && (type == null || type.equals(a.type))) return a;
        return null;
    }

    private synchronized JSONObject login(JSONObject r) throws Exception {
        Account a = byAccount(r.optString("account"), "2");
        if (a == null) return fail("404", "account not found");
        if (!a.password.equals(r.optString("password"))) return fail("401", "wrong password");
        return loginAnswer(a);
    }

    private synchronized JSONObject authLogin(JSONObject r) throws Exception {
        Account a = byAccount(r.optString("account"), null);
        String token = r.optString("access_token");
        if (a == null || token.isEmpty() || !token.equals(a.token)) return fail("401", "login expired, please log in again");
        if (Long.parseLong(now()) > a.tokenExpiry) return fail("401", "login expired, please log in again");
        return loginAnswer(a);
    }

    private synchronized JSONObject register(JSONObject r) throws Exception {
        String account = r.optString("account").trim(), password = r.optString("password");
        if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("400", "account must be an email");
        if (password.isEmpty()) return fail("400", "password required");
        if (byAccount(account, null) != null) return fail("409", "account already exists");
        Account a = newAccount("2", account, account.substring(0, account.indexOf('@')), r.optString("phone_md5_code"));
        a.password = password;
        return loginAnswer(a);
    }

    private synchronized JSONObject guest(JSONObject r) throws Exception {
        String device = r.optString("phone_md5_code");
        if (device.isEmpty() || "1".equals(device)) return fail("400", "no device code");
        for (Account a : accounts.values()) if ("1".equals(a.type) && device.equals(a.deviceCode)) return loginAnswer(a);
        Account a = newAccount("1", "", "", device);
        a.account = "guest" + a.userId;
        a.name = "Guest" + a.userId;
        return loginAnswer(a);
    }

    private Account byThirdId(String type, String id) {
        for (Account a : accounts.values()) if (type.equals(a.type) && id.equals(a.thirdId)) return a;
        return null;
    }

    private synchronized JSONObject thirdLogin(JSONObject r, String type) throws Exception {
        String id = r.optString("id"), email = r.optString("email"), token = b64(r.optString("token"));
        if (id.isEmpty() || token.isEmpty()) return fail("400", "missing id or token");
        Account a = byThirdId(type, id);
        String name = b64(r.optString("name"));
        if (a == null) {
            String accountName = !email.isEmpty() && byAccount(email, null) == null ? email : ("3".equals(type) ? "gg_" : "fb_") + id;
            a = newAccount(type, accountName, name.isEmpty() ? "Player" + id : name, r.optString("phone_md5_code"));
            a.thirdId = id;
        }
        a.thirdToken = token;
        return loginAnswer(a);
    }

    private String makeCode(String key) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key, code);
        lastCodes.put(key, code);
        System.out.println("platformserver: verification code for " + key + ": " + code);
        return code;
    }

    /** False when the code sent does not match the live one kept for key; a match uses it up. */
    private boolean useCode(String key, String code) {
        if (code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private synchronized JSONObject passwordCode(JSONObject r) throws Exception {
        String account = r.optString("account");
        if (byAccount(account, "2") == null) return fail("404", "account not found");
        makeCode(account);
        return ok("verification code sent to " + account);
    }

    private Account guestOfDevice(String device) {
        for (Account a : accounts.values()) if ("1".equals(a.type) && device.equals(a.deviceCode)) return a;
        return null;
    }

    private synchronized JSONObject bindCode(JSONObject r) throws Exception {
        String email = r.optString("account");
        if (guestOfDevice(r.optString("phone_md5_code")) == null) return fail("404", "no guest account on this device");
        if (byAccount(email, null) != null) return fail("409", "this email is already used");
        makeCode(email);
        return ok("verification code sent to " + email);
    }

    private synchronized JSONObject forceBindCode(JSONObject r) throws Exception {
        String email = r.optString("account"), type = r.optString("type");
        if (!"3".equals(type) && !"4".equals(type)) return fail("400", "only Google or Facebook accounts bind an email");
        if (email.isEmpty()) return fail("400", "email required");
        makeCode(email);
        return ok("verification code sent to " + email);
    }

    private synchronized JSONObject submitPassword(JSONObject r) throws Exception {
        String account = r.optString("account"), password = r.optString("password");
        Account a = byAccount(account, "2");
        if (a == null) return fail("404", "account not found");
        if (!useCode(account, r.optString("code"))) return fail("401", "verification code error");
        if (password.isEmpty()) return fail("400", "password required");
        a.password = password;
        return ok("password changed");
    }

    private synchronized JSONObject submitBind(JSONObject r) throws Exception {
        String email = r.optString("account"), password = r.optString("password");
        Account a = guestOfDevice(r.optString("phone_md5_code"));
        if (a == null) return fail("404", "no guest account on this device");
        if (byAccount(email, null) != null) return fail("409", "this email is already used");
        if (!useCode(email, r.optString("code"))) return fail("401", "verification code error");
        if (password.isEmpty()) return fail("400", "password required");
        a.account = email;
        a.email = email;
        a.password = password;
        a.type = "2";
        a.token = "";
        return ok("bind success").put("account", email);
    }

    /** The Google/Facebook account a bind request names (type + id + the token of its last login), or null. */
    private Account thirdOf(JSONObject r) {
        Account a = byThirdId(r.optString("type"), r.optString("id"));
        return a != null && a.thirdToken.equals(b64(r.optString("token"))) ? a : null;
    }

    private JSONObject activation(JSONObject j, Account a) throws JSONException {
        return j.put("activation_code", a.activationCode).put("activation_config", a.activationConfig)
                .put("activation_status", a.activationStatus);
    }

    private synchronized JSONObject submitForceBind(JSONObject r) throws Exception {
        String email = r.optString("account");
        Account a = thirdOf(r);
        if (a == null) return fail("404", "account not found");
        if (!a.email.isEmpty()) return fail("409", "this account already has an email");
        if (!useCode(email, r.optString("code"))) return fail("401", "verification code error");
        a.email = email;
        byte[] c = new byte[5];
        random.nextBytes(c);
        a.activationCode = hex(c).toUpperCase();
        a.activationConfig = BIND_REWARDS;
        a.activationStatus = "1";
        return activation(ok("bind success"), a);
    }

    private synchronized JSONObject checkBind(JSONObject r) throws Exception {
        Account a = accounts.get(r.optString("user_id"));
        if (a == null || !a.thirdParty()) return fail("404", "account not found");
        return a.email.isEmpty() ? activation(fail("505", "no email bound yet"), a) : activation(ok("email bound"), a);
    }

    private synchronized JSONObject unbind(JSONObject r) throws Exception {
        Account a = accounts.get(r.optString("user_id"));
        if (a == null || !a.thirdParty()) return fail("404", "account not found");
        if (thirdOf(r) != a) return fail("403", "token mismatch");
        if (a.email.isEmpty()) return fail("400", "no email bound");
        a.email = "";
        a.activationCode = a.activationConfig = a.activationStatus = "";
        return ok("email unbound");
    }

    private synchronized JSONObject logout(JSONObject r) throws Exception {
        Account a = accounts.get(r.optString("user_id"));
        if (a == null) return fail("404", "user not found");
        a.token = "";
        return ok("logout success");
    }

    private synchronized JSONObject delUser(JSONObject r) throws Exception {
        // The SDK sends token "1" as a fixed placeholder, so only a non-empty token is required.
        Account a = accounts.get(r.optString("user_id"));
        if (a == null) return fail("404", "user not found");
        if (!a.type.equals(r.optString("loginType")) || r.optString("token").isEmpty()) return fail("403", "user check failed");
        accounts.remove(a.userId);
        return ok("account deleted");
    }

    private synchronized JSONObject modifyNickName(JSONObject r) throws Exception {
        Account a = accounts.get(r.optString("user_id"));
        if (a == null) return fail("404", "user not found");
        String name = urlDecode(r.optString("nickname")).trim();
        if (name.isEmpty() || name.length() > 32) return fail("400", "invalid nickname");
        a.name = name;
        return ok("nickname changed").put("name", name);
    }

    private static JSONObject logs(JSONObject r) throws JSONException { return new JSONObject(b64(r.optString("Logs"))); }

    private JSONObject updateUserLogs(JSONObject r) throws Exception {
        logs(r);
        return ok("ok");
    }

    private synchronized JSONObject updateGameInfo(JSONObject r) throws Exception {
        Account a = accounts.get(logs(r).optString("user_id"));
        if (a == null) return fail("404", "user not found");
        return a.thirdParty() && a.email.isEmpty() ? fail("505", "please bind an email") : ok("ok");
    }

    private synchronized JSONObject placeOrder(JSONObject r) throws Exception {
        if (!accounts.containsKey(r.optString("user_id"))) return fail("404", "user not found");
        Order o = new Order();
        o.productId = b64(r.optString("product_id"));
        if (o.productId.isEmpty()) return fail("400", "product_id required");
        o.orderNumber = "SDK" + now() + String.format("%04d", seq.incrementAndGet() % 10000);
        o.userId = r.optString("user_id");
        o.orderSign = r.optString("order_sign");
        o.gameLog = b64(r.optString("game_log"));
        o.type = r.optString("type");
        o.orderType = r.optString("order_type");
        o.rmb = r.optString("rmb");
        o.doller = r.optString("doller");
        o.number = r.optString("number");
        orders.put(o.orderNumber, o);
        return ok("order created").put("order_number", o.orderNumber);
    }

    private synchronized JSONObject payCallback(JSONObject r) throws Exception {
        Order o = orders.get(r.optString("sdk_order_id"));
        if (o == null || !o.userId.equals(r.optString("user_id"))) return fail("404", "order not found");
        JSONObject log = new JSONObject(b64(r.optString("pay_log")));
        if (log.optString("googleToken").isEmpty()) return fail("402", "payment not verified");
        o.payLog = log.toString();
        o.paid = true;
        JSONObject a = o.toJson();
        return a.put("code", "200").put("msg", "pay success");
    }

    private synchronized JSONObject h5Status(JSONObject r) throws Exception {
        Order o = orders.get(r.optString("sdk_order_id"));
        if (o == null || !o.userId.equals(r.optString("user_id"))) return fail("404", "order not found");
        return o.toJson().put("code", o.paid ? "200" : "201").put("msg", o.paid ? "pay success" : "unpaid");
    }
}
