// Stand-in for the npth crash SDK's CrashAssembler: builds the full report, a new CrashData holding the
// wrapped data plus the crash type and a device header.
package com.bytedance.crash.runtime.assembly;

import android.os.Build;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.entity.CrashData;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashAssembler {
    private static final CrashAssembler INSTANCE = new CrashAssembler();

    public static CrashAssembler getInstance() { return INSTANCE; }

    public CrashData assemblyCrash(CrashType type, CrashData wrap) throws JSONException {
        JSONObject json = new JSONObject(wrap.getJson().toString());
        json.put("crash_type", type.name());
        json.put("header", new JSONObject().put("os", "Android").put("os_api", Build.VERSION.SDK_INT)
                .put("device_model", Build.MODEL));
        return new CrashData(json);
    }
}
