// Stand-in for the VK SDK's users methods (com.vk.sdk.api.methods.VKApiUsers).
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiUsers extends VKApiBase {
    public VKRequest get(VKParameters params) {
        return prepareRequest("get", params);
    }

    @Override
    protected String getMethodsGroup() {
        return "users";
    }
}
