/*
 * Reads Firebase Crashlytics' internal session objects through reflection to find, for each open
 * session, an Android ANR exit record from the process history. It then builds a Crashlytics event
 * enriched with the session's logs and custom keys, serializes it to JSON and writes it to the log
 * in chunks. The tag used depends on whether a package-prefix match in the JSON points at the
 * library's own code. The caller's fallback runnable always runs last. The reflection helpers and
 * the stack-trace classifier are also exposed for other callers.
 */
package com.google.firebase.crashlytics.internal.metadata;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import com.google.firebase.crashlytics.internal.common.CrashlyticsBackgroundWorker;
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportDataCapture;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;
import com.google.firebase.crashlytics.internal.persistence.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class AnrUtils {
    /**
     * Chunk size used when draining an ApplicationExitInfo trace stream into memory.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Maximum characters per log call; longer messages are split by printLongLog.
     */
    private static final int MAX_LOG_LENGTH = 4000;

    /**
     * ccObject must be non-null, because getValue calls getClass on it. If any of the four
     * reflected objects is null, no session is processed, but the finally block still runs the
     * fallback. Any exception thrown inside still propagates after the fallback has run.
     */
    public static void handleAnr(Context context, FileStore fileStore, Object ccObject, Runnable defaultUncaughtException) {
        try {
        SessionReportingCoordinator reportingCoordinator = (SessionReportingCoordinator) getValue(ccObject, "reportingCoordinator");
        CrashlyticsReportPersistence reportPersistence = null;
        CrashlyticsReportDataCapture dataCapture = null;
        if (reportingCoordinator != null) {
            reportPersistence = (CrashlyticsReportPersistence) getValue(reportingCoordinator, "reportPersistence");
            dataCapture = (CrashlyticsReportDataCapture) getValue(reportingCoordinator, "dataCapture");
        }
        CrashlyticsBackgroundWorker backgroundWorker = (CrashlyticsBackgroundWorker) getValue(ccObject, "backgroundWorker");

        if (reportingCoordinator != null &&
                reportPersistence != null &&
                dataCapture != null &&
                backgroundWorker != null) {
            // Copies the coordinator's sorted session ids so the loop works on a fixed snapshot.
            List<String> sessions = new ArrayList<>(reportingCoordinator.listSortedOpenSessionIds());
            Log.e("GTSDK_LOG_CRASH", "Session size: " + sessions.size());
            for (String session: sessions) {
                Log.e("GTSDK_LOG_CRASH", session);
                // A relevant ApplicationExitInfo must occur after the session started
                // and before the end of the (just launched) process.
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // pid 0 and maxNum 0 mean no pid filter and no count limit, so the whole retained
                // exit history is returned, newest first.
                List<ApplicationExitInfo> applicationExitInfo = manager.getHistoricalProcessExitReasons(
                        // "Null package means no filter" -- docs. The results will contain
                        // ApplicationExitInfo for all packages running in the calling UID.
                        /* packageName= */ null, /* pid= */ 0, /* maxNum= */ 0);
                ApplicationExitInfo relevantApplicationExitInfo = findRelevantApplicationExitInfo(
                        session, applicationExitInfo, reportPersistence);
                if (relevantApplicationExitInfo == null) {
                    Log.e("GTSDK_LOG_CRASH", "No relevant ApplicationExitInfo occurred during session: " + session);
                    continue;
                }
                Log.e("GTSDK_LOG_CRASH", "relevantApplicationExitInfo not null: " + session);
                // The ANR event is built from the converted exit record, so its trace text, when
                // available, becomes part of the event.
                CrashlyticsReport.Session.Event event = dataCapture.captureAnrEventData(
                        convertApplicationExitInfo(relevantApplicationExitInfo));
                // Both the log manager and the metadata are loaded from files the FileStore keeps
                // for this session id.
                LogFileManager logFileManager = new LogFileManager(fileStore, session);
                UserMetadata userMetadata = UserMetadata.loadFromExistingSession(
                        session, fileStore, backgroundWorker);
                CrashlyticsReportJsonTransform transform = new CrashlyticsReportJsonTransform();
                // The JSON is fully built, logs included, before any deletion below, so removing
                // the session files afterwards does not change what gets printed.
                String eventJsonString = transform.eventToJson(
                        addLogsAndCustomKeysToEvent(event, logFileManager, userMetadata));

                // Classification works on the serialized text, so the whole event body, not only a
                // stack, is searched for the package names.
                if (isAnrFromPassSDK(context, eventJsonString)) {
                    printLongLog("GTSDK_LOG_CRASH_LIBRARY", eventJsonString);
                } else {

                    try {
                        // Only the parent directory of the session's userlog file is used; the
                        // whole directory is removed recursively. Failures here are caught so the
                        // JSON is still printed.
                        File fileLogs = fileStore.getSessionFile(session, "userlog");
                        File parentFile = fileLogs.getParentFile();
                        if (parentFile != null) {
                            deleteFolder(parentFile.getAbsolutePath());
                        }
                    }catch (Exception exception) { exception.printStackTrace(); }
                    printLongLog("GTSDK_LOG_CRASH_LIBRARY_NON", eventJsonString);
                }
            }
        }
        } finally {
            // Runs whether or not processing succeeded, so the caller's default handling is never
            // skipped by an error above.
            defaultUncaughtException.run();
        }
    }

    /**
     * A missing path is a no-op; nothing reports whether deletion succeeded.
     */
    public static void deleteFolder(String folderPath) {
        File folder = new File(folderPath);
        if (folder.exists()) {
            deleteRecursive(folder);
        }
    }

    /**
     * Children are deleted before their directory, since File.delete fails on a non-empty
     * directory. A null listing, as from an I/O error, skips straight to deleting the folder
     * itself.
     */
    private static void deleteRecursive(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
        folder.delete();
    }

    /**
     * For example, a 9000-character message is logged as three calls covering ranges 0–4000,
     * 4000–8000 and 8000–9000. A message of exactly 4000 characters goes out in one call.
     */
    public static void printLongLog(String tag, String message){
        if (message.length() > MAX_LOG_LENGTH){
            for (int i = 0; i < message.length(); i = i + MAX_LOG_LENGTH) {
                Log.d(tag, message.substring(i, Math.min(i + MAX_LOG_LENGTH, message.length())));
            }
            return;
        }
        Log.d(tag, message);
    }

    /**
     * Returns the first ANR entry at or after the session start, or null. With a start of 1000 and
     * entries timestamped 1500 (other reason), 1200 (ANR), 900, it returns the 1200 entry. If 900
     * came before any ANR, it returns null.
     */
    private static ApplicationExitInfo findRelevantApplicationExitInfo(
            String sessionId,
            List<ApplicationExitInfo> applicationExitInfoList,
            CrashlyticsReportPersistence reportPersistence) {
        long sessionStartTime = reportPersistence.getStartTimestampMillis(sessionId);
        for (ApplicationExitInfo applicationExitInfo : applicationExitInfoList) {
            // The history is sorted with newest entries first so we can break.
            // All later reports will have been generated before this process started.
            if (applicationExitInfo.getTimestamp() < sessionStartTime) {
                Log.e("GTSDK_LOG_CRASH", "applicationExitInfo.getTimestamp() < sessionStartTime " + applicationExitInfo.getTimestamp() + " - " + sessionStartTime + " = " + (applicationExitInfo.getTimestamp() - sessionStartTime) + "\n" + applicationExitInfo);
                return null;
            }
            // If it's an ANR it is, by definition, relevant.
            if (applicationExitInfo.getReason() == ApplicationExitInfo.REASON_ANR) {
                return applicationExitInfo;
            }
        }
        return null;
    }

    /** Add LogFileManager data to the event, where it is stored alongside other "app" data. */
    private static CrashlyticsReport.Session.Event addLogsAndCustomKeysToEvent(
            CrashlyticsReport.Session.Event event,
            LogFileManager logFileManager,
            UserMetadata userMetadata) {
        // The event is rebuilt through a builder because report objects are immutable.
        CrashlyticsReport.Session.Event.Builder eventBuilder = event.toBuilder();

        String logs = logFileManager.getLogString();
        if (logs != null) {
            eventBuilder.setLog(CrashlyticsReport.Session.Event.Log.builder().setContent(logs).build());
        } else {
            Log.e("GTSDK_LOG_CRASH", "No log data to include with this event.");
        }

        List<CrashlyticsReport.CustomAttribute> sortedCustomAttributes =
                getSortedCustomAttributes(userMetadata.getCustomKeys());

        List<CrashlyticsReport.CustomAttribute> sortedInternalKeys =
                getSortedCustomAttributes(userMetadata.getInternalKeys());

        // The app section is replaced only when at least one key list is non-empty; otherwise the
        // event keeps its existing app data unchanged.
        if (!(sortedCustomAttributes.isEmpty() && sortedInternalKeys.isEmpty())) {
            eventBuilder.setApp(
                    event
                            .getApp()
                            .toBuilder()
                            .setCustomAttributes(ImmutableList.from(sortedCustomAttributes))
                            .setInternalKeys(ImmutableList.from(sortedInternalKeys))
                            .build());
        }

        return eventBuilder.build();
    }

    /**
     * Produces one attribute per map entry, in key order on API 24 and above.
     */
    private static List<CrashlyticsReport.CustomAttribute> getSortedCustomAttributes(
            Map<String, String> rawCustomAttributes) {
        ArrayList<CrashlyticsReport.CustomAttribute> sortedCustomAttributes = new ArrayList<>();
        sortedCustomAttributes.ensureCapacity(rawCustomAttributes.size());
        for (Map.Entry<String, String> entry : rawCustomAttributes.entrySet()) {
            CrashlyticsReport.CustomAttribute customAttribute =
                    CrashlyticsReport.CustomAttribute.builder()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
            sortedCustomAttributes.add(customAttribute);
        }
        // Comparator.comparing needs API 24. Below that, the list keeps the map's iteration order.
        if (Build.VERSION.SDK_INT >= 24) {
            Collections.sort(sortedCustomAttributes, Comparator.comparing(CrashlyticsReport.CustomAttribute::getKey));
        }
        return sortedCustomAttributes;
    }

    /**
     * The trace stays null when the API level is below R, when the system has no trace stream, or
     * when reading fails; the remaining fields are copied either way.
     */
    private static CrashlyticsReport.ApplicationExitInfo convertApplicationExitInfo(
            ApplicationExitInfo applicationExitInfo) {
        String trace = null;

        try {
            InputStream inputStream = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                inputStream = applicationExitInfo.getTraceInputStream();
            }
            if(inputStream != null) {
                try {
                    trace = convertInputStreamToString(inputStream);
                } finally {
                    // The stream is closed in finally because convertInputStreamToString reads it
                    // but never closes it.
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            Log.e("GTSDK_LOG_CRASH", "Could not get input trace in application exit info: " + applicationExitInfo + " Error: " + e);
        }

        return CrashlyticsReport.ApplicationExitInfo.builder()
                .setImportance(applicationExitInfo.getImportance())
                .setProcessName(applicationExitInfo.getProcessName())
                .setReasonCode(applicationExitInfo.getReason())
                .setTimestamp(applicationExitInfo.getTimestamp())
                .setPid(applicationExitInfo.getPid())
                .setPss(applicationExitInfo.getPss())
                .setRss(applicationExitInfo.getRss())
                .setTraceFile(trace)
                .build();
    }

    /**
     * Bytes are gathered first and decoded once as UTF-8, so a multi-byte character split across
     * two 8192-byte reads still decodes correctly. The stream is read to its end but left open.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        return byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Silently does nothing when the field isn't declared on the object's own runtime class.
     */
    public static void setValue(Object obj, String fieldName, Object newValue) {
        try {
            Field field = getField(obj, fieldName);
            if (field != null) {
                field.set(obj, newValue);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at fields declared directly on the runtime class, not inherited ones. It returns
     * null on a missing or inaccessible field, and also when the field's value is null, so the two
     * cases look the same.
     */
    public static Object getValue(Object obj, String fieldName) {
        Object result = null;
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(obj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shares getValue's lookup rules: declared fields of the runtime class only, made accessible,
     * or null when absent.
     */
    public static Field getField(Object obj, String fieldName) {
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the first occurrence of each name in the rendered trace. It is true when the library
     * prefix appears and either comes before the app package or the app package is absent. For
     * example, prefix at index 40 and app package at 300 gives true.
     */
    public static boolean isCrashFromPassSDK(Context context, Throwable tr){
        String stackTraces = Utils.stackTraces(tr);
        String packageName = context.getPackageName();
        int indexOfPackageName = stackTraces.indexOf(packageName);
        int indexOfLibPackage = stackTraces.indexOf("vng.com.gtsdk");
        return stackTraces.contains("vng.com.gtsdk") && (indexOfLibPackage < indexOfPackageName || indexOfPackageName == -1);
    }

    /**
     * Same rule as isCrashFromPassSDK, applied to the event JSON. The prefix here includes a
     * trailing dot, so only names inside that package namespace match.
     */
    public static boolean isAnrFromPassSDK(Context context, String body){
        String packageName = context.getPackageName();
        int indexOfPackageName = body.indexOf(packageName);
        int indexOfLibPackage = body.indexOf("vng.com.gtsdk.");
        return body.contains("vng.com.gtsdk.") && (indexOfLibPackage < indexOfPackageName || indexOfPackageName == -1);
    }
}
