// Stand-in for Google sign-in's screen. It has no UI: it signs in the first Google account on the device
// (AccountManager type "com.google") with the options in the intent and answers at once. No account on the
// device counts as the user cancelling (12501).
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra("statusCode", GoogleSignInApi.SIGN_IN_CANCELLED));
            finish();
            return;
        }
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        if (getIntent().getBooleanExtra("requestEmail", false)) {
            builder.requestEmail();
        }
        String clientId = getIntent().getStringExtra("serverClientId");
        if (clientId != null) {
            builder.requestIdToken(clientId);
        }
        GoogleSignInResult result = GoogleSignInApi.signIn(builder.build(), accounts[0].name);
        Intent data = new Intent().putExtra("statusCode", result.getStatus().getStatusCode())
                .putExtra("statusMessage", result.getStatus().getStatusMessage());
        if (result.isSuccess()) {
            GoogleSignInApi.setSignedInEmail(this, accounts[0].name);
            data.putExtra("email", result.getSignInAccount().getEmail()).putExtra("id", result.getSignInAccount().getId())
                    .putExtra("idToken", result.getSignInAccount().getIdToken());
        }
        setResult(result.isSuccess() ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
