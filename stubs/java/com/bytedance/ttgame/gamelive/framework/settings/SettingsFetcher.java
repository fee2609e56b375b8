// Stand-in for the game-live framework's SettingsFetcher: the framework's settings are local here, so the
// fetch completes on the main looper and then runs the callback.
package com.bytedance.ttgame.gamelive.framework.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingsFetcher {
    public static void fetch(Context context, Function0<Unit> onFetched) {
        new Handler(Looper.getMainLooper()).post(onFetched::invoke);
    }
}
