// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): an outside analytics service that
// can't be had here. It keeps what it is given and records each event in memory; nothing is sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Each event as "name" plus its values, in the order logged. */
    public final List<Map<String, Object>> events = new ArrayList<>();
    public String devKey, customerUserId, uninstallToken;
    public boolean started;
    public long minTimeBetweenSessions;
    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
        started = true;
    }

    public void setGCMProjectNumber(String senderId) {
    }

    /**
     * Debug logging stays off whatever flag is passed, unlike AppsFlyer, whose setDebugLog(true)
     * turns on the SDK's log output.
     */
    public void setDebugLog(boolean debug) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    /**
     * The id here is new in each process, set when the class loads, while AppsFlyer keeps one id
     * for the install across launches.
     */
    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Map<String, Object> event = new HashMap<>();
        if (values != null) {
            event.putAll(values);
        }
        event.put("name", name);
        synchronized (events) {
            events.add(event);
        }
    }

    public void sendDeepLinkData(android.app.Activity activity) {
        if (activity.getIntent() != null && activity.getIntent().getData() != null) {
            Map<String, Object> link = new HashMap<>();
            link.put("link", activity.getIntent().getData().toString());
            logEvent(activity, "deeplink", link);
        }
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        logEvent(context, name, values);
    }
}
