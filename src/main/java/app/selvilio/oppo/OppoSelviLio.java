/*
 * Connects to the Oppo boost service and turns the game's scene changes into CPU, GPU and IO boost
 * requests on it. init races three outcomes: connection success, connection failure and a delayed
 * fallback timer. The atomic flag lets only the first one act. Success marks the instance
 * supported, initializes the shared BoostClient.unitInterface, installs the callback, registers
 * the thermal listener and reports success. Failure or timeout installs the default instance
 * instead. startScene then clears the previous boost, ends battle mode when leaving the battle
 * scenes and applies per-scene boost levels read from the "oppo" cloud config. endGame cancels the
 * pending fallback timer.
 */
package app.selvilio.oppo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.bytedance.frameworks.gpm.gameturbo.CloudConfig;
import com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance;
import com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback;
import com.bytedance.frameworks.gpm.gameturbo.IGameTurbo;
import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import app.selvilio.SelviLioCallbackProxy;
import sdk.oppo.boost.api.BoostClient;
import sdk.oppo.boost.api.BoostClientProvider;
import sdk.oppo.boost.api.BoostUnit;
import sdk.oppo.boost.api.ThermalStateListener;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class OppoSelviLio implements IGameTurbo {

    /**
     * Assigned only in init on API 26 and above, so it stays null on older devices or before init;
     * setCoreThreadID and registerCallback check for that.
     */
    public BoostClient client;
    /**
     * Becomes true only in the connection-success path; startScene and setCoreThreadID do nothing
     * while it is false.
     */
    public boolean supported = false;
    /**
     * Set when a scene issued a boost, so the next startScene calls resetBoost before applying a
     * new one.
     */
    public boolean boosting = false;
    /**
     * Tracks whether startBattle has been called, so a repeated battle scene does not start it
     * twice and leaving the battle scenes calls endBattle once.
     */
    public boolean battleStarted = false;
    /**
     * First-wins guard shared by the success listener, the failure listener and the fallback
     * timer; compareAndSet(false, true) lets exactly one of them act, and later ones are ignored.
     */
    public AtomicBoolean connectionHandled = new AtomicBoolean(false);
    public Handler handler = null;
    public Runnable fallbackTimer = null;
    
    /**
     * A single listener instance used by both the success path and registerCallback, so the same
     * object is what gets registered.
     */
    public ThermalListener thermalListener = new ThermalListener();

    public class ThermalListener implements ThermalStateListener {

        @Override
        public void onStateChanged(String state) {
            // Only the two named states produce a notification; any other string is ignored, and a
            // null state would throw on equals.
            if (state.equals("LowLimit")) {
                SelviLioCallbackProxy.Holder.INSTANCE.notifyFrequency(1, 1);
            } else if (state.equals("HighLimit")) {
                SelviLioCallbackProxy.Holder.INSTANCE.notifyFrequency(2, 2);
            }
        }
    }

    @Override
    public void init(Context context, GameTurboCallback callback) {
        // Below API 26 the Oppo client is never created, so client stays null and supported stays
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DefaultGameTurboInstance.SetDefaultSelviLioInstance(context, callback);
            return;
        }
        
        client = BoostClientProvider.getClient(context);
        
        client.addOnConnectionSucceedListener(new OnConnectionSucceedListener() {
            @Override
            public void onConnectionSucceed() {
                Log.d("selvilio", "oppo authentication success");
                // Whichever outcome sets the flag first wins; a success arriving after the timer
                // fired is only logged.
                if (connectionHandled.compareAndSet(false, true)) {
                    supported = true;

                    BoostClientProvider.getClient(context);
                    BoostUnit mHyperBoostUnitInterface = BoostClient.unitInterface;
                    if (mHyperBoostUnitInterface != null) {
                        mHyperBoostUnitInterface.initialize();
                    } else {
                        throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
                    }

                    SelviLioCallbackProxy instance = SelviLioCallbackProxy.Holder.INSTANCE;
                    instance.setCallback(callback);
                    // The thermal listener is registered only above API 29; on API 26 to 29 the
                    // connection still counts as supported but no thermal updates arrive.
                    if (client != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        mHyperBoostUnitInterface = BoostClient.unitInterface;
                        if (mHyperBoostUnitInterface != null) {
                            mHyperBoostUnitInterface.registerThermalListener(thermalListener);
                        } else {
                            throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
                        }
                    }
                    // Reports success only after the callback is set and the unit interface is
                    // initialized, so the callback can use boosts immediately.
                    instance.onSuccess(supported);
                }
            }
        });
        
        client.addOnConnectionFailedListener(new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult errorCode) {
                Log.d("selvilio", "oppo authentication failed:" + errorCode.getErrorCode());
                // On failure the default instance is installed, and supported stays false.
                if (connectionHandled.compareAndSet(false, true)) {
                    DefaultGameTurboInstance.SetDefaultSelviLioInstance(context, callback);
                }
            }
        });
        
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one.
        handler = new Handler();
        fallbackTimer = new Runnable() {
            @Override
            public void run() {
                if (connectionHandled.compareAndSet(false, true)) {
                    DefaultGameTurboInstance.SetDefaultSelviLioInstance(context, callback);
                }
            }
        };
        // If neither connection listener has fired by this delay, the timer installs the default
        // instance and wins the flag.
        handler.postDelayed(fallbackTimer, DefaultGameTurboInstance.GetCallBackDelayTime());
    }

    @Override
    public String getVersion() {
        // Fixed version string, returned whether or not the connection succeeded.
        return "100006";
    }

    @Override
    public void updateBespokeStatus(String bespokeStatus) {
    }

    @Override
    public void setTargetFPS(int targetFps) {
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    /**
     * The passed callback is not stored here; on API above 29 with a client present, the thermal
     * listener is registered again.
     */
    @Override
    public void registerCallback(GameTurboCallback callback) {
        if (client != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            BoostUnit mHyperBoostUnitInterface = BoostClient.unitInterface;
            if (mHyperBoostUnitInterface != null) {
                mHyperBoostUnitInterface.registerThermalListener(thermalListener);
            } else {
                throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
            }
        }
    }

    @Override
    public void setCoreThreadID(int logicThreadID, int renderThreadID) {
        // Each id goes through the single-thread overload, so both are subject to its null-client,
        // API-level and supported checks.
        setCoreThreadID(logicThreadID);
        setCoreThreadID(renderThreadID);
    }

    @Override
    public void setBindCoreOperation(int taskType, int num) {
        DefaultGameTurboInstance.SetBindCoreOperation(taskType, num);
    }

    @Override
    public void startScene(int newScene) {
        // Until the connection succeeds, scene changes have no effect and battle state is not
        // tracked.
        if (!supported) {
            return;
        }
        
        // Any boost from the previous scene is reset first, even if the new scene issues none.
        if (boosting) {
            BoostUnit mHyperBoostUnitInterface = BoostClient.unitInterface;
            if (mHyperBoostUnitInterface != null) {
                mHyperBoostUnitInterface.resetBoost();
            } else {
                throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
            }
            boosting = false;
        }
        
        // leaving the battle scenes ends the battle boost
        if (battleStarted && newScene != 16 && newScene != 13 && newScene != 11
                && newScene != 12 && newScene != 17 && newScene != 18) {
            BoostUnit mHyperBoostUnitInterface = BoostClient.unitInterface;
            if (mHyperBoostUnitInterface != null) {
                mHyperBoostUnitInterface.endBattle();
            } else {
                throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
            }
            // Scenes 11, 12, 13, 16, 17 and 18 keep a started battle alive; for example, going
            // from 16 to 12 keeps it, while going to 6 ends it.
            battleStarted = false;
        }
        
        try {
            JSONObject config = CloudConfig.getInstance().getData();
            // A missing cloud config and a config without an "oppo" object both count as no
            // config, which selects the hard-coded levels below.
            JSONObject oppoConfig = config != null ? config.optJSONObject("oppo") : null;
            boolean hasConfig = oppoConfig != null;
            int cpuBoostLevel;
            BoostUnit mHyperBoostUnitInterface;
            
            // Scenes not listed here, such as 13, issue no boost and leave boosting false.
            switch (newScene) {
                case 2:
                case 14:
                    // With an "oppo" object present but no matching key, the level is 0; with no
                    // such object it is 1. Scene 12 follows the same rule with 0 or 2, scene 18
                    // with 0 or 3.
                    cpuBoostLevel = hasConfig ? oppoConfig.optInt("launch_cpu_boost_level", 0) : 1;
                    client.cpuBoost(1000, cpuBoostLevel);
                    client.ioBoost(1000, 1);
                    boosting = true;
                    break;

                case 3:
                case 4:
                    cpuBoostLevel = hasConfig ? oppoConfig.optInt("login_cpu_boost_level", 0) : 1;
                    mHyperBoostUnitInterface = BoostClient.unitInterface;
                    if (mHyperBoostUnitInterface != null) {
                        // Login and loading boost the CPU through the unit interface with a first
                        // argument of 30000, while the other scenes use client.cpuBoost with 1000.
                        mHyperBoostUnitInterface.cpuBoost(30000, cpuBoostLevel);
                    } else {
                        throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
                    }
                    client.ioBoost(1000, 1);
                    boosting = true;
                    break;

                case 6:
                    cpuBoostLevel = hasConfig ? oppoConfig.optInt("loading_cpu_boost_level", 0) : 1;
                    mHyperBoostUnitInterface = BoostClient.unitInterface;
                    if (mHyperBoostUnitInterface != null) {
                        mHyperBoostUnitInterface.cpuBoost(30000, cpuBoostLevel);
                    } else {
                        throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
                    }
                    client.ioBoost(1000, 1);
                    boosting = true;
                    break;

                case 11:
                case 16:
                    // Scenes 11 and 16 share one battle start, so moving from 11 to 16 does not
                    // call startBattle again.
                    if (!battleStarted) {
                        mHyperBoostUnitInterface = BoostClient.unitInterface;
                        if (mHyperBoostUnitInterface != null) {
                            mHyperBoostUnitInterface.startBattle();
                        } else {
                            throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
                        }
                        battleStarted = true;
                    }
                    break;

                case 12:
                    cpuBoostLevel = hasConfig ? oppoConfig.optInt("teamFight_cpu_boost_level", 0) : 2;
                    client.cpuBoost(1000, cpuBoostLevel);
                    client.gpuBoost(1000, 1);
                    boosting = true;
                    break;

                case 15:
                    // Scene 15 boosts GPU and IO at fixed levels and reads no config.
                    client.gpuBoost(1000, 1);
                    client.ioBoost(1000, 1);
                    boosting = true;
                    break;

                case 18:
                    cpuBoostLevel = hasConfig ? oppoConfig.optInt("extremeTeamFight_cpu_boost_level", 0) : 3;
                    client.cpuBoost(1000, cpuBoostLevel);
                    client.gpuBoost(1000, 1);
                    boosting = true;
                    break;

                case 17:
                    cpuBoostLevel = hasConfig ? oppoConfig.optInt("smallTeamFight_cpu_boost_level", 0) : 1;
                    client.cpuBoost(1000, cpuBoostLevel);
                    client.gpuBoost(1000, 1);
                    boosting = true;
                    break;
            }
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void setNetworkLatency(int latency) {
    }

    @Override
    public void setQualityLevel(int level) {
    }

    @Override
    public void setResolutionLevel(int level) {
    }

    @Override
    public void setNumberOfPlayersOnScreen(int num) {
    }

    @Override
    public void setNonCoreThreadId(int tid) {
    }

    @Override
    public void setCoreThreadID(int tid) {
        // Returns early before init and on devices below API 26, where no client exists.
        if (client == null) {
            return;
        }
        
        // Threads are tagged only above API 29 and only after a successful connection; otherwise
        // the id is dropped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && supported) {
            BoostUnit mHyperBoostUnitInterface = BoostClient.unitInterface;
            if (mHyperBoostUnitInterface != null) {
                mHyperBoostUnitInterface.setCoreThread(tid, true);
            } else {
                throw new RuntimeException("mHyperBoostUnitInterface has already destroyed, call it before destroy() ");
            }
        }
    }

    @Override
    public void getSystemStatus() {
    }

    @Override
    public void startGame() {
        // Not implemented
    }

    @Override
    public void endGame() {
        // Cancelling a timer that has already run has no effect; boosts and the thermal listener
        // are left as they are.
        if (handler != null) {
            handler.removeCallbacks(fallbackTimer);
        }
    }
}
