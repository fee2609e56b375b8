// Stand-in for Firebase Instance ID's result (com.google.firebase.iid.InstanceIdResult).
package com.google.firebase.iid;

/**
 * This stub is a plain class holding fixed values; in Firebase, InstanceIdResult is an interface.
 */
public class InstanceIdResult {
    private final String id, token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
