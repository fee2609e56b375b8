// Stand-in for the game-live framework's ProcessStartup: prepares the player process when its first render
// component starts (it remembers which components started it).
package com.bytedance.ttgame.gamelive.framework.startup;

import android.app.Activity;
import android.app.Service;

import com.bytedance.ttgame.gamelive.framework.GameLiveConfig;

import java.util.ArrayList;
import java.util.List;

public final class ProcessStartup {
    public static final List<String> started = new ArrayList<>();

    public static void onActivityCreate(Activity activity) { start(activity.getClass().getName(), activity); }

    public static void onServiceCreate(Service service) { start(service.getClass().getName(), service); }

    private static void start(String name, android.content.Context context) {
        if (started.isEmpty()) GameLiveConfig.initInSubProcess(context);
        started.add(name);
    }
}
