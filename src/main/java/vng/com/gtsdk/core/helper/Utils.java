/*
 * Keeps one application Context and one Activity in static fields for the rest of the SDK. The
 * context comes from setContext, from the first non-null context passed to a preference helper, or
 * from the running application found by reflection. All preferences live in one private file and
 * are written with commit, so each write finishes before the call returns. Local pushes are kept
 * as two index-aligned JSON arrays in that file, one of ids and one of content objects.
 * setWorkerManager and removeAlarmID update those arrays together with the unique WorkManager job
 * named for each id.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * Static helpers of the SDK: context and activity, the SDK's preferences (the same file the older
 * SDK keeps), dialogs, languages, server settings and the local-push schedule on WorkManager.
 * Setters take the value first and the key second.
 */
public class Utils {
    /**
     * Name of the single private preferences file that every load and save below uses.
     */
    private static final String PREFS = ".338273";
    private static final String KEY_DEVICE_TOKEN = "DEVICE_TOKEN";
    private static Context context;
    /**
     * Set only through setActivity or reInitSDK; showAlert builds its dialogs on it.
     */
    private static Activity activity;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Falls back to the running application, so a cold process (a worker or a push job) has one.
     */
    public static Context getContext() {
        if (context == null) {
            try {
                // Reflection on ActivityThread.currentApplication; if it fails, context stays null
                // and the next call tries again.
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
        }
        return context;
    }

    private static Context ctx(Context c) {
        // The first non-null context passed in seeds the static field with its application
        // context, yet the context passed in is what gets returned.
        if (context == null && c != null) context = c.getApplicationContext();
        return c != null ? c : getContext();
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void printLog(String message) {
        Log.d(Log.TAG, message);
    }

    public static boolean isClass(String className) {
        try {
            // Throwable is caught, so errors while loading or initialising the class also count as
            // absent.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static void throwException(Exception e) {
        // Checked exceptions are wrapped so callers need no throws clause; runtime ones are
        // rethrown as they are.
        throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    public static String stackTraces(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static void showAlert(String title, String msg, String btn, GTDialog.GTDialogAction action) {
        showAlert(title, msg, btn, action, null, null);
    }

    public static void showAlert(String title, String msg, String btn1, GTDialog.GTDialogAction a1, String btn2, GTDialog.GTDialogAction a2) {
        runOnMainThread(() -> {
            // Built on getActivity and not cancelable, so the back key and outside taps do not
            // close it. The second button is added only when its label is non-null, and a null
            // action just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
                    .setCancelable(false).setPositiveButton(btn1, (d, w) -> {
                        if (a1 != null) a1.handle();
                    });
            if (btn2 != null) builder.setNegativeButton(btn2, (d, w) -> {
                if (a2 != null) a2.handle();
            });
            builder.show();
        });
    }

    public static View createView(int layoutId) {
        // The stored activity is preferred so its theme applies. With no parent given, the root
        // view's layout params from the XML are not applied.
        Context c = activity != null ? activity : getContext();
        return LayoutInflater.from(c).inflate(layoutId, null);
    }

    public static JSONObject assetReadJson(String file) {
        return assetReadJson(getContext(), file);
    }

    /** Null when the asset is missing or not JSON. */
    public static JSONObject assetReadJson(Context c, String file) {
        // try-with-resources closes the asset even when parsing fails; both IO and JSON errors end
        // in null.
        try (InputStream in = c.getAssets().open(file)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            // readLine strips line ends, so each is put back as a newline.
            for (String line; (line = reader.readLine()) != null; ) builder.append(line).append('\n');
            return new JSONObject(builder.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getBooleanMetadata(Context c, String key) {
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing key or a non-boolean value all read as false.
            return ai.metaData != null && ai.metaData.getBoolean(key);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setupData(GameInfo gameInfo) {
        saveString(gameInfo.gameID, "gameID");
        saveString(gameInfo.gameVersion, "GAME_VERSION");
    }

    private static SharedPreferences prefs(Context c) {
        return ctx(c).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null when the key is absent. */
    public static String loadString(String key) {
        // prefs(null) falls through to getContext for the preferences file.
        return prefs(null).getString(key, null);
    }

    public static void saveString(String value, String key) {
        // commit writes synchronously, so the caller waits for the disk.
        prefs(null).edit().putString(key, value).commit();
    }

    public static int loadInt(String key) {
        return loadInt(null, key, 0);
    }

    public static int loadInt(Context c, String key) {
        return loadInt(c, key, 0);
    }

    public static int loadInt(Context c, String key, int def) {
        return prefs(c).getInt(key, def);
    }

    public static void saveInt(int value, String key) {
        saveInt(null, value, key);
    }

    public static void saveInt(Context c, int value, String key) {
        prefs(c).edit().putInt(key, value).commit();
    }

    public static boolean loadBoolean(String key, boolean def) {
        return prefs(null).getBoolean(key, def);
    }

    public static void saveBoolean(boolean value, String key) {
        prefs(null).edit().putBoolean(key, value).commit();
    }

    /** Builds the model from its saved JSON through its String constructor; null when absent. */
    public static Object loadModel(String key, Class<?> cls) {
        String json = loadString(key);
        // An empty string is treated like a missing key.
        if (TextUtils.isEmpty(json)) return null;
        try {
            // The model class needs a public constructor taking one String; a missing constructor,
            // or one that throws, gives null, as absent data does.
            return cls.getConstructor(String.class).newInstance(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveModel(ModelInfo model, String key) {
        saveString(model.toJson(), key);
    }

    public static void removeModel(String key) {
        prefs(null).edit().remove(key).commit();
    }

    public static void saveDeviceToken(Context c, String token) {
        prefs(c).edit().putString(KEY_DEVICE_TOKEN, token).commit();
    }

    public static String loadDeviceToken() {
        // Defaults to the empty string rather than null, so getFirebaseID can call contains on it
        // safely.
        return prefs(null).getString(KEY_DEVICE_TOKEN, "");
    }

    public static String getAdvertisingID() {
        String gaid = loadString(Defines.KEY_GAID);
        return gaid != null ? gaid : "";
    }

    public static String getAdID() {
        return getAdvertisingID();
    }

    public static String getFirebaseID() {
        String token = loadDeviceToken();
        // Keeps the text before the first colon: "abc:xyz" gives "abc", and a token with no colon
        // is returned whole.
        return token.contains(":") ? token.substring(0, token.indexOf(':')) : token;
    }

    public static String getDeviceID() {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the installation id when ANDROID_ID is null or empty.
        return !TextUtils.isEmpty(id) ? id : GTInstallation.id(getContext());
    }

    /** The country language of the last IP answer, as "en" or "en-US"; empty when none. */
    public static String getIPLanguage() {
        IPInfo ipInfo = (IPInfo) loadModel(Defines.RESPONSEIP, IPInfo.class);
        return ipInfo == null ? "" : convertLanguage(ipInfo.country_language);
    }

    public static String convertDisplayLanguage(Locale locale) {
        // A locale with language en and country US gives en-US; with no country it gives just en.
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /** "vi_VN" or "VI-vn" becomes "vi-VN"; a bare language stays bare. */
    public static String convertLanguage(String lang) {
        if (TextUtils.isEmpty(lang)) return "";
        // Only the first two parts count: "VI-vn" gives "vi-VN", and "zh_Hant_TW" gives "zh-HANT",
        // with TW dropped.
        String[] parts = lang.replace('_', '-').split("-");
        return parts.length == 1 ? parts[0].toLowerCase(Locale.ROOT) : parts[0].toLowerCase(Locale.ROOT) + "-" + parts[1].toUpperCase(Locale.ROOT);
    }

    /** AIHelp names languages by their two letters, save Chinese, which keeps its script. */
    public static String convertAIHelpLanguage(String lang) {
        String l = convertLanguage(lang);
        // "zh_Hant_TW" becomes "zh-HANT" and so maps to zh-TW through the HANT check; any other
        // Chinese tag without TW, HK or HANT maps to zh-CN.
        if (l.startsWith("zh")) return l.endsWith("TW") || l.endsWith("HK") || l.contains("HANT") ? "zh-TW" : "zh-CN";
        // Other languages lose their region: "pt-BR" gives "pt".
        return l.contains("-") ? l.substring(0, l.indexOf('-')) : l;
    }

    public static String getCsLanguage() {
        String l = getCurrentLanguage();
        // Region stripped: "vi-VN" gives "vi".
        return l.contains("-") ? l.substring(0, l.indexOf('-')) : l;
    }

    public static String getCurrentLanguage() {
        return LocaleHelper.getLanguage(getContext());
    }

    public static void updateLanguageContext(Context c, String lang) {
        // Applies the locale only to MainActivity.currentActivity; with none open, nothing
        // changes.
        if (MainActivity.currentActivity != null) LocaleHelper.setLocale(MainActivity.currentActivity, lang);
    }

    /** The root API server, from the manifest meta-data vng.gtsdk.RootURL. */
    public static String getRootURL() {
        return Log.getMetadata(getContext(), "vng.gtsdk.RootURL");
    }

    /** The log server, from the manifest meta-data vng.gtsdk.LogURL. */
    public static String getLogURL() {
        return Log.getMetadata(getContext(), "vng.gtsdk.LogURL");
    }

    /** The metrics server, from the manifest meta-data vng.gtsdk.MetricsURL. */
    public static String getMetricsURL() {
        return Log.getMetadata(getContext(), "vng.gtsdk.MetricsURL");
    }

    /** Seconds since the epoch. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getDate2(long ms) {
        // Uses the device's default time zone, so the same ms value prints differently across
        // zones.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    public static String convertMillisToTime(long ms) {
        long s = ms / 1000;
        // Hours are not capped at 24: 90061000 ms is 90061 s, giving 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** Runs a command without a shell and gives its output; empty when it can't run. */
    public static String executeCmd(String shellCmd) {
        Process process = null;
        try {
            // Split on single spaces and run without a shell, so quotes, pipes and redirections
            // reach the program as literal arguments.
            process = Runtime.getRuntime().exec(shellCmd.split(" "));
            // Closing stdin tells the process there is no input to wait for.
            process.getOutputStream().close();
            InputStream err = process.getErrorStream();
            // Drains stderr on its own thread so a full error pipe cannot stall the process while
            // stdout is read.
            new Thread(() -> {
                try (InputStream in = err) {
                    byte[] buf = new byte[1024];
                    while (in.read(buf) != -1) ;
                } catch (Exception ignored) {
                }
            }).start();
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) builder.append(line).append('\n');
            }
            // Waits only after stdout reaches its end; the output is returned whatever the exit
            // code.
            process.waitFor();
            return builder.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // destroy runs on every path, including after a normal exit.
            if (process != null) process.destroy();
        }
    }

    /** Brings the SDK's state back after its process was restarted behind the game's activity. */
    public static void reInitSDK(Activity a) {
        // A new GTSDK is built only when the static one is gone, so a live SDK keeps its state and
        // just gets the new activity.
        if (GTSDK.shared == null) {
            GTSDK.shared = new GTSDK();
            GTSDK.shared.initMember(a.getApplication());
        }
        setActivity(a);
    }

    public static List<Integer> loadListAlarmID() {
        return loadListAlarmID(getContext());
    }

    public static List<Integer> loadListAlarmID(Context c) {
        List<Integer> ids = new ArrayList<>();
        // A missing or unparsable entry reads as an empty array, giving an empty list.
        JSONArray array = jsonArray(c, Defines.KEY_LOCAL_PUSH);
        for (int i = 0; i < array.length(); i++) ids.add(array.optInt(i));
        return ids;
    }

    /** Index-aligned with loadListAlarmID; timer in ms. */
    public static ArrayList<BootInfo.LocalPush> loadAlarmContent(Context c) {
        ArrayList<BootInfo.LocalPush> list = new ArrayList<>();
        JSONArray array = jsonArray(c, Defines.KEY_LOCAL_PUSH_CONTENT);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            BootInfo.LocalPush push = new BootInfo.LocalPush();
            push.content = o.optString("content");
            push.timer = o.optLong("timer");
            list.add(push);
        }
        return list;
    }

    private static JSONArray jsonArray(Context c, String key) {
        try {
            // The default "[]" turns an absent key into an empty array.
            return new JSONArray(prefs(c).getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Forgets an id and its content. */
    public static void removeAlarmID(int id) {
        Context c = getContext();
        JSONArray ids = jsonArray(c, Defines.KEY_LOCAL_PUSH), contents = jsonArray(c, Defines.KEY_LOCAL_PUSH_CONTENT);
        // Walks backwards so removing index i does not shift entries not yet visited. Every copy
        // of the id is removed, along with the content at the same index when there is one.
        for (int i = ids.length() - 1; i >= 0; i--) {
            if (ids.optInt(i) == id) {
                ids.remove(i);
                if (i < contents.length()) contents.remove(i);
            }
        }
        // Both arrays go out in one commit so they stay index-aligned.
        prefs(c).edit().putString(Defines.KEY_LOCAL_PUSH, ids.toString()).putString(Defines.KEY_LOCAL_PUSH_CONTENT, contents.toString()).commit();
    }

    public static void removeAllAlarmContent(Context c) {
        // Clears only the content array; the id list stays.
        prefs(c).edit().remove(Defines.KEY_LOCAL_PUSH_CONTENT).commit();
    }

    /** Cancels an alarm of the alarm-based local push that WorkManager replaced. */
    public static void cancelAlarmManager(Context c, int id) {
        Intent intent = new Intent(Defines.KEY_LOCAL_PUSH).setPackage(c.getPackageName());
        // With FLAG_NO_CREATE this returns null when no matching broadcast exists, and then
        // nothing is cancelled. A match needs the same request code, action and package as the
        // scheduled alarm.
        PendingIntent pi = PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }

    private static String workName(int id) {
        // Ties each id to one unique WorkManager job: id 7 is PinWorker7.
        return "PinWorker" + id;
    }

    public static Operation cancelWorkManager(int id) {
        return WorkManager.getInstance(getContext()).cancelUniqueWork(workName(id));
    }

    public static void setWorkerManager(String content, long timerMs, int id) {
        setWorkerManager(getContext(), content, timerMs, id);
    }

    /**
     * Schedules PinWorker daily at the time of day of timerMs, first at its next occurrence, and
     * remembers the id with its content.
     */
    public static void setWorkerManager(Context c, String content, long timerMs, int id) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(timerMs);
        Calendar now = Calendar.getInstance();
        // Keeps the hour, minute, second and milliseconds of timerMs but moves the date to today.
        at.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // A time already past today moves to tomorrow: a timer at 09:30 with the clock at 14:00
        // gives a first run 19 h 30 min from now.
        if (at.before(now)) at.add(Calendar.DAY_OF_MONTH, 1);
        Data data = new Data.Builder().putString("content", content).putLong("timer", timerMs).putInt("id", id).build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PinWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(at.getTimeInMillis() - now.getTimeInMillis(), TimeUnit.MILLISECONDS)
                .setInputData(data).build();
        // CANCEL_AND_REENQUEUE replaces an existing job with the same id, so rescheduling an id
        // restarts its delay with the new content.
        WorkManager.getInstance(ctx(c)).enqueueUniquePeriodicWork(workName(id), ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request);

        JSONArray ids = jsonArray(c, Defines.KEY_LOCAL_PUSH), contents = jsonArray(c, Defines.KEY_LOCAL_PUSH_CONTENT);
        try {
            JSONObject push = new JSONObject().put("content", content).put("timer", timerMs);
            int index = -1;
            // The last matching index wins. A new id is appended to both arrays, while a known id
            // has its content replaced in place.
            for (int i = 0; i < ids.length(); i++) if (ids.optInt(i) == id) index = i;
            if (index < 0) {
                ids.put(id);
                contents.put(push);
            } else {
                contents.put(index, push);
            }
        } catch (Exception ignored) {
        }
        // Written in one commit so ids and contents stay aligned.
        prefs(c).edit().putString(Defines.KEY_LOCAL_PUSH, ids.toString()).putString(Defines.KEY_LOCAL_PUSH_CONTENT, contents.toString()).commit();
    }
}
