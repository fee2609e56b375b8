/*
 * Runnable carrying a game object name, method name and result string; on run it forwards all
 * three unchanged to UnityBridge.sendMessage, and AndroidUtile$14 builds one and posts it with
 * runOnUiThread.
 */
package com.privotix.unityplugin;

// Delivers the collected CPU frequency JSON to Unity on the UI thread.
class AndroidUtile$14$1 implements Runnable {
    private final String callbackGameObjectName;
    private final String callbackMethodName;
    private final String result;

    AndroidUtile$14$1(
            String callbackGameObjectName,
            String callbackMethodName,
            String result) {
        this.callbackGameObjectName = callbackGameObjectName;
        this.callbackMethodName = callbackMethodName;
        this.result = result;
    }

    @Override
    public void run() {
        UnityBridge.sendMessage(
                callbackGameObjectName,
                callbackMethodName,
                result);
    }
}
