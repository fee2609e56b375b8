/*
 * Rewarded-video ads for one activity and app id at a time, held in a static instance that
 * getInstance replaces when either changes. init must run before anything else does work: until
 * then the ad object is null, isAvailable is false and load reports an invalid request. load and
 * show hop to the UI thread, so their results reach the listener later and never inside the call.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Wraps the AdMob SDK for AdMobManager: one instance per activity and app id. Only rewarded
 * video ads are offered; the SDK's events go to the listener set by setRewardedVideoAdListener.
 */
public class AdMob {
    private static final String TAG = "AdMob";
    public static final String AD_TYPE_REWARDED_VIDEO = "RewardedVideo";

    private static boolean mDebug = false;
    private static AdMob mInstance = null;

    private final Activity mActivity;
    private final String mAppId;
    private RewardedVideoAd mRewardedVideoAd = null;
    private RewardedVideoAdListener mRewardedVideoAdListener = null;

    public static void SetDebug(boolean bEnable) {
        mDebug = bEnable;
    }

    public static AdMob getInstance(Activity activity, String appId) {
        // A different activity or app id destroys the old ad object before a new one is made, so
        // only one instance holds an ad.
        if (mInstance == null || mInstance.mActivity != activity || !mInstance.mAppId.equals(appId)) {
            if (mInstance != null) mInstance.destroy();
            mInstance = new AdMob(activity, appId);
        }
        return mInstance;
    }

    private AdMob(Activity activity, String appId) {
        mActivity = activity;
        // Stored as an empty string for null, so the equals check in getInstance never runs on a
        // null receiver.
        mAppId = appId == null ? "" : appId;
    }

    public void init() {
        if (mDebug) Log.d(TAG, "init, appId: " + mAppId);
        MobileAds.initialize(mActivity, mAppId);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        // A listener set before init is attached here; one set afterwards goes straight to the ad
        // object.
        mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
    }

    public boolean isAvailable(String adType) {
        // Case-insensitive, so "rewardedvideo" passes; false before init and after destroy.
        return mRewardedVideoAd != null && AD_TYPE_REWARDED_VIDEO.equalsIgnoreCase(adType);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mRewardedVideoAdListener = listener;
        if (mRewardedVideoAd != null) mRewardedVideoAd.setRewardedVideoAdListener(listener);
    }

    /**
     * An ad type other than rewarded video fails at once with ERROR_CODE_INVALID_REQUEST.
     */
    public void load(final String adType, final String unitId, final boolean testDevice) {
        mActivity.runOnUiThread(() -> {
            if (!isAvailable(adType)) {
                if (mDebug) Log.e(TAG, "load, adType not available: " + adType);
                // The listener hears a failure instead of silence when the ad type is wrong or
                // init has not run.
                if (mRewardedVideoAdListener != null) mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            // Only the emulator is added as a test device.
            if (testDevice) builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            mRewardedVideoAd.loadAd(unitId, builder.build());
        });
    }

    public boolean isLoaded(String adType) {
        // isAvailable is checked first, so the ad object's isLoaded is never called on null.
        return isAvailable(adType) && mRewardedVideoAd.isLoaded();
    }

    public void show(final String adType) {
        mActivity.runOnUiThread(() -> {
            // An unloaded ad is skipped; the caller gets no callback, only a debug log.
            if (isLoaded(adType)) {
                mRewardedVideoAd.show();
            } else if (mDebug) {
                Log.e(TAG, "show, no ad loaded for adType: " + adType);
            }
        });
    }

    /**
     * Codes outside the four known ones come back with their number, for example "Unknown error:
     * 7".
     */
    public static String GetErrorReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "Unknown error: " + errorCode;
        }
    }

    public void resume() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.resume(mActivity);
    }

    public void pause() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.pause(mActivity);
    }

    public void destroy() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(mActivity);
        // Cleared so isAvailable turns false and the other calls do nothing until init runs again.
        mRewardedVideoAd = null;
    }

    /**
     * Rewarded video starts no activity for a result, so there is nothing to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDebug) Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    }
}
