/*
 * Holds one game callback in a process-wide singleton and forwards success, frequency and
 * temperature events to it. Events that arrive while no callback is set are dropped.
 */
package selvilio;

import com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback;

/**
 * Keeps the game's callback for the bridge and socket backends and forwards their results to it.
 */
public class CallbackDispatcher {

    public static class Holder {
        public static final CallbackDispatcher INSTANCE = new CallbackDispatcher();
    }

    /**
     * volatile so a callback set on one thread is seen by backend threads; each forwarder copies
     * it to a local, so a concurrent setCallback(null) can't clear it between the check and the
     * call.
     */
    private volatile GameTurboCallback callback;

    public void setCallback(GameTurboCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(boolean supported) {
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

    public void notifyTemperature(String temperature) {
        GameTurboCallback cb = callback;
        if (cb != null) {
            cb.notifyTemperature(temperature);
        }
    }
}
