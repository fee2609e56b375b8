// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger): it counts the
// app activations it is told of; nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static int activations;

    public static void activateApp(Context context) {
        activations++;
    }
}
