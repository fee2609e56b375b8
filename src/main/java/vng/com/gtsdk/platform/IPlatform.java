package vng.com.gtsdk.platform;

import java.util.HashMap;

/**
 * The account platform kit, loaded by class name. Without the kit, this plain platform keeps the
 * session values and the language it is given.
 */
public class IPlatform {
    private static IPlatform instance;
    protected HashMap<String, String> session = new HashMap<>();
    protected String locale;

    public static void create(String className) {
        try {
            instance = (IPlatform) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            instance = new IPlatform();
        }
    }

    public static IPlatform getInstance() {
        if (instance == null) instance = new IPlatform();
        return instance;
    }

    public void startNewSession(HashMap<String, String> params) {
        session = new HashMap<>(params);
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
