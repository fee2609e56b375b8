// Stand-in for the game-live framework's MonitorData: named values of one monitor event.
package com.bytedance.ttgame.gamelive.framework.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class MonitorData {
    public final Map<String, Object> values = new LinkedHashMap<>();

    @SafeVarargs
    public static MonitorData of(Pair<String, ?>... pairs) {
        MonitorData data = new MonitorData();
        for (Pair<String, ?> p : pairs) data.values.put(p.getFirst(), p.getSecond());
        return data;
    }

    @Override
    public String toString() { return values.toString(); }
}
