// Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest). There is no Graph server:
// the answer is built from the access token it is given. "/me" gives the token's user id (and a
// token_for_business made from it when asked); "/me/friends" gives an empty list, the stand-in user having
// no friends. A missing or expired token gives an error. The callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", null, HttpMethod.GET, response -> {
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (token == null || token.isExpired()) {
            return new GraphResponse(null, "{HttpStatus: 400, errorCode: 190, errorMessage: access token is missing or expired}");
        }
        try {
            JSONObject answer = new JSONObject();
            if (path.equals("/me/friends")) {
                answer.put("data", new JSONArray());
            } else if (path.equals("/me")) {
                answer.put("id", token.getUserId());
                String fields = parameters.getString("fields", "");
                if (fields.contains("token_for_business")) {
                    answer.put("token_for_business", Integer.toHexString(("business" + token.getUserId()).hashCode()));
                }
            } else {
                return new GraphResponse(null, "{HttpStatus: 404, errorMessage: unknown path " + path + "}");
            }
            return new GraphResponse(answer, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
