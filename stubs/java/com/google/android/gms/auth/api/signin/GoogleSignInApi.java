// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInApi). The signed-in account is
// kept in the app's SharedPreferences "com.google.android.gms.signin", written by the stand-in sign-in screen
// (internal.SignInHubActivity). A result holds the account's email (if asked), an id made from the email, and,
// if asked, an unsigned ID token (JWT) for the server client id. A client id not of the form
// "<digits>-<letters/digits>.apps.googleusercontent.com" is refused with DEVELOPER_ERROR (10).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class GoogleSignInApi {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int DEVELOPER_ERROR = 10;
    public static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "com.google.android.gms.signin";

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        String email = getSignedInEmail(client.getContext());
        if (email == null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)));
        }
        return new OptionalPendingResult<>(signIn(client.getOptions(Auth.GOOGLE_SIGN_IN_API), email));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClassName("com.google.android.gms", SignInHubActivity.class.getName());
        intent.putExtra("requestEmail", options.mRequestEmail);
        intent.putExtra("serverClientId", options.mServerClientId);
        return intent;
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        prefs(client.getContext()).edit().clear().apply();
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        // Only clears the stored email here, as signOut does; the SDK's revokeAccess also
        // withdraws the access the user granted the app.
        return signOut(client);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        int code = data.getIntExtra("statusCode", SIGN_IN_CANCELLED);
        GoogleSignInAccount account = code != 0 ? null : new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("id"), data.getStringExtra("idToken"));
        return new GoogleSignInResult(account, new Status(code, data.getStringExtra("statusMessage")));
    }

    /** The email of the account signed in to this app, or null. */
    public String getSignedInEmail(Context context) {
        return prefs(context).getString("email", null);
    }

    public static void setSignedInEmail(Context context, String email) {
        prefs(context).edit().putString("email", email).apply();
    }

    /** Signs the device account {@code email} in with these options. */
    public static GoogleSignInResult signIn(GoogleSignInOptions options, String email) {
        String clientId = options.mServerClientId;
        if (clientId != null && !clientId.matches("\\d+-[0-9a-z]+\\.apps\\.googleusercontent\\.com")) {
            return new GoogleSignInResult(null, new Status(DEVELOPER_ERROR, "unknown server client id: " + clientId));
        }
        // The SDK's account id comes from Google. Here it is the email's lower-case hashCode read
        // as an unsigned 32-bit number, so it is a decimal from 0 to 4294967295 and is the same on
        // every sign-in.
        String id = Long.toString(email.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
        String idToken = null;
        if (clientId != null) {
            try {
                JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId)
                        .put("sub", id).put("email", email);
                // Google's ID tokens are signed JWTs. This one has an "alg":"none" header and an
                // empty signature part.
                idToken = base64("{\"alg\":\"none\"}") + "." + base64(claims.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new GoogleSignInResult(new GoogleSignInAccount(options.mRequestEmail ? email : null, id, idToken),
                Status.RESULT_SUCCESS);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
