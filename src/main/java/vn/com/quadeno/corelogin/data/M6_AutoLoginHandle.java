/*
 * An activity with no visible form that restores the last login. It reads the last channel type
 * from ShareReference. When that channel's stored entry exists, it starts the matching
 * verification, in most cases under a progress dialog, and the verification answers through one of
 * the listener methods. Successful answers go to onSucessful with the channel's type code. Errors
 * show a message that forces a new login.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.m6.guestlogin.listener.IFGGLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.utils.DialogManager;
import com.android.m6.utils.ShareReference;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/**
 * Logs in again with the channel of the last login (THE_LASTEST_LOGIN_TYPE) by verifying its
 * stored session. With no earlier login, or when the server refuses the session, the main login
 * screen opens instead.
 */
public class M6_AutoLoginHandle extends BaseSeaLogin
        implements IGuestLoginListener, IZingIDListener, IZaloLoginListener, IFGGLoginListener {
    /**
     * The last login type read in onCreate; onComplete uses it to tell a guest answer from a ZL_VN
     * answer with the same four-string signature.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_login_activity_newway);
        // The login container is hidden, so only the progress dialog shows while verification
        // runs.
        findViewById(R.id.loginContainer).setVisibility(View.GONE);
        type = ShareReference.get(this, "THE_LASTEST_LOGIN_TYPE");
        // A type is used only when its own stored entry also exists; otherwise control falls
        // through to the login screen.
        if ("GU_VN".equals(type) && ShareReference.isExist(this, "GU_VN")) {
            DialogManager.showProgress();
            M6_LoginVerification.VerifyGuestLogin(this, this);
        } else if ("FB_VN".equals(type) && ShareReference.isExist(this, "FB_VN")) {
            // processFBLogin runs without the progress dialog that the other branches open.
            processFBLogin(true);
        } else if ("ZM_VN".equals(type) && ShareReference.isExist(this, "ZM_VN")) {
            DialogManager.showProgress();
            M6_LoginVerification.VerfifyZingID(this, this);
        } else if ("ZL_VN".equals(type) && ShareReference.isExist(this, "ZL_VN")) {
            DialogManager.showProgress();
            M6_LoginVerification.VerifyZaloLogin(this, this);
        } else if ("GG_VN".equals(type) && ShareReference.isExist(this, "GG_VN")) {
            DialogManager.showProgress();
            M6_LoginVerification.VerfifyGoogleLogin(this, this);
        } else {
            showLoginUI(this);
        }
    }

    /** Guest (userID, sessionID, accountName, hasProtected) or Zalo (userID, sessionID, oauthCode, socialID). */
    @Override
    public void onComplete(String userID, String sessionID, String third, String fourth) {
        // Each callback closes the progress dialog first, so it does not stay over the next screen
        // or message.
        DialogManager.closeProcessDialog();
        if ("GU_VN".equals(type)) {
            // For a guest, HandleGuestLogin gets the third and fourth values and a callback that,
            // once run, opens MTO_MainLoginActivity with a fixed extra and finishes this activity.
            HandleGuestLogin(null, this, userID, sessionID, third, fourth, () -> {
                startActivity(new Intent(this, MTO_MainLoginActivity.class)
                        .putExtra(".2bc53241ea46deed40ea3d61878694fd", ".2bc53241ea46deed40ea3d61878694fd"));
                finish();
            });
        } else {
            // Any other type that reaches here is treated as ZL_VN; empty strings fill the fields
            // this channel does not supply.
            onSucessful(userID, "", sessionID, "ZL_VN", third, "", "", fourth);
        }
    }

    @Override
    public void onSuccess(String userID, String dob, String accName, String sessionID, String oauthCode, String socialID) {
        DialogManager.closeProcessDialog();
        // ZM_VN success; dob is not passed on.
        onSucessful(userID, accName, sessionID, "ZM_VN", oauthCode, "", "", socialID);
    }

    @Override
    public void onSuccess(String userID, String sessionID) {
        DialogManager.closeProcessDialog();
        onSucessful(userID, "", sessionID, "GG_VN", "", "", "", "");
    }

    @Override
    public void onError(String msg, String errorCode) {
        DialogManager.closeProcessDialog();
        // onError and onFailure both end in showMessageForceLogin; onFailure converts its integer
        // code to text so both can share that call.
        showMessageForceLogin(this, msg, errorCode);
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        DialogManager.closeProcessDialog();
        showMessageForceLogin(this, msg, errorCode + "");
    }
}
