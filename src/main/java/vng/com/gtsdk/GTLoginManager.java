package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import com.android.m6.enums.ELoginOption;
import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.OnLoginListener;
import com.android.m6.utils.SocialManagement;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.ErrorCode;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * The GT login, run on the M6 login flow: its login screen (guest, Facebook, Zing ID) or its auto
 * login with the saved session. M6 is initialised on the first login. Each M6 result is handed on to
 * the listener of the latest call, a success as a saved UserInfo (so GTSDK.currentUserInfo has it).
 */
public class GTLoginManager {
    public static GTLoginManager shared = new GTLoginManager();
    private LoginListener listener;
    private boolean m6Ready;
    /** The activity that M6 is starting on: it asks there for its permissions. */
    private Activity m6Starting;

    public static void showLogin(Activity activity, LoginListener listener) {
        shared.login(activity, ELoginOption.ALWAYS_SHOW_UI, listener);
    }

    /** With no saved session, or one the server refuses, M6 opens the login screen. */
    public static void autoLogin(Activity activity, LoginListener listener) {
        shared.login(activity, ELoginOption.AUTO_LOGIN, listener);
    }

    /** Ends both sessions: the GT user (a guest's record stays for the next guest login) and M6's. */
    public static void logout(Activity activity) {
        UserInfo user = UserInfo.currentUser();
        if (user != null) user.logout();
        Utils.saveInt(0, "lastLoginType");
        M6_LoginManager.getInstance().Logout(activity, () -> { });
    }

    /** The game activity's results: a Facebook sign-in that the profile call started there. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SocialManagement.fbsocialcallback != null)
            SocialManagement.fbsocialcallback.onActivityResult(requestCode, resultCode, data);
    }

    /** The game activity's permission answers, for M6's request while it starts. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (m6Starting != null)
            BaseActivity.handleRuntimePermissionResult(m6Starting, requestCode, permissions, grantResults);
    }

    private void login(final Activity activity, final ELoginOption option, LoginListener loginListener) {
        listener = loginListener;
        if (m6Ready) {
            M6_LoginManager.getInstance().login(activity, option);
            return;
        }
        m6Starting = activity;
        M6_LoginManager.init(activity, Constants.PRODUCTION_ENVIRONMENT, () -> {
            m6Starting = null;
            m6Ready = true;
            M6_LoginManager.getInstance().registerLoginListener(m6Listener);
            M6_LoginManager.getInstance().login(activity, option);
        });
    }

    /** M6's channel tag ("GU_VN", "FB_VN", ...) gives the GT login type of the same name. */
    private static int typeOf(String socialType) {
        String name = socialType.split("_")[0];
        for (int type = 1; type <= 10; type++) {
            if (UserInfo.stringType(type).equals(name)) return type;
        }
        return 0;
    }

    private final OnLoginListener m6Listener = new OnLoginListener() {
        @Override
        public void onLoginSuccessful(String userID, String userName, String sessionID, String socialType, String country,
                                      String oauthCode, String expiry, String ggAuthCode, String socialID) {
            try {
                UserInfo user = new UserInfo(new JSONObject().put("userId", userID).put("displayName", userName)
                        .put("sessionId", sessionID).put("type", typeOf(socialType))
                        .put("lastUpdateSession", System.currentTimeMillis() / 1000).put("token", oauthCode)
                        .put("oauthen", ggAuthCode).put("socialID", socialID).put("sdkCountry", country).toString());
                user.save();
                listener.onSuccess(user);
            } catch (Exception e) {
                listener.onFail(new Error(e.getMessage()));
            }
        }

        @Override
        public void onLoginFailed(String code, String message) {
            listener.onFail(new Error(message));
        }

        @Override
        public void onLoginCanceled() {
            listener.onFail(new Error(ErrorCode.CANCEL_LOGIN_CODE.getErrorCodeWithPrefix()));
        }
    };
}
