package vng.com.gtsdk;

import android.app.Application;
import android.content.Intent;

/**
 * The social sign-in kits' hub for the SDK screen. No kit runs on that screen here: the M6 login
 * screens do their own Facebook sign-in, and GTLoginManager takes the game activity's results, so the
 * screen's events go to no kit.
 */
public class GTSocialManager {
    public static GTSocialManager shared = new GTSocialManager();

    public static void INIT(Application application) {
    }

    public static void clearSocialActive() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
