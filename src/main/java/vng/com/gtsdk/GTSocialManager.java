package vng.com.gtsdk;

import android.app.Application;
import android.content.Intent;

/**
 * Holds the social sign-in kit that a login screen is using (Facebook, Google...), so that the SDK
 * screens can pass it their lifecycle and activity results. None is active until a kit sets one.
 */
public class GTSocialManager {
    public static GTSocialManager shared = new GTSocialManager();
    private Application application;
    private SocialKit active;

    /** A social sign-in kit, as it receives the SDK screen's events. */
    public interface SocialKit {
        void onStart();

        void onStop();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static void INIT(Application application) {
        shared.application = application;
    }

    public static void clearSocialActive() {
        shared.active = null;
    }

    public void setSocialActive(SocialKit kit) {
        active = kit;
    }

    public void onStart() {
        if (active != null) active.onStart();
    }

    public void onStop() {
        if (active != null) active.onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (active != null) active.onActivityResult(requestCode, resultCode, data);
    }
}
