// Stand-in for the VK SDK's login screen. It has no UI: it signs in the first VK account on the device for the
// app id and scope in the intent and answers at once with the token; with no VK account the user cancels.
package com.vk.sdk;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class VKServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] users = VKSdk.users(this);
        int appId = getIntent().getIntExtra("client_id", 0);
        if (users.length == 0 || appId <= 0) {
            setResult(RESULT_CANCELED);
        } else {
            String userId = VKSdk.userId(users[0]);
            String scope = getIntent().getStringExtra("scope");
            String token = Base64.encodeToString((appId + ":" + userId + ":" + scope).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            setResult(RESULT_OK, new Intent().putExtra("access_token", token).putExtra("user_id", userId)
                    .putExtra("scope", scope).putExtra("expires_in", 86400));
        }
        finish();
    }
}
