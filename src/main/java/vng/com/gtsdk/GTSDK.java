/*
 * Central static entry point for the SDK. INIT creates the single shared instance. Its initMember
 * sets up logging, AppsFlyer, social, payment, analytics, the platform session, Firebase, AIHelp
 * and the saved language, then starts the config/ping loop and the country request, which chains
 * to bootstrap. Permission prompts from the SDK and from the game share one lock and two status
 * fields, so only one permission screen runs at a time. Screens are ViewControllers kept as a
 * stack inside MainActivity's layout: presenting hides the current top, and dismissing the last
 * one closes the activity. Static helpers wrap web pages, customer support, rating, translation,
 * AppsFlyer events and AIHelp, and several of them read the saved login through currentUserInfo.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.OperationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.AIHelpSigner;
import vng.com.gtsdk.core.helper.ActivityProvider;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.GTLifecycleListener;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.PingParser;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.helper.RequestSigner;
import vng.com.gtsdk.core.interfaces.IPermissionRequestStatus;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.GameUser;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.PingInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.network.P13API;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.network.request.RequestBootstrapSynchronize;
import vng.com.gtsdk.core.network.request.RequestCountrySynchronize;
import vng.com.gtsdk.core.network.request.RequestListenerSynchronize;
import vng.com.gtsdk.core.network.request.SynchronizeBlock;
import vng.com.gtsdk.core.translation.FreeTranslateAdapter;
import vng.com.gtsdk.core.translation.PrivateTranslateAdapter;
import vng.com.gtsdk.core.translation.TranslateAdapter;
import vng.com.gtsdk.core.usernotification.ViewController.UserNewNotificationViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.webpage.ShowPageListener;
import vng.com.gtsdk.platform.IPlatform;

/**
 * Static methods reach instance state through shared, which INIT creates once per process. The
 * controller stack, game config, timers and remote config object therefore live on that one
 * object.
 */
@SuppressWarnings({"unused", "JavadocReference"})

public class GTSDK {

    // Judged only by MainActivity.currentActivity being set. It says nothing about whether INIT
    // has run or shared exists.
    public static boolean isRunning() {
        return MainActivity.currentActivity != null;
    }

    // Passes the activity last stored in Utils as the context for AppsFlyer's per-install id.
    public String getAppsFlyerId(){
        return AppsFlyerLib.getInstance().getAppsFlyerUID(Utils.getActivity());
    }

    /**
     * Callback to notify game that GTSDK is get remote config completely
     */
    public interface GTSDKGetConfigListener {
        void onComplete(boolean isSuccess);
    }

    // Also receives the untranslated content when no adapter is set, or when no language can be
    // found.
    public interface TranslateCallback {
        void onComplete(String contentTranslated);
    }

    // close(FinishActivityCallback) only stores this in mFinishActivityCallback; nothing in this
    // class invokes onSuccess.
    public interface FinishActivityCallback {
        void onSuccess();
    }

