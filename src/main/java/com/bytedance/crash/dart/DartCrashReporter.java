/*
 * Reports a Dart error. The caller's thread only checks the upload filter and posts a task. The
 * default handler's thread then assembles the crash data, merges any custom maps, attaches native
 * logcat and uploads the result. Finally the optional callback receives the upload outcome.
 */
package com.bytedance.crash.dart;

import android.content.Context;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.IUploadCallback;
import com.bytedance.crash.NpthBus;
import com.bytedance.crash.entity.CrashData;
import com.bytedance.crash.runtime.LogcatUtils;
import com.bytedance.crash.runtime.DefaultHandlerProvider;
import com.bytedance.crash.runtime.assembly.CrashAssembler;
import com.bytedance.crash.upload.CrashUploader;
import com.bytedance.crash.upload.UploadFilter;

import java.util.Map;

import org.json.JSONObject;

public class DartCrashReporter {
    /**
     * Shorthand with no custom data, logcat map or callback.
     */
    public static void reportError(final String stackTrace) {
        reportError(stackTrace, null, null, null);
    }

    public static void reportError(final String stackTrace, final Map<? extends String, ? extends String> dataMap, final Map<String, String> logCatMap, final IUploadCallback callback) {
        // Taken on the caller's thread, so the report carries the time of the call, not of the
        // later run on the handler.
        final long time = System.currentTimeMillis();
        try {
            // A filtered report returns here without posting anything, so the callback is never
            // invoked.
            if (UploadFilter.isFiltered(null, CrashType.DART)) {
                return;
            }
            DefaultHandlerProvider.getDefaultHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    try {
                        Context context = NpthBus.getApplicationContext();

                        CrashData wrapData = CrashData.warpDart(time, context, stackTrace);
                        CrashData crashData = CrashAssembler.getInstance().assemblyCrash(CrashType.DART, wrapData);
                        // Both maps go into the "custom" object, which is created if assembly left
                        // none. logCatMap is merged only when dataMap is non-null.
                        if (dataMap != null) {
                            JSONObject custom = crashData.getJson().optJSONObject("custom");
                            if (custom == null) {
                                custom = new JSONObject();
                            }

                            CrashData.putJson(custom, dataMap);

                            if (logCatMap != null) {
                                CrashData.putJson(custom, logCatMap);
                            }
                            crashData.put("custom", custom);
                        }
                        // Each report fetches native logcat keyed by a fresh UUID from NpthBus.
                        crashData.put("logcat", LogcatUtils.getLogcatFromNative(NpthBus.newNativeUUID()));
                        result = CrashUploader.getInstance().uploadDart(time, crashData.getJson());
                    } catch (Throwable throwable) {
                        //ignored
                    }
                    // Runs even when assembly or upload threw, in which case result stays false;
                    // exceptions from the callback itself are swallowed.
                    if (callback != null) {
                        try {
                            callback.afterUpload(result);
                        } catch (Throwable e) {
                            //ignored
                        }
                    }
                }
            });
        } catch (Throwable e) {
            //ignored
        }
    }
}
