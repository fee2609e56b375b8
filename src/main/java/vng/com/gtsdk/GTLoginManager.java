package vng.com.gtsdk;

import android.content.Intent;

/**
 * The GT login flow. The SDK screen hands it the activity results of the login screens.
 */
public class GTLoginManager {
    public static GTLoginManager shared = new GTLoginManager();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
