/*
 * Builds a CrashlyticsCore for a given FirebaseApp and stores it, with a reflectively created
 * FirebaseCrashlytics, in a process-wide singleton. The core uses a PassFileStore and app data
 * filled with game info from the GTSDK.json asset and fixed SDK strings. init loads settings and
 * runs the core's pre-execution. It then installs PassCrashlyticsUncaughtExceptionHandler as the
 * default thread handler and also writes it into the core's controller by reflection. Last, it
 * queues background initialization on the single-thread startup executor. recordException attaches
 * user and game keys, then logs the throwable as fatal through the core.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.DevelopmentPlatformProvider;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.metadata.AnrUtils;
import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;
import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.google.firebase.crashlytics.internal.persistence.PassFileStore;
import com.google.firebase.crashlytics.internal.settings.SettingsController;
import com.google.firebase.inject.Deferred;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class PassFirebaseCrashlytics {

    /**
     * Both stay null until init succeeds; they are set together, and recordException checks only
     * crashlytics.
     */
    private FirebaseCrashlytics crashlytics;
    private CrashlyticsCore core;

    /**
     * Eagerly created, so getInstance returns the same object before and after init, which fills
     * it in place.
     */
    private final static PassFirebaseCrashlytics instance = new PassFirebaseCrashlytics();

    private PassFirebaseCrashlytics() {}

    public static PassFirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Each call overwrites the singleton's fields and installs a new handler wrapping whatever
     * handler was then the default.
     */
    static PassFirebaseCrashlytics init(
            FirebaseApp app,
            FirebaseInstallationsApi firebaseInstallationsApi,
            Deferred<CrashlyticsNativeComponent> nativeComponent,
            Deferred<AnalyticsConnector> analyticsConnector) {

        final Context context = app.getApplicationContext();
        final String packageName = context.getPackageName();
        Logger.getLogger()
                .i("Initializing Firebase Crashlytics " + CrashlyticsCore.getVersion() + " for " + packageName);
        // The same store is shared by the core, the settings controller and ANR handling.
        final FileStore fileStore = new PassFileStore(context);
        final DataCollectionArbiter dataCollectionArbiter = new DataCollectionArbiter(app);
        final IdManager idManager =
                new IdManager(context, packageName, firebaseInstallationsApi, dataCollectionArbiter);

        final CrashlyticsNativeComponentDeferredProxy nativeComponentDeferredProxy =
                new CrashlyticsNativeComponentDeferredProxy(nativeComponent);
        final AnalyticsDeferredProxy analyticsDeferredProxy =
                new AnalyticsDeferredProxy(analyticsConnector);

        final ExecutorService crashHandlerExecutor =
                ExecutorUtils.buildSingleThreadExecutorService("Crashlytics Exception Handler");
        CrashlyticsCore tempCore = new CrashlyticsCore(
                app,
                idManager,
                nativeComponentDeferredProxy,
                dataCollectionArbiter,
                analyticsDeferredProxy.getDeferredBreadcrumbSource(),
                analyticsDeferredProxy.getAnalyticsEventLogger(),
                fileStore,
                crashHandlerExecutor);
        final String googleAppId = app.getOptions().getApplicationId();
        final String mappingFileId = CommonUtils.getMappingFileId(context);
        final List<BuildIdInfo> buildIdInfoList = CommonUtils.getBuildIdInfo(context);

        Logger.getLogger().d("Mapping file ID is: " + mappingFileId);

        for (BuildIdInfo buildIdInfo : buildIdInfoList) {
            Logger.getLogger()
                    .d(
                            String.format(
                                    "Build id for %s on %s: %s",
                                    buildIdInfo.getLibraryName(), buildIdInfo.getArch(), buildIdInfo.getBuildId()));
        }

        final DevelopmentPlatformProvider developmentPlatformProvider =
                new DevelopmentPlatformProvider(context);
        // Game info comes from the GTSDK.json asset; a null gameID becomes "" in AppData.
        GameInfo gameInfo = new GameInfo(Utils.assetReadJson(context,"GTSDK.json"));

        // By position, the fixed package string, the game id and the SDK version fill the package
        // name, version code and version name slots, and the last two are also passed to the
        // settings controller.
        AppData tempAppData = new AppData(
                googleAppId,
                mappingFileId,
                buildIdInfoList,
                idManager.getInstallerPackageName(),
                "vng.com.gtsdk",
                gameInfo.gameID!=null?gameInfo.gameID:"",
                "2.3.50",
                developmentPlatformProvider);

        Logger.getLogger().v("Installer package name is: " + tempAppData.installerPackageName);
        // Being single-threaded, this executor runs the settings load, its continuation and
        // background initialization in the order they are submitted.
        final ExecutorService executorService =
                ExecutorUtils.buildSingleThreadExecutorService("com.google.firebase.crashlytics.startup");

        HttpRequestFactory httpRequestFactory = new HttpRequestFactory();
        final SettingsController settingsController =
                SettingsController.create(
                        context,
                        googleAppId,
                        idManager,
                        httpRequestFactory,
                        tempAppData.versionCode,
                        tempAppData.versionName,
                        fileStore,
                        dataCollectionArbiter);
        // A settings failure is only logged; nothing waits on this chain.
        settingsController
                .loadSettingsData(executorService)
                .continueWith(
                        executorService,
                        new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                if (!task.isSuccessful()) {
                                    Logger.getLogger().e("Error fetching settings.", task.getException());
                                }
                                return null;
                            }
                        });

        // This is read before replacement, so the new handler delegates to the previous default.
        final Thread.UncaughtExceptionHandler defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // The result decides whether background initialization is queued below.
        final boolean finalIsBuiltInBreadcrumbHandlingEnabled =
                tempCore.onPreExecute(tempAppData, settingsController);
        PassCrashlyticsUncaughtExceptionHandler passCrashlyticsUncaughtExceptionHandler = new PassCrashlyticsUncaughtExceptionHandler(
                context,
                null,
                settingsController,
                defaultHandler,
                nativeComponentDeferredProxy
        );
        // This replaces the process-wide default handler for all threads.
        Thread.setDefaultUncaughtExceptionHandler(passCrashlyticsUncaughtExceptionHandler);
        // Swap the controller's crash handler for this one via reflection
        Object controller = AnrUtils.getValue(tempCore, "controller");
        // The controller's crashHandler field is overwritten, so the controller refers to this
        // handler rather than its own.
        AnrUtils.setValue(controller, "crashHandler", passCrashlyticsUncaughtExceptionHandler);
        if(Log.IS_LOG_ENABLE) {
            // 0 is below android.util.Log.VERBOSE (2), which lowers the logger's level threshold
            // beneath every Android priority.
            AnrUtils.setValue(Logger.getLogger(), "logLevel", 0);
        }
        Tasks.call(
                executorService,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (finalIsBuiltInBreadcrumbHandlingEnabled) {
                            CrashlyticsController csController = (CrashlyticsController) AnrUtils.getValue(tempCore, "controller");
                            // On API 30 (R) and above, ANR handling runs first and receives
                            // background initialization as a callback; otherwise background
                            // initialization starts directly.
                            if(csController!=null
                                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                            ) {
                                AnrUtils.handleAnr(context, fileStore, csController, () -> {
                                    tempCore.doBackgroundInitializationAsync(settingsController);
                                });
                            } else {
                                tempCore.doBackgroundInitializationAsync(settingsController);
                            }
                        }
                        return null;
                    }
                });
        try {
            // FirebaseCrashlytics has no public constructor, so it is created reflectively
            Class clazz = FirebaseCrashlytics.class;
            // The first declared constructor is assumed to take a CrashlyticsCore.
            Constructor<?> constructor = clazz.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            PassFirebaseCrashlytics instance = PassFirebaseCrashlytics.getInstance();
            instance.setCrashlytics((FirebaseCrashlytics)constructor.newInstance(tempCore));
            instance.setCore(tempCore);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // The singleton is returned whether or not the reflective setup succeeded.
        return PassFirebaseCrashlytics.getInstance();
    }

    public void setCrashlytics(FirebaseCrashlytics crashlytics) {
        this.crashlytics = crashlytics;
    }

    public void setCore(CrashlyticsCore core) {
        this.core = core;
    }

    public void recordException(Throwable throwable) {
        // Without a successful init, exceptions are silently dropped.
        if (crashlytics == null)
            return;
        // Keys are set before the exception is logged, so they travel with this report.
        crashlytics.setCustomKeys(getLogMetadata());
        core.logFatalException(throwable);
    }

    private CustomKeysAndValues getLogMetadata() {
        UserInfo user = UserInfo.currentUser();

        String userId = "";
        int loginType = 0;
        // With no current user, userId stays "" and loginType stays 0, and setUserId is not
        // called.
        if(user!=null) {
            userId = user.userId;
            loginType = user.type;
            crashlytics.setUserId(userId);
        }

        String gameId = "";
        String gameVersion = "";
        // The null checks guard each step of the chain; if any part is missing, gameId and
        // gameVersion stay "".
        if(GTSDK.shared!=null
                && GTSDK.shared.gameInfo!=null
        ) {
            gameId = GTSDK.shared.gameInfo.gameID;
            gameVersion = GTSDK.shared.gameInfo.gameVersion;
        }

        return new CustomKeysAndValues.Builder()
                .putString("userId", userId)
                .putInt("loginType", loginType)
                .putString("gameId", gameId)
                .putString("sdkVersion", "2.3.50")
                .putString("gameVersion", gameVersion)
                .build();
    }
}
