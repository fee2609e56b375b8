// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient). connect() checks
// that the services are available and tells the registered callbacks on the main thread, as the real client
// does. An added API counts as connected while the client is connected; the Games API also needs a signed-in
// Google account (auth.api.signin.GoogleSignInApi keeps it).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
    private boolean mConnected, mConnecting;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mCallbacks.addAll(builder.mCallbacks);
        mFailedListeners.addAll(builder.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    /** The options that the client was built with for this API, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public void connect() {
        connect(SIGN_IN_MODE_OPTIONAL);
    }

    /** Does nothing while connected or connecting; a disconnect() before the answer cancels it. */
    public void connect(int signInMode) {
        // signInMode is never read, so every mode connects alike; Play services uses it to decide
        // whether a missing sign-in fails the connection.
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (status != ConnectionResult.SUCCESS) {
                    for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                        listener.onConnectionFailed(new ConnectionResult(status));
                    }
                    return;
                }
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    if (!mConnected) {
                        break;
                    }
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void clearDefaultAccountAndReconnect() {
        if (!mConnected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        disconnect();
        connect();
    }

    public boolean hasConnectedApi(Api<?> api) {
        if (!mConnected || !mApis.containsKey(api)) {
            return false;
        }
        return !"Games.API".equals(api.getName()) || Auth.GoogleSignInApi.getSignedInEmail(mContext) != null;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        // Play services calls onConnected at once for callbacks registered while connected; this
        // stub only adds them to the list.
        mCallbacks.add(callbacks);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.add(listener);
    }

    public static final class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new HashMap<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public Builder addApi(Api<?> api) {
            mApis.put(api, null);
            return this;
        }

        /**
         * The scope is dropped here, while Play services requests it when connecting.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * The popup view and gravity are ignored here, while Play services uses them to place
         * Games popups.
         */
        public Builder setViewForPopups(View view) {
            return this;
        }

        public Builder setGravityForPopups(int gravity) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
