// Stand-in for the OPPO boost SDK's client (sdk.oppo.boost.api.BoostClient) and the device's boost service behind
// it: it records each boost request, and the service side (connectionSucceed / connectionFailed) answers the
// connection listeners; on success the unit interface comes up.
package sdk.oppo.boost.api;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import java.util.ArrayList;
import java.util.List;

public class BoostClient {
    public static BoostUnit unitInterface;
    /** Requests in order, e.g. "cpuBoost 1000 1", from this client and its unit. */
    public final List<String> calls = new ArrayList<>();
    private final List<OnConnectionSucceedListener> succeedListeners = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

    public void addOnConnectionSucceedListener(OnConnectionSucceedListener listener) {
        succeedListeners.add(listener);
    }

    public void addOnConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public void connectionSucceed() {
        unitInterface = new BoostUnit(calls);
        for (OnConnectionSucceedListener l : new ArrayList<>(succeedListeners)) l.onConnectionSucceed();
    }

    public void connectionFailed(int errorCode) {
        for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) l.onConnectionFailed(new ConnectionResult(errorCode));
    }

    public void cpuBoost(int timeoutMs, int level) {
        calls.add("cpuBoost " + timeoutMs + " " + level);
    }

    public void gpuBoost(int timeoutMs, int level) {
        calls.add("gpuBoost " + timeoutMs + " " + level);
    }

    public void ioBoost(int timeoutMs, int level) {
        calls.add("ioBoost " + timeoutMs + " " + level);
    }
}
