// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer); the engine itself is a host
// that is not rebuilt. It is a plain FrameLayout; UnitySendMessage prints and records each message to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** One message that the Java side sent to a game object of the C# scripts. */
    public static final class Message {
        public final String gameObject, method, text;

        Message(String gameObject, String method, String text) {
            this.gameObject = gameObject;
            this.method = method;
            this.text = text;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + text + ")";
        }
    }

    public static final List<Message> messages = new ArrayList<>();
    public static Activity currentActivity;

    // engine switches that the game activity writes by reflection before the engine starts
    public static int enableMTRendering, enableColorspaceLinear, blitType, swappyMode, gcMaxTimeSlice,
            blockSize, blockCount, GCAllInteriorPointers;

    private final SurfaceView mGlView;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        mGlView = new SurfaceView(context);
        addView(mGlView);
    }

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Message message = new Message(gameObject, method, text);
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("UnitySendMessage " + message);
    }

    public void quit() {
    }
}
