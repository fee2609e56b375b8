// Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String mEmail, mId, mIdToken;

    GoogleSignInAccount(String email, String id, String idToken) {
        mEmail = email;
        mId = id;
        mIdToken = idToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
