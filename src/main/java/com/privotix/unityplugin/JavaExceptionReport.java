package com.privotix.unityplugin;

/**
 * Sends a caught Java exception to the launch-log report server.
 */
public class JavaExceptionReport {
    private static final JavaExceptionReport mInstance = new JavaExceptionReport();

    public static JavaExceptionReport getInstance() {
        return mInstance;
    }

    public void Report(String className, String function, String msg) {
        SDKReportClientBridge.SendError("JavaException, " + className + "." + function + ": " + msg);
    }
}
