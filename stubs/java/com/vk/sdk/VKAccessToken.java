// Stand-in for the VK SDK's access token (com.vk.sdk.VKAccessToken). The current token is kept in the app's
// SharedPreferences, as the real SDK does.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class VKAccessToken {
    private static final String PREFS = "VK_SDK_ACCESS_TOKEN";

    public String accessToken;
    public String userId;
    public String scope;
    public int expiresIn;
    public long created;

    public static VKAccessToken currentToken() {
        Context context = VKSdk.sContext;
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("access_token")) {
            return null;
        }
        VKAccessToken token = new VKAccessToken();
        token.accessToken = prefs.getString("access_token", null);
        token.userId = prefs.getString("user_id", null);
        token.scope = prefs.getString("scope", "");
        token.expiresIn = prefs.getInt("expires_in", 0);
        token.created = prefs.getLong("created", 0);
        return token;
    }

    static void save(Context context, VKAccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        if (token != null) {
            editor.putString("access_token", token.accessToken).putString("user_id", token.userId)
                    .putString("scope", token.scope).putInt("expires_in", token.expiresIn).putLong("created", token.created);
        }
        editor.apply();
    }

    public boolean isExpired() {
        return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "VKAccessToken{user_id=" + userId + ", scope=" + scope + "}";
    }
}
