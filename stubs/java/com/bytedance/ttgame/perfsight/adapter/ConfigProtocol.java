// Stand-in for the PerfSight core's ConfigProtocol: the remote configuration, parsed from its JSON text.
package com.bytedance.ttgame.perfsight.adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigProtocol {
    public final JSONObject json;

    public ConfigProtocol(String text) throws JSONException { json = new JSONObject(text); }
}
