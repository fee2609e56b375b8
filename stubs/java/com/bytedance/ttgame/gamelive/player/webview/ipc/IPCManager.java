// Stand-in for the game-live IPC layer (on Andromeda): services that one process publishes and others get.
// Here all processes share one JVM, so the registry is a map.
package com.bytedance.ttgame.gamelive.player.webview.ipc;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IPCManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static boolean ready;

    public static void init(Context context) { ready = true; }

    public static <T> void registerService(Class<T> type, T service) { services.put(type, service); }

    public static <T> T getService(Context context, Class<T> type) {
        return ready ? type.cast(services.get(type)) : null;
    }
}
