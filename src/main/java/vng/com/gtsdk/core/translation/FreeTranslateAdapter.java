/*
 * Sends the text and the target language as a JSON body, with the headers from headers(), to the
 * configured url. Answer passes the reply's "translated" value to the callback, or the original
 * text when that key is missing or the request fails. The callback runs on the request thread.
 */
package vng.com.gtsdk.core.translation;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * Translates through the translation service at the setting "url": it posts {text, target} and
 * reads "translated". On a failure the text comes back as it is.
 */
public class FreeTranslateAdapter extends TranslateAdapter {
    public FreeTranslateAdapter(JSONObject config) {
        super(config);
    }

    @Override
    public String getType() {
        return "free";
    }

    /**
     * Returns a new mutable map on each call, so subclasses can add their own headers to it.
     */
    protected Map<String, String> headers() {
        return new HashMap<>();
    }

    @Override
    public void translate(String content, String lang, GTSDK.TranslateCallback callback) {
        Map<String, String> body = new HashMap<>();
        body.put("text", content);
        body.put("target", lang);
        // A missing "url" setting gives an empty string; opening that URL throws, so the request
        // fails and the original text comes back.
        Request.postHeaderRawJSON(config.optString("url"), headers(), body, new Answer(content, callback));
    }

    private static class Answer implements RequestListener {
        private final String content;
        private final GTSDK.TranslateCallback callback;

        Answer(String content, GTSDK.TranslateCallback callback) {
            this.content = content;
            this.callback = callback;
        }

        @Override
        public void success(JSONObject response) {
            callback.onComplete(response.optString("translated", content));
        }

        @Override
        public void fail(Error err) {
            callback.onComplete(content);
        }
    }
}
