// Stand-in for the npth crash SDK's CrashUploader: the crash-upload service. It records each upload
// ("dart"/"game" and the JSON body) and accepts it.
package com.bytedance.crash.upload;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrashUploader {
    public static final List<String> uploads = new CopyOnWriteArrayList<>();
    private static final CrashUploader INSTANCE = new CrashUploader();

    public static CrashUploader getInstance() { return INSTANCE; }

    public boolean uploadDart(long time, JSONObject body) {
        uploads.add("dart " + body);
        return true;
    }

    public void uploadGame(JSONObject body) { uploads.add("game " + body); }
}
