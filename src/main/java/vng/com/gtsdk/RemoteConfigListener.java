/*
 * Receives either a string-to-string map of values or a bare failure.
 */
package vng.com.gtsdk;

import java.util.HashMap;

public interface RemoteConfigListener {
    void onSuccess(HashMap<String, String> values);

    void onFail();
}
