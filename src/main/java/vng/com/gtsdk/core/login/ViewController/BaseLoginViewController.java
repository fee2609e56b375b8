package vng.com.gtsdk.core.login.ViewController;

import org.json.JSONArray;

import vng.com.gtsdk.core.ViewController;

/**
 * Base of the login screens. The login channels from the server are cached here while a login
 * screen is open.
 */
public abstract class BaseLoginViewController extends ViewController {
    public static JSONArray s_loginChannels;
}
