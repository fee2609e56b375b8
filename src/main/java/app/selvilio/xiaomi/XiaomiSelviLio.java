/*
 * Drives GameHelper from the game's scene, thread and settings reports. init asks GameHelper
 * whether the game is supported; if so it installs the callback and thermal listener, otherwise it
 * installs the default instance. Every other method returns early while unsupported. startScene
 * folds the extra battle scenes onto 11 and 12, leaves the previous scene, ends battle mode when
 * moving outside scenes 11–13, then enters the new scene. Thread tagging reads levels from the
 * "xiaomi" cloud config, and each setting setter sends a one-key JSON object through
 * updateGameInfo.
 */
package app.selvilio.xiaomi;

import android.content.Context;
import android.util.Log;

import com.bytedance.frameworks.gpm.gameturbo.CloudConfig;
import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;
import com.xiaomi.gamesdk.GameHelper;

import app.selvilio.SelviLioCallbackProxy;
import sdk.xiaomi.game.ResourceType;
import sdk.xiaomi.game.ThreadLevel;

import org.json.JSONObject;

public class XiaomiSelviLio implements IGameTurbo {

    public GameHelper gameHelper;
    public ThermalFrequencyListener thermalListener;

    public boolean supported;
    /**
     * Both scene fields start at 0, which matches no case in leaveScene, so the first startScene
     * leaves nothing.
     */
    public int currentScene;
    public int previousScene;
    /**
     * Set on every entry to scene 11 but acted on only once; cleared only by leaveScene(11).
     */
    public boolean battleActive;

    public XiaomiSelviLio() {
        gameHelper = null;
        thermalListener = null;

        supported = false;
        currentScene = 0;
        previousScene = 0;
        battleActive = false;
    }

    /**
     * enter the new scene
     */
    private void enterScene(int newScene) {
        if (!supported) {
            return;
        }

        switch (newScene) {
            case 2:
            case 4:
            case 6:
                gameHelper.gameLoading(true);
                break;
            case 3:
                gameHelper.gameUpdating(true);
                break;
            case 5:
            case 13:
                // Light and heavy scenes are entered with 20000 as the second argument and left
                // with 0.
                gameHelper.lightScene(true, 20000);
                break;
            case 11:
                // battleStart(true) is sent only on the first entry, so repeated 11, 16 or 11
                // sequences do not restart the battle.
                if (!battleActive) {
                    gameHelper.battleStart(true);
                }
                battleActive = true;
                break;
            case 12:
            case 14:
                gameHelper.heavyScene(true, 20000);
                break;
            default: break;
        }
    }

    /**
     * leave the current scene
     */
    public final void leaveScene(int currentScene) {
        if (!supported) {
            return;
        }

        switch (currentScene) {
            case 2:
            case 4:
            case 6:
                gameHelper.gameLoading(false);
                break;
            case 3:
                gameHelper.gameUpdating(false);
                break;
            case 5:
            case 13:
                gameHelper.lightScene(false, 0);
                break;
            case 11:
                // Calls battleStart(false) even if no battle was started, and clears battleActive.
                gameHelper.battleStart(false);
                battleActive = false;
                break;
            case 12:
            case 14:
                gameHelper.heavyScene(false, 0);
                break;
            default: break;
        }
    }

    @Override
    public void init(Context context, GameTurboCallback callback) {
        gameHelper = GameHelper.getInstance();
        // Support is decided once here; if false, the default instance takes over and this object
        // stays inert.
        supported = gameHelper.isSupportedGame();
        thermalListener = new ThermalFrequencyListener();

        if (supported) {
            SelviLioCallbackProxy instance = SelviLioCallbackProxy.Holder.INSTANCE;
            instance.setCallback(callback);

            // register the thermal listener
            if (gameHelper != null && supported) {
                gameHelper.registerThermalChangedListener(thermalListener);
            }

            // onSuccess runs after the callback and thermal listener are in place.
            instance.onSuccess(supported);
        } else {
            DefaultGameTurboInstance.SetDefaultSelviLioInstance(context, callback);
        }
    }

    @Override
    public String getVersion() {
        if (!supported) {
            return "";
        }
        // Returns an empty string when unsupported, otherwise the SDK's own version.
        return gameHelper.getSdkVersion();
    }

