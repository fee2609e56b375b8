/*
 * Robolectric tests for crash reporting: the Dart and game reporters, the upload filter and
 * relocation of the crash paths. CrashUploader.uploads and UploadFilter.filtered are static lists,
 * so clear empties them before each test. drain idles the looper of the default handler, so
 * reports queued there are uploaded before anything is asserted. Each recorded upload is the crash
 * kind, a space and a JSON body, and upload splits these apart again.
 */
package com.bytedance.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.crash.constants.CrashPathConstants;
import com.bytedance.crash.dart.DartCrashReporter;
import com.bytedance.crash.game.GameCrashReporter;
import com.bytedance.crash.runtime.DefaultHandlerProvider;
import com.bytedance.crash.upload.CrashUploader;
import com.bytedance.crash.upload.UploadFilter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveCrashTest {
    @Before
    public void clear() {
        CrashUploader.uploads.clear();
        UploadFilter.filtered.clear();
    }

    private static void drain() {
        shadowOf(DefaultHandlerProvider.getDefaultHandler().getLooper()).idle();
    }

    private static JSONObject upload(int i, String kind) throws Exception {
        String u = CrashUploader.uploads.get(i);
        // Fails with the whole upload text as the message if it does not start with the kind and a
        // space. For kind dart, the JSON starts at character 5.
        assertTrue(u, u.startsWith(kind + " "));
        return new JSONObject(u.substring(kind.length() + 1));
    }

    @Test
    public void dartReportUploadsStackWithCustomDataAndCallsBack() throws Exception {
        List<Boolean> results = new ArrayList<>();
        // Both maps end up in the body's custom object, and the callback receives true exactly
        // once.
        DartCrashReporter.reportError("#0 main (app.dart:3)", Map.of("scene", "lobby"), Map.of("line", "E/flutter"), results::add);
        drain();
        assertEquals(List.of(true), results);
        JSONObject body = upload(0, "dart");
        assertEquals("DART", body.getString("crash_type"));
        assertEquals("#0 main (app.dart:3)", body.getString("data"));
        assertEquals("lobby", body.getJSONObject("custom").getString("scene"));
        assertEquals("E/flutter", body.getJSONObject("custom").getString("line"));
    }

    @Test
    public void gameReportUploadsUnlessEmptyOrFiltered() throws Exception {
        GameCrashReporter.reportError("lua", "12", "attempt to index nil");
        // An empty type and message with a null scene produce no upload. Once GAME is filtered,
        // the third report is dropped too, so only the first call is counted.
        GameCrashReporter.reportError("", null, "");
        drain();
        UploadFilter.filtered.add(CrashType.GAME);
        GameCrashReporter.reportError("lua", "12", "again");
        drain();
        assertEquals(1, CrashUploader.uploads.size());
        JSONObject body = upload(0, "game");
        assertEquals("GAME", body.getString("crash_type"));
        assertEquals("12", body.getString("scene_id"));
    }

    @Test
    public void setBaseDirMovesEveryPath() {
        try {
            CrashPathConstants.setBaseDir("crash");
            // The empty base must leave the earlier crash base in place, as every asserted path
            // still starts with crash.
            CrashPathConstants.setBaseDir("");
            assertEquals("crash/procanr", CrashPathConstants.procAnrDir);
            assertEquals("crash/native_uuid", CrashPathConstants.nativeUuidDir);
            assertEquals("crash/CrashLogJava", CrashPathConstants.JAVA_CRASH_LOG_DIR);
            assertEquals("/crash", CrashPathConstants.NATIVE_ROOT);
        } finally {
            // Restores npth so later tests in the same JVM do not see the moved static paths.
            CrashPathConstants.setBaseDir("npth");
        }
    }
}
