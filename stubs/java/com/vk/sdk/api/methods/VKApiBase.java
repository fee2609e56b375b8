// Stand-in for the VK SDK's method group base (com.vk.sdk.api.methods.VKApiBase).
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public abstract class VKApiBase {
    protected abstract String getMethodsGroup();

    protected VKRequest prepareRequest(String methodName, VKParameters methodParameters) {
        return new VKRequest(getMethodsGroup() + "." + methodName, methodParameters);
    }
}
