package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

import java.util.Map;

/**
 * Translates through the game's private translation service, which takes the setting "key" as
 * its Authorization.
 */
public class PrivateTranslateAdapter extends FreeTranslateAdapter {
    public PrivateTranslateAdapter(JSONObject config) {
        super(config);
    }

    @Override
    public String getType() {
        return "private";
    }

    @Override
    protected Map<String, String> headers() {
        Map<String, String> headers = super.headers();
        headers.put("Authorization", config.optString("key"));
        return headers;
    }
}
