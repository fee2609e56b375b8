// Stand-in for the npth crash SDK's NpthBus: the app context and new native-crash ids.
package com.bytedance.crash;

import android.content.Context;

import java.util.UUID;

public final class NpthBus {
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static String newNativeUUID() { return UUID.randomUUID().toString(); }
}
