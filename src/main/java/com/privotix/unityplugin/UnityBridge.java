package com.privotix.unityplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The plug-ins' way to the engine: its current activity and messages to the game's scripts.
 */
public class UnityBridge {
    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void sendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message == null ? "" : message);
    }
}
