/*
 * Fetches the bootstrap configuration by posting a "Bootstrap.show" request carrying the package,
 * OS, SDK version and country, caches the response JSON under "BOOTSTRAP", and passes a parsed
 * BootInfo to the synchronize listener. On success it applies the AppsFlyer minimum session
 * interval. When the local push update time has advanced, it cancels earlier local-push work and
 * schedules the new list. When a retry fails, it falls back to the cached bootstrap, or, if
 * nothing is cached, re-requests up to a limit. The config listener on GTSDK.shared is told
 * whether usable config exists.
 */
package vng.com.gtsdk.core.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Operation;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.ItemProcessor;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class RequestBootstrapSynchronize extends SynchronizeBlock<BootInfo> {
    /**
     * Maximum number of extra attempts made from fail() when a retry request fails and no cached
     * bootstrap exists.
     */
    private final int BOOTSTRAP_REQUEST_TIMES = 3;
    /**
     * Counts those attempts on this instance. Trace: 0 becomes 1, 2 and 3, each retrying; at 4 it
     * exceeds the limit, is reset to 1, and the error is reported, so later exhausted cycles retry
     * twice.
     */
    private int requestBootstrapTimes = 0;

    @Override
    protected void requestAPI(RequestListenerSynchronize<BootInfo> requestListener, boolean isRetry) {
        String mPackage = Utils.getContext().getApplicationContext().getPackageName();
        Map<String, String> params = new HashMap<>();
        params.put("do", "Bootstrap.show");
        params.put("os", "android");
        params.put("package", mPackage);
        params.put("sdk_version", GTSDK.shared.gameInfo.gameVersion);
        params.put("country", GTSDK.shared.gameInfo.country.name);

        Request.post(Utils.getRootURL(), params, new RequestListener() {
            @Override
            public void success(JSONObject data) {
                // Remember the local push update time of the previously cached bootstrap
                String oldContent = Utils.loadString("BOOTSTRAP");
                // A value of -1 means no earlier local push update time is known, which
                // setupLocalPush treats as nothing scheduled before.
                long oldUpdateTime = -1;
                try {
                    if (!TextUtils.isEmpty(oldContent)) {
                        JSONObject obj = new JSONObject(oldContent);
                        JSONObject localPush = obj.optJSONObject("local_push");
                        if (localPush != null)
                            oldUpdateTime = localPush.optLong("update_time", -1);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The old cache is read before this save so the comparison in setupLocalPush uses
                // the previous data rather than the response just stored.
                Utils.saveString(data.toString(), "BOOTSTRAP");
                if (GTSDK.shared != null)
                    GTSDK.shared.getConfigListener.onComplete(true);
                // The AppsFlyer interval is applied before local push setup and before the
                // listener receives the BootInfo.
                BootInfo bootInfo = setAppsflyerTimeSession(data);
                setupLocalPush(bootInfo, oldUpdateTime);

                requestListener.success(bootInfo);
            }

            @Override
            public void fail(Error e) {
                // This is the flag the config listener receives at the end; it is true only when a
                // retry found a non-empty cache.
                boolean hasCached = false;
                if (isRetry) {
                    JSONObject cachedBootstrap = null;
                    String oldContent = Utils.loadString("BOOTSTRAP");
                    if (!TextUtils.isEmpty(oldContent)) {
                        hasCached = true;
                        try {
                            // If the cached text is not valid JSON, cachedBootstrap stays null and
                            // null is passed on to build the BootInfo.
                            cachedBootstrap = new JSONObject(oldContent);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        BootInfo bootInfo = setAppsflyerTimeSession(cachedBootstrap);
                        // The cached BootInfo travels inside the error object, so the caller can
                        // continue with the stale config.
                        requestListener.fail(new RequestBootstrapErrorSynchronize(bootInfo));
                    } else {
                        requestBootstrapTimes++;
                        if (requestBootstrapTimes <= BOOTSTRAP_REQUEST_TIMES) {
                            // Returning here skips the config listener, so it is notified only by
                            // the attempt that ends the chain.
                            requestAPI(requestListener, true);
                            return;
                        } else {
                            requestBootstrapTimes = 1;
                            requestListener.fail(e);
                        }
                    }
                } else {
                    requestListener.fail(e);
                }
                if (GTSDK.shared != null)
                    GTSDK.shared.getConfigListener.onComplete(hasCached);
            }
        });
    }

    /**
     * Wraps the JSON in a BootInfo; a negative session interval leaves AppsFlyer's setting
     * untouched.
     */
    private BootInfo setAppsflyerTimeSession(JSONObject data) {
        BootInfo bootInfo = new BootInfo(data);
        if (bootInfo.appsflyerTimeSession >= 0)
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(bootInfo.appsflyerTimeSession);
        return bootInfo;
    }

    private void setupLocalPush(BootInfo bootInfo, long oldUpdateTime) {
        // There is nothing to cancel or schedule when no earlier local push existed and the new
        // list is empty.
        if (oldUpdateTime < 0 && bootInfo.localPush.size() == 0) return;
        // Rescheduling happens only when the stored time is older: an old value of 500 against a
        // new 500 returns here, while -1 against 500 continues.
        if (oldUpdateTime >= bootInfo.updateTimeLocalPush) return;

        List<Integer> list = Utils.loadListAlarmID();
        // A one-element array lets the lambda update it; it ends as the largest old alarm id so
        // the new ids start above it.
        final int[] idLast = {0};
        ItemProcessor.from(list).flatMap(id -> {
            idLast[0] = Math.max(idLast[0], id);
            return Pair.create(id, Utils.cancelWorkManager(id));
        }).flatMap(pair -> {
            try {
                // This blocks on the cancel Operation's result on the thread pool given to
                // subscribeOn; a non-null result counts as cancelled, and any exception maps to
                // false.
                return Pair.create(pair.first, pair.second.getResult().get() != null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Pair.create(pair.first, false);
        }).subscribeOn(Executors.newCachedThreadPool()).observeOn(command -> new Handler(Looper.getMainLooper()).post(command)).subscribe(new ItemProcessor.ItemConsumer<Pair<Integer, Boolean>>() {

            @Override
            public void onCompleted(List<Pair<Integer, Boolean>> all) {
                // Runs on the main looper through observeOn; only ids whose cancellation succeeded
                // are removed from the stored list.
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).second)
                        Utils.removeAlarmID(all.get(i).first);
                }
                Utils.removeAllAlarmContent(Utils.getContext());
                for (int i = 0; i < bootInfo.localPush.size(); i++) {
                    // Timers are in seconds and are converted to milliseconds. The ids continue
                    // past the old maximum: with old ids {3, 7} and two entries, the new ids are 8
                    // and 9.
                    Utils.setWorkerManager(bootInfo.localPush.get(i).content, bootInfo.localPush.get(i).timer * 1000L, idLast[0] + i + 1);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
            }
        });
    }
}
