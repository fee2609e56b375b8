/*
 * Shows a rewarded video through AdMobManager the way the game's scripts do, against a
 * RewardedVideoAd whose adUnits map decides which unit ids can serve an ad. Callbacks reach the
 * AdGO game object as UnityPlayer messages after the main looper is idled. A second test checks
 * that a load before Init is dropped and that empty or unknown units report their error code and
 * reason.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's scripts showing a rewarded video, with the game activity running. */
@RunWith(RobolectricTestRunner.class)
public class SocialAdMobTest {
    static final String GO = "AdGO", APP = "ca-app-pub-3940256099942544~3347511713";
    static final String UNIT = "ca-app-pub-3940256099942544/5224354917";
    private StartHost host;
    private MobaGameUnityActivity game;

    @Before
    public void setUp() throws Exception {
        host = new StartHost();
        // The instance is cleared before launch so the activity starts with no manager left over
        // from an earlier test.
        StartHost.setStatic(AdMobManager.class, "mInstance", null);   // a fresh process
        host.launch();
        game = host.get(MobaGameUnityActivity.class);
        // Only UNIT gets a reward item, and the rewarded callback below reports its type and
        // amount.
        RewardedVideoAd.adUnits.put(UNIT, new RewardItem() {
            public String getType() { return "coins"; }
            public int getAmount() { return 10; }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the report worker and drops queued reports before closing the host.
        SocialGooglePlayTest.endProcess(host);
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() throws Exception {
        AdMobManager.SetCallback(GO);
        AdMobManager.Init(game, APP);
        assertTrue(AdMobManager.IsAvailable("RewardedVideo"));
        AdMobManager.Load("RewardedVideo", UNIT, "{}", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Loads report on the main looper, so the idle above must run before the callback is read.
        assertEquals("{}", StartHost.message(GO, "OnAdMobRewardedVideoAdLoaded"));
        assertTrue(AdMobManager.IsLoaded("RewardedVideo"));
        AdMobManager.Show("RewardedVideo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{}", StartHost.message(GO, "OnAdMobRewardedVideoAdOpened"));
        assertEquals("{}", StartHost.message(GO, "OnAdMobRewardedVideoStarted"));
        JSONObject reward = new JSONObject(StartHost.message(GO, "OnAdMobRewarded"));
        assertEquals("coins", reward.getString("type"));
        assertEquals(10, reward.getInt("amount"));
        assertEquals("{}", StartHost.message(GO, "OnAdMobRewardedVideoAdClosed"));
        // Closing the ad uses it up, so another Show needs a new Load.
        assertFalse(AdMobManager.IsLoaded("RewardedVideo"));
    }

    @Test
    public void loadMistakesReportTheReason() throws Exception {
        AdMobManager.SetCallback(GO);
        AdMobManager.Load("RewardedVideo", UNIT, "{}", false);   // before Init: ignored
        assertFalse(AdMobManager.IsAvailable("RewardedVideo"));
        AdMobManager.Init(game, APP);
        AdMobManager.Load("RewardedVideo", "", "{}", false);   // empty ad unit id
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject failure = new JSONObject(StartHost.message(GO, "OnAdMobRewardedVideoAdFailedToLoad"));
        assertEquals(1, failure.getInt("errorCode"));
        assertEquals("Invalid request", failure.getString("errorReason"));
        // The list is cleared so the next lookup finds the second failure rather than this one.
        UnityPlayer.messages.clear();
        AdMobManager.Load("RewardedVideo", "ca-app-pub-3940256099942544/1111111111", "{}", false);   // a unit with no ads
        shadowOf(Looper.getMainLooper()).idle();
        // An id with no entry in adUnits fails with code 3.
        assertEquals(3, new JSONObject(StartHost.message(GO, "OnAdMobRewardedVideoAdFailedToLoad")).getInt("errorCode"));
        assertFalse(AdMobManager.IsLoaded("RewardedVideo"));
    }
}
