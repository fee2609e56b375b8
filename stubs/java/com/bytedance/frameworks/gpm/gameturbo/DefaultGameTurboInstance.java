// Stand-in for the gameturbo SDK host (com.bytedance.frameworks.gpm.gameturbo.DefaultGameTurboInstance): it picks
// the backend by the device's maker (Build.MANUFACTURER), keeps it as the current instance and falls back to
// itself, the default (non-vendor) instance, which supports no hints and records the core-binding requests.
package com.bytedance.frameworks.gpm.gameturbo;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DefaultGameTurboInstance implements IGameTurbo {
    public static volatile IGameTurbo current;
    public static long callBackDelayTime = 3000;
    /** Each SetBindCoreOperation request as {a, b}. */
    public static final List<int[]> bindCoreOperations = new ArrayList<>();

    /** Chooses the backend for this device, makes it current and initialises it. */
    public static IGameTurbo CreateInstance(Context context, GameTurboCallback callback) {
        IGameTurbo backend;
        try {
            backend = (IGameTurbo) Class.forName(backendFor(Build.MANUFACTURER)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            backend = new DefaultGameTurboInstance();
        }
        current = backend;
        backend.init(context, callback);
        return backend;
    }

    static String backendFor(String maker) {
        switch (maker == null ? "" : maker.toLowerCase(Locale.ROOT)) {
            case "oppo": case "oneplus": case "realme": return "app.selvilio.oppo.OppoSelviLio";
            case "xiaomi": case "redmi": return "app.selvilio.xiaomi.XiaomiSelviLio";
            case "tecno": case "infinix": case "itel": return "selvilio.bridge.BridgeSelviLio";
            case "vivo": return "selvilio.socket.SocketSelviLio";
            default: return DefaultGameTurboInstance.class.getName();
        }
    }

    public static void SetDefaultSelviLioInstance(Context context, GameTurboCallback callback) {
        DefaultGameTurboInstance instance = new DefaultGameTurboInstance();
        current = instance;
        instance.init(context, callback);
    }

    public static long GetCallBackDelayTime() {
        return callBackDelayTime;
    }

    public static void SetBindCoreOperation(int a, int b) {
        synchronized (bindCoreOperations) {
            bindCoreOperations.add(new int[]{a, b});
        }
    }

    @Override public void init(Context context, GameTurboCallback callback) {
        if (callback != null) callback.onSuccess(false);
    }
    @Override public String getVersion() { return ""; }
    @Override public boolean isSupported() { return false; }
    @Override public void setBindCoreOperation(int a, int b) { SetBindCoreOperation(a, b); }
    @Override public void updateBespokeStatus(String status) { }
    @Override public void setTargetFPS(int fps) { }
    @Override public void registerCallback(GameTurboCallback callback) { }
    @Override public void setCoreThreadID(int logicThreadID, int renderThreadID) { }
    @Override public void setCoreThreadID(int threadID) { }
    @Override public void setNonCoreThreadId(int threadID) { }
    @Override public void startScene(int sceneID) { }
    @Override public void setNetworkLatency(int latency) { }
    @Override public void setQualityLevel(int level) { }
    @Override public void setResolutionLevel(int level) { }
    @Override public void setNumberOfPlayersOnScreen(int num) { }
    @Override public void getSystemStatus() { }
    @Override public void startGame() { }
    @Override public void endGame() { }
}
