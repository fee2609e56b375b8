// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the token the stand-in sign-in
// screen (FacebookActivity) hands back. It keeps the current token in memory.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token, userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
