/*
 * Reports a game error asynchronously. After the upload filter check on the caller's thread, a
 * task on the default handler wraps the three strings into crash data, assembles it and uploads
 * it. Any failure is logged, and the upload result is ignored.
 */
package com.bytedance.crash.game;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.NpthBus;
import com.bytedance.crash.entity.CrashData;
import com.bytedance.crash.runtime.assembly.CrashAssembler;
import com.bytedance.crash.runtime.DefaultHandlerProvider;
import com.bytedance.crash.upload.CrashUploader;
import com.bytedance.crash.upload.UploadFilter;
import com.bytedance.crash.util.NpthLog;

public class GameCrashReporter {

    public static void reportError(final String type, final String sceneId, final String errors) {
        // Drops the report only when all three strings are null or empty; one non-empty value is
        // enough to send it.
        if (TextUtils.isEmpty(errors) && TextUtils.isEmpty(type) && TextUtils.isEmpty(sceneId)) {
            return;
        }
        if (UploadFilter.isFiltered(null, CrashType.GAME)) {
            return;
        }
        DefaultHandlerProvider.getDefaultHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = NpthBus.getApplicationContext();
                    CrashData wrapData = CrashData.wrapGame(context, type, sceneId, errors);
                    CrashData crashData = CrashAssembler.getInstance().assemblyCrash(CrashType.GAME, wrapData);
                    CrashUploader.getInstance().uploadGame(crashData.getJson());
                } catch (Throwable e) {
                    NpthLog.e(e);
                }
            }
        });
    }
}
