// Stand-in for Google sign-in options (com.google.android.gms.auth.api.signin.GoogleSignInOptions): what a sign-in
// asks for (email, an ID token for a server client id, scopes).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    final boolean mRequestEmail;
    final String mServerClientId;
    final List<Scope> mScopes;

    private GoogleSignInOptions(Builder builder) {
        mRequestEmail = builder.mRequestEmail;
        mServerClientId = builder.mServerClientId;
        mScopes = builder.mScopes;
    }

    public static final class Builder {
        private boolean mRequestEmail;
        private String mServerClientId;
        private final List<Scope> mScopes = new ArrayList<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
            mServerClientId = options.mServerClientId;
            mScopes.addAll(options.mScopes);
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        /**
         * Adds nothing here, and neither does requestProfile; in the SDK they add the openid and
         * profile scopes, while mScopes here holds only what requestScopes adds.
         */
        public Builder requestId() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("Given String is empty or null");
            }
            mServerClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
