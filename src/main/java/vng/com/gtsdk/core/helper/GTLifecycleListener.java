package vng.com.gtsdk.core.helper;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import vng.com.gtsdk.GTPaymentManager;

/**
 * Resumes payments when the app comes to the foreground and pauses them when it goes to the
 * background.
 */
public class GTLifecycleListener implements LifecycleEventObserver {
    public GTLifecycleListener(Application application) {
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (GTPaymentManager.shared == null) return;
        if (event == Lifecycle.Event.ON_START) GTPaymentManager.shared.resume();
        else if (event == Lifecycle.Event.ON_STOP) GTPaymentManager.shared.pause();
    }
}
