/*
 * Gates the start of MobaGameUnityActivity behind four wait flags, then forwards the current
 * intent to it with tag 400 or shuts the app down. LoadDexFromAPK can load an extra dex on a
 * worker thread, with an 8 s watchdog. Both the completion path and the watchdog go through
 * CheckNextLoadStep, which calls LoadAllPreFinished only once every mNeedWait flag is false.
 * LoadAllPreFinished creates the handlers, parses deep-link and notification extras, and either
 * kills or forwards. Later intents pass through onNewIntent, which waits for a running dex load
 * before onNewIntentCompleted dispatches on the bundle tag. A runnable posted 500 ms after window
 * focus re-checks the tag and focus before it forwards or kills.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.privotix.unityplugin.ui.PromptDialog;
import com.lanrevo.sdk.SDKReportClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MobaGameMainActivity extends Activity {
    /**
     * Shared by all instances and read through the static accessors. It starts empty, but
     * SetDeepLinkUrl also stores null, so GetDeepLinkUrl can return null.
     */
    private static String mDeepLinkUrl = "";
    public static final String TAG = "MobaGameMainActivity";

    protected Handler mkFinishHandler = null;
    /**
     * mUnityStartRunable is posted on this handler with a 500 ms delay. It stays null until
     * LoadAllPreFinished, so focus changes before then schedule nothing.
     */
    protected Handler mkFocusTimeout = null;
    /**
     * Holds the last value from onWindowFocusChanged. The start runnable reads it when it fires,
     * so losing focus during the 500 ms delay stops the forward.
     */
    protected boolean mHasFocus = false;
    /**
     * Built once by createUnityStartRunable and set back to null when it runs or in killMe. While
     * it is null, focus gains post nothing.
     */
    protected Runnable mUnityStartRunable = null;

    /**
     * The theme resource id. It is 0 until GetThemeStyle runs in onCreate, and
     * ChechBackGroundTransparent applies it.
     */
    protected int mThemeStyle = 0;

    /**
     * True from the start of LoadDexFromAPK until onLoadDexCompleted or LoadAllPreFinished clears
     * it. The posted completion callback, the watchdog and the wait loop in onNewIntent all check
     * it.
     */
    private boolean mIsLoadingDex = false;
    private Thread mLoadingDexThread = null;
    private Thread mAsyncNewIntentThread = null;
    /**
     * One of the four flags that CheckNextLoadStep needs to be false. Either the load completion
     * or the watchdog clears it.
     */
    private boolean mNeedWaitDexLoad = false;

    /**
     * Besides holding back startup, while this is true onWindowFocusChanged skips the theme
     * refresh and the rescheduling of the start runnable.
     */
    protected boolean mNeedWaitExtrat = false;

    protected boolean mNeedWaitPercentFinished = false;

    protected boolean mNeedWaitSplashFinished = false;

    /**
     * Set once by ShowNoSpaceError and never reset here. While it is true, canProcessUnity returns
     * false, so new intents and focus gains no longer start Unity.
     */
    protected boolean m_bIsNoSpaceErrorShown = false;

    /**
     * With the default false, LoadDexFromAPK skips the worker thread and goes straight to
     * onLoadDexCompleted. Returning true turns on the async load and the watchdog.
     */
    protected boolean NeedImportDex() {
        return false;
    }

    /**
     * Either finishes at once through onLoadDexCompleted, or starts a worker plus an 8 s watchdog
     * that both lead back to CheckNextLoadStep.
     */
    protected void LoadDexFromAPK() {
        // Set before any thread or timer starts, so the callbacks they post see the current
        // loading state.
        mIsLoadingDex = NeedImportDex();
        if (Utile.isDebug()) {
            Log.d(TAG, "LoadDexFromAPK, begin, is loading dex: " + mIsLoadingDex);
        }
        SDKReportManager.getInstance().reportColdStartApp(this, "Main-LoadDexFromAPK");
        if (mIsLoadingDex) {
            mNeedWaitDexLoad = true;
            // A second call while the thread reference is still set starts no new worker or
            // watchdog. LoadAllPreFinished clears the reference.
            if (mLoadingDexThread == null) {
                try {
                    mLoadingDexThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String strDstDexPath = "AdditionDex.apk";
                                // Exceptions from the load are caught, so the completion callback
                                // is still posted and startup is not blocked forever.
                                AddtionDexLoader.Load(MobaGameMainActivity.this, strDstDexPath);
                                if (Utile.isDebug()) {
                                    Log.d(TAG, "LoadDexFromAPK, AddtionDexLoader Load Completed");
                                }
                            } catch (Throwable e2) {
                                if (Utile.isDebug()) {
                                    Log.e(TAG, "LoadDexFromAPK, AddtionDexLoader Load Throwable: " + e2.toString());
                                }
                            }
                            // The completion callback is posted to the main thread even when the
                            // load threw. It is skipped once startup has already finished.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mIsLoadingDex) {
                                        onLoadDexCompleted();
                                    }
                                }
                            });
                        }
                    }, "MobaGameMainActivity-AsyncLoadingDex");
                    mLoadingDexThread.start();

                    // The watchdog is posted on the main looper 8000 ms after the thread starts.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the load finished first, mIsLoadingDex is already false and the
                            // watchdog does nothing. If other flags still block startup,
                            // mIsLoadingDex stays true, and the worker's later callback still runs
                            // onLoadDexCompleted.
                            if (mIsLoadingDex) {
                                String errorMsg = TAG + ", LoadDexFromAPK, loading for too long time";
                                Log.e(TAG, errorMsg);
                                SDKReportClient.SendError(errorMsg);
                                // After 8 s of loading, startup goes ahead without the dex. The
                                // worker thread is not stopped and still posts its callback when
                                // it ends.
                                mNeedWaitDexLoad = false;
                                CheckNextLoadStep("LoadDexFromAPK");
                            }
                        }
                    }, 8000);
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Log.e(TAG, "LoadDexFromAPK, start Thread Throwable: " + e.toString());
                    }
                    // If the thread cannot be created, this falls back to the same immediate
                    // completion as the no-dex path.
                    onLoadDexCompleted();
                }
            }
        }
        else {
            onLoadDexCompleted();
        }

        if (Utile.isDebug()) {
            Log.d(TAG, "LoadDexFromAPK, end");
        }
    }

    /**
     * Final startup step, reached only from CheckNextLoadStep when no flag is pending. new
     * Handler() binds to the calling thread's looper, so this must run on a looper thread. The
     * shown asynchronous paths post to the main looper first.
     */
    private void LoadAllPreFinished() {
        try {
            // Clearing this turns a later worker callback or watchdog into a no-op, so startup is
            // not run a second time from them.
            mIsLoadingDex = false;
            mLoadingDexThread = null;
            mkFinishHandler = new Handler();
            mkFocusTimeout = new Handler();

            // Parsed before forwarding, so the deep link and launch extras are stored before the
            // Unity activity is started.
            ParseDeeplink();

            // The tag comes from the activity's own intent. 600 kills the app and every other
            // value forwards.
            int tag = Utile.GetBuddleTag(this);
            Log.d(TAG, "LoadAllPreFinished, tag: " + tag);
            if (tag == 600) {
                Log.w(TAG, "LoadAllPreFinished, call MAIN_KILL");
                killMe();
            } else{
                Log.d(TAG, "LoadAllPreFinished, call MAIN_START_UNITY");
                // Created before forwarding so that a later focus gain can post it through
                // mkFocusTimeout.
                createUnityStartRunable("LoadAllPreFinished");
                // Extra tasks of this package are removed before the Unity activity is started.
                finishAndRemoveNoAvailableTask();
                SDKReportManager.getInstance().reportColdStartApp(this, "Main-StartUnityActivity");
                // Set to 0 right after the final cold-start report of this path.
                SDKReportManager.getInstance().mIsReportColdStartEnable = 0;
                // Passes getIntent(), so any deep-link data and extras reach MobaGameUnityActivity
                // together with tag 400.
                Utile.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
            }
            if (Utile.isDebug()) {
                Log.d(TAG, "LoadAllPreFinished, end");
            }
        } catch (Throwable e) {
            String errorMsg = TAG + ", LoadAllPreFinished, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * Shows the storage dialog at most once. Its only button opens the internal storage settings
     * and then runs killMe.
     */
    public void ShowNoSpaceError(final String strError) {
        if (m_bIsNoSpaceErrorShown) {
            return;
        }
        // The guard is set on the caller's thread before posting, so a second call returns before
        // a second dialog is queued.
        m_bIsNoSpaceErrorShown = true;

        // A null message becomes empty, so null gives "Show no space error()".
        final String reportErrorMsg =  "Show no space error(" + (strError == null ? "" : strError) + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, reportErrorMsg);
                SDKReportClient.SendError(TAG + ", " + reportErrorMsg);

                new PromptDialog(MobaGameMainActivity.this)
                        .setDialogType(4).setAnimationEnable(true)
                        .setContentText(R.string.SpaceTips)
                        .setPositiveListener(R.string.button_ok, new PromptDialog.OnPositiveListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                // The settings screen is started before killMe. Below API 30
                                // killMe ends the process right after, and from API 30 on it only
                                // finishes this activity.
                                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                                killMe();
                            }
                        }).show();
            }
        });
    }

    /**
     * Clears both dex flags, then asks whether startup can go on. It runs either directly or
     * through the worker's main-thread post.
     */
    private void onLoadDexCompleted() {
        mNeedWaitDexLoad = false;
        mIsLoadingDex = false;
        if (Utile.isDebug()) {
            Log.d(TAG, "----onLoadDexCompleted----");
        }
        CheckNextLoadStep("onLoadDexCompleted");
    }

    /**
     * Calls LoadAllPreFinished only when all four wait flags are false. Otherwise it just logs the
     * pending flags, so whichever step clears the last flag must call this again. A null tag is
     * replaced by an empty string, for logging only.
     */
    protected void CheckNextLoadStep(String tag) {
        if (tag == null) {
            tag = "";
        }

        if (mNeedWaitDexLoad || mNeedWaitExtrat || mNeedWaitSplashFinished || mNeedWaitPercentFinished) {
            if (mNeedWaitPercentFinished) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitPercentFinished is true, tag: " + tag);
                }
            }

            if (mNeedWaitDexLoad) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitDexLoad is true, tag: " + tag);
                }
            }

            if (mNeedWaitExtrat) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitExtrat is true, tag: " + tag);
                }
            }

            if (mNeedWaitSplashFinished) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitSplashFinished is true, tag: " + tag);
                }
            }
        }
        else{
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "CheckNextLoadStep, LoadAllPreFinished, tag: " + tag);
            }
            LoadAllPreFinished();
        }
    }

    /**
     * Returns false by default. With tag 2000, a true result makes onNewIntentCompleted return
     * without forwarding anything.
     */
    protected boolean CheckNeedReExtractResources() {
        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "CheckNeedReExtractResources can not return default value");
        }
        return false;
    }

    /**
     * This is false only after the no-space dialog was shown.
     */
    protected boolean canProcessUnity() {
        if (!m_bIsNoSpaceErrorShown) {
            return true;
        }
        return false;
    }

    /**
     * Stores the new intent, cancels any pending start runnable, then waits for a running dex load
     * before dispatching through onNewIntentCompleted.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        try {
            super.onNewIntent(intent);
            // setIntent makes the later getIntent() calls in the forward paths see this intent
            // rather than the launch intent.
            setIntent(intent);

            ChechBackGroundTransparent();
            if(Utile.isDebug()) {
                Log.d(TAG, "onNewIntent, begin, is loading dex: " + mIsLoadingDex);
            }

            if (canProcessUnity()) {
                // The pending start runnable is cancelled so it cannot fire while the new intent
                // is handled. The handler is null before LoadAllPreFinished, so nothing is
                // cancelled then.
                if (mkFocusTimeout != null && mUnityStartRunable != null) {
                    try {
                        mkFocusTimeout.removeCallbacks(mUnityStartRunable);
                    } catch (Throwable e2) {
                        if (Utile.isDebug()) {
                            Log.e(TAG, "onNewIntent, removeCallbacks, Throwable: " + e2.toString());
                        }
                    }
                }
            }

            if (mIsLoadingDex) {
                // Only one waiter runs at a time. If another intent comes while it waits,
                // setIntent still updates getIntent(), but the waiter dispatches on the intent it
                // captured.
                if (mAsyncNewIntentThread == null) {
                    try {
                        mAsyncNewIntentThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Polls every 100 ms for up to 500 rounds, about 50 s, and stops
                                // early when the load ends. It dispatches whether or not the load
                                // finished.
                                for (int i = 0 ; i < 500 && mIsLoadingDex; ++i) {
                                    if(Utile.isDebug()) {
                                        Log.d(TAG, "onNewIntent, waiting for AddtionDexLoader Load Complete...");
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (Throwable e2) {
                                        if(Utile.isDebug()) {
                                            Log.e(TAG, "onNewIntent, sleep Throwable: " + e2.toString());
                                        }
                                    }
                                }

                                // Dispatch is posted to the main thread because
                                // onNewIntentCompleted calls setTheme-free UI work and killMe.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onNewIntentCompleted(intent);
                                    }
                                });
                            }
                        }, "MobaGameMainActivity-AsyncNewIntent");
                        mAsyncNewIntentThread.start();
                    } catch (Throwable e) {
                        if(Utile.isDebug()) {
                            Log.e(TAG, "onNewIntent, start Thread Throwable: " + e.toString());
                        }
                        // If the waiter thread cannot be started, the intent is dispatched at
                        // once.
                        onNewIntentCompleted(intent);
                    }
                }
            }
            else{
                onNewIntentCompleted(intent);
            }

            if(Utile.isDebug()) {
                Log.d(TAG, "onNewIntent, end");
            }
        } catch (Throwable e) {
            String errorMsg = TAG + ", onNewIntent, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * Dispatches on the tag of the given intent. 0 and 2000 forward, 600 kills, 30001 to 30099
     * handle notifications, and any other value forwards. The forward paths pass getIntent()
     * rather than the parameter.
     */
    protected void onNewIntentCompleted(Intent intent)
    {
        try {
            if(Utile.isDebug()) { Log.d(TAG, "onNewIntentCompleted, begin"); }

            if (canProcessUnity()) {
                // Cleared so the next onNewIntent during a dex load can start a new waiter. When
                // canProcessUnity is false, the reference stays set.
                mAsyncNewIntentThread = null;

                ParseDeeplink();

                PushNotification.getInstance().init(this);

                int tag = Utile.GetBuddleTag(intent);
                if (Utile.isDebug()) {
                    Log.d(TAG, "onNewIntentCompleted, tag 2: " + tag);
                }

                // With tag 2000 the extraction check runs first. If re-extraction is needed,
                // nothing is forwarded for this intent.
                if (tag == 2000) {
                    if (CheckNeedReExtractResources()) {
                        if (Utile.isDebug()) {
                            Utile.LogDebug(TAG, "------wait ReExtractResources---");
                        }
                        return;
                    }

                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "Do not need extract");
                    }
                }

                if (tag == 0
                        || tag == 2000)
                {
                    if (tag == 2000) {
                        if (Utile.isDebug()) {
                            Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.UNITY_DESTROYED");
                        }
                    }
                    // The runnable is created only if none exists, so an earlier unfired one is
                    // kept.
                    createUnityStartRunable("onNewIntentCompleted1");
                    finishAndRemoveNoAvailableTask();
                    Utile.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
                }
                else if (tag == 600) {
                    if (Utile.isDebug()) {
                        Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_KILL");
                    }
                    // Through runOnUiThread on the main thread, killMe runs at once. From another
                    // thread it is queued.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            killMe();
                        }
                    });
                } else if (tag > 30000 && tag < 30100) {
                    if (Utile.isDebug()) {
                        Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_ALIVE_PUSH");
                    }
                    PushNoticationProcess(intent);
                    Utile.SendTag2Activity(this, 700, MobaGameUnityActivity.class);
                } else {
                    // Any unlisted tag, for example 400, takes the same forward path as tag 0.
                    createUnityStartRunable("onNewIntentCompleted2");
                    finishAndRemoveNoAvailableTask();
                    Utile.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
                }
            }

            if(Utile.isDebug()) { Log.d(TAG, "onNewIntentCompleted, end"); }
        } catch (Throwable e) {
            String errorMsg = TAG + ", onNewIntentCompleted, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * Builds the start runnable only when none exists; `from` is used only in the log. The
     * runnable runs only after it is posted on mkFocusTimeout from onWindowFocusChanged.
     */
    protected void createUnityStartRunable(String from) {
        try {
            if (mUnityStartRunable == null) {
                if (Utile.isDebug()){
                    Log.w(TAG, "createUnityStartRunable, from: " + from);
                }
                mUnityStartRunable = new Runnable() {
                    @Override
                    public void run() {
                        // It removes itself and nulls the field, so a later
                        // createUnityStartRunable builds a fresh one.
                        if (mUnityStartRunable != null) {
                            mkFocusTimeout.removeCallbacks(mUnityStartRunable);
                            mUnityStartRunable = null;
                        }

                        // The tag is read again at fire time, so a kill request that arrived
                        // during the 500 ms delay still wins.
                        int tag = Utile.GetBuddleTag(MobaGameMainActivity.this);
                        if (Utile.isDebug()) {
                            Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, tag: " + tag);
                        }
                        if (tag == 600) {
                            Log.w(TAG, "createUnityStartRunable, mUnityStartRunable, tag: MobaGameActivityTags.MAIN_KILL");
                            killMe();
                            return;
                        }
                        // Without focus the runnable ends having done nothing. Since the field is
                        // already null, a later focus gain posts nothing until it is recreated.
                        boolean hasFocus = mHasFocus;
                        Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, hasFocus: " + hasFocus);
                        if (hasFocus) {
                            // If canRestart is false, the app is shut down instead of forwarded.
                            boolean canRestart = Utile.canRestart(MobaGameMainActivity.this);
                            Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, canRestart: " + canRestart);
                            if (canRestart) {
                                finishAndRemoveNoAvailableTask();
                                Utile.SendTag2ActivityWithIntent(
                                        MobaGameMainActivity.this,
                                        400,
                                        MobaGameUnityActivity.class, getIntent());
                            } else {
                                killMe();
                            }
                        }
                    }
                };
            }
        } catch (Throwable e) {
            String errorMsg = TAG + ", createUnityStartRunable, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            if (Utile.isDebug()) { Log.d(TAG, "onStart"); }
        } catch (Throwable e) {
            String errorMsg = TAG + ", onStart, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * Theme and immersive flags are applied again on each resume.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (Utile.isDebug()) { Log.d(TAG, "onResume"); }
            ChechBackGroundTransparent();
        } catch (Throwable e) {
            String errorMsg = TAG + ", onResume, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (Utile.isDebug()) { Log.d(TAG, "onPause"); }
        } catch (Throwable e) {
            String errorMsg = TAG + ", onPause, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * GetThemeStyle runs before ChechBackGroundTransparent so that setTheme gets a real theme id
     * instead of 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utile.checkAppReplacingState(this, true);

        GetThemeStyle();
        ChechBackGroundTransparent();
    }

    /**
     * ANR and exception handlers are uninstalled when this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (Utile.isDebug()) { Log.d(TAG, "onDestroy"); }

            ANRHandler.getInstance().uninstall();
            ExceptionHandlerManager.Uninstall();
        } catch (Throwable e) {
            String errorMsg = TAG + ", onDestroy, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * On a focus gain while no extraction is pending, any queued start runnable is removed and
     * posted again with a 500 ms delay. Repeated gains therefore keep a single pending run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            if (Utile.isDebug()) { Log.d(TAG, "onWindowFocusChanged, hasFocus: " + hasFocus); }
            mHasFocus = hasFocus;

            if (hasFocus && !mNeedWaitExtrat) {
                ChechBackGroundTransparent();

                if (canProcessUnity()) {
                    try {
                        if (mkFocusTimeout != null && mUnityStartRunable != null) {
                            mkFocusTimeout.removeCallbacks(mUnityStartRunable);
                            mkFocusTimeout.postDelayed(mUnityStartRunable, 500);
                        }
                    } catch (Throwable e2) {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "onWindowFocusChanged, removeCallbacks, Throwable: " + e2.toString());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            String errorMsg = TAG + ", onWindowFocusChanged, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    protected int GetThemeStyle() {
        mThemeStyle = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        return mThemeStyle;
    }

    /**
     * Applies the stored theme, then forces the immersive system-UI flags. Exceptions are only
     * logged.
     */
    protected void ChechBackGroundTransparent() {
        try {
            setTheme(mThemeStyle);
            dismissSystemBar(true);
        } catch (Throwable e) {
            Log.e(TAG, "ChechBackGroundTransparent, Throwable: " + e.toString());
        }
    }

    /**
     * Returns early below version code 19. With forceSet, the flags are first reset to 0, so the
     * compare always differs and the expected flags are always written. The only shown caller
     * passes true.
     */
    private void dismissSystemBar(boolean forceSet) {
        try {
            if (Utile.GetAndroidVersionCode() < 19) {
                return;
            }
            if (Utile.isDebug()) {
                Log.d(TAG, "dismissSystemBar, forceSet: " + forceSet);
            }
            if (forceSet) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
            int current = getWindow().getDecorView().getSystemUiVisibility();
            int expect = getSystemUiVisibility();
            if (expect == current && !forceSet) {
                return;
            }
            getWindow().getDecorView().setSystemUiVisibility(expect);
        } catch (Throwable e) {
            Log.e(TAG, "dismissSystemBar, Throwable: " + e.toString());
        }
    }

    /**
     * Acts on three tags. 30001 copies every non-null extra as a string into a map and creates a
     * notification from it, 30002 removes the notification named by "PushName", and 30003 removes
     * all of them. Other tags do nothing.
     */
    protected void PushNoticationProcess(Intent intent) {
        try {
            int tag = Utile.GetBuddleTag(intent);
            if (tag == 30001) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH");
                }
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        if (Utile.isDebug()) {
                            Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, Bundle is null");
                        }
                        return;
                    }

                    HashMap<String, String> pushMap = new HashMap<String, String>();
                    Set<String> bundleSet = bundle.keySet();
                    // Each key has its own try, so a value that fails only drops that key.
                    for (String key : bundleSet) {
                        try {
                            Object value = bundle.get(key);
                            if (value != null) {
                                pushMap.put(key, value.toString());
                            }
                        } catch (Throwable metaData) {
                            if (Utile.isDebug()) {
                                Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, metaData, Throwable: " + metaData.toString());
                            }
                        }
                    }
                    PushNotification.getInstance().createPushNotifacation(pushMap);
                } catch (Throwable error) {
                    if (Utile.isDebug()) {
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, error: " + error.toString());
                    }
                }
            } else if (tag == 30002) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE");
                }
                try {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        if (Utile.isDebug()) {
                            Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Bundle is null");
                        }
                        return;
                    }
                    // getString returns null for a missing key, and null is passed on unchanged.
                    String removeKey = bundle.getString("PushName");
                    PushNotification.getInstance().removePushNotifacation(removeKey);
                } catch (Throwable Throwable) {
                    if (Utile.isDebug()) {
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Throwable: " + Throwable.toString());
                    }
                }
            } else if (tag == 30003) {
                if (Utile.isDebug()) {
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL");
                }
                try {
                    PushNotification.getInstance().removeAllNotifacation();
                } catch (Throwable Throwable) {
                    if (Utile.isDebug()) {
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL, Throwable: " + Throwable.toString());
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "PushNoticationProcess, Throwable: " + e.toString());
        }
    }

    /**
     * Waits, blocking the calling thread, for SDKReportClient to stop running: it polls every 50
     * ms and gives up once 5000 ms have passed. It then finishes the activity and, below API 30,
     * ends the process.
     */
    protected void killMe() {
        long time = System.currentTimeMillis();
        if (SDKReportClient.IsRunning()) {
            Log.w(TAG, "MobaGameMainActivity, killMe. SDKReportClient is running...");
        }

        while (SDKReportClient.IsRunning()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
            }

            long time2 = System.currentTimeMillis();
            // Elapsed time is checked after each sleep. 5000 ms or more breaks out of the loop and
            // logs 5 seconds, from integer division.
            if (time2 - time >= 5*1000) {
                long diffSeconds = (time2 - time)/1000;
                Log.w(TAG, "MobaGameMainActivity, killMe. Has been waiting for "+diffSeconds+" seconds, there may be a network error!");
                break;
            }
        }

        Log.d(TAG, "killMe, pid: " + android.os.Process.myPid() + ", tid: " + android.os.Process.myTid() + ", threadId: " + Thread.currentThread().getId());
        try {
            Utile.onExit(this);

            Intent intent = getIntent();
            if (intent != null) {
                // The "__ACTIVITY_TAG_" extra of the current intent is set to -1 before the
                // activity finishes.
                intent.putExtra("__ACTIVITY_TAG_", -1);
            }

            if (mkFocusTimeout != null) {
                if (mUnityStartRunable != null) {
                    mkFocusTimeout.removeCallbacks(mUnityStartRunable);
                }
            }
            // Nulled whether or not a handler existed, so a runnable already running cannot be
            // posted again by onWindowFocusChanged.
            mUnityStartRunable = null;

            finish();

            try {
                // From API 30 on, only finish() runs. Below that, killProcess runs, and
                // System.exit is reached only if killProcess returned without throwing.
                if (Build.VERSION.SDK_INT >= 30) {
                    return;
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable Throwable) {
                Log.e(TAG, "killMe, killProcess, Throwable: " + Throwable.toString());
                return;
            }
            try {
                System.exit(0);
            } catch (Throwable Throwable) {
                Log.e(TAG, "killMe, exit, Throwable: " + Throwable.toString());
            }
        } catch (Throwable e) {
            String errorMsg = TAG + ", killMe, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * From API 21 on, collects this app's tasks whose origActivity is in this package and finishes
     * every one except the last in list order. With 3 matches, indices 0 and 1 are removed and 2
     * is kept. With none or one, nothing is removed.
     */
    protected void finishAndRemoveNoAvailableTask() {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            try {
                ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<AppTask> AppTaskList = mActivityManager.getAppTasks();
                List<AppTask> localList = null;
                for (AppTask localParams : AppTaskList) {
                    if (localParams.getTaskInfo().origActivity != null
                            && localParams.getTaskInfo().origActivity.getPackageName().equals(getPackageName())) {
                        if (localList == null) {
                            localList = new ArrayList<AppTask>();
                        }
                        localList.add(localParams);
                    }
                }
                if (localList != null) {
                    // The bound size() - 1 is what keeps the last matching task.
                    for (int i = 0; i < localList.size() - 1; i++) {
                        try {
                            localList.get(i).finishAndRemoveTask();
                        } catch (Throwable Throwable) {
                            if (Utile.isDebug()) {
                                Log.e(TAG, "finishAndRemoveNoAvailableTask, finishAndRemoveTask, Throwable: " + Throwable.toString());
                            }
                        }
                    }
                }
            } catch (Throwable Throwable) {
                if (Utile.isDebug()) {
                    Log.e(TAG, "finishAndRemoveNoAvailableTask, Throwable: " + Throwable.toString());
                }
            }
        } catch (Throwable e) {
            String errorMsg = TAG + ", finishAndRemoveNoAvailableTask, Throwable: " + e.toString();
            Log.e(TAG, errorMsg);
            SDKReportClient.SendError(errorMsg);
        }
    }

    /**
     * Flag set for sticky immersive fullscreen that hides both the navigation and status bars.
     * dismissSystemBar compares against it.
     */
    @SuppressWarnings("deprecation")
    private int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Reads the current intent three ways: data becomes the deep-link URL, a notification bundle
     * is reported as a click, and all extras become a JSON string for setLaunchExtras.
     */
    private void ParseDeeplink() {
        Intent i = getIntent();
        if (i != null) {
            Uri uri = i.getData();
            if (uri != null) {
                SetDeepLinkUrl(uri.toString());
            }

            Bundle bundle = null;
            bundle = i.getBundleExtra("NotificationClickReceiver-bundle");
            String pushExtras = "";
            if (bundle != null) {
                // Missing keys default to an empty string, so the report always gets non-null
                // values.
                String name = bundle.getString("name", "");
                String end_time = bundle.getString("end_time", "");
                String test_id = bundle.getString("test_id", "");
                String usr_label = bundle.getString("usr_label", "");
                PushNotification.getInstance().setLaunchNotification(name);
                if (Utile.isDebug()) {
                    Utile.LogDebug("NotificationClickReceiver", "MobaGameMainActivity, ParseDeeplink, hasExtra, name: " + name + ", test_id:" + test_id + ", end_time:" + end_time + ", usr_label:" + usr_label);
                }
                // The group id and click flag are fixed literals sent with every click report.
                String group_id = "|0|0|0|1|0|";
                String is_click = "1";
                PushNotification.PushReporter.report(this, name, group_id, test_id, is_click, end_time, usr_label);
            }

            Bundle extras = i.getExtras();
            if (extras != null) {
                Set<String> listExtras = extras.keySet();
                if (listExtras.size() > 0) {
                    Map<String, String> mapExtras = new HashMap<String, String>();

                    Iterator<String> ie = listExtras.iterator();
                    while (ie.hasNext()) {
                        String key = ie.next();
                        if (Utile.isDebug()){
                            Log.d(TAG, "ParseDeeplink, extras, key: " + key + ", value: " + extras.get(key));
                        }
                        try {
                            // A null extra value throws NullPointerException here. It is caught,
                            // so that key is left out of the JSON.
                            mapExtras.put(key, extras.get(key).toString());
                        } catch (Throwable e) {
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "ParseDeeplink, extras, Throwable: " + e.toString());
                            }
                        }
                    }

                    try {
                        JSONObject jsonExtras = new JSONObject(mapExtras);
                        pushExtras = jsonExtras.toString();
                    } catch (Throwable e) {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "ParseDeeplink, extras, JSONObject, Throwable: " + e.toString());
                        }
                    }
                }
            }
            // Called even when there are no extras or the JSON step failed, in which case it
            // passes an empty string.
            PushNotification.getInstance().setLaunchExtras(pushExtras);
        }
    }

    public static String GetDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    /**
     * Only non-null values are logged, but null is stored as well.
     */
    public static void SetDeepLinkUrl(String strDeepLinkUrl) {
        if (strDeepLinkUrl != null) {
            Utile.LogDebug("AdjustHelper", "MobaGameMainActivity, SetDeepLinkUrl: " + strDeepLinkUrl);
        }
        MobaGameMainActivity.mDeepLinkUrl = strDeepLinkUrl;
    }

    /**
     * Only logs when true. It does not change what Utile.isDebug returns.
     */
    public static void SetDebug(boolean isDebug) {
        if (isDebug) {
            Log.d(TAG, "SetDebug: true");
        }
    }
}
