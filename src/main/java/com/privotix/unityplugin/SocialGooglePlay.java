/*
 * Bridges a Unity game to Google Play sign-in, leaderboards and achievements through one static
 * SocialGooglePlayHelper, and reports results to a named Unity GameObject with
 * UnityPlayer.UnitySendMessage. Init may first override the client ID. InitSocialGooglePlay must
 * then run: it stores the activity and GameObject name and builds the helper with the client ID
 * current at that moment. Until then the helper is null, so most later entry points do nothing and
 * ChooseAccount reports ERROR_UNINIT. Sign-in and account-choice outcomes come back from the
 * helper as callbacks and are forwarded as string messages, and none is sent while the GameObject
 * name is null or empty.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class SocialGooglePlay {
    private static final String TAG = "SocialGooglePlay";
    /**
     * Default client ID, kept when Init gets no non-empty clientId. It is read only when
     * InitSocialGooglePlay builds the helper, so Init must run before that call to have any
     * effect.
     */
    private static String mClientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Every sender returns early while this is null or empty, so messages are dropped until
     * InitSocialGooglePlay sets a non-empty name.
     */
    private static String mUnityGameObject = "";
    /**
     * Set by InitSocialGooglePlay and read only by isGooglePlayServicesAvailable.
     */
    private static Context mContext;

    /**
     * Null until InitSocialGooglePlay runs; each public action checks it before delegating.
     */
    private static SocialGooglePlayHelper mSocialGooglePlayHelper;

    private static final String ERROR_UNINIT = "ERROR_UNINIT";
    private static final String ERROR_NO_ACCOUNT = "ERROR_NO_ACCOUNT";

    /**
     * Reads the optional "clientId" entry. A missing key, or a value whose toString is empty,
     * leaves the previous client ID in place. Example: {"clientId": ""} logs an empty ID and keeps
     * the default.
     */
    public static void Init(Map<String, Object> parameters) {

        if (parameters == null) {

            if (Utile.isDebug()) {
                Utile.LogError(TAG + ", Init, Error: parameters is null");
            }

            return;
        }

        String str_ClientId = "";
        // containsKey guards the lookup, and toString turns whatever object Unity passed into
        // text.
        if (parameters.containsKey("clientId")) str_ClientId = parameters.get("clientId").toString();

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG + ", Init, clientId: " + str_ClientId);
        }

        if (str_ClientId != null && !str_ClientId.isEmpty()) {
            mClientId = str_ClientId;
        }
    }

    /**
     * Replaces the stored activity, GameObject name and helper on each call, so a second call
     * drops the earlier helper together with its listener.
     */
    public static void InitSocialGooglePlay(Activity context, String unityGameObject) {

        mContext = context;
        mUnityGameObject = unityGameObject;

        mSocialGooglePlayHelper = new SocialGooglePlayHelper(context, mClientId);
        mSocialGooglePlayHelper.setSignInListener(new SocialGooglePlayHelper.SignInListener() {
            @Override
            public void onSignInSilently() {
                // Silent sign-in reports only the token type and OnLightLoginSuccess with an empty
                // payload, and sends none of the account values.
                if (mUnityGameObject == null || mUnityGameObject.isEmpty()) return;
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetTokenType", mSocialGooglePlayHelper.getTokenType());
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnLightLoginSuccess", "");
            }

            @Override
            public void onSignInSucceeded(String mGoogleID, String mGoogleIDToken, String mGoogleAuthCode) {
                // The value messages are sent before OnSignInSucceeded, so that message arrives
                // after them. The helper passes (email, id, idToken), so OnSetEmail gets the email,
                // OnSetAccount the account id and OnSetToken the ID token.
                if (mUnityGameObject == null || mUnityGameObject.isEmpty()) return;
                // Each outcome sends OnSetTokenType first, so Unity has the token kind before it
                // receives the outcome message.
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetTokenType", mSocialGooglePlayHelper.getTokenType());
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetEmail", mGoogleID);
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetAccount", mGoogleIDToken);
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetToken", mGoogleAuthCode);
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInSucceeded", "");
            }

            @Override
            public void onSignInFailed(String errorMsg) {
                // A null message is replaced before the name check, so OnSignInFailed never
                // carries null.
                if (errorMsg == null) errorMsg = new String("Unkhown Error");
                if (mUnityGameObject == null || mUnityGameObject.isEmpty()) return;
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSetTokenType", mSocialGooglePlayHelper.getTokenType());
                UnityPlayer.UnitySendMessage(mUnityGameObject, "OnSignInFailed", errorMsg);
            }
        });
    }

    /**
     * Returns true only when GoogleApiAvailability reports ConnectionResult.SUCCESS for mContext.
     * Any other status, or any Throwable raised by the check, yields false.
     */
    public static boolean isGooglePlayServicesAvailable() {

        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable throwable) {

            if (Utile.isDebug()) {
                Utile.LogError(TAG + ", isGooglePlayServicesAvailable, Throwable: " + throwable.toString());
            }

            return false;
        }
    }

    /**
     * Every path ends in _onChooseAccountCallback. A non-empty account gives success with an empty
     * message, and a null or empty account gives ERROR_NO_ACCOUNT. Cancelling gives "USER CANCEL",
     * and a missing helper gives ERROR_UNINIT at once.
     */
    public static void ChooseAccount() {

        if (mSocialGooglePlayHelper != null) {

            final SocialGooglePlayHelper.ChooseAccountCallback chooseAccountCallback = new SocialGooglePlayHelper.ChooseAccountCallback() {
                @Override
                public void onChoose(String account) {
                    boolean success = (account != null && !account.isEmpty());
                    String errorMsg = success ? "" : ERROR_NO_ACCOUNT;
                    _onChooseAccountCallback(success, errorMsg);
                }

                @Override
                public void onCancel() {
                    _onChooseAccountCallback(false, "USER CANCEL");
                }
            };

            mSocialGooglePlayHelper.chooseAccount(chooseAccountCallback);
        } else {
            _onChooseAccountCallback(false, ERROR_UNINIT);
        }
    }

    /**
     * Clears the helper's reconnect flag before the silent attempt. Any result arrives through the
     * sign-in listener installed by InitSocialGooglePlay.
     */
    public static void LoginWithoutToken() {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.ResetCloseReconnectFlag();
        mSocialGooglePlayHelper.signInSilently();
    }

    public static void Login() {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.signIn();
    }

    public static void Logout() {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.signOut();
    }

    public static void RevokeAccess() {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.revokeAccess();
    }

    //    Leaderboards
    public static void SubmitScore(String leaderboardId, String score) {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.submitScore(leaderboardId, score);
    }

    public static void ShowLeaderboard(String leaderboardId) {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.showLeaderboard(leaderboardId);
    }

    //    Achievement
    public static void UnlockAchievement(String achievementId) {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.unlockAchievement(achievementId);
    }

    public static void ShowAchievements() {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.showAchievements();
    }

    /**
     * Passes activity results to the helper; if there is no helper yet, the result is ignored.
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mSocialGooglePlayHelper == null) return;
        mSocialGooglePlayHelper.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Only errorMsg reaches Unity, so Unity must read an empty string as success and any other
     * text as failure. A failure with a null or empty message gets a fallback text, so it can
     * never look like success.
     */
    private static void _onChooseAccountCallback(boolean success, String errorMsg) {

        if (success == false && (errorMsg == null || errorMsg.isEmpty())) {
            errorMsg = new String(TAG + ", onChooseAccountCallback, error: undefined error");
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onChooseAccountCallback, success: " + success + ", errorMsg: " + errorMsg);
        }

        if (mUnityGameObject != null && !mUnityGameObject.isEmpty()) {
            UnityPlayer.UnitySendMessage(mUnityGameObject, "onChooseGooglePlayAccount", errorMsg);
        }
    }
}
