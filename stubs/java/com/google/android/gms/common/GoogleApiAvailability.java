// Stand-in for Google Play services' availability check (com.google.android.gms.common.GoogleApiAvailability).
// The stand-in services are part of the app, so they are available wherever there is a context.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context.getApplicationContext() != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
