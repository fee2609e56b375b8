/*
 * Wraps GTSDK login, customer support and a Facebook profile lookup for a Unity game, and reports
 * to a named Unity GameObject. Init stores the activity and GameObject name and registers a
 * SocialVNG instance for activity lifecycle events. It then starts SDK setup at once, unless a
 * splash video is playing, in which case it leaves setup to onSplashPlayFinished. Login results
 * are cached in a static string map that Unity reads back through GetValue. Static flags let
 * onStart show the permission screen or the login UI again 300 ms later while setup or a shown
 * login is still pending. onStop resets the init guard and closes an open PermissionActivity.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;

public class SocialVNG extends GameActivityEventListener {

    /**
     * Holds the latest login values under fixed keys: userID, userName, sessionID, loginType,
     * Token, GG_Authcode and socialID. Entries stay until overwritten, and GetFBProfile may later
     * replace userName.
     */
    protected static HashMap<String, String> ms_kLoginInformationMap = new HashMap<>();
    protected static Activity ms_kUnityActivity;
    protected static String ms_kUnityGameObjectName;
    /**
     * Set by the last Login call and read again by LoginInUIThread, including when onStart repeats
     * the login.
     */
    protected static boolean ms_bAutoLogin=false;
    /**
     * Init sets this to 1 when bProduct is true and to 0 otherwise.
     */
    protected static int ms_iProductEnv;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception from the SDK is discarded here, and no message reaches Unity for it.
        try {
            GTLoginManager.shared.onActivityResult(requestCode, resultCode, data);
        } catch (Exception error) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GTLoginManager.shared.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Login posts this to the UI thread. Auto login leaves ms_shouldShowLogin as it is. The shown
     * login sets the flag, so onStart can show the login again after a restart until loginListener
     * clears it.
     */
    public static void LoginInUIThread(){
        if (ms_bAutoLogin) {
            GTLoginManager.autoLogin(ms_kUnityActivity, loginListener);
        } else {
            ms_shouldShowLogin = true;
            GTLoginManager.showLogin(ms_kUnityActivity, loginListener);
        }
    }
    /**
     * Logout is posted to the UI thread, and no Unity message reports that it finished.
     */
    public static void Loginout(){
        ms_kUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GTLoginManager.logout(ms_kUnityActivity);
            }
        });
    }
    /**
     * Stores the mode before posting, so both LoginInUIThread and any later onStart retry use it.
     * Init must already have set ms_kUnityActivity.
     */
    public static void Login(boolean bAutoLogin){
        ms_bAutoLogin=bAutoLogin;
        ms_kUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginInUIThread();
            }
        });
    }
    /**
     * Returns the cached value, or an empty string for a key never stored. A key stored with a
     * null value returns null, because containsKey is still true for it.
     */
    public static String GetValue(String kKey) {
        if (SocialVNG.ms_kLoginInformationMap.containsKey(kKey)) {
            return SocialVNG.ms_kLoginInformationMap.get(kKey);
        }
        return "";
    }

    private static boolean ms_shouldShowLogin = false;

    /**
     * Clears mIsInitCalled so a later InitVNGDelay can run setup again. If the SDK's current
     * activity is the PermissionActivity, reflection reads its private dialogDeny and
     * dialogExplain fields. Each non-null dialog is dismissed and the activity is finished. Any
     * exception skips the remaining steps without a message.
     */
    @Override
    public void onStop() {
        Log.i("Native", "onStop VNG");
        mIsInitCalled = false;
        Activity mActivity = vng.com.gtsdk.core.helper.Utils.getActivity();
        if (mActivity instanceof PermissionActivity) {
            Class cls = mActivity.getClass();
            try {
                Field mPdd = cls.getDeclaredField("dialogDeny");
                mPdd.setAccessible(true);
                Object object = mPdd.get(mActivity);
                if (object != null) {
                    ((Dialog) object).dismiss();
                }
                Field mPde = cls.getDeclaredField("dialogExplain");
                mPde.setAccessible(true);
                object = mPde.get(mActivity);
                if (object != null) {
                    ((Dialog) object).dismiss();
                }
                mActivity.finish();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Each flag is checked again inside its 300 ms runnable, so a flag cleared in the meantime
     * cancels the retry. Example: if setup is still pending at restart, showPermissionActivity
     * runs after 300 ms, unless onComplete or onFail clears ms_shouldPermission first.
     */
    @Override
    public void onStart() {
        Log.i("Native", "onStart VNG");
        if(ms_shouldPermission){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(ms_shouldPermission){
                        showPermissionActivity();
                    }
                }
            }, 300);
        }
        if (ms_shouldShowLogin) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ms_shouldShowLogin) {
                        LoginInUIThread();
                    }
                }
            }, 300);
        }
    }
    /**
     * True from InitVNGDelay until GTSDK.INIT reports completion or failure; onStart uses it to
     * open the permission screen again.
     */
    static boolean ms_shouldPermission=false;
    @Override
    public void onSplashPlayFinished() {
        Log.i("Native", "onSplashPlayFinished VNG");

        //在视频播放完成后处理逻辑
        InitVNGDelay();
    }
    /**
     * Guards against repeated SDK setup. InitVNGDelay sets it, and Init and onStop clear it.
     */
    private static boolean mIsInitCalled =false;
    /**
     * Sets the guard and ms_shouldPermission, then posts GTSDK.INIT to the UI thread with an empty
     * partner list. On completion Unity receives OnInited. On failure the process is killed, so
     * Unity gets no failure message.
     */
    public static void InitVNGDelay(){
        if(mIsInitCalled) return;
        mIsInitCalled=true;
        ms_shouldPermission=true;
        Log.i("Native","InitVNGDelay");
        ms_kUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> partnerIds = new ArrayList<>();
                GTSDK.INIT(ms_kUnityActivity, partnerIds, new GTSDK.GTSDKListener() {
                    @Override
                    public void onComplete() {
                        UnityPlayer.UnitySendMessage(ms_kUnityGameObjectName, "OnInited", "");
                        ms_shouldPermission = false;
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        ms_shouldPermission = false;
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });
    }
    //初始化VNG，仅初始化一次
    public static void Init(Activity kUnityActivity,String kUnityGameObjectName,boolean bProduct) {
        // The guard is reset before the same-activity check, so even a repeated call with the
        // current activity clears it. Only a different activity replaces the stored name and
        // activity and registers another SocialVNG listener.
        mIsInitCalled=false;
        if (SocialVNG.ms_kUnityActivity == kUnityActivity) {
            return;
        }
        SocialVNG.ms_kUnityGameObjectName = kUnityGameObjectName;
        SocialVNG.ms_kUnityActivity = kUnityActivity;
        MobaGameUnityActivity.AddGameActivityEventListener(new SocialVNG());
        if (bProduct)
            ms_iProductEnv = 1;
        else ms_iProductEnv = 0;
        // While the splash video plays, setup waits for onSplashPlayFinished.
        if(MobaGameUnityActivity.IsSplashVedioPlaying()) {
            Log.i("Native", "Is Playing video");
            return;
        }
        //安卓中如果不需要在播完视频后进行初始化，则直接调用InitVNGDelay即可
        Log.i("Native", "Init VNG");
        InitVNGDelay();
    }

    /**
     * Passes IS_CHECK_SKIP_DEAR_GAMER as true. Below API level 23 it does nothing, and it never
     * changes ms_shouldPermission.
     */
    public static void showPermissionActivity() {
        // Show PermissionActivity (For API level above 23)
        if (Build.VERSION.SDK_INT >= 23) {
            Intent kBopenPermissionlIntent = new Intent(ms_kUnityActivity, PermissionActivity.class);
            kBopenPermissionlIntent.putExtra(PermissionActivity.IS_CHECK_SKIP_DEAR_GAMER, true);
            ms_kUnityActivity.startActivity(kBopenPermissionlIntent);
        }
    }

    /**
     * On success it overwrites only the userName entry, and Unity is not told when that happens.
     * Cancel and failure leave the map unchanged and send nothing.
     */
    public static void GetFBProfile() {
        GTFacebookSocial.getProfile(ms_kUnityActivity, new SocialListener<SocialUserInfo>() {
            @Override
            public void onSuccess(SocialUserInfo socialUserInfo) {
                ms_kLoginInformationMap.put("userName", socialUserInfo.name);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(String s) {

            }
        });
    }
    /**
     * Shared by both auto and shown login. Success fills every map key before OnLoginSuccessful,
     * so GetValue calls made on that message see the new values. Both outcomes clear
     * ms_shouldShowLogin, which stops onStart from retrying the login.
     */
    private static LoginListener loginListener = new LoginListener() {

        @Override
        public void onSuccess(UserInfo userInfo) {
            SocialVNG.ms_kLoginInformationMap.put("userID", userInfo.userId);
            SocialVNG.ms_kLoginInformationMap.put("userName", userInfo.displayName);
            SocialVNG.ms_kLoginInformationMap.put("sessionID", userInfo.sessionId);
            SocialVNG.ms_kLoginInformationMap.put("loginType", userInfo.getLoginType());
            SocialVNG.ms_kLoginInformationMap.put("Token", userInfo.token);
            SocialVNG.ms_kLoginInformationMap.put("GG_Authcode", userInfo.oauthen);
            SocialVNG.ms_kLoginInformationMap.put("socialID", userInfo.socialId);

            // Facebook login without a display name: fetch the profile name
            if (userInfo.getLoginType().equals("FB_VN") && userInfo.displayName.isEmpty()) {
                GetFBProfile();
            }
            UnityPlayer.UnitySendMessage(SocialVNG.ms_kUnityGameObjectName, "OnLoginSuccessful", "");
            ms_shouldShowLogin = false;
        }

        @Override
        public void onFail(Error error) {
            // The SDK error text is the message payload.
            UnityPlayer.UnitySendMessage(SocialVNG.ms_kUnityGameObjectName, "OnLoginFailed", error.getMessage());
            ms_shouldShowLogin = false;
        }

    };

    /**
     * Also replaces the stored activity with the one passed in, and later calls that use
     * ms_kUnityActivity act on it. The support request is built on the calling thread and shown
     * from the UI thread. Errors and completion are ignored, and nothing is sent to Unity.
     */
    public static void ShowCustomerSupport(Activity kUnityActivity, String sRoleName, String sLevel, String sGuild, String sContent, String sServerZone) {
        SocialVNG.ms_kUnityActivity = kUnityActivity;
        final CustomerSupportInfo kCustomerSupportInfo = new CustomerSupportInfo();
        kCustomerSupportInfo.setRoleName(sRoleName);
        kCustomerSupportInfo.setLevel(sLevel);
        kCustomerSupportInfo.setGuild(sGuild);
        kCustomerSupportInfo.setServerId(sServerZone);
        kCustomerSupportInfo.setContent(sContent);

        ms_kUnityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                GTSDK.showCustomerSuppport(ms_kUnityActivity, kCustomerSupportInfo, new CustomerSupportListener() {
                    @Override
                    public void onError(Error error) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });
    }
}
