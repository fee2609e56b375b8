package vng.com.gtsdk.core.network;

/**
 * The SDK's API module; init readies it once per process.
 */
public class P13API {
    private static P13API instance;
    private boolean ready;

    public static synchronized P13API getInstance() {
        if (instance == null) instance = new P13API();
        return instance;
    }

    public void init() {
        ready = true;
    }
}
