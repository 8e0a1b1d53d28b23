/* Stand-in for Google sign-in (not served): plain; the account is the one the sign-in result intent carries. See README. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        public Builder(Context context) {}

        public <O> Builder addApi(Object api, O options) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(); }
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callback) { callbacks.add(callback); }

    public boolean isConnected() { return connected; }

    public void disconnect() { connected = false; }

    /**
     * Always connects on the next main-thread turn, ignoring the added APIs; the real client can
     * fail and report it to its connection-failed listeners.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
        });
    }
}
