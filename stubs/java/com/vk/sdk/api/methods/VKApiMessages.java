// Stand-in for the VK SDK's messages methods (com.vk.sdk.api.methods.VKApiMessages).
package com.vk.sdk.api.methods;

public class VKApiMessages extends VKApiBase {
    @Override
    protected String getMethodsGroup() {
        return "messages";
    }
}
