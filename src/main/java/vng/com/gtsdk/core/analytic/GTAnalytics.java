/*
 * Turns a JSON event into flat string parameters, adds the method name, package name and game id,
 * and posts them through Request.sendLog. The single instance is also the request's listener and
 * only logs the reply, so no caller hears of the outcome. getInstance returns null until init has
 * run.
 */
package vng.com.gtsdk.core.analytic;

import android.app.Application;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * Sends the SDK's analytics events to the log server.
 */
public class GTAnalytics implements RequestListener {
    private static GTAnalytics instance;
    private final Application application;

    private GTAnalytics(Application application) {
        this.application = application;
    }

    /**
     * Later calls keep the first application.
     */
    public static void init(Application application) {
        if (instance == null) instance = new GTAnalytics(application);
    }

    public static GTAnalytics getInstance() {
        return instance;
    }

    public void sendLogDPSDK(JSONObject event) {
        HashMap<String, String> params = new HashMap<>();
        // Each top-level value passes through optString, so numbers and nested objects arrive as
        // their text.
        for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, event.optString(key));
        }
        // These entries are put after the event's keys, so they overwrite any event key with the
        // same name.
        params.put("do", "Log.writeLogDPSDK");
        params.put("package_name", application.getPackageName());
        // game_id is left out while the SDK or its game info is not set up.
        if (GTSDK.shared != null && GTSDK.shared.gameInfo != null) params.put("game_id", GTSDK.shared.gameInfo.gameID);
        Request.sendLog("/", params, this);
    }

    @Override
    public void success(JSONObject response) {
        Log.d(Log.TAG, "analytics sent");
    }

    @Override
    public void fail(Error err) {
        Log.d(Log.TAG, "analytics failed: " + err.getMessage());
    }
}
