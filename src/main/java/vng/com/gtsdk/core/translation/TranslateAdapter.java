package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;

/**
 * The default translation: the text comes back as it is. Settings: trackLog (boolean).
 */
public class TranslateAdapter {
    protected final JSONObject config;

    public TranslateAdapter(JSONObject config) {
        this.config = config;
    }

    public boolean getTrackLog() {
        return config.optBoolean("trackLog", false);
    }

    public String getType() {
        return "default";
    }

    public void translate(String content, String lang, GTSDK.TranslateCallback callback) {
        callback.onComplete(content);
    }
}
