package com.privotix.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.os.storage.StorageManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ReportServer;

/**
 * The host's part for the start tests: the report-server stand-in (AppInfo pointed at it), the
 * launcher under Robolectric, and every activity it starts, each intent delivered as the system
 * would (onNewIntent to a running singleTask activity, else a new one).
 */
public class StartHost implements AutoCloseable {
    public final ReportServer reports;
    public final Map<String, ActivityController<? extends Activity>> running = new LinkedHashMap<>();

    public StartHost() throws Exception {
        // report senders of an earlier run must have ended, so that this run's reports start their own
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && ((boolean) getStatic(SDKCommonReport.class, "mThreadIsRunning")
                || (boolean) getStatic(com.lanrevo.sdk.SDKReportClient.class, "mThreadIsRunning")); ) {
            Thread.sleep(50);
        }
        reports = new ReportServer();
        // the report server's address is a setting of version/android/version.xml: a copy that points at
        // the stand-in is laid over the app's assets
        File zip = File.createTempFile("start-config", ".apk");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/version/android/version.xml"));
            out.write(("<root reportip=\"127.0.0.1\" reportport=\"" + reports.port()
                    + "\" channel=\"android\" version=\"1.0.1\" adjust=\"release\" />").getBytes(StandardCharsets.UTF_8));
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(RuntimeEnvironment.getApplication().getAssets(), zip.getPath());
        // at process start the system creates the app's providers: AppInitProvider reads version.xml
        startUpLibraries();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.quadeno.mlbbvn.AppInitProvider");
        SDKReportManager.getInstance().mIsReportColdStartEnable = -1;
        setStatic(MobaGameUnityActivity.class, "_iColdStartCheckTimes", 0);
        setStatic(MobaGameUnityActivity.class, "_isColdStartAppDone", false);
        setStatic(MobaGameUnityActivity.class, "m_vkGameActivityEventListener", null);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // the device's storage accounting for the app (the report's package sizes)
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        StorageStats stats = new StorageStats();
        stats.codeBytes = 50L << 20;
        stats.dataBytes = 20L << 20;
        stats.cacheBytes = 5L << 20;
        shadowOf(ctx.getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, ctx.getPackageName(), android.os.Process.myUserHandle(), stats);
    }

    /**
     * The manifest's androidx.startup provider, created as at a new process's start: the sandbox keeps the
     * start-up, WorkManager and process-lifecycle statics of earlier tests, so they are emptied first.
     */
    public static void startUpLibraries() throws Exception {
        setStatic(AppInitializer.class, "sInstance", null);
        WorkManagerImpl previous = (WorkManagerImpl) getStatic(WorkManagerImpl.class, "sDefaultInstance");
        if (previous != null) {
            previous.getWorkDatabase().close(); // the ended process's database
        }
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        ((AtomicBoolean) getStatic(LifecycleDispatcher.class, "initialized")).set(false);
        Object owner = ProcessLifecycleOwner.get();
        Object[] fresh = {0, 0, true, true, new LifecycleRegistry((LifecycleOwner) owner)};
        String[] fields = {"startedCounter", "resumedCounter", "pauseSent", "stopSent", "registry"};
        for (int i = 0; i < fields.length; i++) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(fields[i]);
            field.setAccessible(true);
            field.set(owner, fresh[i]);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.quadeno.mlbbvn.androidx-startup");
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * A report of this run (it carries this install's id) that contains text, or null after timeoutMs.
     */
    public String await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            com.lanrevo.sdk.SDKReportClient.IsRunning();
            reports.await(text, Math.min(200, Math.max(1, end - System.currentTimeMillis())));
            synchronized (reports.reports) {
                for (String r : reports.reports) {
                    if (r.contains(text) && r.contains(AppInfo.getInstallUUID())) {
                        return r;
                    }
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public MobaGameMainActivityWithExtractor launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MobaGameMainActivityWithExtractor.class));
    }

    public MobaGameMainActivityWithExtractor launch(Intent intent) {
        deliver(intent);
        follow();
        return get(MobaGameMainActivityWithExtractor.class);
    }

    /** Sends the launcher a tag with string extras (key, value, ...), as other parts of the app do. */
    public void deliverTag(int tag, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobaGameMainActivityWithExtractor.class);
        intent.putExtra("__ACTIVITY_TAG_", tag);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        deliver(intent);
        follow();
    }

    /** Delivers every intent the activities have started since the last call. */
    public void follow() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            deliver(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        ActivityController<? extends Activity> controller = running.get(name);
        if (controller != null && !controller.get().isFinishing()) {
            controller.newIntent(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            running.put(name, Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("(outside the app) " + intent);
        }
    }

    public <T extends Activity> T get(Class<T> cls) {
        ActivityController<? extends Activity> controller = running.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Lets ms of main-thread time pass, then delivers what was started. */
    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        follow();
    }

    /** Runs the main thread (and gives worker threads real time) until done, at most timeoutMs. */
    public boolean until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            idle(100);
        }
        return true;
    }

    public static boolean sent(String gameObject, String method) {
        return message(gameObject, method) != null;
    }

    public static String message(String gameObject, String method) {
        synchronized (UnityPlayer.messages) {
            for (UnityPlayer.Message m : UnityPlayer.messages) {
                if (m.gameObject.equals(gameObject) && m.method.equals(method)) {
                    return m.text;
                }
            }
        }
        return null;
    }

    /** The first view of that class under root, or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a screen shows: its views with their texts, one line each. */
    public static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, "", sb);
        return sb.toString();
    }

    private static void describe(View view, String indent, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            sb.append(" [").append(((ImageView) view).getDrawable().getClass().getSimpleName())
                    .append(" level ").append(((ImageView) view).getDrawable().getLevel()).append(']');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    @Override
    public void close() throws Exception {
        reports.close();
    }
}
