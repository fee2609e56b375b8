/*
 * Singleton relay, reached through Holder.INSTANCE, that holds one GameTurboCallback; results that
 * arrive while no callback is set are silently dropped.
 */
package app.selvilio;

import com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback;

/**
 * Keeps the game's callback for the vendor backends and forwards their results to it.
 */
public class SelviLioCallbackProxy {

    public static class Holder {
        public static final SelviLioCallbackProxy INSTANCE = new SelviLioCallbackProxy();
    }

    /**
     * Volatile so that a callback set on one thread is seen by backends reporting from another.
     */
    private volatile GameTurboCallback callback;

    public void setCallback(GameTurboCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(boolean supported) {
        // Read once into a local, so a concurrent setCallback(null) cannot clear it between the
        // null check and the call.
        GameTurboCallback cb = callback;
        if (cb != null) {
            cb.onSuccess(supported);
        }
    }

    public void notifyFrequency(int level, int rawState) {
        GameTurboCallback cb = callback;
        if (cb != null) {
            cb.notifyFrequency(level, rawState);
        }
    }
}
