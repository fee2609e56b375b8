package vng.com.gtsdk.core.network.request;

import vng.com.gtsdk.core.model.BootInfo;

/**
 * A failed bootstrap request that still carries the cached bootstrap.
 */
public class RequestBootstrapErrorSynchronize extends Error {
    public final BootInfo cached;

    public RequestBootstrapErrorSynchronize(BootInfo cached) {
        super("Bootstrap request failed; the cached bootstrap is used");
        this.cached = cached;
    }
}
