/*
 * Sends POST requests on a shared thread pool. The public entry points build a form body or a JSON
 * body, send queues the work, and call does the blocking HTTP exchange and parses the reply as one
 * JSON object. send then turns that object into a call to the listener's success or fail. Any
 * exception along the way reaches fail, including a reply that is not JSON or a status of 400 or
 * above.
 */
package vng.com.gtsdk.core.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

/**
 * HTTP calls of the SDK, each on a background thread; the listener is called on that thread. An
 * answer of the form {returnCode, message, data} succeeds with data when returnCode is 1 and fails
 * with message otherwise; any other JSON answer succeeds as a whole.
 */
public class Request {
    /**
     * A cached pool makes new threads when needed and reuses idle ones, so concurrent requests do
     * not wait in line behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void post(String url, Map<String, String> params, RequestListener listener) {
        send(url, null, formBody(params), "application/x-www-form-urlencoded", listener);
    }

    public static void postHeaderRawJSON(String url, Map<String, String> headers, Map<String, String> body, RequestListener listener) {
        // new JSONObject(Map) turns the body map into a flat JSON object of string values.
        send(url, headers, new JSONObject(body).toString(), "application/json", listener);
    }

    /** Posts to the log server; path is appended to its address. */
    public static void sendLog(String path, HashMap<String, String> params, RequestListener listener) {
        post(Utils.getLogURL() + path, params, listener);
    }

    private static String formBody(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Pairs are joined with & in the map's iteration order. A null value is sent as
                // empty, so {a=x, b=null} becomes a=x&b=.
                if (builder.length() > 0) builder.append('&');
                builder.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return builder.toString();
    }

    private static void send(String url, Map<String, String> headers, String body, String type, RequestListener listener) {
        executor.execute(() -> {
            JSONObject answer;
            try {
                answer = call(url, headers, body, type);
            } catch (Exception e) {
                Log.d(Log.TAG, url + ": " + e);
                // Some exceptions have no message, so the exception's own text is used instead and
                // the Error message is never null.
                listener.fail(new Error(e.getMessage() != null ? e.getMessage() : e.toString()));
                return;
            }
            // Examples: {returnCode:0, message:"bad"} fails with "bad"; {returnCode:2} with no
            // message fails with "returnCode 2"; {returnCode:1} with no data object succeeds with
            // an empty object.
            if (answer.has("returnCode") && answer.optInt("returnCode") != 1) {
                listener.fail(new Error(answer.optString("message", "returnCode " + answer.opt("returnCode"))));
            } else if (answer.has("returnCode")) {
                JSONObject data = answer.optJSONObject("data");
                listener.success(data != null ? data : new JSONObject());
            } else {
                listener.success(answer);
            }
        });
    }

    private static JSONObject call(String url, Map<String, String> headers, String body, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // An error status throws before the body is read, so the listener gets the status and
            // the url rather than the server's error body.
            if (code >= 400) throw new Exception("HTTP " + code + " from " + url);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The loop stops at the end of the stream, where read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            // disconnect runs even when writing, reading or parsing throws.
            connection.disconnect();
        }
    }
}
