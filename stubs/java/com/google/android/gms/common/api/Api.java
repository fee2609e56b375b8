// Stand-in for Google Play services' API key type (com.google.android.gms.common.api.Api): names one API that a
// GoogleApiClient can be built with.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
