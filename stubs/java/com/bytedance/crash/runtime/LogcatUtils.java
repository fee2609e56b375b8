// Stand-in for the npth crash SDK's LogcatUtils: the logcat lines that the native side saved under a crash id.
// No native side runs here, so the saved list is empty.
package com.bytedance.crash.runtime;

import org.json.JSONArray;

public final class LogcatUtils {
    public static JSONArray getLogcatFromNative(String uuid) { return new JSONArray(); }
}
