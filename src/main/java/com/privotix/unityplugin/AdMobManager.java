/*
 * Static bridge that lets a Unity game drive rewarded-video ads through a single AdMob object
 * created by Init. Every other call forwards to that object and, before Init, returns false or
 * does nothing, logging only when debug is on. Load installs a private listener that relays each
 * ad event first to an optional Java listener and then, as a JSON string, to the Unity game object
 * named by SetCallback. A usable sequence is Init, then Load, IsLoaded and Show, while Resume,
 * Pause, Destroy and onActivityResult pass activity lifecycle events through.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdMobManager {
    private static final String TAG = "AdMobManager";

    private static Activity mActivity = null;
    private static String mAppId = "";
    /**
     * Null until Init; every forwarding method checks it first.
     */
    private static AdMob mInstance = null;
    /**
     * Gates all logging in this class and is also pushed into AdMob by SetDebug.
     */
    private static boolean mDebug = false;
    /**
     * Name of the Unity game object that receives event messages; null or empty turns off the
     * Unity side of every event, while the Java listener still fires.
     */
    private static String mGameObjectName;
    /**
     * Optional extra receiver of ad events, always called before the Unity message is built.
     */
    private static RewardedVideoAdListener mRewardedVideoAdListener = null;

    /**
     * Works even before Init, since it sets AdMob's static flag directly.
     */
    public static void SetDebug(boolean bEnable) {
        mDebug = bEnable;
        AdMob.SetDebug(mDebug);
    }

    /**
     * Can be set at any time; each event reads the name when it fires.
     */
    public static void SetCallback(String objectName) {
        mGameObjectName = objectName;
    }

    /**
     * Replaces any earlier reference with what AdMob.getInstance returns for this activity and app
     * ID, then initializes it; other calls take effect only after this.
     */
    public static void Init(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
        mInstance = AdMob.getInstance(mActivity, mAppId);
        mInstance.init();
    }

    /**
     * False before Init; otherwise AdMob's answer for this ad type.
     */
    public static boolean IsAvailable(String adType) {
        boolean result = false;
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "IsAvailable, mInstance is null");
            return result;
        }
        result = mInstance.isAvailable(adType);
        return result;
    }

    /**
     * Dropped, with only a debug log, when Init has not run, so it must be called after Init to
     * take effect.
     */
    public static void SetRewardedVideoAdListener(RewardedVideoAdListener listener) {
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "SetRewardedVideoAdListener, mInstance is null");
            return;
        }
        mRewardedVideoAdListener = listener;
    }

    /**
     * data is only written to the debug log and is not passed on; the unit ID and test-device flag
     * go to AdMob.
     */
    public static void Load(String adType, String unitId, String data, boolean enableTestDeviceFromNative) {
        // Checked before the instance, so a missing ad type is reported even before Init.
        if (adType == null || adType.isEmpty()) {
            if (mDebug) Log.e(TAG, "Load, adFormat is null or empty");
            return;
        }
        if (mDebug) Log.d(TAG, "Load, adFormat: " + adType + ", adUnitId: " + unitId + ", jsonParameters: " + data + ", isTestDevice: " + enableTestDeviceFromNative);
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "Load, mInstance is null");
            return;
        }
        // A new bridge listener is set on every Load, before the load starts, so load results
        // reach Unity; it holds no state and reads the static fields when each event fires.
        mInstance.setRewardedVideoAdListener(new AdMobRewardedVideoAdListener());
        mInstance.load(adType, unitId, enableTestDeviceFromNative);
    }

    /**
     * False before Init; otherwise AdMob's answer for this ad type.
     */
    public static boolean IsLoaded(String adType) {
        boolean result = false;
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "IsLoaded, mInstance is null");
            return result;
        }
        result = mInstance.isLoaded(adType);
        return result;
    }

    /**
     * No-op before Init; IsLoaded tells whether there is anything to show.
     */
    public static void Show(String adType) {
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "Show, mInstance is null");
            return;
        }
        mInstance.show(adType);
    }

    /**
     * Static lookup, usable before Init; also fills errorReason in failure messages sent to Unity.
     */
    public static String GetErrorReason(int errorCode) {
        return AdMob.GetErrorReason(errorCode);
    }

    public static void Resume() {
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "Resume, mInstance is null");
            return;
        }
        mInstance.resume();
    }

    public static void Pause() {
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "Pause, mInstance is null");
            return;
        }
        mInstance.pause();
    }

    public static void Destroy() {
        if (mInstance == null) {
            if (mDebug) Log.e(TAG, "Destroy, mInstance is null");
            return;
        }
        mInstance.destroy();
    }

    /**
     * Unlike the other forwarding methods, it returns without any log when Init has not run.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDebug) Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        if (mInstance == null) {
            return;
        }
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each event follows the same steps: forward to mRewardedVideoAdListener if set, stop if there
     * is no Unity object name, build a JSON object from a map, then send it to Unity under the
     * method name OnAdMob plus the event name without its leading "on".
     */
    private static final class AdMobRewardedVideoAdListener implements RewardedVideoAdListener {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewarded(rewardItem);
            }

            // Checked after forwarding, so the Java listener is told even when no Unity receiver
            // is set.
            if (mGameObjectName == null || mGameObjectName.isEmpty()) {
                return;
            }

            Map<String, Object> parameters = new HashMap<String, Object>();

            // A null reward type is sent as an empty string, so the JSON always carries both keys.
            String type = rewardItem.getType();
            if (type == null) {
                type = "";
            }
            int amount = rewardItem.getAmount();
            parameters.put("type", type);
            // E.g. type "coins" and amount 10 give {"type":"coins","amount":10}; key order follows
            // the HashMap and is not fixed.
            parameters.put("amount", amount);

            // Stays "" if building the JSON throws, and that empty message is still sent.
            String msg = "";
            try {
                JSONObject msgJson = new JSONObject(parameters);
                msg = msgJson.toString();
            } catch (Throwable e) {
                if (mDebug) Log.e(TAG, "onRewarded, Throwable: " + e.toString());
            }

            if (mDebug) Log.e(TAG, "onRewarded, msg: " + msg);
            // Unity calls the method of this name on the named game object, passing msg as its one
            // string argument.
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewarded", msg);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoAdClosed();
            }

            if (mGameObjectName == null || mGameObjectName.isEmpty()) {
                return;
            }

            // Left empty, so Unity receives "{}" for this event; the same holds for the loaded,
            // opened, started and left-application events.
            Map<String, Object> parameters = new HashMap<String, Object>();

            String msg = "";
            try {
                JSONObject msgJson = new JSONObject(parameters);
                msg = msgJson.toString();
            } catch (Throwable e) {
                if (mDebug) Log.e(TAG, "onRewardedVideoAdClosed, Throwable: " + e.toString());
            }

            if (mDebug) Log.e(TAG, "onRewardedVideoAdClosed, msg: " + msg);
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdClosed", msg);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(errorCode);
            }

            if (mGameObjectName == null || mGameObjectName.isEmpty()) {
                return;
            }

            Map<String, Object> parameters = new HashMap<String, Object>();

            // With error code 3, for example, the message carries errorCode 3 plus the matching
            // text from GetErrorReason.
            parameters.put("errorCode", errorCode);
            String errorReason = GetErrorReason(errorCode);
            parameters.put("errorReason", errorReason);

            String msg = "";
            try {
                JSONObject msgJson = new JSONObject(parameters);
                msg = msgJson.toString();
            } catch (Throwable e) {
                if (mDebug) Log.e(TAG, "onRewardedVideoAdFailedToLoad, Throwable: " + e.toString());
            }

            if (mDebug) Log.e(TAG, "onRewardedVideoAdFailedToLoad, msg: " + msg);
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdFailedToLoad", msg);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoAdLeftApplication();
            }

            if (mGameObjectName == null || mGameObjectName.isEmpty()) {
                return;
            }

            Map<String, Object> parameters = new HashMap<String, Object>();

            String msg = "";
            try {
                JSONObject msgJson = new JSONObject(parameters);
                msg = msgJson.toString();
            } catch (Throwable e) {
                if (mDebug) Log.e(TAG, "onRewardedVideoAdLeftApplication, Throwable: " + e.toString());
            }

            if (mDebug) Log.e(TAG, "onRewardedVideoAdLeftApplication, msg: " + msg);
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLeftApplication", msg);
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoAdLoaded();
            }

            if (mGameObjectName == null || mGameObjectName.isEmpty()) {
                return;
            }

            Map<String, Object> parameters = new HashMap<String, Object>();

            String msg = "";
            try {
                JSONObject msgJson = new JSONObject(parameters);
                msg = msgJson.toString();
            } catch (Throwable e) {
                if (mDebug) Log.e(TAG, "onRewardedVideoAdLoaded, Throwable: " + e.toString());
            }

            // Logged at debug level, whereas the other events log their message as errors.
            if (mDebug) Log.d(TAG, "onRewardedVideoAdLoaded, msg: " + msg);
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLoaded", msg);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoAdOpened();
            }

            if (mGameObjectName == null || mGameObjectName.isEmpty()) {
                return;
            }

            Map<String, Object> parameters = new HashMap<String, Object>();

            String msg = "";
            try {
                JSONObject msgJson = new JSONObject(parameters);
                msg = msgJson.toString();
            } catch (Throwable e) {
                if (mDebug) Log.e(TAG, "onRewardedVideoAdOpened, Throwable: " + e.toString());
            }

            if (mDebug) Log.e(TAG, "onRewardedVideoAdOpened, msg: " + msg);
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdOpened", msg);
        }

        @Override
        public void onRewardedVideoStarted() {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoStarted();
            }

            if (mGameObjectName == null || mGameObjectName.isEmpty()) {
                return;
            }

            Map<String, Object> parameters = new HashMap<String, Object>();

            String msg = "";
            try {
                JSONObject msgJson = new JSONObject(parameters);
                msg = msgJson.toString();
            } catch (Throwable e) {
                if (mDebug) Log.e(TAG, "onRewardedVideoStarted, Throwable: " + e.toString());
            }

            if (mDebug) Log.e(TAG, "onRewardedVideoStarted, msg: " + msg);
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoStarted", msg);
        }
    }
}
