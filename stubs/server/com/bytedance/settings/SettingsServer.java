// Stand-in for the settings server that PerfSight's ConfigGetImpl asks (GET service/settings/v3/?aid=&device_id=).
// It keeps settings per app id and answers {"message":"success","data":{"settings":{...}}}, or
// {"message":"unknown aid"} for an app id it has no settings for. Listens on 127.0.0.1, on a free port.
package com.bytedance.settings;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SettingsServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, JSONObject> settingsByAid = new ConcurrentHashMap<>();
    public final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();

    public SettingsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/settings/v3/", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            queries.add(query);
            JSONObject settings = settingsByAid.get(String.valueOf(query.get("aid")));
            String body;
            try {
                body = settings == null ? new JSONObject().put("message", "unknown aid").toString()
                        : new JSONObject().put("message", "success")
                        .put("data", new JSONObject().put("settings", settings)).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Sets one setting of an app id. */
    public void put(String aid, String key, Object value) throws JSONException {
        settingsByAid.computeIfAbsent(aid, k -> new JSONObject()).put(key, value);
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    @Override
    public void close() { server.stop(0); }
}
