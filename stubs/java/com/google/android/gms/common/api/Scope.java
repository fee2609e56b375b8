// Stand-in for Google Play services' OAuth scope (com.google.android.gms.common.api.Scope).
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        // No null or empty check here, unlike Play services.
        mUri = uri;
    }

    public String getScopeUri() {
        return mUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).mUri.equals(mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }

    @Override
    public String toString() {
        return mUri;
    }
}
