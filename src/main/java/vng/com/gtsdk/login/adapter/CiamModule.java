package vng.com.gtsdk.login.adapter;

import android.app.Activity;
import android.content.Intent;

/**
 * The account-identity (CIAM) sign-in module. It takes the activity results of its sign-in pages.
 */
public class CiamModule {
    private static CiamModule instance;

    public static synchronized CiamModule getInstance(Activity activity) {
        if (instance == null) instance = new CiamModule();
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
