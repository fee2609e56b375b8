// Stand-in for the Google Mobile Ads rewarded video (com.google.android.gms.ads.reward.RewardedVideoAd). The ad
// server is the map {@link #adUnits}: an ad unit set up there fills with its reward, any other valid unit gets
// NO_FILL. A load needs an initialized app id and a unit id of the form ca-app-pub-<16 digits>/<10 digits>, else
// INVALID_REQUEST. show() plays the loaded video to its end: opened, started, rewarded, closed. Listener calls
// come on the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoAd {
    /** The ad units that the stand-in ad server fills, with the reward each one grants. */
    public static final Map<String, RewardItem> adUnits = new HashMap<>();

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private RewardItem mLoaded;
    private boolean mDestroyed;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        if (mDestroyed) {
            return;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.hasValidAppId() || adUnitId == null || !adUnitId.matches("ca-app-pub-\\d{16}/\\d{10}")) {
                    fail(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                RewardItem reward;
                synchronized (adUnits) {
                    reward = adUnits.get(adUnitId);
                }
                if (reward == null) {
                    fail(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                mLoaded = reward;
                if (mListener != null) {
                    mListener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    private void fail(int errorCode) {
        mLoaded = null;
        if (mListener != null) {
            mListener.onRewardedVideoAdFailedToLoad(errorCode);
        }
    }

    public boolean isLoaded() {
        return mLoaded != null;
    }

    public void show() {
        final RewardItem reward = mLoaded;
        if (reward == null || mDestroyed) {
            return;
        }
        mLoaded = null;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
                mListener.onRewarded(reward);
                mListener.onRewardedVideoAdClosed();
            }
        });
    }

    /** Video playback is not modelled, so pausing and resuming change nothing. */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        mDestroyed = true;
        mLoaded = null;
        mListener = null;
    }
}
