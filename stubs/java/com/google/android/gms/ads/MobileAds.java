// Stand-in for the Google Mobile Ads SDK entry (com.google.android.gms.ads.MobileAds). It keeps the app id it
// was initialized with; ad loads check it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    static String sAppId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        sAppId = applicationCode;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }

    /** True when the SDK was initialized with an app id of the form ca-app-pub-<16 digits>~<10 digits>. */
    public static boolean hasValidAppId() {
        return sAppId != null && sAppId.matches("ca-app-pub-\\d{16}~\\d{10}");
    }
}
