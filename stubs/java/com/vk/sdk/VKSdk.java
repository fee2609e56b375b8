// Stand-in for the VK SDK entry (com.vk.sdk.VKSdk). login() opens the stand-in login screen VKServiceActivity for
// a result; onActivityResult turns its answer into the current token and tells the callback. The VK users are the
// device's VK accounts (AccountManager type "com.vkontakte.account", name "First Last"); a user's id is made from
// the account name.
package com.vk.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;

public class VKSdk {
    public static final String ACCOUNT_TYPE = "com.vkontakte.account";
    public static final int REQUEST_CODE_LOGIN = 10485;

    static Context sContext;
    static int sAppId;
    static String sApiVersion;
    private static final List<VKAccessTokenTracker> sTrackers = new ArrayList<>();

    public static void customInitialize(Context context, int appId, String apiVersion) {
        if (appId <= 0) {
            throw new RuntimeException("your_vk_app_id is invalid: " + appId);
        }
        sContext = context.getApplicationContext();
        sAppId = appId;
        sApiVersion = apiVersion;
    }

    /** Reads the app id from the integer resource com_vk_sdk_AppId, as the real SDK. */
    public static void initialize(Context context) {
        int id = context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        if (id == 0) {
            throw new RuntimeException("<integer name=\"com_vk_sdk_AppId\">your_app_id</integer> is not found in your resources.xml");
        }
        customInitialize(context, context.getResources().getInteger(id), null);
    }

    public static void login(Activity activity, String... scope) {
        if (sAppId == 0) {
            throw new IllegalStateException("VKSdk is not initialized");
        }
        Intent intent = new Intent(activity, VKServiceActivity.class).putExtra("client_id", sAppId)
                .putExtra("scope", String.join(",", scope)).putExtra("version", sApiVersion);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
            if (callback != null) {
                callback.onError(new VKError(VKError.VK_CANCELED, "Canceled"));
            }
            return true;
        }
        VKAccessToken token = new VKAccessToken();
        token.accessToken = data.getStringExtra("access_token");
        token.userId = data.getStringExtra("user_id");
        token.scope = data.getStringExtra("scope");
        token.expiresIn = data.getIntExtra("expires_in", 0);
        token.created = System.currentTimeMillis();
        setToken(token);
        if (callback != null) {
            callback.onResult(token);
        }
        return true;
    }

    public static void logout() {
        setToken(null);
    }

    private static void setToken(VKAccessToken token) {
        VKAccessToken old = VKAccessToken.currentToken();
        VKAccessToken.save(sContext, token);
        for (VKAccessTokenTracker tracker : new ArrayList<>(sTrackers)) {
            tracker.onVKAccessTokenChanged(old, token);
        }
    }

    static void addTracker(VKAccessTokenTracker tracker) {
        if (!sTrackers.contains(tracker)) {
            sTrackers.add(tracker);
        }
    }

    /** The VK users: the device's VK accounts. */
    public static Account[] users(Context context) {
        return AccountManager.get(context.getApplicationContext()).getAccountsByType(ACCOUNT_TYPE);
    }

    public static String userId(Account account) {
        // Not in the VK SDK: the id is the account name's String hash with the sign bit cleared,
        // so it is never negative and equal names share an id.
        return Long.toString(account.name.hashCode() & 0x7fffffffL);
    }

    public static Context context() {
        return sContext;
    }
}
