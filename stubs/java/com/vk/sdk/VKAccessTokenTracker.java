// Stand-in for the VK SDK's token tracker (com.vk.sdk.VKAccessTokenTracker): told when the current token changes.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {
    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        VKSdk.addTracker(this);
    }
}
