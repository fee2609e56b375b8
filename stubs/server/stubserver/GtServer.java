// Stand-in for the GT account SDK's servers: the root API (IP country, bootstrap, the customer-support and notice
// pages), the log server, the metrics (latency) server and a translation service. Plain Java on 127.0.0.1 with a
// free port. It answers from what it is given and from the game's settings it is built with (game id, secret key,
// country), checks the signatures and keys the SDK sends, and records each call.
//   root API   : <base>/           POST form do=Ip.country | Bootstrap.show; GET ?do=Cskh.show | WebView.show
//   log server : <base>/log/       POST form do=Log.*
//   metrics    : <base>/metrics/config/v2/get, <base>/metrics/latency_tracking/v2/push (JSON, Authorization)
//   translation: <base>/translate  POST JSON {text, target}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GtServer {
    /** IP address -> {country, country_language}. */
    public final Map<String, String[]> countries = new HashMap<>();
    /** Local pushes that bootstrap hands out: {content, timer in seconds}. */
    public final List<Object[]> localPushes = new ArrayList<>();
    public long localPushUpdateTime = 1;
    public int appsflyerSessionSeconds = -1;
    /** Latency targets for the game: {id, host, period s, packet size, packets, ping(1 = on)}. */
    public final List<Object[]> pingTargets = new ArrayList<>();
    public long reloadTime = 600;
    public String latencyKey, translateKey;
    /** Each call: "path" and "do" (or the JSON keys) with their values. */
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<>());

    private final String gameId, secret, countryName;
    private final HttpServer http;

    public GtServer(String gameId, String secret, String countryName) throws IOException {
        this.gameId = gameId;
        this.secret = secret;
        this.countryName = countryName;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Waits up to 10 s for a call whose "do" (or path) is name and gives its values, or null. */
    public Map<String, String> await(String name) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (calls) {
                for (Map<String, String> c : calls) {
                    if (name.equals(c.get("do")) || name.equals(c.get("path"))) return c;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    public static String sign(String secret, String joined) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(joined.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> in = new LinkedHashMap<>();
        boolean json = body.startsWith("{");
        if (json) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            for (String k : o.keySet()) in.put(k, o.get(k).getAsString());
        } else {
            in.putAll(form(body));
            in.putAll(form(ex.getRequestURI().getRawQuery()));
        }
        in.put("path", path);
        calls.add(in);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (path.startsWith("/metrics/")) {
            if (latencyKey == null || !latencyKey.equals(auth)) {
                send(ex, 401, "{\"error\":\"bad key\"}");
            } else if (path.endsWith("/config/v2/get")) {
                send(ex, 200, metricsConfig(in.get("code")));
            } else {
                send(ex, 200, "{\"status\":\"ok\"}");
            }
        } else if (path.equals("/translate")) {
            if (auth != null && !auth.equals(translateKey)) send(ex, 401, "{\"error\":\"bad key\"}");
            else send(ex, 200, obj("translated", "[" + in.get("target") + "] " + in.get("text")).toString());
        } else if (path.startsWith("/log/")) {
            send(ex, 200, envelope(new JsonObject()));
        } else if ("GET".equals(ex.getRequestMethod())) {
            page(ex, in);
        } else if ("Ip.country".equals(in.get("do"))) {
            String[] c = countries.get(ex.getRemoteAddress().getAddress().getHostAddress());
            if (c == null) send(ex, 200, "{\"returnCode\":0,\"message\":\"unknown IP\"}");
            else send(ex, 200, envelope(obj("country", c[0], "country_language", c[1])));
        } else if ("Bootstrap.show".equals(in.get("do")) && in.get("package") != null && in.get("country") != null) {
            send(ex, 200, envelope(bootstrap()));
        } else {
            send(ex, 200, "{\"returnCode\":-1,\"message\":\"unknown call\"}");
        }
    }

    private void page(HttpExchange ex, Map<String, String> q) throws IOException {
        String ts = q.get("ts"), expected;
        if ("Cskh.show".equals(q.get("do"))) {
            expected = sign(secret, q.get("userId") + q.get("accType") + ts);
        } else if ("WebView.show".equals(q.get("do"))) {
            expected = sign(secret, "#" + gameId + "#" + q.get("rolename") + "#" + q.get("level") + "#" + q.get("guild") + "#"
                    + q.get("serverid") + "#" + q.get("userId") + "#" + q.get("accType") + "#" + countryName + "#"
                    + q.get("roleID") + "#" + secret);
        } else {
            send(ex, 404, "no page");
            return;
        }
        if (!gameId.equals(q.get("gameID")) || !expected.equals(q.get("sig"))) send(ex, 403, "<html>bad signature</html>");
        else send(ex, 200, "<html>" + q.get("do") + " for " + q.get("userId") + "</html>");
    }

    private String metricsConfig(String code) {
        JsonArray targets = new JsonArray();
        if (gameId.equals(code)) {
            for (Object[] t : pingTargets) {
                JsonObject o = new JsonObject();
                o.addProperty("id", (Number) t[0]);
                o.addProperty("name", (String) t[1]);
                o.addProperty("period", (Number) t[2]);
                o.addProperty("packet_size", (Number) t[3]);
                o.addProperty("packet", (Number) t[4]);
                o.addProperty("ping", (Number) t[5]);
                targets.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", targets.size());
        o.addProperty("reload_time", reloadTime);
        o.add("target", targets);
        return o.toString();
    }

    private JsonObject bootstrap() {
        JsonArray data = new JsonArray();
        for (Object[] p : localPushes) data.add(obj("content", (String) p[0], "timer", String.valueOf(p[1])));
        JsonObject push = new JsonObject();
        push.addProperty("update_time", localPushUpdateTime);
        push.add("data", data);
        JsonObject o = new JsonObject();
        o.addProperty("appsflyer_time_session", appsflyerSessionSeconds);
        o.add("local_push", push);
        return o;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String envelope(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", 1);
        o.addProperty("message", "ok");
        o.add("data", data);
        return o.toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
