/*
 * Holds the local socket shared by the handler thread, the reader thread and the caller, and turns
 * each received text into CallbackDispatcher notifications. The fields are volatile so that writes
 * made on one of these threads are visible on the others.
 */
package selvilio.socket;

import android.net.LocalSocket;
import android.util.Log;

import selvilio.CallbackDispatcher;

import org.json.JSONObject;

public class SocketConnection {
    /**
     * Null until registerCallback or the startup check assigns a sink; while it is null, messages
     * are only logged.
     */
    public volatile MessageSink listener;
    public volatile boolean messageReceived = false;
    /**
     * Replaced by endGame after it closes this one, as a closed LocalSocket cannot connect again.
     */
    public volatile LocalSocket socket = new LocalSocket();

    public final void dispatchMessage(String message) {
        // Set before the listener check, so any reply marks the service as answering even when
        // nothing is dispatched. SocketSelviLio's startup check and isSupported read this flag.
        this.messageReceived = true;
        MessageSink sink = this.listener;
        if (sink != null) {
            try {
                JSONObject object = new JSONObject(message);
                if (object.has("1")) {
                    CallbackDispatcher.Holder.INSTANCE.notifyTemperature(object.getString("1"));
                }
                if (object.has("2")) {
                    // The value under "2" picks the notifyFrequency arguments: "0" gives (0,0),
                    // "1" gives (1,1), "2" gives (2,2), and "3" gives (2,3). Other values are
                    // ignored.
                    switch (object.getString("2")) {
                        case "0":
                            CallbackDispatcher.Holder.INSTANCE.notifyFrequency(0, 0);
                            break;
                        case "1":
                            CallbackDispatcher.Holder.INSTANCE.notifyFrequency(1, 1);
                            break;
                        case "2":
                            CallbackDispatcher.Holder.INSTANCE.notifyFrequency(2, 2);
                            break;
                        case "3":
                            CallbackDispatcher.Holder.INSTANCE.notifyFrequency(2, 3);
                            break;
                    }
                }
            } catch (Exception e) {
                // Text that is not valid JSON is logged with the raw message and dispatches
                // nothing.
                Log.d("selvilio", "vivo handle accept message error: " + message);
            }
        }
        Log.d("selvilio", "handle accept message:" + message);
    }
}
