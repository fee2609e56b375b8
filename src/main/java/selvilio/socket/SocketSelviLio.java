/*
 * Implements IGameTurbo over SocketClient's local socket. init queues a connect, asks for system
 * status, and schedules a check that either completes setup through CallbackDispatcher or falls
 * back to DefaultGameTurboInstance. Commands go through sendCommand, which builds a one-key JSON
 * object with a string value and queues it as message 1, but only while the client is marked
 * connected. Support is judged by whether any message has arrived. endGame cancels the pending
 * check, closes the socket and clears the connected mark, so a later init can connect again.
 */
package selvilio.socket;

import android.content.Context;
import android.net.LocalSocket;
import android.os.Handler;
import android.os.Message;

import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;

import selvilio.CallbackDispatcher;

import java.io.IOException;

import org.json.JSONObject;

public class SocketSelviLio implements IGameTurbo {
    /**
     * Each instance gets its own client, and so its own handler thread, started at construction.
     */
    public final SocketClient client = new SocketClient();
    public Handler handler = null;
    /**
     * Kept so endGame can cancel the delayed startup check.
     */
    public Runnable startupCheck = null;

    @Override
    public void setCoreThreadID(int logicThreadID, int renderThreadID) {
        setCoreThreadID(logicThreadID);
        setCoreThreadID(renderThreadID);
    }

    @Override
    public void setBindCoreOperation(int coreNum, int mask) {
        DefaultGameTurboInstance.SetBindCoreOperation(coreNum, mask);
    }

    public String getVersion() {
        return "0.00";
    }

    @Override
    public void registerCallback(GameTurboCallback callback) {
        CallbackDispatcher.Holder.INSTANCE.setCallback(callback);
        client.connection.listener = new MessageSink();
    }

    public void setNonCoreThreadId(int nonCoreThreadId) {
    }

    public void updateBespokeStatus(String status) {
    }

    public void init(final Context context, final GameTurboCallback callback) {
        SocketClient client = this.client;
        // Repeated init calls queue the connect only once, until endGame clears the mark.
        if (!client.connected) {
            client.handler.sendEmptyMessage(0);
            client.connected = true;
        }

        // These are queued only because connected was just set, and the handler writes them after
        // its connect attempts finish.
        this.sendCommand("10", "1");
        this.sendCommand("10", "2");
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one, and the check runs there.
        this.handler = new Handler();
        // after the delay, fall back to the default instance if the service never answered
        Runnable runnable = new Runnable() {
            public void run() {
                if (SocketSelviLio.this.client.connection.messageReceived) {
                    GameTurboCallback cb = callback;
                    CallbackDispatcher cbw = CallbackDispatcher.Holder.INSTANCE;
                    cbw.setCallback(cb);
                    SocketSelviLio.this.client.connection.listener = new MessageSink();
                    // The flag passed here is always true on this path.
                    cbw.onSuccess(SocketSelviLio.this.client.connection.messageReceived);
                    return;
                }
                DefaultGameTurboInstance.SetDefaultSelviLioInstance(context, callback);
            }
        };
        this.startupCheck = runnable;
        this.handler.postDelayed(runnable, DefaultGameTurboInstance.GetCallBackDelayTime());
    }

    public void startGame() {
        this.sendCommand("2", "0");
    }

    public void endGame() {
        // Needs init to have run first, since handler and startupCheck are assigned there.
        this.handler.removeCallbacks(this.startupCheck);
        SocketClient client = this.client;
        try {
            client.connection.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        client.connection.socket = new LocalSocket();
        // With the mark cleared, sendCommand drops commands until init runs again.
        client.connected = false;
    }

    public boolean isSupported() {
        // True once any message has arrived; nothing here sets it back to false, not even endGame.
        return this.client.connection.messageReceived;
    }

    public void getSystemStatus() {
        this.sendCommand("10", "1");
        this.sendCommand("10", "2");
    }

    public void setNumberOfPlayersOnScreen(int players) {
        this.sendCommand("7", String.valueOf(players));
    }

    public void startScene(int scene) {
        // The codes map as in BridgeSelviLio.startScene, except that 13 becomes "21" and 14
        // becomes "20". Unlisted codes send "0", and startScene(4) sends {"2":"3"}.
        String value = "0";
        switch (scene) {
            case 2:
                value = "1";
                break;
            case 3:
                value = "2";
                break;
            case 4:
                value = "3";
                break;
            case 5:
                value = "4";
                break;
            case 6:
                value = "5";
                break;
            case 11:
            case 16:
                value = "7";
                break;
            case 12:
            case 17:
            case 18:
                value = "8";
                break;
            case 13:
                value = "21";
                break;
            case 14:
                value = "20";
                break;
        }
        sendCommand("2", value);
    }

    public void setTargetFPS(int fps) {
        this.sendCommand("11", String.valueOf(fps));
    }

    public void setResolutionLevel(int level) {
        // Level 1 sends "2", level 2 sends "1", and anything else sends "0", all under key "12".
        switch (level) {
            case 1:
                this.sendCommand("12", "2");
                break;
            case 2:
                this.sendCommand("12", "1");
                break;
            default:
                this.sendCommand("12", "0");
                break;
        }
    }

    public void setQualityLevel(int level) {
        // For example, setQualityLevel(2) sends {"12":"1"}.
        switch (level) {
            case 1:
                this.sendCommand("12", "2");
                break;
            case 2:
                this.sendCommand("12", "1");
                break;
            default:
                this.sendCommand("12", "0");
                break;
        }
    }

    public void setNetworkLatency(int delay) {
        this.sendCommand("8", String.valueOf(delay));
    }

    public void setCoreThreadID(int coreThreadID) {
        // Sent as a string, so 1234 becomes {"14":"1234"}; the two-argument overload calls this
        // once per ID.
        this.sendCommand("14", String.valueOf(coreThreadID));
    }

    public final void sendCommand(String key, String value) {
        try {
            JSONObject message = new JSONObject();
            // Values are always strings here, whereas BridgeSelviLio puts ints.
            message.put(key, value);
            SocketClient client = this.client;
            // While the client is not marked connected, the command is dropped without logging.
            if (client.connected) {
                // what 1 tells the handler thread to write this object's text to the socket.
                Message msg = Message.obtain(client.handler, 1, message);
                client.handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
