// Stand-in for the VK SDK's response (com.vk.sdk.api.VKResponse): the reply's JSON.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public VKRequest request;
    public JSONObject json;

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
