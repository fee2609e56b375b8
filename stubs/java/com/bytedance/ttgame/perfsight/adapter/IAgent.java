// Stand-in for the PerfSight core's IAgent: one data source sampled during a profiling session.
package com.bytedance.ttgame.perfsight.adapter;

import android.util.ArrayMap;

import org.json.JSONObject;

public interface IAgent {
    String getName();
    void onStart();
    void onStop(long cost);
    ArrayMap<String, Double> sampleData(int interval);
    void getCacheData(ArrayMap<String, Double> data);
    JSONObject getDataBeforeEnd();
}
