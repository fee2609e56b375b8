// Stand-in for the M6 login SDK's servers: the game's login server (an RPC endpoint taking a form field "do":
// bootstrap, event button, popup, logs, support and web pages) at "/", and the account API at "/api/login/"
// (guest, Facebook, Google and Zing ID accounts, game sessions, guest email protection and recovery,
// password reset, extra account info). Users live in memory. Each signed request is checked: sig is the MD5
// of its parts in order followed by the game's secret key, ver is "version:MD5(version + key)".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class M6LoginServer {
    public static class User {
        public String id, channel, socialID, oauthCode, sessionID, name, email, password;
        public long dob;
        public boolean infoDone;
        public JSONObject info = new JSONObject();
    }

    public final String gameID, secretKey, paymentKey, infoKey;
    /** Every request: its path and fields (the page requests too). */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Zing ID accounts: name to password. */
    public final Map<String, String> zingAccounts = new HashMap<>();
    /** Bootstrap: channels as {line, index, name}; support buttons; notice; ban; local pushes as {content, seconds}. */
    public final List<String[]> channels = new ArrayList<>();
    public final List<String> support = new ArrayList<>();
    public String notice, banUrl, banText, banButton = "Download";
    public int guestCounter = 3;
    public final List<Object[]> localPushes = new ArrayList<>();
    /** Event buttons as {timestamp, link, index}; the popup page shown after login, if any. */
    public final List<String[]> eventButtons = new ArrayList<>();
    public String popupUrl;
    /** While set, every request gets 503 Service Unavailable. */
    public boolean down;
    /** The extra-info form new accounts must fill ({node: {index, text, value, type, required}}), and whether it may be skipped. */
    public JSONObject infoForm;
    public boolean infoBypass = true;
    private final HttpServer http;
    private int next = 1000;

    public M6LoginServer(String gameID, String secretKey, String paymentKey, String infoKey) throws IOException {
        this.gameID = gameID;
        this.secretKey = secretKey;
        this.paymentKey = paymentKey;
        this.infoKey = infoKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) throws Exception {
        return hex(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(infoKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!part.isEmpty()) {
                int eq = part.indexOf('=');
                f.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        String path = ex.getRequestURI().getPath();
        f.put("path", path);
        requests.add(f);
        String answer, type = "application/json";
        if (down) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        try {
            if (path.startsWith("/api/login/")) {
                answer = api(path.substring("/api/login/".length()), f).toString();
            } else if ("Cskh.show".equals(f.get("do")) || "WebView.show".equals(f.get("do"))) {
                type = "text/html";
                answer = page(f);
            } else {
                answer = rpc(f);
            }
        } catch (Exception e) {
            answer = "{\"returnCode\":-1,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String rpc(Map<String, String> f) throws Exception {
        String action = String.valueOf(f.get("do"));
        switch (action) {
            case "Bootstrap.show": {
                JSONArray list = new JSONArray();
                for (String[] c : channels) {
                    list.put(new JSONObject().put("line", c[0]).put("index", c[1]).put("name", c[2]));
                }
                JSONArray supportList = new JSONArray();
                for (String s : support) {
                    supportList.put(new JSONObject().put("name", s));
                }
                JSONObject boot = new JSONObject()
                        .put("login_channel", new JSONObject().put("list", list)
                                .put("support", new JSONObject().put("is_show", support.isEmpty() ? "0" : "1").put("list", supportList)))
                        .put("notify", new JSONObject().put("show", String.valueOf(notice != null)).put("notify", notice == null ? "" : notice))
                        .put("bann", new JSONObject().put("banned", String.valueOf(banUrl != null)).put("url", banUrl == null ? "" : banUrl)
                                .put("notify", banText == null ? "" : banText).put("button", banButton).put("counter", String.valueOf(guestCounter)));
                if (!localPushes.isEmpty()) {
                    JSONArray data = new JSONArray();
                    for (Object[] p : localPushes) {
                        data.put(new JSONObject().put("content", p[0]).put("timer", p[1]));
                    }
                    boot.put("local_push", new JSONObject().put("data", data));
                }
                return boot.toString();
            }
            case "EventButton.show": {
                JSONArray data = new JSONArray();
                for (String[] b : eventButtons) {
                    data.put(new JSONObject().put("show", "true").put("timestamp", b[0]).put("link", b[1]).put("index", b[2]));
                }
                return new JSONObject().put("show", String.valueOf(!eventButtons.isEmpty())).put("data", data).toString();
            }
            case "Popup.show":
                return new JSONObject().put("show", String.valueOf(popupUrl != null)).put("notify", popupUrl == null ? "" : popupUrl).toString();
            case "Time.getTime":
                return "{\"timer\":\"300\"}";
            case "Mappingv2.recoverData": {
                if (!signed(f, "sig", f.get("timestamp"), f.get("email"), f.get("password"))) {
                    return reply(-2, "Invalid signature", null).toString();
                }
                User u = byEmail(f.get("email"), f.get("password"));
                if (u == null) {
                    return new JSONObject().put("returnCode", "-5").put("message", "Wrong email or password").toString();
                }
                u.sessionID = UUID.randomUUID().toString();
                return new JSONObject().put("returnCode", "1").put("message", "")
                        .put("data", new JSONObject().put("userID", u.id).put("sessionID", u.sessionID).put("mail", u.email).toString()).toString();
            }
            default:
                // Log.writeLog, Log.writeLoginFailed, Log.writeLogOpenApp, DeviceToken.push, Tracking.submitTracking, Timer.startTime
                return "{\"returnCode\":1}";
        }
    }

    private String page(Map<String, String> f) {
        boolean cs = "Cskh.show".equals(f.get("do"));
        boolean ok = cs ? signed(f, "sig", f.get("userId"), f.get("accType"), f.get("ts"))
                : md5("#" + gameID + "#" + f.get("rolename") + "#" + f.get("level") + "#" + f.get("guild") + "#" + f.get("serverid") + "#"
                + f.get("userId") + "#" + f.get("accType") + "#" + "#" + f.get("roleID") + "#" + paymentKey + secretKey).equals(f.get("sig"));
        if (!ok) {
            return "<html><body><h1>Invalid signature</h1></body></html>";
        }
        return "<html><body><h1>" + (cs ? "Support" : "News") + "</h1><p>user " + f.get("userId") + ", role " + f.get("rolename") + "</p></body></html>";
    }

    private JSONObject api(String endpoint, Map<String, String> f) throws Exception {
        String ts = f.get("timestamp");
        if (f.containsKey("ver") && !f.get("ver").equals(version(f.get("ver")))) {
            return reply(-2, "Invalid version token", null);
        }
        if (!gameID.equalsIgnoreCase(f.get("gameID"))) {
            return reply(-4, "Unknown game", null);
        }
        String g = f.get("gameID");
        switch (endpoint) {
            case "createUser/guest": {
                if (!signed(f, "sig", g, f.get("deviceID"), ts)) return bad();
                User u = newUser("guest", f.get("deviceID"), "Guest" + (next + 1));
                return reply(1, "", withInfo(u, new JSONObject().put("userID", u.id).put("sessionID", u.sessionID).put("accountName", u.name)));
            }
            case "createUser/facebook":
            case "createUser/google": {
                String channel = endpoint.substring("createUser/".length());
                if (!signed(f, "sig", g, f.get("socialID"), f.get("oauthCode"), ts)) return bad();
                User u = bySocial(channel, f.get("socialID"));
                if (u == null) {
                    u = newUser(channel, f.get("socialID"), "");
                }
                u.oauthCode = f.get("oauthCode");
                u.sessionID = UUID.randomUUID().toString();
                return reply(1, "", withInfo(u, new JSONObject().put("userID", u.id).put("sessionID", u.sessionID)));
            }
            case "auth/zing": {
                if (!signed(f, "sig", g, f.get("u"), f.get("p"), ts)) return bad();
                String password = zingAccounts.get(f.get("u"));
                if (password == null || !md5(password).equals(f.get("p"))) {
                    return reply(-5, "Wrong Zing ID or password", null);
                }
                User u = bySocial("zing", f.get("u"));
                if (u == null) {
                    u = newUser("zing", f.get("u"), f.get("u"));
                    u.dob = 631152000L;
                }
                u.oauthCode = UUID.randomUUID().toString();
                u.sessionID = UUID.randomUUID().toString();
                return reply(1, "", withInfo(u, new JSONObject().put("userID", u.id).put("dob", u.dob).put("accountName", u.name)
                        .put("sessionID", u.sessionID).put("oauthCode", u.oauthCode).put("socialID", u.socialID)));
            }
            case "mapGuestEmail": {
                if (!signed(f, "sig", g, f.get("userID"), f.get("email"), f.get("password"), ts)) return bad();
                User u = users.get(f.get("userID"));
                if (u == null || !u.channel.equals("guest")) return reply(-6, "No such guest account", null);
                if (byEmail(f.get("email"), null) != null) return reply(-7, "The email is already used", null);
                u.email = f.get("email");
                u.password = f.get("password");
                return reply(1, "", new JSONObject().put("userID", u.id).put("accountName", u.name).put("email", u.email));
            }
            case "recoverGuestEmail": {
                if (!signed(f, "sig", g, f.get("email"), f.get("password"), ts)) return bad();
                User u = byEmail(f.get("email"), f.get("password"));
                if (u == null) return reply(-5, "Wrong email or password", null);
                u.sessionID = UUID.randomUUID().toString();
                return reply(1, "", new JSONObject().put("userID", u.id).put("accountName", u.name).put("email", u.email).put("sessionID", u.sessionID));
            }
            case "forgetPassword":
                if (!signed(f, "sig", g, f.get("email"), ts)) return bad();
                return byEmail(f.get("email"), null) == null ? reply(-8, "No account has this email", null)
                        : reply(1, "A reset link was sent", null);
            case "updateExtInfo": {
                if (!signed(f, "sig", g, f.get("userID"), f.get("sessionID"), f.get("extInfo"), ts)) return bad();
                User u = users.get(f.get("userID"));
                if (u == null || !f.get("sessionID").equals(u.sessionID)) return reply(-9, "Session expired", null);
                u.info = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE).doFinal(unhex(f.get("extInfo"))), StandardCharsets.UTF_8));
                u.infoDone = true;
                return reply(1, "Your information was saved", null);
            }
            default:
                if (endpoint.startsWith("createGameSession/")) {
                    String channel = endpoint.substring("createGameSession/".length());
                    boolean guest = channel.equals("guest");
                    if (guest ? !signed(f, "sig", g, f.get("userID"), f.get("appID"), ts)
                            : !signed(f, "sig", g, f.get("userID"), f.get("oauthCode"), f.get("appID"), ts)) return bad();
                    User u = users.get(f.get("userID"));
                    if (u == null || !u.channel.equals(channel) || (!guest && !f.get("oauthCode").equals(u.oauthCode))) {
                        return reply(-10, "The session is no longer valid", null);
                    }
                    u.sessionID = UUID.randomUUID().toString();
                    JSONObject data = new JSONObject().put("userID", u.id).put("sessionID", u.sessionID);
                    if (guest) data.put("map", u.email != null);
                    else data.put("socialID", u.socialID);
                    return reply(1, "", withInfo(u, data));
                }
                return reply(-404, "Unknown endpoint " + endpoint, null);
        }
    }

    private User newUser(String channel, String socialID, String name) {
        User u = new User();
        u.id = String.valueOf(++next);
        u.channel = channel;
        u.socialID = socialID;
        u.name = name;
        u.sessionID = UUID.randomUUID().toString();
        users.put(u.id, u);
        return u;
    }

    private User bySocial(String channel, String socialID) {
        for (User u : users.values()) {
            if (u.channel.equals(channel) && u.socialID.equals(socialID)) return u;
        }
        return null;
    }

    private User byEmail(String email, String password) {
        for (User u : users.values()) {
            if (email != null && email.equalsIgnoreCase(u.email) && (password == null || password.equals(u.password))) return u;
        }
        return null;
    }

    private JSONObject withInfo(User u, JSONObject data) throws Exception {
        if (infoForm != null && !u.infoDone) {
            data.put("extInfo", new JSONObject().put("bypass", String.valueOf(infoBypass)).put("info", encrypt(infoForm.toString())));
        }
        return data;
    }

    private String version(String ver) {
        String v = ver.substring(0, Math.max(0, ver.indexOf(':')));
        return v + ":" + md5(v + secretKey);
    }

    /** The signature over the parts. */
    private boolean signed(Map<String, String> f, String field, String... parts) {
        StringBuilder s = new StringBuilder();
        for (String p : parts) s.append(p);
        return md5(s + secretKey).equals(f.get(field));
    }

    private static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static JSONObject bad() throws Exception {
        return reply(-2, "Invalid signature", null);
    }

    private static JSONObject reply(int code, String message, JSONObject data) throws Exception {
        JSONObject r = new JSONObject().put("returnCode", code).put("message", message);
        if (data != null) r.put("data", data);
        return r;
    }
}
