// Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    public String getRawResponse() {
        return object == null ? null : object.toString();
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /**
     * Text here; the SDK returns a FacebookRequestError.
     */
    public String getError() {
        return error;
    }
}