    // onFailed gets the permission screen's own code and message, or -1 with the unknown-error
    // code if the background wait thread throws.
    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed(int errorCode, String message);
    }

    // =========== INTERFACE INIT SDK ==============
    public interface GTSDKListener {
        /**
         * Used by the game for INIT's result, and internally by PermissionActivity.setup to report
         * how the permission screen ended.
         */
        void onComplete();
        void onFail(int errorCode, String msg);
    }

    // Default listener resumes the payment manager after a successful config fetch. A failed
    // fetch, or a null GTPaymentManager.shared, does nothing. The field is public, so callers may
    // replace it.
    public GTSDKGetConfigListener getConfigListener = isSuccess -> {
        if (isSuccess && GTPaymentManager.shared != null) {
            GTPaymentManager.shared.resume();
        }
    };

    // Null until setupTranslateAdapter runs. While null, translate hands the content back
    // unchanged.
    private static TranslateAdapter translateAdapter = null;
    public static int CODE_PERMISSION_DENY = -1;

    public GameInfo gameInfo;
    // Display density read from system resources in initMember. presentController uses it to turn
    // its 340 dp dialog width into pixels, e.g. density 2.0 gives 680 px.
    public float density;
    // Stack of presented screens. The last element is the visible one, and all earlier ones are
    // kept with visibility GONE. It is created in initMember, so no screen can be presented before
    // INIT.
    private ArrayList<ViewController> controllers;


    // Status of the SDK's own request (isCheckSkipDearGamer true). Once it is Success, later SDK
    // requests return at once. A Fail is read by waiters that parked during that request.
    private static IPermissionRequestStatus permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
    // Status of a game request. It only moves between Idle and Requesting, so a finished game
    // request never short-circuits the next one.
    private static IPermissionRequestStatus gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
    // Monitor that parked requests wait on while either status is Requesting. Each branch of
    // requestPermissionInternal that ends a request calls notifyAll on it.
    private static final Object lock = new Object();
    // One entry per activity that registered a close callback. It holds the receiver and the
    // lifecycle callbacks so both can be unregistered together. close() only broadcasts when the
    // map is non-empty.
    private static HashMap<Activity, Pair<BroadcastReceiver, Application.ActivityLifecycleCallbacks>> mapCallbackEvent = new HashMap<>();
    // Set once by INIT. Most static helpers dereference it without a null check, so they must run
    // after INIT.
    public static GTSDK shared = null;
    // Registered application-wide in initMember, so it sees lifecycle events of every activity in
    // the app.
    public ActivityProvider activityProvider = new ActivityProvider();

    // Created in initMember and added as an observer of the process lifecycle, so it gets app
    // foreground and background changes.
    public static GTLifecycleListener gtLifecycleListener;

    // Preferences key under which setUserGame stores the JSON of the game user pairing.
    public static String USER_GAME_KEY = "USER_GAME_KEY";

    public FinishActivityCallback mFinishActivityCallback;


    /**
     * Task to ping GetConfig every
     * "reloadTime"
     * seconds
     */
    private Timer getConfigTimer;

    // Creates shared and runs initMember only on the first call. Later calls reuse the instance
    // but still run migrate and the permission flow. The request is the SDK's own, so after one
    // success later INIT calls complete at once. A failure reaches the listener as code 1 with the
    // screen's message; the screen's own code is not passed on.
    public static void INIT(Activity activity, ArrayList<String> permissions, GTSDKListener listener) {
        if (shared == null) {
            shared = new GTSDK();
            shared.initMember(activity.getApplication());
        }
        migrate(activity);
        GTSDK.requestPermissionInternal(activity, permissions, true, new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                listener.onComplete();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFail(1,message);
            }
        });

    }

    // One-time move of scheduled local pushes, guarded by a saved boolean. Each stored alarm id is
    // cancelled with Utils.cancelAlarmManager and rescheduled through Utils.setWorkerManager using
    // the content and timer at the same index, so the id list and the content list must line up.
    // With no stored alarms the loop is skipped and only the flag is saved.
    private static void migrate(Activity activity) {
        if (!Utils.loadBoolean("MIGRATE_WORK_MANAGER",false)) {
            List<Integer> lstAlarmId = Utils.loadListAlarmID(activity);
            ArrayList<BootInfo.LocalPush> lstAlarmContent = Utils.loadAlarmContent(activity);
            for (int i = 0; i < lstAlarmId.size(); i++) {
                Utils.cancelAlarmManager(activity, lstAlarmId.get(i));
                Utils.setWorkerManager(activity, lstAlarmContent.get(i).content, lstAlarmContent.get(i).timer,lstAlarmId.get(i));
            }
            // Saved after the loop, so if the process dies mid-loop the whole migration runs again
            // on the next INIT.
            Utils.saveBoolean(true,"MIGRATE_WORK_MANAGER");
        }
    }


    // =========== XIN QUYEN TRUY CAP. GOI TRONG INIT(...)
    public static void requestPermission(Activity activity, ArrayList<String> permissions, RequestPermissionListener listener) {
        // Game-facing variant. The Success shortcut and the skip metadata apply only to the SDK
        // track, so on Android M and later each call that is not made while another request is in
        // progress opens the permission screen again.
        requestPermissionInternal(activity, permissions, false, listener);
    }

    // Serialises permission prompts between the SDK track (isCheckSkipDearGamer true) and the game
    // track. An SDK request after an earlier SDK success returns at once. A request made while
    // either track is Requesting parks on lock in a background thread. Otherwise it succeeds
    // directly (skip metadata on the SDK track, or a device below M), or it marks its track
    // Requesting and opens PermissionActivity, whose listener sets the final status and wakes
    // waiters.
    private static void requestPermissionInternal(Activity activity, ArrayList<String> permissions, boolean isCheckSkipDearGamer, RequestPermissionListener listener) {

        // -- Nếu là SDK request: return luôn do khi nãy đã request xong rồi
        if (GTSDK.permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequestSuccess && isCheckSkipDearGamer) {
            // A stored Fail does not take this branch, so a failed SDK request is asked again by
            // the next INIT instead of replaying the failure.
            listener.onSuccess();
            return;
        } else if (GTSDK.permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting ||
                gamePermissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting) {
            // A plain thread does the waiting so the caller's thread is never blocked, and the
            // result is posted back with runOnMainThread. After waking, the SDK track reports
            // whatever final status the SDK request left, or starts its own request from the top
            // if there is none. The game track starts its own request
            // from the top, which may wait again if another request has begun.
            new Thread(() -> {
                try {
                    // The while loop rechecks both statuses after each wake-up. A notifyAll that
                    // arrives just as the other track starts Requesting sends the thread back to
                    // waiting instead of letting it run early.
                    synchronized (lock) {
                        Log.d("Permission_TEST", "Start request - lock");
                        while (GTSDK.permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting ||
                                gamePermissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequesting) {
                            lock.wait();
                        }
                    }
                    Utils.runOnMainThread(()->{
                        if (isCheckSkipDearGamer) {
                            IPermissionRequestStatus permissionRequestStatus = GTSDK.permissionRequestStatus;
                            if (permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequestSuccess)
                                listener.onSuccess();
                            else if (permissionRequestStatus instanceof IPermissionRequestStatus.PermissionRequestFail) {
                                IPermissionRequestStatus.PermissionRequestFail requestFail = (IPermissionRequestStatus.PermissionRequestFail) permissionRequestStatus;
                                listener.onFailed(requestFail.getCode(), requestFail.getMessage());
                            } else {
                                requestPermissionInternal(activity, permissions, true, listener);
                            }
                        } else {
                            requestPermissionInternal(activity, permissions, false, listener);
                        }
                    });
                } catch (Exception ex) {
                    // Any exception while parked, including an interrupted wait, is reported on
                    // the main thread as -1 with the unknown-error code, and no request is made.
                    Utils.runOnMainThread(() -> listener.onFailed(-1, ErrorCode.UNKOWN.getErrorCodeWithPrefix()));
                }
            }).start();
            return;
        }
        
        // Runtime permission prompts exist only from Android M (API 23). On older devices every
        // request is treated as granted with no screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Utils.setActivity(activity);
            // Manifest metadata flag read from the stored activity. When true, the SDK's own
            // request is marked successful without any screen; game requests still show it.
            boolean isSkipDearGamer = Utils.getBooleanMetadata(Utils.getActivity(), "vng.sdk.SkipDearGamer");

            if (isCheckSkipDearGamer && isSkipDearGamer) {
                GTSDK.permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestSuccess();
                listener.onSuccess();

                // This path never set Requesting, but it still wakes parked threads so they
                // recheck the statuses.
                synchronized (lock) {
                    lock.notifyAll();
                }
            } else {
                // Only this request's track becomes Requesting. From here until the
                // PermissionActivity callback fires, every other request parks on lock.
                if (isCheckSkipDearGamer)
                    GTSDK.permissionRequestStatus = new IPermissionRequestStatus.PermissionRequesting();
                else
                    GTSDK.gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequesting();
                Log.d("Permission_TEST", "Start request");

                // The listener is registered before the activity is started. Each callback sets
                // the final status before calling the caller's listener, so code in that listener
                // already sees the finished state, and only then wakes waiters.
                PermissionActivity.setup(permissions, new GTSDKListener() {
                    @Override
                    public void onComplete() {
                        if (isCheckSkipDearGamer)
                            GTSDK.permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestSuccess();
                        else
                            GTSDK.gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
                        
                        listener.onSuccess();

                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {

                        if (isCheckSkipDearGamer)
                            GTSDK.permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestFail(errorCode, msg);
                        else
                            GTSDK.gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();

                        listener.onFailed(errorCode, msg);

                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });

                Intent intent = new Intent(activity, PermissionActivity.class);
                // Tells PermissionActivity which track the request belongs to.
                intent.putExtra(PermissionActivity.IS_CHECK_SKIP_DEAR_GAMER, isCheckSkipDearGamer);
                activity.startActivity(intent);
            }
        } else {
            // Both tracks are reset even for a game request, since without runtime permissions
            // there is nothing to wait for.
            GTSDK.permissionRequestStatus = new IPermissionRequestStatus.PermissionRequestSuccess();
            gamePermissionRequestStatus = new IPermissionRequestStatus.PermissionRequestIdle();
            listener.onSuccess();

            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    // =========== CALLBACK KHI REG 1 SU KIEN DONG SDK
    public static void registerCallbackSDKClosed(Activity activity, Runnable runnable) {
        // Runs the runnable when close() broadcasts the close action, at most once per activity: a
        // second call for the same activity is ignored and the first runnable stays. When that
        // activity is destroyed, the lifecycle callback removes the map entry and both
        // registrations, so an explicit unregister is optional.
        Activity targetActivity = activity;

        if (mapCallbackEvent.get(targetActivity) != null) return;

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("sdk_close_event".equals(intent.getAction())) {
                    Log.e("onReceive", intent.getAction());
                    runnable.run();
                }
            }
        };

        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks  = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The callbacks are registered on the Application, so every activity's destruction
                // arrives here. Only the activity that registered triggers the cleanup.
                if (targetActivity == activity) {
                    mapCallbackEvent.remove(targetActivity);
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    activity.unregisterReceiver(broadcastReceiver);
                }
            }
        };

        // The entry is stored before the receiver is registered, so the duplicate check above
        // already sees it.
        mapCallbackEvent.put(targetActivity, Pair.create(broadcastReceiver, activityLifecycleCallbacks));

        targetActivity.registerReceiver(broadcastReceiver, new IntentFilter("sdk_close_event"));
        targetActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    // Removes both registrations early. It does nothing when the activity has no entry, e.g. when
    // called twice or after the activity was destroyed.
    public static void unregisterCallbackSDKClosed(Activity activity) {
        Pair<BroadcastReceiver, Application.ActivityLifecycleCallbacks> pair = mapCallbackEvent.get(activity);
        if (pair != null) {
            activity.unregisterReceiver(pair.first);
            activity.getApplication().unregisterActivityLifecycleCallbacks(pair.second);
            mapCallbackEvent.remove(activity);
        }
    }

    // =========== CURRENT USER INFO . NEU NULL THI USER CHUA LOGIN
    public static UserInfo currentUserInfo() {
        // The saved last login type picks which stored user to load; 0 means no saved login and
        // gives null.
        int lastLoginType = Utils.loadInt("lastLoginType");
        if (lastLoginType == 0) return null;
        UserInfo rs = UserInfo.loadUserWithType(lastLoginType);
        if (rs != null) {
            // Keeps only the part of userId before the first hyphen, e.g. "123-abc" becomes "123".
            // An id without a hyphen is unchanged.
            String[] arrUserId = rs.userId.split("-");
            rs.userId = arrUserId[0];
        }
        return rs;
    }

    // =========== GOI HAM NAY DE FETCH CAC BIEN REMOTE CONFIG
    private Object remoteConfig;

    // Remote Config is reached through reflection, so this compiles and runs without that library.
    // If the class or method is missing the call returns silently and neither listener method
    // runs. After a successful fetchAndActivate, each key from getAll is read again with
    // getString, so the listener gets every value as a string. If reflection fails at that point,
    // the listener is not called either.
    public void fetchConfig(RemoteConfigListener remoteConfigListener) {
        try {
            Class firClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            Method method = firClass.getMethod("fetchAndActivate");
            ((Task) method.invoke(remoteConfig)).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        Method methodGetAll = null;
                        try {
                            methodGetAll = firClass.getDeclaredMethod("getAll");
                            Method methodgetString = firClass.getDeclaredMethod("getString", String.class);
                            Map<String, ?> map = (Map<String, ?>) methodGetAll.invoke(remoteConfig);
                            HashMap<String, String> param = new HashMap<>();
                            Set<String> keys = map.keySet();
                            for (String key : keys) {
                                param.put(key, (String) methodgetString.invoke(remoteConfig, key));
                            }
                            remoteConfigListener.onSuccess(param);

                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            // ignored
                        }

                    } else {
                        Log.d("GTSDK", "failed");
                        // Only a fetch that did not complete successfully reaches onFail.
                        remoteConfigListener.onFail();
                    }
                }
            });
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // remote config is optional
        }
    }

    // =========== CLOSE SDK.
    public void close() {
        // Does nothing unless the SDK activity exists. The close broadcast goes out only when some
        // activity registered a callback. The HUD, the controller stack and the active social
        // state are then cleared before the activity finishes.
        if (MainActivity.currentActivity != null) {
            if (!mapCallbackEvent.isEmpty()) {
                MainActivity.currentActivity.sendBroadcast(new Intent("sdk_close_event"));
            }

            hideHud();
            controllers.clear();
            GTSocialManager.clearSocialActive();
            MainActivity.currentActivity.finish();
        }
    }

    // Unlike close(), this sends no close broadcast and leaves social state alone. It clears
    // BaseLoginViewController's static login channel list when a login screen is on the stack, and
    // finishes with no exit animation. The callback is stored even when no activity is showing.
    public void close(FinishActivityCallback finishActivityCallback) {
        mFinishActivityCallback = finishActivityCallback;
        if (MainActivity.currentActivity != null) {


            hideHud();
            for (int i = 0; i < controllers.size(); i++) {
                if (controllers.get(i) instanceof BaseLoginViewController) {
                    BaseLoginViewController baseLoginViewController = (BaseLoginViewController) controllers.get(i);
                    // s_loginChannels is static, so clearing it once for each login screen found
                    // has the same effect as clearing it once.
                    BaseLoginViewController.s_loginChannels = null;
                }
            }
            controllers.clear();
            MainActivity.currentActivity.finish();
            // Zero enter and exit animations make the finish take effect without a transition.
            MainActivity.currentActivity.overridePendingTransition(0, 0);
        }
    }


    // =========== PUBLIC EACH CONTROLLER WITH TYPE = 0  -- ModalPresentationFullScreen
    public void presentController(ViewController vc) {
        // Dialog-style presentation. The current top screen is hidden and its keyboard dismissed,
        // then the new view is added centred at 340 dp wide with wrapped height, e.g. 1020 px at
        // density 3.0. The window background is also set to R.color.background_transparent.
        int index = controllers.size() - 1;
        if (index >= 0) {
            ViewController currentVC = controllers.get(index);
            View v = currentVC.getView();
            v.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) Utils.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The hidden view's window token is used, because the keyboard may still be attached
            // to a field of the screen being covered.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        View child = vc.getView();
        int width = (int) (340 * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(child, params);
        MainActivity.currentActivity.getWindow().setBackgroundDrawableResource(R.color.background_transparent);
        controllers.add(vc);
    }

    // =========== PUBLIC EACH CONTROLLER WITH TYPE = 1  -- FULL UI
    public void presentControllerFullUI(ViewController vc) {
        // Same stacking as presentController, but the view fills the parent minus 20 on each side.
        // These margins are raw pixels, not scaled by density, and the window background is left
        // as it is.
        int index = controllers.size() - 1;
        if (index >= 0) {
            ViewController currentVC = controllers.get(index);
            View v = currentVC.getView();
            v.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) Utils.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        View child = vc.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(child, params);
        controllers.add(vc);
    }

    // Fills the parent edge to edge with no margin; otherwise the same as presentControllerFullUI.
    public void presentControllerFullUIWithoutMargin(ViewController vc) {
        int index = controllers.size() - 1;
        if (index >= 0) {
            ViewController currentVC = controllers.get(index);
            View v = currentVC.getView();
            v.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) Utils.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        View child = vc.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        MainActivity.currentActivity.addView(child, params);
        controllers.add(vc);
    }

    // Pops the top screen: hides its keyboard, removes its view, drops it from the stack, then
    // makes the new top visible. With two screens, index goes from 1 to 0 and screen 0 is shown.
    // With one screen it goes from 0 to -1 and close() finishes the activity, which also happens
    // when the stack was already empty.
    public void dismissController() {
        int index = controllers.size() - 1;
        if (index >= 0) {
            ViewController currentController = controllers.get(index);
            View v = currentController.getView();
            InputMethodManager inputMethodManager = (InputMethodManager) Utils.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Only this path checks for a missing input method service; the present methods assume
            // it exists.
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            MainActivity.currentActivity.removeView(v);
            controllers.remove(index);
        }
        index = index - 1;

        if (index >= 0) {
            View v = controllers.get(index).getView();
            v.setVisibility(View.VISIBLE);
        }

        if (index < 0) {
            shared.close();
        }
    }

    // Null when the stack is empty.
    public ViewController currentViewController() {
        int index = controllers.size() - 1;
        return (index >= 0) ? controllers.get(index) : null;
    }

    // Both show variants and hideHud forward to MainActivity only when it exists, so calling them
    // with no SDK screen does nothing.
    public void showHub() {
        if (MainActivity.currentActivity != null)
            MainActivity.currentActivity.showHub();
    }

    public void showHub(String msg) {
        if (MainActivity.currentActivity != null)
            MainActivity.currentActivity.showHub(msg);
    }

    public void hideHud() {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.hideHub();
        }
    }

    // Sets up the whole SDK. Utils context and logging come first, then the controller stack and
    // GameInfo from the GTSDK.json asset, whose ids and keys AppsFlyer, analytics and the requests
    // below use. Facebook, AIHelp and Firebase Instance Id are used only when Utils.isClass finds
    // them, and Remote Config is reached by reflection inside a try. It ends by starting the
    // config/ping loop and the country request.
    public void initMember(Application application) {
        Context context = application.getApplicationContext();
        Utils.setContext(context);
        if (context instanceof Activity)
            Utils.setActivity((Activity) context);
        Log.setup();
        // Registered on the Application so it tracks every activity, not just the one that called
        // INIT.
        application.registerActivityLifecycleCallbacks(activityProvider);
        controllers = new ArrayList<>();
        JSONObject config = Utils.assetReadJson("GTSDK.json");
        gameInfo = new GameInfo(config);
        Utils.printLog(gameInfo.toString());

        // AppsFlyer is initialised and started before the debug switches below are applied.
        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, application);
        AppsFlyerLib.getInstance().start(application);

        /**
         * Run log Appsflyer
         */
        if (Log.IS_LOG_ENABLE) {
            AppsFlyerLib.getInstance().setDebugLog(true);

            if (Utils.isClass("net.aihelp.init.AIHelpSupport"))
                AIHelpSupport.enableLogging(true);
            if (Utils.isClass("com.facebook.FacebookSdk")) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
        }

        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, application);

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("installation", gameInfo.gameID);
        // Logs an installation event with the game id each time initMember runs, which is once per
        // process that calls INIT.
        AppsFlyerLib.getInstance().logEvent(application, "installation", eventValue);



        // System resources give the device's display density regardless of the app's own
        // configuration.
        Resources res = Resources.getSystem();
        density = res.getDisplayMetrics().density;

        if (Utils.isClass("com.facebook.FacebookSdk")) {
            FacebookSdk.sdkInitialize(application);
        }
        // Utils.setupData receives gameInfo before VersionControl, social, payment, analytics and
        // the platform are started.
        Utils.setupData(gameInfo);
        VersionControl.START(application);
        GTSocialManager.INIT(application);
        GTPaymentManager.init();
        GTAnalytics.init(application);
        // The platform implementation is created from a class name at runtime, so
        // IPlatform.getInstance below returns whatever this loads.
        IPlatform.create("vng.com.gtsdk.gtggidkit.social.GGIDPlatform");

        HashMap<String, String> paramsDevice = new HashMap<>();

        paramsDevice.put("advertising_id", Utils.getAdvertisingID());
        // Reads shared.gameInfo, which only works because INIT assigned shared before calling
        // initMember.
        paramsDevice.put("game_id", shared.gameInfo.gameID);
        paramsDevice.put("af_id", shared.getAppsFlyerId());
        paramsDevice.put("firebase_id", Utils.getFirebaseID());

        IPlatform.getInstance().startNewSession(paramsDevice);
        P13API.getInstance().init();

        sendLogOpenApp(application);

        FirebaseApp.initializeApp(application);


        // A saved user language wins. Otherwise the language from the IP lookup is used, and if
        // that is empty the device locale converted by Utils. The choice is saved through
        // LocaleHelper either way.
        String lang = Utils.loadString("USER_LANGUAGE");
        if (!TextUtils.isEmpty(lang)) {
            LocaleHelper.saveLanguage(Utils.getContext(), lang);
        } else {
            String country = Utils.getIPLanguage();
            if (TextUtils.isEmpty(country)) {
                country = Utils.convertDisplayLanguage(Locale.getDefault());
            }

            LocaleHelper.saveLanguage(Utils.getContext(), country);
        }

        // This thread only creates the timer and schedules the first fetch; the config requests
        // then run on the timer's own thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        });
        thread.start();

        // observe app foreground/background changes
        gtLifecycleListener = new GTLifecycleListener(application);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);


        // Remote Config setup by reflection: getInstance, then settings with a minimum fetch
        // interval of 0 so fetchConfig is not held back by the library's default interval. Any
        // failure is swallowed. If getInstance itself fails, remoteConfig stays null.
        try {
            Class remoteConfigClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            Method getInstance = remoteConfigClass.getMethod("getInstance");
            remoteConfig = getInstance.invoke(null);

            Class<?> clazz = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings");
            Class<?> builderCls = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings$Builder");
            Object builder = builderCls.getDeclaredConstructor().newInstance();

            Method setMinimumFetchIntervalInSeconds = builderCls.getDeclaredMethod("setMinimumFetchIntervalInSeconds", long.class);
            Method build = builderCls.getDeclaredMethod("build");
            setMinimumFetchIntervalInSeconds.invoke(builder, 0);
            Object settings = build.invoke(builder);
            Method setConfigSettingsAsync = remoteConfigClass.getMethod("setConfigSettingsAsync", clazz);
            setConfigSettingsAsync.invoke(remoteConfig, settings);
        } catch (Exception e) {
            // remote config is optional
        }


        // AIHelp language: the saved user language, else the language of the cached IP lookup,
        // else "en". The result is then mapped to AIHelp's own code.
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            String language = Utils.loadString("USER_LANGUAGE");
            if (TextUtils.isEmpty(language)) {
                IPInfo ipInfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);
                if (ipInfo != null) {
                    language = Utils.convertLanguage(ipInfo.country_language);
                } else {
                    language = "en";
                }
            }

            language = Utils.convertAIHelpLanguage(language);

            AIHelpSupport.init(application, shared.gameInfo.aiHelpAppKey, shared.gameInfo.aiHelpDomain, shared.gameInfo.aiHelpAppId, language);
            // Logging is switched on again once AIHelp reports it is ready, when SDK logging is
            // enabled.
            AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                @Override
                public void onAIHelpInitialized() {
                    if (Log.IS_LOG_ENABLE) {
                        AIHelpSupport.enableLogging(true);
                    }
                    Utils.printLog("AI Helper is prepared now.");
                }
            });
        }

        // When the token arrives it is saved locally and passed to AppsFlyer as the uninstall
        // token.
        if (Utils.isClass("com.google.firebase.iid.FirebaseInstanceId")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    android.util.Log.d("GTSDK", "Device Token: " + newToken);

                    Utils.saveDeviceToken(Utils.getContext(), newToken);
                    AppsFlyerLib.getInstance().updateServerUninstallToken(Utils.getContext(), newToken);
                }
            });
        }

        // Runs last, so the chained country and bootstrap requests start after every service above
        // is set up.
        requestCountry();
    }

    // ======================== SDK FUNCTION =========================

    private void requestCountry() {
        // Country lookup through SynchronizeBlock. Only on success does it chain to
        // requestBootstrap, so after a failure bootstrap is not requested from this flow; the
        // failure is only logged.
        SynchronizeBlock.get(RequestCountrySynchronize.class).request(new RequestListenerSynchronize<IPInfo>() {
            @Override
            public void success(IPInfo result) {

                Log.d("GTSDK", this.getClass().getName() + " requestCountry: " + "Success");
                Log.d("GTSDK", this.getClass().getName() + " requestCountry: " + result.toString());
                requestBootstrap();
            }

            @Override
            public void fail(Error err) {
                Log.d("GTSDK", this.getClass().getName() + " requestCountry: " + "Failed");
                Log.d("GTSDK", this.getClass().getName() + " requestCountry: " + err.getMessage());
            }
        }, false);
    }

    // The bootstrap result is only logged here.
    private void requestBootstrap() {
        SynchronizeBlock.get(RequestBootstrapSynchronize.class).request(new RequestListenerSynchronize<BootInfo>() {
            @Override
            public void success(BootInfo result) {

                Log.d("GoogleIAPService", this.getClass().getName() + " requestBootstrap: " + "Success");
                Log.d("GoogleIAPService", this.getClass().getName() + " requestBootstrap: " + result.toString());

            }

            @Override
            public void fail(Error err) {
                Log.d("GTSDK", this.getClass().getName() + " requestBootstrap: " + "Failed");
                Log.d("GTSDK", this.getClass().getName() + " requestBootstrap: " + err.getMessage());

            }
        }, false);
    }

    // Field initialisers: both values are read when GTSDK is constructed, as the first step of
    // INIT.
    private String CHECK_LATENCY_URL = Utils.getMetricsURL();
    private String CHECK_LATENCY_KEY = RequestSigner.getLatencyKey();
    // 600 seconds, i.e. ten minutes between config fetches unless the server sends reload_time.
    private long DEFAULT_GET_CONFIG_TIME = 600; //second
    private long reloadTime = DEFAULT_GET_CONFIG_TIME; //seconds
    // One Timer per active ping target. A PingProcessTimer reschedules itself only while its Timer
    // is in this list, so clearing the list on the next config ends the old loops.
    ArrayList<Timer> timerTasks = new ArrayList<>();

    // One ping run for a target on that target's own Timer thread. It reports the parsed result,
    // then schedules the next run after period milliseconds on the same Timer.
    class PingProcessTimer extends TimerTask {
        private PingInfo pingInfo;
        private Timer task;

        public PingProcessTimer(PingInfo pingInfo, Timer task) {
            this.pingInfo = pingInfo;
            this.task = task;
        }

        @Override
        public void run() {
            // Builds the command from server fields. For packet 4 and packet_size 56, it starts
            // "ping -c 4 -s 56 -W 100 " followed by the host name, which has already passed
            // isPingHost.
            String result = Utils.executeCmd("ping -c " + pingInfo.packet + " -s " + pingInfo.packetSize + " -W 100 " + pingInfo.mName);
            Log.d("GTSDK_LOG", "ping output:" + result);
            PingParser pingParser = new PingParser();
            JSONObject output = PingParser.parse(result);
            latencyTracking(output, pingInfo);

            // Scheduling on a cancelled Timer throws IllegalStateException. Checking membership
            // first ends the loop quietly once a new config has cancelled and cleared the Timers.
            if (timerTasks.contains(task)) {
                task.schedule(new PingProcessTimer(pingInfo, task), pingInfo.period);
            }
        }
    }

    // Fetches this game's ping targets. On success it cancels and purges each running ping Timer,
    // clears the list, schedules itself again after reload_time seconds, and starts a Timer for
    // each target whose ping flag is 1 and whose name passes isPingHost. On failure it tries again
    // after the last known reloadTime.
    class GetConfigProcessTimer extends TimerTask {

        @Override
        public void run() {
            String url = CHECK_LATENCY_URL + "/config/v2/get";
            Map<String, String> mapHeader = new HashMap<>();
            mapHeader.put("Authorization", CHECK_LATENCY_KEY);
            Map<String, String> mapBody = new HashMap<>();
            mapBody.put("code", shared.gameInfo.gameID);

            Request.postHeaderRawJSON(url, mapHeader, mapBody, new RequestListener() {
                @Override
                public void success(JSONObject response) {
                    for (int i = 0; i < timerTasks.size(); i++) {
                        if (null == timerTasks.get(i)) continue;
                        timerTasks.get(i).cancel();
                        timerTasks.get(i).purge();
                    }
                    timerTasks.clear();
                    int total = response.optInt("total");
                    // reload_time is in seconds and falls back to 600 when absent, e.g. 300 gives
                    // a 300000 ms delay before the next fetch.
                    reloadTime = response.optLong("reload_time", DEFAULT_GET_CONFIG_TIME);
                    // getConfigTimer is a single Timer, so every fetch and retry runs in sequence
                    // on one background thread.
                    getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime * 1000);
                    JSONArray targetArray = response.optJSONArray("target");
                    if (targetArray != null) {
                        for (int i = 0; i < targetArray.length(); i++) {
                            PingInfo pingInfo = new PingInfo();
                            JSONObject jsonObject = targetArray.optJSONObject(i);
                            if (jsonObject != null) {
                                pingInfo.mID = jsonObject.optInt("id");
                                pingInfo.mName = jsonObject.optString("name");
                                // period arrives in seconds and is stored in milliseconds, e.g. 30
                                // becomes 30000 ms between pings of that host.
                                pingInfo.period = jsonObject.optLong("period");
                                pingInfo.period = pingInfo.period * 1000;
                                pingInfo.packetSize = jsonObject.optInt("packet_size");
                                pingInfo.packet = jsonObject.optInt("packet");
                                pingInfo.ping = jsonObject.optInt("ping");
                                if (pingInfo.ping == 1 && isPingHost(pingInfo.mName)) {
                                    Timer task = new Timer();
                                    // A delay of 0 makes the first ping run as soon as the Timer
                                    // thread starts.
                                    task.schedule(new PingProcessTimer(pingInfo, task), 0);
                                    timerTasks.add(task);
                                }
                            }
                        }
                    }
                }

                @Override
                public void fail(Error err) {
                    //call after reloadTime
                    getConfigTimer.schedule(new GetConfigProcessTimer(), reloadTime * 1000);
                    Log.d("GTSDK_LOG", err.getMessage());
                }
            });
        }
    }

    // Creates the Timer that owns the config loop and runs the first fetch at once. initMember
    // calls it on a separate thread.
    private void ping() {
        getConfigTimer = new Timer();
        getConfigTimer.schedule(new GetConfigProcessTimer(), 0);
    }

    /**
     * Accepts a host name, IPv4 or IPv6 address as a single ping argument.
     */
    private static boolean isPingHost(String host) {
        // Allows at most 253 characters, a first character that is a letter, digit, dot or colon,
        // and later characters from the same set plus hyphen. A host therefore cannot start with
        // '-' and be read as a ping option, and spaces never reach the command. Null fails.
        return host != null && host.length() <= 253 && host.matches("[A-Za-z0-9.:][A-Za-z0-9.:-]*");
    }

    /**
     * Pushes the parsed ping result for a target host.
     */
    private void latencyTracking(JSONObject output, PingInfo pingInfo) {
        // Sends the parsed output as a JSON string, the host and the current timestamp, with reply
        // fixed to "1". Success and failure are only logged.
        String url = CHECK_LATENCY_URL + "/latency_tracking/v2/push";
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("Authorization", CHECK_LATENCY_KEY);

        Map<String, String> mapBody = new HashMap<>();
        mapBody.put("code", shared.gameInfo.gameID);
        mapBody.put("ping_time", Utils.getTimeStamp());
        mapBody.put("reply", "1");
        mapBody.put("ping_result", output.toString());
        mapBody.put("ping_host", pingInfo.mName);

        Request.postHeaderRawJSON(url, mapHeader, mapBody, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                Log.d("GTSDK_LOG", response.toString());
            }

            @Override
            public void fail(Error err) {
                Log.d("GTSDK_LOG", err.getMessage());
            }
        });
    }

    public static String getVersion() {
        // Fixed SDK version string. It is sent in the open-app log and added to each event that
        // goes through customAppsflyerParams.
        return "2.3.50";
    }

    // Reports an app open with device, OS, ids and versions. The ad id falls back to the saved
    // GAID value and then to an empty string. A null AppsFlyer id becomes an empty string, idfv is
    // always empty, and the IID fills both iid and device_id.
    private void sendLogOpenApp(Application application) {
        String adID = Utils.getAdID();
        String deviceToken = Utils.loadDeviceToken();
        if (TextUtils.isEmpty(adID)) {
            if (!TextUtils.isEmpty(Utils.loadString("GAID"))) {
                adID = Utils.loadString("GAID");
            } else {
                adID = "";
            }
        }
        HashMap<String, String> paramsLogOpenApp = new HashMap<>();
        paramsLogOpenApp.put("device_token", deviceToken);
        paramsLogOpenApp.put("do", "Log.writeLogOpenApp");
        paramsLogOpenApp.put("os", Build.VERSION.RELEASE);
        paramsLogOpenApp.put("device", Build.MODEL);
        paramsLogOpenApp.put("advertising_id", adID);
        paramsLogOpenApp.put("sdk_version", getVersion());
        paramsLogOpenApp.put("device_os", "android");
        paramsLogOpenApp.put("game_version", shared.gameInfo.gameVersion);
        paramsLogOpenApp.put("package_name", application.getPackageName());
        paramsLogOpenApp.put("iid", DeviceUtil.getIID(application));
        paramsLogOpenApp.put("device_id", DeviceUtil.getIID(application));
        paramsLogOpenApp.put("idfv", "");
        paramsLogOpenApp.put("idfa", Utils.getAdvertisingID());
        String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(application);
        if (appsFlyerId == null) {
            paramsLogOpenApp.put("appFlyer_id", "");
        } else {
            paramsLogOpenApp.put("appFlyer_id", appsFlyerId);
        }

        Request.sendLog("/", paramsLogOpenApp, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                Utils.printLog("Successfully sent log ===> 'writeLogOpenApp'");
            }

            @Override
            public void fail(Error err) {
                Utils.printLog(err.getMessage());
            }
        });
    }

    public static void showPage(final Activity activity, String url, ShowPageListener
            showPageListener) {
        // Stores the activity, then opens the SDK activity. Once it reports ready, url is shown
        // full screen with margins. On completion the caller's listener runs before
        // shared.close(). onError does nothing here, so the caller hears only of completion.
        Utils.setActivity(activity);
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                int mainLayout = R.layout.gt_webview;
                UserNotificationViewController userNotificationViewController = new UserNotificationViewController(mainLayout, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        showPageListener.onComplete();
                        shared.close();
                    }

                    @Override
                    public void onError(Error e) {

                    }
                });

                GTSDK.shared.presentControllerFullUI(userNotificationViewController);
            }
        });
    }

    public static void showWebView(Activity activity, String url, ShowPageListener
            showPageListener) {
        // Same flow as showPage, but with the gt_new_webview layout,
        // UserNewNotificationViewController and an edge-to-edge view.
        Utils.setActivity(activity);
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                int mainLayout = R.layout.gt_new_webview;
                UserNewNotificationViewController userNotificationViewController = new UserNewNotificationViewController(mainLayout, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        showPageListener.onComplete();
                        shared.close();
                    }

                    @Override
                    public void onError(Error e) {

                    }
                });

                GTSDK.shared.presentControllerFullUIWithoutMargin(userNotificationViewController);
            }
        });
    }

    public static void showCustomerSuppport(Activity activity, CustomerSupportInfo
            customerSupportInfo, CustomerSupportListener customerSupportListener) {
        // Needs a saved login. Without one the listener gets an error built from the loginFirst
        // string and nothing opens. The URL is built once the activity is ready, so the timestamp
        // and signature are made at display time.
        UserInfo user = currentUserInfo();
        if (user != null) {
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    // The login type string and the login country joined by "_", e.g. type T with
                    // country C gives "T_C".
                    String accType = UserInfo.stringType(user.type) + "_" + shared.gameInfo.country.country_login;
                    String timestamp = Utils.getTimeStamp();
                    String lang = Utils.getCsLanguage();
                    // The signature covers userId, accType and timestamp only. Role name, guild
                    // and content are URI-encoded, while the ids, level and server id are appended
                    // as given.
                    String sig = RequestSigner.sign(new String[]{user.userId, accType, timestamp});
                    String csUrl = Utils.getRootURL() + "/?do=Cskh.show&token=" + Utils.loadDeviceToken() +
                            "&accType=" + accType + "&userId=" + user.userId + "&os=android" +
                            "&packageName=" + Utils.getContext().getApplicationContext().getPackageName() +
                            "&deviceId=" + Utils.getDeviceID() + "&rolename=" + Uri.encode(customerSupportInfo.getRoleName()) +
                            "&level=" + customerSupportInfo.getLevel() + "&guild=" + Uri.encode(customerSupportInfo.getGuild()) +
                            "&content=" + Uri.encode(customerSupportInfo.getContent()) + "&serverid=" + customerSupportInfo.getServerId() +
                            "&sig=" + sig + "&ts=" + timestamp + "&gameID=" + shared.gameInfo.gameID + "&lang=" +
                            lang + "&country_login=" + shared.gameInfo.country.country_login;

                    Log.d("GTSDK_LOG", csUrl);
                    int mainLayout = R.layout.gt_webview;
                    UserNotificationViewController userNotificationViewController = new UserNotificationViewController(mainLayout, csUrl, new UserNotificationListener() {
                        @Override
                        public void onComplete() {
                            customerSupportListener.onComplete();
                            shared.close();
                        }

                        @Override
                        public void onError(Error e) {

                        }
                    });

                    GTSDK.shared.presentControllerFullUI(userNotificationViewController);
                }
            });

        } else {
            customerSupportListener.onError(new Error(activity.getString(R.string.loginFirst)));
        }
    }

    public static void showUserNotification(Activity activity, UserNotificationInfo
            userNotificationInfo, UserNotificationListener userNotificationListener) {
        // Same gating and flow as showCustomerSuppport, opening the WebView page. The signature is
        // built from the game id, role fields, server, user, accType, the country object's string
        // form, the role id and the game's secret key. The game id is wrapped as "#id#", and each
        // of the others except the key gets a trailing "#".
        UserInfo user = currentUserInfo();
        if (currentUserInfo() != null) {
            Utils.setActivity(activity);
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    String accType = UserInfo.stringType(user.type) + "_" + shared.gameInfo.country.country_login;
                    String timestamp = Utils.getTimeStamp();
                    String sig = RequestSigner.sign(new String[]{"#" + shared.gameInfo.gameID + "#", userNotificationInfo.getRoleName() +
                            "#", userNotificationInfo.getLevel() + "#", userNotificationInfo.getGuild() + "#",
                            userNotificationInfo.getServerId() + "#", user.userId + "#", accType + "#",
                            shared.gameInfo.country + "#", userNotificationInfo.getRoleId() + "#", shared.gameInfo.secrectKey});

                    String handleNotUrl = Utils.getRootURL() + "/?do=WebView.show&token=" + Utils.loadDeviceToken() +
                            "&accType=" + accType + "&userId=" + user.userId + "&os=android" +
                            "&packageName=" + Utils.getContext().getPackageName() + "&deviceId=" + Utils.getDeviceID() +
                            "&rolename=" + Uri.encode(userNotificationInfo.getRoleName()) +
                            "&level=" + userNotificationInfo.getLevel() + "&guild=" + Uri.encode(userNotificationInfo.getGuild()) +
                            "&roleID=" + userNotificationInfo.getRoleId() +
                            "&serverid=" + userNotificationInfo.getServerId() + "&sig=" + sig + "&ts=" +
                            timestamp + "&gameID=" + shared.gameInfo.gameID;

                    int mainLayout = R.layout.gt_webview;
                    UserNotificationViewController userNotificationViewController = new UserNotificationViewController(mainLayout, handleNotUrl, new UserNotificationListener() {
                        @Override
                        public void onComplete() {
                            userNotificationListener.onComplete();
                            shared.close();
                        }

                        @Override
                        public void onError(Error e) {

                        }
                    });
                    GTSDK.shared.presentControllerFullUI(userNotificationViewController);
                }
            });
        } else {
            userNotificationListener.onError(new Error(activity.getString(R.string.loginFirst)));
        }
    }

    // Copies each entry into a JSONObject as a string and hands it to GTAnalytics. A JSONException
    // is only printed. translate uses this for its tracking event.
    public static void sendLog(HashMap<String, String> data) {
        ArrayList<String> keysList = new ArrayList<>(data.keySet());
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : keysList) {
                jsonObject.put(key, data.get(key));
            }
            GTAnalytics.getInstance().sendLogDPSDK(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // From Android M the Play in-app review flow is used. Older devices open the store app by
    // market URL, and fall back to the web store page when no app can handle it.
    public static void rating(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rateInApp(activity);
        } else {
            try {
                activity.startActivity(rateIntentForUrl(activity, "market://details"));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(rateIntentForUrl(activity, "https://play.google.com/store/apps/details"));
            }
        }
    }

    /**
     * SUPPORT FOR DEVICE LOWER THAN MARSHMALLOW
     */
    private static Intent rateIntentForUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, activity.getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intent.addFlags(flags);
        return intent;
    }

    private static void rateInApp(Activity activity) {

        // A ReviewInfo must be requested first because launchReviewFlow takes one. Failures are
        // only logged.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                    ReviewInfo reviewInfo = task.getResult();
                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                            android.util.Log.d("GTSDK_LOG", "task done");
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    android.util.Log.d("GTSDK_LOG", String.valueOf(task.isSuccessful()));
                }
            }
        });
    }

    // Saves the pairing of the logged-in SDK user with the game's user id and name as JSON under
    // USER_GAME_KEY, replacing any earlier pairing. With no login, or an empty user id, nothing is
    // saved.
    public static void setUserGame(String userId, String userGame) {
        UserInfo userInfo = currentUserInfo();
        if (userInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.userId)) {
            return;
        }
        String userID = currentUserInfo().userId;
        GameUser gameUser = new GameUser(userID, userId, userGame);
        Utils.saveString((new Gson().toJson(gameUser)), USER_GAME_KEY);

    }

    public static GameUser getUserGame() {
        // Returns null when nothing is saved. Otherwise the JSON is decoded with Gson; the stored
        // SDK user id is not compared with the current login.
        String userGame = Utils.loadString(USER_GAME_KEY);
        if (TextUtils.isEmpty(userGame)) return null;
        GameUser gameUser = null;
        gameUser = (new Gson()).fromJson(userGame, GameUser.class);
        return gameUser;

    }

    public static void setupTranslateAdapter(JSONObject obj) {
        // Type 1 selects FreeTranslateAdapter and 2 selects PrivateTranslateAdapter. Anything
        // else, including a missing type (read as 0), selects the base TranslateAdapter. The whole
        // object goes to the chosen adapter, replacing any earlier one.
        int type = obj.optInt("type", 0);
        switch (type) {
            case 1:
                translateAdapter = new FreeTranslateAdapter(obj);
                break;
            case 2:
                translateAdapter = new PrivateTranslateAdapter(obj);
                break;
            default:
                translateAdapter = new TranslateAdapter(obj);
                break;
        }
    }

    // With no adapter the content comes straight back through delegate. An empty lang falls back
    // to the current language. When the adapter asks for tracking, a Translate event with the
    // language and the adapter type is logged before translating.
    public static void translate(String content, String lang, TranslateCallback delegate) {
        if (translateAdapter != null) {
            if (TextUtils.isEmpty(lang)) {
                lang = Utils.getCurrentLanguage();
            }
            if (translateAdapter.getTrackLog()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("EventType", "Translate");
                params.put("TranslateLanguage", lang);
                params.put("TranslateType", translateAdapter.getType());
                sendLog(params);
            }
            translateAdapter.translate(content, lang, delegate);
        } else {
            delegate.onComplete(content);
        }
    }

    public static void translate(String content, TranslateCallback delegate) {
        // If the current language is empty, the content is returned unchanged without reaching the
        // adapter or the tracking log.
        String lang = Utils.getCurrentLanguage();
        if (!TextUtils.isEmpty(lang)) {
            GTSDK.translate(content, lang, delegate);
        } else {
            delegate.onComplete(content);
        }

    }

    // These four wrappers pass fixed AppsFlyer event names through appsflyerCustomEvent, so each
    // also gets the SDK's user, country and version keys.
    public static void appsflyerEventLogin(Activity activity, Map<String, Object> eventValue) {
        appsflyerCustomEvent(activity, "af_login", eventValue);
    }

    public static void appsflyerEventCompleteRegistration(Activity activity, Map<String, Object> eventValue) {
        appsflyerCustomEvent(activity, "af_complete_registration", eventValue);
    }

    public static void appsflyerEventLevelAchieved(Activity activity, Map<String, Object> eventValue) {
        appsflyerCustomEvent(activity, "af_level_achieved", eventValue);
    }

    public static void appsflyerEventTutorialCompletion(Activity activity, Map<String, Object> eventValue) {
        appsflyerCustomEvent(activity, "af_tutorial_completion", eventValue);
    }

    // The map sent to AppsFlyer is the caller's own map after customAppsflyerParams adds its keys.
    public static void appsflyerCustomEvent(Activity activity, String nameEvent, Map<String, Object> eventValue) {
        Map<String, Object> params = customAppsflyerParams(eventValue);
        AppsFlyerLib.getInstance().logEvent(activity, nameEvent, params);
    }

    // Adds keys to the caller's own map, not a copy, so eventValue must be mutable and is changed
    // in place. User id and login type are empty strings when nobody is logged in. Country keys
    // are added only when shared, gameInfo and country exist, and the game version only with
    // shared and gameInfo; the SDK version is always added.
    private static Map<String, Object> customAppsflyerParams(Map<String, Object> eventValue) {
        Map<String, Object> customEventValue = eventValue;
        UserInfo userInfo = GTSDK.currentUserInfo();
        if (userInfo != null) {
            customEventValue.put("vng_ge_user_id", GTSDK.currentUserInfo().userId);
            customEventValue.put("vng_ge_user_type", GTSDK.currentUserInfo().getLoginCodeType());
        } else {
            customEventValue.put("vng_ge_user_id", "");
            customEventValue.put("vng_ge_user_type", "");
        }

        if (GTSDK.shared != null && GTSDK.shared.gameInfo != null) {
            if (GTSDK.shared.gameInfo.country != null) {
                customEventValue.put("vng_ge_country", GTSDK.shared.gameInfo.country.name);
                customEventValue.put("vng_ge_country_login", GTSDK.shared.gameInfo.country.country_login);
                customEventValue.put("vng_ge_country_code", GTSDK.shared.gameInfo.country.country_code);
            }
            customEventValue.put("vng_ge_game_version", GTSDK.shared.gameInfo.gameVersion);
        }
        customEventValue.put("vng_ge_sdk_version", getVersion());
        return customEventValue;
    }

    /**
     * Updates the AIHelp user profile with role data and a signed login type.
     */
    public static void setAIHelpUser(Activity activity, String roleId, String roleName, String serverId, String userProfile, JSONObject customData) {
        // Acts only when AIHelp is present and validateAIHelp passes, which also ensures a
        // logged-in user with an id. The signature covers the AIHelp app key, login type,
        // timestamp and user id. customData is copied through its string form, and role, server,
        // login type, timestamp and signature are added to the copy.
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                String csUserId = currentUserInfo().userId;
                String loginType = UserInfo.stringType(currentUserInfo().type);
                String timestamp = Utils.getTimeStamp();
                String csSignature = AIHelpSigner.getAIHelpSig(new String[]{shared.gameInfo.aiHelpAppKey, loginType, timestamp, csUserId});

                // Create custom data of user
                JSONObject cusObject = null;
                try {
                    cusObject = new JSONObject(customData.toString());
                    cusObject.put("roleID", roleId);
                    cusObject.put("roleName", roleName);
                    cusObject.put("serverID", serverId);
                    cusObject.put("userProfileLoginType", loginType);
                    cusObject.put("userProfileTimestamp", timestamp);
                    cusObject.put("userProfileSig", csSignature);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If copying customData threw, the copy is still null and an empty object is sent
                // instead. A failure on a later put leaves the partly filled copy.
                if (cusObject == null) {
                    cusObject = new JSONObject();
                }

                // Update User Information
                AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                        .setUserId(csUserId)
                        .setUserTags(userProfile)
                        .setUserName(currentUserInfo().displayName)
                        .setCustomData(cusObject.toString())
                        .build());
            }
        }
    }

    @Deprecated
    public static void showAIHelpConversationWithBotEnable(Activity activity, boolean botEnabled) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                ConversationConfig.Builder fullConversationActivityConfigBuilder = new ConversationConfig.Builder();
                if (botEnabled) {
                    fullConversationActivityConfigBuilder.setConversationIntent(ConversationIntent.BOT_SUPPORT);
                } else {
                    fullConversationActivityConfigBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
                }
                AIHelpSupport.showConversation(fullConversationActivityConfigBuilder.build());
            }
        }
    }

    // The SDK's own config model supplies the AIHelp config through getConfig.
    public static void showAIHelpConversation(Activity activity, vng.com.gtsdk.core.model.aiHelp.ConversationConfig config) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showConversation(config.getConfig());
            }
        }
    }

    @Deprecated
    public static void showFAQ(Activity activity) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                FaqConfig faqConfig =
                        new FaqConfig.Builder().setShowConversationMoment(ShowConversationMoment.NEVER).build();
                AIHelpSupport.showAllFAQSections(faqConfig);
            }
        }
    }

    public static void showAllFAQSections(Activity activity, vng.com.gtsdk.core.model.aiHelp.FaqConfig config) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showAllFAQSections(config.getConfig());
            }
        }
    }

    public static void showFAQSection(Activity activity, String sectionId, vng.com.gtsdk.core.model.aiHelp.FaqConfig config) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showFAQSection(sectionId, config.getConfig());
            }
        }
    }

    public static void showSingleFAQ(Activity activity, String faqId, vng.com.gtsdk.core.model.aiHelp.FaqConfig config) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showSingleFAQ(faqId, config.getConfig());
            }
        }
    }

    @Deprecated
    public static void showOperation(Activity activity) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                ConversationConfig conversationConfig =
                        new ConversationConfig.Builder().setAlwaysShowHumanSupportButtonInBotPage(true).build();

                OperationConfig.Builder operationConfigBuilder =
                        new OperationConfig.Builder().setConversationTitle("Support")
                                .setSelectIndex(Integer.MAX_VALUE)
                                .setConversationConfig(conversationConfig);
                AIHelpSupport.showOperation(operationConfigBuilder.build());
            }
        }
    }

    public static void showOperation(Activity activity, vng.com.gtsdk.core.model.aiHelp.OperationConfig config) {
        if (Utils.isClass("net.aihelp.init.AIHelpSupport")) {
            if (validateAIHelp(activity)) {
                AIHelpSupport.showOperation(config.getConfig());
            }
        }
    }

    // Gate for the public AIHelp helpers. It stores the activity, then checks in order that
    // shared, gameInfo and all three AIHelp config values exist, and that a user is logged in with
    // a non-empty id. The first check that fails shows an alert, either missing config or login
    // needed, and returns false.
    private static boolean validateAIHelp(Activity activity) {
        Utils.setActivity(activity);
        String title = Utils.getString(R.string.notice);
        String message = null;
        String actionButton = Utils.getString(R.string.ok);
        if (GTSDK.shared == null) {
            message = Utils.getString(R.string.aihelpMissingConfigMessage);
            Utils.showAlert(title, message, actionButton, null);
            return false;
        }
        if (shared.gameInfo == null) {
            message = Utils.getString(R.string.aihelpMissingConfigMessage);
            Utils.showAlert(title, message, actionButton, null);
            return false;
        }
        if (TextUtils.isEmpty(shared.gameInfo.aiHelpAppId) ||
                TextUtils.isEmpty(shared.gameInfo.aiHelpAppKey) ||
                TextUtils.isEmpty(shared.gameInfo.aiHelpDomain)) {

            message = Utils.getString(R.string.aihelpMissingConfigMessage);
            Utils.showAlert(title, message, actionButton, null);
            return false;
        }

        if (currentUserInfo() == null) {
            message = Utils.getString(R.string.needLoginToUseFeatureMessage);
            Utils.showAlert(title, message, actionButton, null);
            return false;
        }
        if (TextUtils.isEmpty(currentUserInfo().userId)) {
            message = Utils.getString(R.string.needLoginToUseFeatureMessage);
            Utils.showAlert(title, message, actionButton, null);
            return false;
        }

        return true;
    }

}
