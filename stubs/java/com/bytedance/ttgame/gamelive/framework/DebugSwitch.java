// Stand-in for the game-live framework's DebugSwitch: holds the process-wide debug flag.
package com.bytedance.ttgame.gamelive.framework;

public final class DebugSwitch {
    private static boolean enabled;

    public static void setEnabled(boolean on) { enabled = on; }

    public static boolean isEnabled() { return enabled; }
}
