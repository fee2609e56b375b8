/*
 * Thread that reads optional connectTimeout and charsetName settings from a JSON string. It opens
 * an HTTPS connection to the URL with a Host header and an AndroidUtile$9$1 verifier, both set to
 * hostName. It reads the body through AndroidUtile.getHttpConnectionResult, disconnects, and sends
 * the body to Unity. Any failure leaves the result empty, and the callback is still sent when both
 * callback names are non-empty.
 */
package com.privotix.unityplugin;

import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

// Opens an HTTPS connection with an explicit Host header and host name verifier, then sends the response to Unity.
class AndroidUtile$9 extends Thread {
    private static final String TAG = "MobaGame-AndroidUtile";

    private final String parametersJson;
    private final String url;
    private final String hostName;
    private final String callbackGameObjectName;
    private final String callbackMethodName;

    AndroidUtile$9(
            String parametersJson,
            String url,
            String hostName,
            String callbackGameObjectName,
            String callbackMethodName) {
        this.parametersJson = parametersJson;
        this.url = url;
        this.hostName = hostName;
        this.callbackGameObjectName = callbackGameObjectName;
        this.callbackMethodName = callbackMethodName;
    }

    @Override
    public void run() {
        String result = "";
        HttpsURLConnection httpsConnection = null;
        try {
            // A zero timeout and an empty charset mean not configured; they stay so when
            // parametersJson is null, empty or unparsable.
            int timeout = 0;
            String charsetName = "";
            if (parametersJson != null && !parametersJson.isEmpty()) {
                try {
                    Map<String, Object> map = Utils.jsonToMap(new JSONObject(parametersJson));
                    if (map.containsKey("connectTimeout")) {
                        // Values must be strings; any exception here, from the cast or from
                        // parseInt, jumps to the catch below and skips every later setting.
                        String mapconnectTimeout = (String) map.get("connectTimeout");
                        if (mapconnectTimeout != null && !mapconnectTimeout.isEmpty()) {
                            timeout = Integer.parseInt(mapconnectTimeout);
                            if (Utile.isDebug()) {
                                Utile.LogDebug(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", parametersJson, connectTimeout: " + timeout);
                            }
                        }
                    }
                    if (map.containsKey("charsetName")) {
                        String mapcharsetName = (String) map.get("charsetName");
                        if (mapcharsetName != null && !mapcharsetName.isEmpty()) {
                            charsetName = mapcharsetName;
                            if (Utile.isDebug()) {
                                Utile.LogDebug(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", parametersJson, charsetName: " + charsetName);
                            }
                        }
                    }
                } catch (Throwable _e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", parametersJson Exception: " + _e.toString());
                    }
                }
            }
            // create connection
            httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
            if (timeout > 0) {
                // setConnectTimeout takes milliseconds, so "3000" waits up to three seconds to
                // connect; 0 or a negative value leaves the connection's default.
                httpsConnection.setConnectTimeout(timeout);
            }
            // The Host header and the verifier both use hostName, so the request and the
            // certificate check target hostName whatever host the URL names.
            httpsConnection.setRequestProperty("Host", hostName);
            httpsConnection.setHostnameVerifier(new AndroidUtile$9$1(hostName, url));
            httpsConnection.connect();
            // The response code is only logged here; it does not stop the body read.
            int responseCode = httpsConnection.getResponseCode();
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", responseCode: " + responseCode);
            }
            result = AndroidUtile.getHttpConnectionResult(httpsConnection, charsetName);
        } catch (Throwable _e) {
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", connection Exception: " + _e.toString());
            }
        }
        // Disconnect runs after success or failure, in its own try so an error here does not stop
        // the callback.
        if (httpsConnection != null) {
            try {
                httpsConnection.disconnect();
            } catch (Throwable _e) {
                if (Utile.isDebug()) {
                    Utile.LogWarn(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", disconnect Exception: " + _e.toString());
                }
            }
        }
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "HttpsVerify, url: " + url + ", hostName: " + hostName + ", result: " + result);
        }
        // The message is sent from this worker thread directly, not via runOnUiThread; an empty
        // string is sent when any step above threw.
        if (callbackGameObjectName != null && !callbackGameObjectName.isEmpty() && callbackMethodName != null && !callbackMethodName.isEmpty()) {
            UnityBridge.sendMessage(callbackGameObjectName, callbackMethodName, result);
        }
    }
}
