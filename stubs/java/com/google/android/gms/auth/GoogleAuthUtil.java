// Stand-in for Google Play services' OAuth2 token source (com.google.android.gms.auth.GoogleAuthUtil), called by
// google-api-client-android's GoogleAccountCredential. The account must be a Google account on the device
// (AccountManager type "com.google"), else GoogleAuthException("BadUsername"). The token is
// "ya29." + URL-safe Base64 (no padding) of "<account name>\n<scope>", where scope is "oauth2:<scopes joined by
// spaces>", so a stand-in API server can tell the account and the scopes from it.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        boolean found = false;
        for (Account account : AccountManager.get(context.getApplicationContext()).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            found |= account.name.equals(accountName);
        }
        if (!found) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("BadRequest: scope " + scope);
        }
        return "ya29." + Base64.encodeToString((accountName + "\n" + scope).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Tokens are made from their input, so there is nothing to forget. */
    public static void invalidateToken(Context context, String token) {
    }
}
