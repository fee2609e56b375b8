// Stand-in for the VK SDK's API request (com.vk.sdk.api.VKRequest). The stand-in VK server answers here, on the
// main thread, from the request's parameters and the current token: users.get and friends.get over the device's
// VK accounts (the signed-in one, and the others as friends; default VK camera pictures as photos),
// messages.send and wall.post with a new id. Errors as VK gives them: 5 without a token, 15 without the scope
// that the method needs, 100 for a missing parameter, 3 for an unknown method.
package com.vk.sdk.api;

import android.accounts.Account;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class VKRequest {
    public enum VKProgressType {
        Download, Upload
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }

    private static int sLastId = 0;
    public final String methodName;
    private final VKParameters mParameters;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        mParameters = parameters == null ? new VKParameters() : parameters;
    }

    public void executeWithListener(final VKRequestListener listener) {
        // The answer is built locally and posted to the main looper even when called from another
        // thread; onProgress and attemptFailed are never called here.
        new Handler(Looper.getMainLooper()).post(() -> {
            VKResponse response = new VKResponse();
            response.request = this;
            try {
                response.json = new JSONObject().put("response", answer());
            } catch (JSONException e) {
                listener.onError(new VKError(VKError.VK_API_ERROR, e.toString()));
                return;
            } catch (ApiException e) {
                listener.onError(e.error);
                return;
            }
            listener.onComplete(response);
        });
    }

    private static final class ApiException extends Exception {
        final VKError error;

        ApiException(int code, String message) {
            error = new VKError(code, message);
        }
    }

    private Object answer() throws JSONException, ApiException {
        VKAccessToken token = VKAccessToken.currentToken();
        if (token == null || token.isExpired()) {
            throw new ApiException(5, "User authorization failed: no access_token passed.");
        }
        List<String> fields = Arrays.asList(string("fields").split(","));
        List<String> scope = Arrays.asList(token.scope.split(","));
        switch (methodName) {
            case "users.get": {
                JSONArray users = new JSONArray();
                for (Account account : VKSdk.users(VKSdk.context())) {
                    // Any user_ids parameter is ignored and only the signed-in account is
                    // returned, where VK returns the users named in user_ids.
                    if (VKSdk.userId(account).equals(token.userId)) {
                        users.put(user(account, fields));
                    }
                }
                return users;
            }
            case "friends.get": {
                if (!scope.contains("friends")) {
                    throw new ApiException(15, "Access denied: no access to call this method");
                }
                JSONArray items = new JSONArray();
                for (Account account : VKSdk.users(VKSdk.context())) {
                    if (!VKSdk.userId(account).equals(token.userId)) {
                        items.put(mParameters.containsKey("fields") ? user(account, fields) : Long.valueOf(VKSdk.userId(account)));
                    }
                }
                return new JSONObject().put("count", items.length()).put("items", items);
            }
            case "messages.send":
                if (!scope.contains("messages")) {
                    throw new ApiException(15, "Access denied: no access to call this method");
                }
                if (string("user_id").isEmpty() && string("peer_id").isEmpty() && string("chat_id").isEmpty()
                        && string("domain").isEmpty()) {
                    throw new ApiException(100, "One of the parameters specified was missing or invalid: peer_id is undefined");
                }
                if (string("message").isEmpty() && string("attachment").isEmpty()) {
                    throw new ApiException(100, "One of the parameters specified was missing or invalid: message is empty or invalid");
                }
                // messages.send and wall.post share one counter, so a send and then a post in a
                // fresh process give 1 and then post_id 2, unlike VK's separate ids.
                return ++sLastId;
            case "wall.post":
                if (!scope.contains("wall")) {
                    throw new ApiException(15, "Access denied: no access to call this method");
                }
                return new JSONObject().put("post_id", ++sLastId);
            default:
                throw new ApiException(3, "Unknown method passed: " + methodName);
        }
    }

    private String string(String key) {
        Object value = mParameters.get(key);
        return value == null ? "" : value.toString();
    }

    private static JSONObject user(Account account, List<String> fields) throws JSONException {
        String[] name = account.name.split(" ", 2);
        JSONObject user = new JSONObject().put("id", Long.valueOf(VKSdk.userId(account)))
                .put("first_name", name[0]).put("last_name", name.length > 1 ? name[1] : "");
        String[][] photos = {{"photo", "camera_50.png"}, {"photo_medium", "camera_100.png"},
                {"photo_big", "camera_200.png"}, {"photo_max", "camera_200.png"}, {"photo_max_orig", "camera_400.png"}};
        for (String[] photo : photos) {
            if (fields.contains(photo[0])) {
                user.put(photo[0], "https://vk.com/images/" + photo[1]);
            }
        }
        return user;
    }

    @Override
    public String toString() {
        return "VKRequest{" + methodName + " " + mParameters + "}";
    }
}