    @Override
    public void updateBespokeStatus(String bespokeStatus) {
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public void registerCallback(GameTurboCallback callback) {
        // The callback is stored even when unsupported; the listener is registered only when
        // supported.
        SelviLioCallbackProxy.Holder.INSTANCE.setCallback(callback);

        if (gameHelper != null && supported) {
            gameHelper.registerThermalChangedListener(thermalListener);
        }
    }

    @Override
    public void setCoreThreadID(int logicThreadID, int renderThreadID) {
        if (!supported) {
            return;
        }

        try {
            JSONObject config = CloudConfig.getInstance().getData();
            JSONObject vendor_config = config != null ? config.optJSONObject("xiaomi") : null;
            boolean hasVendorConfig = vendor_config != null;

            int logicThreadLevel = 1;
            int renderThreadLevel = 1;

            // A config value of 0 selects NORMAL and 2 selects HIGH; any other value, including
            // the default 1 or an out-of-range 5, stays MID.
            if (hasVendorConfig)
                logicThreadLevel = vendor_config.optInt("thread_level_logic", 1);
            ThreadLevel thread_level = ThreadLevel.LEVEL_MID;
            if (logicThreadLevel == 0) {
                thread_level = ThreadLevel.LEVEL_NORMAL;
            } else if (logicThreadLevel == 2) {
                thread_level = ThreadLevel.LEVEL_HIGH;
            }
            // The logic thread is tagged at the same level for all four resource types.
            gameHelper.tagThread(logicThreadID, ResourceType.CPU, thread_level);
            gameHelper.tagThread(logicThreadID, ResourceType.GPU, thread_level);
            gameHelper.tagThread(logicThreadID, ResourceType.MEM, thread_level);
            gameHelper.tagThread(logicThreadID, ResourceType.IO, thread_level);

            if (hasVendorConfig)
                renderThreadLevel = vendor_config.optInt("thread_level_render", 1);
            ThreadLevel render_thread_level = ThreadLevel.LEVEL_MID;
            if (renderThreadLevel == 0) {
                render_thread_level = ThreadLevel.LEVEL_NORMAL;
            } else if (renderThreadLevel == 2) {
                render_thread_level = ThreadLevel.LEVEL_HIGH;
            }
            gameHelper.tagThread(renderThreadID, ResourceType.CPU, render_thread_level);
            gameHelper.tagThread(renderThreadID, ResourceType.GPU, render_thread_level);
            gameHelper.tagThread(renderThreadID, ResourceType.MEM, render_thread_level);
            gameHelper.tagThread(renderThreadID, ResourceType.IO, render_thread_level);
            Log.d("selvilio", "level " + thread_level + ", " + render_thread_level);

        } catch (Throwable t) {
            // A failed config read or tagThread call is printed and swallowed; tags already
            // applied stay in place.
            t.printStackTrace();
        }
    }

    @Override
    public void setCoreThreadID(int tid) {
        if (!supported) {
            return;
        }

        try {
            JSONObject config = CloudConfig.getInstance().getData();
            JSONObject vendor_config = config != null ? config.optJSONObject("xiaomi") : null;
            boolean hasVendorConfig = vendor_config != null;

            int logicThreadLevel = 1;
            // A lone thread id uses the logic-thread level key.
            if (hasVendorConfig)
                logicThreadLevel = vendor_config.optInt("thread_level_logic", 1);
            ThreadLevel thread_level = ThreadLevel.LEVEL_MID;
            if (logicThreadLevel == 0) {
                thread_level = ThreadLevel.LEVEL_NORMAL;
            } else if (logicThreadLevel == 2) {
                thread_level = ThreadLevel.LEVEL_HIGH;
            }
            gameHelper.tagThread(tid, ResourceType.CPU, thread_level);
            gameHelper.tagThread(tid, ResourceType.GPU, thread_level);
            gameHelper.tagThread(tid, ResourceType.MEM, thread_level);
            gameHelper.tagThread(tid, ResourceType.IO, thread_level);
            Log.d("selvilio", "level " + thread_level );

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setNonCoreThreadId(int tid) {
    }

    @Override
    public void setBindCoreOperation(int taskType, int num) {
        DefaultGameTurboInstance.SetBindCoreOperation(taskType, num);
    }

    @Override
    public void startGame() {
    }

    @Override
    public void endGame() {
        if (!supported) return;
        // Only the thermal listener is removed; any active scene or battle state is left as it is.
        gameHelper.unregisterThermalChangedListener(thermalListener);
    }

    @Override
    public void startScene(int newScene) {
        if (!supported) {
            return;
        }

        // map the extra battle scenes onto 11 and 12
        if (newScene == 16) {
            newScene = 11;
        } else if (newScene == 17 || newScene == 18) {
            newScene = 12;
        }

        // Scene history is updated after the folding, so 16 is stored as 11 and 17 or 18 as 12.
        previousScene = currentScene;
        currentScene = newScene;

        // A previous scene of 11 is not left here. Battle mode ends only through the check below,
        // so it survives moves among 11, 12 and 13. For example, 11 → 12 keeps the battle and
        // enters a heavy scene, and 12 → 5 leaves the heavy scene, ends the battle and enters a
        // light scene.
        if (previousScene != 11) {
            leaveScene(previousScene);
        }
        if (battleActive && currentScene != 11 &&
                currentScene != 13 && currentScene != 12) {
            leaveScene(11);
        }
        // Re-entering the same scene, such as 2 → 2, first turns loading off and then back on.
        enterScene(currentScene);
    }

    @Override
    public void setTargetFPS(int targetFps) {
        if (!supported) {
            return;
        }

        JSONObject gameInfo = new JSONObject();
        try {
            // JSONObject.put throws for a non-finite number, so the call sits inside the try;
            // updateGameInfo failures are swallowed as well.
            gameInfo.put("fps_level", targetFps);
            gameHelper.updateGameInfo(gameInfo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setNetworkLatency(int latency) {
        if (!supported) {
            return;
        }

        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("net_delay", latency);
            gameHelper.updateGameInfo(gameInfo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setQualityLevel(int level) {
        if (!supported) {
            return;
        }

        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("painting_quality", level);
            gameHelper.updateGameInfo(gameInfo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setResolutionLevel(int level) {
        if (!supported) {
            return;
        }

        JSONObject gameInfo = new JSONObject();

        // Level 3 is sent as 2, level 1 as 0, and any other level as 1.
        int resolution = 1;
        switch (level) {
            case 3:
                resolution = 2;
                break;
            case 1:
                resolution = 0;
                break;
            default: break;
        }
        try {
            gameInfo.put("resolution", resolution);
            gameHelper.updateGameInfo(gameInfo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setNumberOfPlayersOnScreen(int num) {
        if (!supported) {
            return;
        }

        JSONObject gameInfo = new JSONObject();
        try {
            // The count is sent as given, with no range check.
            gameInfo.put("player_num", num);
            gameHelper.updateGameInfo(gameInfo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void getSystemStatus() {
    }
}
