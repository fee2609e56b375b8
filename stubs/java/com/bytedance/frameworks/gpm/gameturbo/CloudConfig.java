// Stand-in for the gameturbo SDK's remote configuration (com.bytedance.frameworks.gpm.gameturbo.CloudConfig):
// holds the JSON the host fetched (null while none was fetched); the host or a test sets it.
package com.bytedance.frameworks.gpm.gameturbo;

import org.json.JSONObject;

public class CloudConfig {
    private static final CloudConfig instance = new CloudConfig();
    public JSONObject data;

    public static CloudConfig getInstance() {
        return instance;
    }

    public JSONObject getData() {
        return data;
    }
}
