/*
 * Callback pair for Request; both methods are called on the request's background thread.
 */
package vng.com.gtsdk.core.network;

import org.json.JSONObject;

public interface RequestListener {
    void success(JSONObject response);

    void fail(Error err);
}
