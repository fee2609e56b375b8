/*
 * A SynchronizeBlock whose request posts a form with do, os and package to the root URL. On
 * success, Answer saves the parsed IPInfo under Defines.RESPONSEIP before passing it on, so the
 * saved copy is already in place when the waiting listeners run. A failure passes through
 * unchanged, and nothing is saved.
 */
package vng.com.gtsdk.core.network.request;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * Asks the root API for the country of the device's IP and saves the answer as "RESPONSEIP".
 */
public class RequestCountrySynchronize extends SynchronizeBlock<IPInfo> {
    @Override
    protected void requestAPI(RequestListenerSynchronize<IPInfo> requestListener, boolean isRetry) {
        Map<String, String> params = new HashMap<>();
        params.put("do", "Ip.country");
        params.put("os", "android");
        params.put("package", Utils.getContext().getPackageName());
        Request.post(Utils.getRootURL(), params, new Answer(requestListener));
    }

    private static class Answer implements RequestListener {
        private final RequestListenerSynchronize<IPInfo> listener;

        Answer(RequestListenerSynchronize<IPInfo> listener) {
            this.listener = listener;
        }

        @Override
        public void success(JSONObject response) {
            // IPInfo is built from JSON text, so the parsed answer is turned back into text first.
            IPInfo info = new IPInfo(response.toString());
            Utils.saveModel(info, Defines.RESPONSEIP);
            listener.success(info);
        }

        @Override
        public void fail(Error err) {
            listener.fail(err);
        }
    }
}
