/*
 * Parses the bootstrap JSON into public fields. Their defaults (-1 and an empty list) stay in
 * place for anything the answer lacks, and toString reports how many pushes there are rather than
 * the pushes themselves.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bootstrap answer: the AppsFlyer session gap (seconds, -1 when absent) and the local pushes
 * under local_push {update_time, data:[{content, timer (seconds)}]}. A null answer gives no pushes.
 */
public class BootInfo {
    public int appsflyerTimeSession = -1;
    public List<LocalPush> localPush = new ArrayList<>();
    public long updateTimeLocalPush = -1;

    public static class LocalPush {
        public String content;
        public long timer;
    }

    /**
     * Each step returns early, so a null answer keeps every default, and an answer without
     * local_push keeps its session value but has no pushes. Items that are not objects are
     * skipped, and a missing timer reads as 0.
     */
    public BootInfo(JSONObject data) {
        if (data == null) return;
        appsflyerTimeSession = data.optInt("appsflyer_time_session", -1);
        JSONObject push = data.optJSONObject("local_push");
        if (push == null) return;
        updateTimeLocalPush = push.optLong("update_time", -1);
        JSONArray items = push.optJSONArray("data");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            LocalPush lp = new LocalPush();
            lp.content = item.optString("content");
            lp.timer = item.optLong("timer");
            localPush.add(lp);
        }
    }

    @Override
    public String toString() {
        return "BootInfo{appsflyerTimeSession=" + appsflyerTimeSession + ", localPush=" + localPush.size() + ", updateTimeLocalPush=" + updateTimeLocalPush + "}";
    }
}
