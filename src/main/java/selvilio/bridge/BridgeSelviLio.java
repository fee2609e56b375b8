/*
 * Implements IGameTurbo on top of the shared TmsManager. init creates or reuses
 * TmsManager.instance, attaches a status callback and a bind-failure listener, and falls back to
 * DefaultGameTurboInstance when setup throws or binding fails. The supported flag starts false and
 * only onConnected sets it, so the methods that send to the manager return early until the manager
 * reports a connection. Each setter wraps its argument in a one-key JSONObject and hands the text
 * to sendStatus. startScene and setQualityLevel first remap the caller's codes. endGame unbinds by
 * working directly on the manager's fields.
 */
package selvilio.bridge;

import android.content.Context;
import android.util.Log;

import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;

import selvilio.CallbackDispatcher;
import tms.BindFailedListener;
import tms.TmsManager;
import tms.callback.StatusCallback;

import org.json.JSONObject;

public class BridgeSelviLio implements IGameTurbo {
    /**
     * Points at the process-wide TmsManager.instance once init has run; stays null if init throws
     * before assigning it.
     */
    public TmsManager socketManager = null;
    public StatusCallback listener = null;
    /**
     * Becomes true only inside onConnected, and nothing here resets it, so it stays true after
     * endGame.
     */
    public boolean supported = false;

    @Override
    public void getSystemStatus() { }

    @Override
    public void init(final Context context, final GameTurboCallback callback) {
        // The caller's callback reaches CallbackDispatcher only when the service connects, or
        // earlier through registerCallback; at that point success is reported as true.
        listener = new StatusCallback.Stub() {
            @Override
            public void onConnected() {
                supported = true;
                CallbackDispatcher.Holder.INSTANCE.setCallback(callback);
                CallbackDispatcher.Holder.INSTANCE.onSuccess(true);
            }
        };
        boolean success = false;
        try {
            // lazily create the shared manager instance
            if (TmsManager.instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating a manager.
                synchronized (TmsManager.class) {
                    if (TmsManager.instance == null) {
                        TmsManager.instance = new TmsManager(context);
                    }
                }
            }
            socketManager = TmsManager.instance;
            // Overwrites whatever status callback an earlier init installed on the shared manager,
            // so only the most recent instance receives onConnected.
            socketManager.statusCallback = listener;
            // On bind failure the default instance is installed with the same context and
            // callback, the same fallback used when setup throws.
            socketManager.bindFailedListener = new BindFailedListener() {
                @Override
                public void onBindFailed() {
                    Log.d("selvilio", "transsion tms server bind failed");
                    DefaultGameTurboInstance.SetDefaultSelviLioInstance(context, callback);
                }
            };
            // Reached only if no step above threw; it decides whether the fallback below runs.
            success = true;
        } catch (Throwable t) {
            Log.e("selvilio", "transsion init error");
            t.printStackTrace();
        }
        // The fallback runs outside the try, so an exception from SetDefaultSelviLioInstance
        // reaches the caller instead of being logged.
        if (!success) {
            DefaultGameTurboInstance.SetDefaultSelviLioInstance(context, callback);
        }
    }

    @Override
    public void startGame() { }

    @Override
    public void endGame() {
        if (!supported) {
            return;
        }
        TmsManager manager = this.socketManager;
        // Unbinds only when the manager holds a service and bindState is 1. service and bindState
        // are cleared before unbindService, so the fields read as unbound even if unbindService
        // throws.
        if (manager.service != null && manager.bindState == 1) {
            manager.service = null;
            manager.bindState = 0;
            manager.application.unbindService(manager.serviceConnection);
            manager.application.unregisterActivityLifecycleCallbacks(manager.lifecycleCallbacks);
        }
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public void startScene(final int sceneID) {
        if (!supported) {
            return;
        }
        // Caller scene codes are remapped: 2 becomes 1, 11 and 16 both become 7, and 12, 17 and 18
        // become 8. Any code not listed, such as 1 or 7, is sent as 0.
        int realSceneID = 0;
        switch (sceneID) {
            case 2:
                realSceneID = 1;
                break;
            case 3:
                realSceneID = 2;
                break;
            case 4:
                realSceneID = 3;
                break;
            case 5:
                realSceneID = 4;
                break;
            case 6:
                realSceneID = 5;
                break;
            case 11:
            case 16:
                realSceneID = 7;
                break;
            case 12:
            case 17:
            case 18:
                realSceneID = 8;
                break;
            case 13:
                realSceneID = 9;
                break;
            case 14:
                realSceneID = 10;
                break;
        }
        JSONObject object = new JSONObject();
        try {
            // For example, startScene(3) sends {"4":2}.
            object.put("4", realSceneID);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void updateBespokeStatus(final String status) {
        if (!supported) {
            return;
        }
        // The caller's string goes to sendStatus unchanged, without the JSON wrapping the other
        // setters add.
        socketManager.sendStatus(status);
    }

    @Override
    public void setTargetFPS(final int fps) {
        if (!supported) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("7", fps);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setResolutionLevel(final int level) {
        if (!supported) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("9", level);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setQualityLevel(final int level) {
        if (!supported) {
            return;
        }
        // Levels 1 to 3 shift down by one to 0 to 2. Any other level keeps the default 1, so
        // setQualityLevel(7) sends {"8":1}.
        int realLevel = 1;
        switch (level) {
            case 1:
                realLevel = 0;
                break;
            case 2:
                realLevel = 1;
                break;
            case 3:
                realLevel = 2;
                break;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("8", realLevel);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setNumberOfPlayersOnScreen(int num) {
        if (!supported) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // The count is sent as given, with no range check, for example {"11":4}.
            object.put("11", num);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setNetworkLatency(int delayTime) {
        if (!supported) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("12", delayTime);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public String getVersion() {
        if (!supported) {
            // Before a connection, an empty version is returned; afterwards it is the fixed string
            // below.
            return "";
        }
        return "1.1.5";
    }

    @Override
    public void setCoreThreadID(final int threadID) {
        if (!supported) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("51", threadID);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setCoreThreadID(final int logicThreadID, final int renderThreadID) {
        // Both IDs go out as separate messages under the same key "51", logic first and then
        // render. Each call checks the supported flag on its own.
        setCoreThreadID(logicThreadID);
        setCoreThreadID(renderThreadID);
    }

    @Override
    public void setNonCoreThreadId(int threadID) {
        if (!supported) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("50", threadID);
            socketManager.sendStatus(object.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setBindCoreOperation(int coreNum, int mask) {
        // Delegates to DefaultGameTurboInstance whatever the supported flag says.
        DefaultGameTurboInstance.SetBindCoreOperation(coreNum, mask);
    }

    @Override
    public void registerCallback(GameTurboCallback callback) {
        // Installs the callback at once, without waiting for onConnected or checking the supported
        // flag.
        CallbackDispatcher.Holder.INSTANCE.setCallback(callback);
    }
}
