// Stand-in for the OPPO boost SDK's entry (sdk.oppo.boost.api.BoostClientProvider): one client per process.
package sdk.oppo.boost.api;

import android.content.Context;

public class BoostClientProvider {
    public static BoostClient client;

    public static synchronized BoostClient getClient(Context context) {
        if (client == null) {
            client = new BoostClient();
        }
        return client;
    }
}
