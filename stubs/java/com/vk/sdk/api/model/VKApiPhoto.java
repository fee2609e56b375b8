// Stand-in for the VK SDK's photo reference (com.vk.sdk.api.model.VKApiPhoto), e.g. "photo-47200925_314622346".
package com.vk.sdk.api.model;

public class VKApiPhoto {
    public final String attachmentString;

    public VKApiPhoto(String attachmentString) {
        this.attachmentString = attachmentString;
    }

    @Override
    public String toString() {
        return attachmentString;
    }
}
