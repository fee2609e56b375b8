package com.privotix.unityplugin;

// Delivers the package size string to Unity on the UI thread.
class AndroidUtile$7$1 implements Runnable {
    private final String gameObjectName;
    private final String message;

    AndroidUtile$7$1(String gameObjectName, String message) {
        this.gameObjectName = gameObjectName;
        this.message = message;
    }

    @Override
    public void run() {
        // The method name is fixed. The message is six '|'-separated MB values.
        UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", message);
    }
}
