/*
 * Runs the Facebook, guest and account-based sign-in flows against the SDK's login back end and
 * sends each successful sign-in to onSucessful. Each flow shows the progress dialog and calls an
 * M6_LoginRequest or M6_LoginVerification helper with a listener. When the ".EXT_INFO.VNG.MTO"
 * preference is non-empty, the flow first shows a UserInfoLayout. onSucessful caches the session
 * in ShareReference, posts a tracking form through a hidden WebView, and asks the server whether
 * to show a promotion popup. It then notifies the OnLoginListener observers in
 * GlobalData.observers and finishes the activity. A static stack of live instances, pushed in
 * onCreate and removed in onDestroy, lets getCurrentActivity return the top login screen.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.android.m6.dialog.MessageDialog;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.listener.M6_UpdateInfoListener;
import com.android.m6.guestlogin.listener.OnLoginListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.ui.UserInfoLayout;
import com.android.m6.utils.DialogManager;
import com.android.m6.utils.LogIUtils;
import com.android.m6.utils.ShareReference;
import com.android.m6.utils.Utils;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.EncodingUtils;

import java.util.Arrays;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;
import vng.com.gtsdk.core.helper.GTInstallation;

/**
 * The protected methods processFBLogin, loginGuest, ZingLogin, ProtectGuestAccount,
 * RecoverGuestLogin and forgotpass are the entry points available to subclasses. Each ends in
 * onSucessful, a message dialog, or a failure report through Utils.logincallbackfail. The
 * exception is forgotpass, which only ever shows a message.
 */
public abstract class BaseSeaLogin extends FragmentActivity {

    /**
     * Tracks which screen is showing. This class only ever sets it to Constants.UPDATEINFO_SCREEN,
     * just before it opens the update-info layout; it never reads it.
     */
    protected int currentScreen;

    /**
     * Public and static, so one value is shared by all instances and is reachable from outside the
     * class. onSucessful sets it just before showing a promotion. Its onCancel notifies the
     * observers, clears it back to null and finishes the activity.
     */
    public static M6_PromotionListener promotionListener = null;

    /**
     * Receives Facebook login results forwarded from onActivityResult. initFBSDK registers the
     * login callback on whichever manager this field holds at that moment. processFBLogin replaces
     * it before registering, so the callback and the forwarding always use the same instance.
     */
    private CallbackManager callbackManager;
    /**
     * Shared by every login screen in the process. It holds each instance from onCreate until
     * onDestroy, with the newest on top. Every access synchronizes on the stack itself.
     */
    private static Stack<BaseSeaLogin> mZActivitiesStack = new Stack<BaseSeaLogin>();

    /**
     * Returns the most recently created login screen that has not been destroyed. When none is
     * alive, it returns GlobalData.getOwnerActivity(). The read holds the stack's lock, so it
     * cannot interleave with a push in onCreate or a remove in onDestroy.
     */
    public static Activity getCurrentActivity() {
        synchronized (mZActivitiesStack) {
            return mZActivitiesStack == null ? GlobalData.getOwnerActivity() : mZActivitiesStack.size() == 0 ? GlobalData.getOwnerActivity() : mZActivitiesStack.peek();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        synchronized (mZActivitiesStack) {
            if (mZActivitiesStack == null) {
                mZActivitiesStack = new Stack<BaseSeaLogin>();
            }
            // Pushing here and removing in onDestroy keeps the stack equal to the set of live
            // screens. getCurrentActivity relies on that.
            mZActivitiesStack.push(this);
        }

        // Initialises the Facebook SDK before the CallbackManager below and any later LoginManager
        // use in this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        // Defaults the result to cancelled, so leaving the screen without completing a login
        // reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);

        // Analytics activation and conversion reporting are wrapped together. Any exception from
        // them is only printed, and the screen still opens.
        try {
            AppEventsLogger.activateApp(this);

            // The conversion id and label come from LogIUtils.retrieveKey under the keys
            // "conversion_id" and "mto_label". The value "0" and true are passed as given.
            AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
                    LogIUtils.retrieveKey(this.getApplicationContext(), "conversion_id"),
                    LogIUtils.retrieveKey(this.getApplicationContext(), "mto_label"),
                    "0", true);

            setResult(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        synchronized (mZActivitiesStack) {
            // Removal uses object identity, so only this instance leaves the stack, wherever it
            // sits.
            mZActivitiesStack.remove(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered in initFBSDK never receives the
        // login result after the Facebook login activity returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    boolean flag = false;

    /**
     * Common end of every successful sign-in. It caches the session, sends tracking, checks for a
     * promotion popup, then notifies all observers and finishes. The network work is asynchronous,
     * so this method returns before the observers are told. Callers pass "" for values their
     * channel lacks. Not every caller puts a Google auth code or social id in GGAuthcode and
     * SocialID: ProtectGuestAccount and RecoverGuestLogin put the email in GGAuthcode.
     */
    protected void onSucessful(final String userID, final String userName, final String sessionID, final String socialType, final String oauthCode, final String token_expirationtime, final String GGAuthcode, final String SocialID) {
        // Progress stays visible until the popup request below answers. Both of its callbacks
        // close it.
        DialogManager.showProgress();
        Log.d("VNG_SDK", "onSucessful");
        try {
            // Sends the success logs and the AppsFlyer registration event before anything else. A
            // failure in either skips the caching below but not the tracking and popup steps.
            LogIUtils.sendLog(userID, socialType, BaseSeaLogin.this, false);

            LogIUtils.sendAFRegistration(this);


            // Builds the cached session record for this channel. It is stored with the social type
            // itself as key, for example "GU_VN" or "FB_VN". The login flows test that key with
            // ShareReference.isExist to decide between verifying a returning user and requesting a
            // new account.
            JSONObject localJson = new JSONObject();
            localJson.put("OauthCode", oauthCode);
            localJson.put("SessionID", sessionID);
            localJson.put("UserID", userID);
            localJson.put("socialID", SocialID);
            localJson.put("channel", socialType);
            ShareReference.set(this, localJson.toString(), socialType);
            // The last login type and the user id are also kept under their own keys. initFBSDK's
            // cancel handler checks "userId" to decide whether to offer a retry dialog.
            ShareReference.set(this, socialType, "THE_LASTEST_LOGIN_TYPE");
            ShareReference.set(this, userID, "MTO_TRACKING_UID");
            ShareReference.set(this, userID, "userId");
            ShareReference.set(this, socialType, "MTO_TRACKING_SOCIALTYPE");
        } catch (Exception e1) {
            // Any failure while logging or caching is only logged, so the tracking post and popup
            // request below still run.
            Log.d("VNG_SDK", e1.getMessage().toString());
        }
        // This WebView is never added to a layout. It only sends the tracking form as a POST to
        // Constants.getURL.
        WebView webview = new WebView(this);
        // Reload the tracking page a limited number of times on connection errors
        webview.setWebViewClient(new WebViewClient() {
            // Per-WebView retry state: the cap on reloads, the URL of the previous error, and how
            // many times in a row that URL has failed.
            int MAX_RETRIES = 5;
            String lastFailingUrl;
            int retryCount;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // -6 is WebViewClient.ERROR_CONNECT, and only that code triggers a reload. On URL
                // A, the first failure sets retryCount to 1, because lastFailingUrl is still null,
                // and reloads. Each further failure on A adds one. The fifth failure reloads at 5,
                // and the sixth gives up at 6, so at most five reloads happen in a row.
                if (errorCode == -6) {
                    if (TextUtils.equals(lastFailingUrl, failingUrl)) {
                        retryCount++;
                    } else {
                        retryCount = 1;
                    }
                    if (retryCount <= MAX_RETRIES) {
                        System.out.println("onReceivedError --> reload");
                        view.reload();
                    } else {
                        System.out.println("Too many reload attempts. Giving up.");
                    }
                }
                // Updated for every error code, not only -6. Any error on a different URL in
                // between therefore resets the count to 1 for the next connection failure.
                lastFailingUrl = failingUrl;
            }
        });

        try {
            // The form carries the action name, GTInstallation.id(this) as firstInstallTime, the
            // app's package name, and the id of the user who just logged in.
            byte[] post = EncodingUtils.getBytes(
                    "do=Tracking.submitTracking&firstInstallTime="
                            + GTInstallation.id(this)
                            + "&package=" + getApplicationInfo().packageName + "&userID="
                            + userID, "BASE64");
            webview.postUrl(Constants.getURL(this), post);
            // History and saved form data are cleared right after the post is queued.
            webview.clearHistory();
            WebViewDatabase.getInstance(getApplicationContext()).clearFormData();
            // AppsFlyer attributes later events to this user id.
            AppsFlyerLib.getInstance().setCustomerUserId(userID);
        } catch (Exception e1) {
            Log.e("WebView", e1.getMessage());
            GTInstallation.id(this);
        }

        // Read once here and captured by the callbacks below. They hand it to every observer as
        // the country code.
        final String countryCode = ShareReference.get(getApplicationContext(), "country_login");
        RequestParams params = new RequestParams();
        params.put("do", "Popup.show");
        params.put("os", "android");
        params.put("lang", Utils.getcurrentLang());
        params.put("userID", userID);
        params.put("package", getPackageName());
        // Asks the server whether a promotion popup should be shown to this user. The first
        // argument is the timeout given to M6_HTTPModel.doPostWithTimeOut. Outside the path that
        // shows a promotion, every outcome below notifies the observers and finishes at once. A
        // failed request never stops the login.
        M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(this), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                DialogManager.closeProcessDialog();
                String mResponse = new String(response);
                try {
                    JSONObject localJson = new JSONObject(mResponse);
                    // Both keys are required. If "show" or "notify" is missing, getString throws
                    // and the catch below treats the response as having no promotion.
                    String isShow = localJson.getString("show");
                    String url = localJson.getString("notify");
                    // Only the exact string "true" shows the popup. Any other value, such as
                    // "True" or "1", takes the else branch.
                    if (isShow.equals("true")) {
                        // When a promotion is shown, the observers are not told yet. They are
                        // told, and the activity finishes, only when this onCancel runs.
                        promotionListener = new M6_PromotionListener() {
                            @Override
                            public void onCancel() {
                                for (OnLoginListener observer : GlobalData.observers) {
                                    observer.onLoginSuccessful(userID, userName,
                                            sessionID, socialType, countryCode, oauthCode, token_expirationtime, GGAuthcode, SocialID);
                                }
                                promotionListener = null;
                                finish();
                            }
                        };
                        try {
                            GrossPromotion.show(BaseSeaLogin.this, url, null);
                        } catch (Exception e) {
                            Log.e("ERROR IN SHOW PROMOTION", e.getMessage());
                            // If the popup cannot be shown, its cancel path runs at once, so the
                            // login still completes and the listener is cleared.
                            if (promotionListener != null) {
                                promotionListener.onCancel();
                            }
                        }
                    } else {
                        for (OnLoginListener observer : GlobalData.observers) {
                            observer.onLoginSuccessful(userID, userName, sessionID,
                                    socialType, countryCode, oauthCode, token_expirationtime, GGAuthcode, SocialID);
                        }
                        finish();
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed still counts as a successful login. It also
                    // stores "false" under "pmShow", after finish has been called.
                    for (OnLoginListener observer : GlobalData.observers) {
                        observer.onLoginSuccessful(userID, userName, sessionID,
                                socialType, countryCode, oauthCode, token_expirationtime, GGAuthcode, SocialID);
                    }
                    finish();
                    ShareReference.set(BaseSeaLogin.this, "false", "pmShow");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DialogManager.closeProcessDialog();
                // Same notification as the no-promotion branch, so a failed popup request ends the
                // login exactly as if no promotion existed.
                for (OnLoginListener observer : GlobalData.observers) {
                    observer.onLoginSuccessful(userID, userName, sessionID, socialType,
                            countryCode, oauthCode, token_expirationtime, GGAuthcode, SocialID);
                }
                finish();
            }
        });
    }

    /**
     * Shows a non-cancelable message. Its OK button dismisses it and sends the user back to the
     * main login screen through showLoginUI. The error argument is not used.
     */
    protected static void showMessageForceLogin(final Activity ctx,
                                                String mgs, String error) {

        final com.android.m6.dialog.MessageDialog dialog = new com.android.m6.dialog.MessageDialog(ctx,
                false, false);
        dialog.setText(mgs);
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoginUI(ctx);
            }
        };
        dialog.onOKbtnClick(onClick);
        dialog.show();
    }

    /**
     * Closes any progress dialog, opens MTO_MainLoginActivity, and finishes the given activity.
     * The new screen replaces the old one instead of stacking on it.
     */
    protected static void showLoginUI(Activity act) {
        DialogManager.closeProcessDialog();
        final Intent intentauto = new Intent(act, MTO_MainLoginActivity.class);
        act.startActivity(intentauto);
        act.finish();
    }

    /**
     * Entry point for Facebook login. With no network, only a message is shown. With no current
     * token, it starts an interactive login. With a valid token, it skips the Facebook dialog and
     * goes straight to the back end: it verifies if an "FB_VN" session is cached, and otherwise
     * requests a new login with the token. An expired token, or any exception, falls back to
     * interactive login. isdirectlogin is passed through to initFBSDK, where it decides whether a
     * cancel reports -1001 and finishes.
     */
    protected void processFBLogin(final boolean isdirectlogin) {
        if (Utils.isNetworkAvailable(this)) {
            try {
                // No token: log out any stale Facebook state and start fresh.
                if (AccessToken.getCurrentAccessToken() == null) {
                    FacebookSdk.sdkInitialize(BaseSeaLogin.this);
                    LoginManager.getInstance().logOut();
                    // A new manager is created before initFBSDK registers on it. onActivityResult
                    // reads this same field, so the result reaches the newly registered callback.
                    callbackManager = CallbackManager.Factory.create();
                    initFBSDK(isdirectlogin);
                    LoginManager.getInstance().logInWithReadPermissions(
                            BaseSeaLogin.this,
                            Arrays.asList("public_profile", "user_friends", "email"));

                } else {
                    // The valid-token branches end in HandleFBLogin, which closes this progress
                    // dialog, or in an onError that closes it.
                    DialogManager.showProgress();

                    if (!AccessToken.getCurrentAccessToken().isExpired()) {
                        // A cached "FB_VN" record means this device has logged in with Facebook
                        // before. The back end then verifies the Facebook user id instead of
                        // creating a new login.
                        if (ShareReference.isExist(this, "FB_VN")) {
                            System.out.println("FacebookResone: Success");
                            final String FBSocialID = AccessToken
                                    .getCurrentAccessToken().getUserId();
                            try {
                                // Runs asynchronously and independently of the verification. Its
                                // results land in preferences whenever the Graph call returns,
                                // which may be after the login has completed.
                                requestToken4Business();

                                // Any exception thrown while starting the verification is logged
                                // as a login failure with code "-9002" and shown as a message.
                                M6_LoginVerification.VerfifyFBLogin(this,
                                        FBSocialID, new IFBLoginListener() {

                                            @Override
                                            public void onError(String mgs, String errorcode) {
                                                DialogManager.closeProcessDialog();

                                                LogIUtils.sendLogLoginFail(
                                                        "FB_VN",
                                                        BaseSeaLogin.this,
                                                        errorcode, mgs, "");

                                                if (isdirectlogin) {
                                                    Utils.showMessage(
                                                            BaseSeaLogin.this,
                                                            mgs, errorcode);
                                                } else
                                                    Utils.showMessage(
                                                            BaseSeaLogin.this,
                                                            mgs, errorcode);
                                            }

                                            @Override
                                            public void onSuccess(
                                                    final String userID,
                                                    final String sessionID,
                                                    final String oauthCode,
                                                    final String socialID) {

                                                HandleFBLogin(userID, sessionID,
                                                        oauthCode, socialID);
                                            }
                                        });
                            } catch (Exception e) {
                                DialogManager.closeProcessDialog();
                                LogIUtils.sendLogLoginFail(
                                        "FB_VN",
                                        BaseSeaLogin.this, "-9002",
                                        e.getMessage(), "");
                                Utils.showMessage(BaseSeaLogin.this, e.getMessage() + "", "");
                            }

                        } else {
                            // No cached record: the back end receives both the Facebook user id
                            // and the access token to create or look up the account.
                            final String FBSocialID = AccessToken
                                    .getCurrentAccessToken().getUserId();
                            M6_LoginRequest.requestFBLogin(this, FBSocialID,
                                    AccessToken.getCurrentAccessToken()
                                            .getToken(), new IFBLoginListener() {

                                        @Override
                                        public void onError(String mgs, String errorcode) {
                                            DialogManager.closeProcessDialog();
                                            LogIUtils.sendLogLoginFail(
                                                    "FB_VN",
                                                    BaseSeaLogin.this, errorcode,
                                                    mgs, "");
                                            if (isdirectlogin) {
                                                Utils.showMessage(
                                                        BaseSeaLogin.this, mgs,
                                                        errorcode);
                                            } else
                                                Utils.showMessage(
                                                        BaseSeaLogin.this, mgs,
                                                        errorcode);
                                        }

                                        @Override
                                        public void onSuccess(
                                                final String userID,
                                                final String sessionID,
                                                final String oauthCode,
                                                final String socialID) {
                                            HandleFBLogin(userID, sessionID,
                                                    oauthCode, socialID);
                                        }
                                    });
                        }

                    } else {
                        // Expired token: the SDK is asked to log in again interactively. This
                        // registers on the existing callbackManager, the one created in onCreate
                        // or by an earlier call, without replacing it.
                        initFBSDK(isdirectlogin);
                        LoginManager.getInstance().logInWithReadPermissions(
                                BaseSeaLogin.this,
                                Arrays.asList("public_profile", "user_friends", "email"));
                    }

                }
            } catch (Exception e) {
                // Any exception in the token checks falls back to an interactive login, after the
                // progress dialog is closed.
                DialogManager.closeProcessDialog();
                initFBSDK(isdirectlogin);
                LoginManager.getInstance().logInWithReadPermissions(
                        BaseSeaLogin.this,
                        Arrays.asList("public_profile", "user_friends", "email"));
            }
        } else {
            // No back-end or Facebook call is made without a network. The user only sees the
            // poor-network message.
            Utils.showMessage(BaseSeaLogin.this, getString(R.string.mto_payment_network_poor), "");
        }

    }

    /**
     * Common success step for both Facebook paths. When the ".EXT_INFO.VNG.MTO" preference is
     * non-empty, it first shows the update-info form. Completing or cancelling the form makes the
     * same onSucessful call. Otherwise it calls onSucessful at once. The user name is always
     * passed as "" and the channel as "FB_VN".
     */
    private void HandleFBLogin(final String _userID, final String sessionID,
                               final String oauthCode, final String FBSocialID) {
        final String bypass = ShareReference.get(this, ".EXT_INFO.VNG.MTO");
        // The dialog is closed before the update-info form appears. It is reopened just before
        // onSucessful, which expects it to be showing.
        DialogManager.closeProcessDialog();
        if (!TextUtils.isEmpty(bypass)) {
            final UserInfoLayout updateinfo = new UserInfoLayout(this, _userID,
                    sessionID);
            currentScreen = Constants.UPDATEINFO_SCREEN;
            updateinfo.createUI(BaseSeaLogin.this, "FB_VN",
                    new M6_UpdateInfoListener() {

                        @Override
                        public void onComplete(View updateInfoLayout) {
                            DialogManager.showProgress();
                            onSucessful(_userID, "", sessionID,
                                    "FB_VN", oauthCode, "", "", FBSocialID);
                        }

                        @Override
                        public void onCancel(View updateInfoLayout) {
                            DialogManager.showProgress();
                            onSucessful(_userID, "", sessionID,
                                    "FB_VN", oauthCode, "", "", FBSocialID);
                        }

                    });
        } else {
            DialogManager.showProgress();
            onSucessful(_userID, "", sessionID, "FB_VN", oauthCode,
                    "", "", FBSocialID);
        }

    }

    /**
     * Fetches the Facebook token_for_business and email for the current access token. It stores
     * them under "token_for_business" and "fbEmail", and stores the access token under "fbToken".
     * Every exception is swallowed, so a failure here never affects the login flow that called it.
     */
    private void requestToken4Business() {
        try {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object,
                                                GraphResponse response) {
                            // If the Graph call fails with no raw body, nothing is stored and the
                            // old preference values stay.
                            if (response.getRawResponse() != null) {
                                try {
                                    // Parses the raw body instead of the callback's JSONObject.
                                    // Both fields must be present.
                                    JSONObject localJ = new JSONObject(response.getRawResponse());
                                    ShareReference.set(BaseSeaLogin.this,
                                            localJ.getString("token_for_business"),
                                            "token_for_business");
                                    ShareReference.set(BaseSeaLogin.this,
                                            localJ.getString("email"),
                                            "fbEmail");
                                    ShareReference.set(BaseSeaLogin.this,
                                            AccessToken
                                                    .getCurrentAccessToken()
                                                    .getToken(), "fbToken");
                                } catch (JSONException e) {
                                    // If email is missing, getString throws after
                                    // token_for_business was stored, and this catch then clears it
                                    // as well. "fbToken" is left unchanged on this path.
                                    ShareReference.set(BaseSeaLogin.this,
                                            "",
                                            "token_for_business");
                                    ShareReference.set(BaseSeaLogin.this,
                                            "",
                                            "fbEmail");
                                    e.printStackTrace();
                                }
                            } else {
                                System.out.println("ERROR IN GET TOKEN FOR BUSINESS: GraphResponse: null");
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Asks only for the two fields read above.
            parameters.putString("fields", "token_for_business,email");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            System.out.println("ERROR IN GET TOKEN FOR BUSINESS: " + e.getMessage());

        }

    }

    /**
     * Registers the login callback on the LoginManager with the current callbackManager. It must
     * run before logInWithReadPermissions, or the login result has no handler. A success continues
     * in requestNewMeRequest. A cancel or error shows a Retry dialog that logs out and restarts
     * processFBLogin(false).
     */
    private void initFBSDK(final boolean directlogin) {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // directlogin is carried into the next step, so a later Graph error can
                        // retry with the same mode.
                        requestNewMeRequest(loginResult, directlogin);
                    }

                    @Override
                    public void onCancel() {
                        DialogManager.closeProcessDialog();
                        // The retry dialog appears only if a user id was stored by an earlier
                        // successful login. A first-time user who cancels gets no dialog.
                        if (ShareReference.get(BaseSeaLogin.this,
                                "userId") != null) {
                            final com.android.m6.dialog.MessageDialog dialog = new com.android.m6.dialog.MessageDialog(
                                    BaseSeaLogin.this, false, false);
                            View.OnClickListener onClick = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    LoginManager.getInstance().logOut();
                                    processFBLogin(false);
                                    dialog.dismiss();
                                }
                            };
                            dialog.onOKbtnClick(onClick);
                            dialog.setButtonMessage("Retry");
                            dialog.setText(getString(R.string.mto_network_error));
                            dialog.show();
                        }
                        // A direct login that is cancelled reports -1001 to the caller and closes
                        // this screen. When a user id is stored, this runs even though the retry
                        // dialog was just shown.
                        if (directlogin) {
                            Log.d("VNG_LOG", "directlogin facebook = true");
                            Utils.logincallbackfail(
                                    "-1001",
                                    "User cancels facebook login");
                            finish();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        DialogManager.closeProcessDialog();
                        final com.android.m6.dialog.MessageDialog dialog = new com.android.m6.dialog.MessageDialog(
                                BaseSeaLogin.this, false, false);
                        View.OnClickListener onClick = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                LoginManager.getInstance().logOut();
                                processFBLogin(false);
                                dialog.dismiss();
                            }
                        };
                        dialog.onOKbtnClick(onClick);
                        dialog.setButtonMessage("Retry");
                        dialog.setText("Error FB :" + exception.getMessage());
                        dialog.show();
                    }
                });
    }

    /**
     * Runs after a successful interactive Facebook login. It makes a Graph me request to confirm
     * the new token and then follows the same cached-or-new split as processFBLogin. On the cached
     * path, a verification error is reported through Utils.logincallbackfail, while processFBLogin
     * shows a message instead. The me response body itself is not used.
     */
    private void requestNewMeRequest(final LoginResult loginresult,
                                     final boolean isdirect) {
        GraphRequest
                .newMeRequest(loginresult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject me,
                                                    GraphResponse response) {
                                // A Graph error shows a Retry dialog with the error text. Retrying
                                // calls processFBLogin with the original mode and, unlike the
                                // retries in initFBSDK, does not log out first.
                                if (response.getError() != null) {
                                    DialogManager.closeProcessDialog();
                                    final com.android.m6.dialog.MessageDialog dialog = new com.android.m6.dialog.MessageDialog(
                                            BaseSeaLogin.this, false,
                                            false);
                                    View.OnClickListener onClick = new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            processFBLogin(isdirect);
                                            dialog.dismiss();
                                        }
                                    };
                                    dialog.onOKbtnClick(onClick);
                                    dialog.setButtonMessage("Retry");
                                    dialog.setText(getString(
                                            R.string.mto_login_with_facebook_failed,
                                            (""
                                                    + response
                                                    .getError())));
                                    dialog.show();
                                } else {

                                    final String FBSocialID = loginresult
                                            .getAccessToken().getUserId();
                                    // A cached "FB_VN" record chooses verification of the Facebook
                                    // user id; otherwise a new back-end login is requested with
                                    // the token.
                                    if (ShareReference.isExist(
                                            BaseSeaLogin.this,
                                            "FB_VN")) {
                                        System.out
                                                .println("FB cache data exists");
                                        requestToken4Business();
                                        try {
                                            M6_LoginVerification.VerfifyFBLogin(
                                                    BaseSeaLogin.this,
                                                    FBSocialID,
                                                    new IFBLoginListener() {

                                                        @Override
                                                        public void onError(
                                                                String mgs,
                                                                String errorcode) {
                                                            DialogManager
                                                                    .closeProcessDialog();
                                                            // Verification failure goes straight to the caller's
                                                            // failure callback, with the server's code and
                                                            // message, and no dialog.
                                                            Utils.logincallbackfail(
                                                                    errorcode,
                                                                    mgs);
                                                        }

                                                        @Override
                                                        public void onSuccess(
                                                                final String userID,
                                                                final String sessionID,
                                                                final String oauthCode,
                                                                final String socialID) {
                                                            HandleFBLogin(
                                                                    userID,
                                                                    sessionID,
                                                                    oauthCode,
                                                                    socialID);
                                                        }
                                                    });
                                        } catch (Exception e) {
                                            DialogManager
                                                    .closeProcessDialog();
                                            Utils.showMessage(
                                                    BaseSeaLogin.this,
                                                    e.getMessage(), "-9002");
                                        }

                                    } else {
                                        System.out
                                                .println("FB cache data dosen't exist");
                                        requestToken4Business();
                                        try {
                                            // After a successful LoginManager login the SDK has
                                            // set the current access token, so this is the token
                                            // just granted.
                                            M6_LoginRequest
                                                    .requestFBLogin(
                                                            BaseSeaLogin.this,
                                                            FBSocialID,
                                                            AccessToken
                                                                    .getCurrentAccessToken()
                                                                    .getToken(),
                                                            new IFBLoginListener() {

                                                                @Override
                                                                public void onError(
                                                                        String mgs,
                                                                        String errorcode) {
                                                                    DialogManager
                                                                            .closeProcessDialog();
                                                                    Utils.showMessage(
                                                                            BaseSeaLogin.this,
                                                                            mgs,
                                                                            errorcode);
                                                                }

                                                                @Override
                                                                public void onSuccess(
                                                                        final String userID,
                                                                        final String sessionID,
                                                                        final String oauthCode,
                                                                        final String socialID) {
                                                                    HandleFBLogin(
                                                                            userID,
                                                                            sessionID,
                                                                            oauthCode,
                                                                            socialID);
                                                                }
                                                            });
                                        } catch (Exception e) {
                                            // Exceptions while starting the request are shown
                                            // wrapped in the "login with Facebook failed" string.
                                            DialogManager
                                                    .closeProcessDialog();
                                            Utils.showMessage(
                                                    BaseSeaLogin.this,
                                                    getString(
                                                            R.string.mto_login_with_facebook_failed,
                                                            (e
                                                                    .getMessage() + "")),
                                                    "");
                                        }
                                    }
                                }
                            }
                        }).executeAsync();
    }

    /**
     * A cached "GU_VN" record means this device already has a guest account, so it is verified.
     * Otherwise the back end creates a new guest. The listener goes only to the verify path, so
     * only returning guests can be forced to protect their account.
     */
    protected void loginGuest(final Activity act, final String logintype,
                              final IForceRGAListener listener) {
        DialogManager.showProgress();
        if (ShareReference.isExist(act, "GU_VN")) {
            verifyuserIDGuest(act, logintype, listener);
        } else {
            requestnewuserIDGuestLogin(act, logintype);
        }
    }

    /**
     * Verifies the cached guest account. On success, it rewrites the "GU_VN" record and continues
     * in HandleGuestLogin, first showing the update-info form when the bypass preference is
     * non-empty. On error, it logs the failure and either reports -1001 or shows the message.
     */
    private void verifyuserIDGuest(final Activity act, final String logintype,
                                   final IForceRGAListener listener) {
        DialogManager.showProgress();
        M6_LoginVerification.VerifyGuestLogin(act, new IGuestLoginListener() {

            @Override
            public void onError(String mgs, String errorcode) {
                DialogManager.closeProcessDialog();
                LogIUtils.sendLogLoginFail("GU_VN", act, errorcode,
                        mgs, "");
                // A logintype equal to this marker string reports the failure to the caller with
                // -1001. Any other value shows the server's message in a dialog.
                if (logintype.equals(".bc9783a307f341dbb32a9f15e863b012")) {
                    Utils.logincallbackfail("-1001", mgs);
                } else {
                    Utils.showMessage(act, mgs, errorcode);
                }

            }

            @Override
            public void onComplete(final String uID, final String SessionID,
                                   final String AccountName, final String hasprotected) {
                DialogManager.closeProcessDialog();
                // Stores a minimal record with only UserID and SessionID. onSucessful later
                // overwrites it with the full record for "GU_VN".
                JSONObject response = new JSONObject();
                try {
                    response.put("UserID", uID);
                    response.put("SessionID", SessionID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShareReference.set(act, response.toString(), "GU_VN");
                final String bypass = ShareReference.get(act, ".EXT_INFO.VNG.MTO");
                if (!TextUtils.isEmpty(bypass)) {
                    final UserInfoLayout updateinfo = new UserInfoLayout(act, uID,
                            SessionID);
                    currentScreen = Constants.UPDATEINFO_SCREEN;
                    updateinfo.createUI(act, "GU_VN",
                            new M6_UpdateInfoListener() {

                                @Override
                                public void onComplete(View updateInfoLayout) {
                                    // Completing and cancelling the form both continue the same
                                    // way. The form view is passed along so HandleGuestLogin can
                                    // hide it if it forces account protection.
                                    HandleGuestLogin(updateInfoLayout, act, uID,
                                            SessionID, AccountName, hasprotected,
                                            listener);

                                }

                                @Override
                                public void onCancel(View updateInfoLayout) {
                                    HandleGuestLogin(updateInfoLayout, act, uID,
                                            SessionID, AccountName, hasprotected,
                                            listener);

                                }
                            });
                } else {
                    HandleGuestLogin(null, act, uID, SessionID, AccountName,
                            hasprotected, listener);
                }

            }
        });

    }

    /**
     * Creates a new guest account. The result goes directly to onSucessful, optionally after the
     * update-info form, without the protection counter in HandleGuestLogin. No "GU_VN" record is
     * written here; onSucessful writes it, so the next loginGuest takes the verify path.
     */
    private void requestnewuserIDGuestLogin(final Activity act,
                                            final String logintype) {
        DialogManager.showProgress();
        M6_LoginRequest.GuestLogin(act, new IGuestLoginListener() {

            @Override
            public void onError(String mgs, String errorcode) {
                DialogManager.closeProcessDialog();
                LogIUtils.sendLogLoginFail("GU_VN", act, errorcode,
                        mgs, "");
                // Same marker test as in verifyuserIDGuest: the marker value reports -1001, and
                // any other value shows a dialog.
                if (logintype.equals(".bc9783a307f341dbb32a9f15e863b012")) {
                    Utils.logincallbackfail("-1001", mgs);
                } else {
                    Utils.showMessage(act, mgs, errorcode);
                }

            }

            @Override
            public void onComplete(final String uID, final String SessionID,
                                   final String AccountName, final String hasprotected) {
                DialogManager.closeProcessDialog();
                final String bypass = ShareReference.get(act, ".EXT_INFO.VNG.MTO");
                if (!TextUtils.isEmpty(bypass)) {
                    final UserInfoLayout updateinfo = new UserInfoLayout(act, uID,
                            SessionID);
                    currentScreen = Constants.UPDATEINFO_SCREEN;
                    updateinfo.createUI(act, "GU_VN",
                            new M6_UpdateInfoListener() {

                                @Override
                                public void onComplete(View updateInfoLayout) {
                                    // The form is hidden before onSucessful, so it is not left on
                                    // screen while the popup request runs.
                                    if (updateInfoLayout != null)
                                        updateInfoLayout.setVisibility(View.GONE);
                                    onSucessful(uID, AccountName, SessionID,
                                            "GU_VN", "", "", "",
                                            "");
                                }

                                @Override
                                public void onCancel(View updateInfoLayout) {
                                    if (updateInfoLayout != null)
                                        updateInfoLayout.setVisibility(View.GONE);
                                    onSucessful(uID, AccountName, SessionID,
                                            "GU_VN", "", "", "",
                                            "");
                                }
                            });
                } else
                    onSucessful(uID, AccountName, SessionID, "GU_VN",
                            "", "", "", "");
            }
        });

    }

    /**
     * Finishes a login on the "ZL_VN" channel. The user name comes from
     * profile.result.displayName. When the profile is null, or lacks that path so JSON parsing
     * throws, the login still completes with an empty user name.
     */
    private void HandleZaloLogin(JSONObject profile, final String uID,
                                 final String SessionID, final String Oauthcode, final String socialID) {
        try {
            DialogManager.showProgress();
            if (profile != null) {
                String username = profile.getJSONObject("result").getString(
                        "displayName");
                onSucessful(uID, username, SessionID, "ZL_VN", Oauthcode, "", "", socialID);
            } else {
                Log.d("VNG_LOG", "ZaloSDK.Instance.getProfile is not response");
                onSucessful(uID, "", SessionID, "ZL_VN", Oauthcode, "", "", socialID);
            }
        } catch (JSONException e) {
            Log.e("VNG_SDK", e.getMessage());
            onSucessful(uID, "", SessionID, "ZL_VN", Oauthcode, "", "", socialID);
        }

    }

    /**
     * Logs in with a user name and password, both trimmed, on the "ZM_VN" channel. On success, it
     * continues to onSucessful, first showing the update-info form when the bypass preference is
     * non-empty. On failure, it logs and shows the server message in a dialog.
     */
    protected void ZingLogin(final Activity act, final String _userName,
                             final String _passWord, final String logintype) {
        DialogManager.showProgress();
        M6_LoginRequest.requestZingID(act, _userName.toString().trim(),
                _passWord.toString().trim(), new IZingIDListener() {

                    @Override
                    public void onSuccess(final String userID, final String dob,
                                          final String accname, final String sessionID, final String oauthCode, final String socialID) {
                        DialogManager.closeProcessDialog();
                        final String bypass = ShareReference.get(act, ".EXT_INFO.VNG.MTO");
                        if (!TextUtils.isEmpty(bypass)) {
                            final UserInfoLayout updateinfo = new UserInfoLayout(act,
                                    userID, sessionID);
                            currentScreen = Constants.UPDATEINFO_SCREEN;
                            // Completing and cancelling the form lead to the same onSucessful
                            // call, with the returned account name as the user name.
                            updateinfo.createUI(act, "ZM_VN",
                                    new M6_UpdateInfoListener() {

                                        @Override
                                        public void onComplete(View updateInfoLayout) {
                                            onSucessful(userID, accname, sessionID,
                                                    "ZM_VN", oauthCode, "", "", socialID);

                                        }

                                        @Override
                                        public void onCancel(View updateInfoLayout) {
                                            onSucessful(userID, accname, sessionID,
                                                    "ZM_VN", oauthCode, "", "", socialID);
                                        }
                                    });
                        } else
                            onSucessful(userID, accname, sessionID, "ZM_VN",
                                    oauthCode, "", "", socialID);
                    }

                    @Override
                    public void onFailure(final int errorcode, final String mgs) {
                        DialogManager.closeProcessDialog();
                        LogIUtils.sendLogLoginFail("ZM_VN", act,
                                errorcode + "", mgs, "");
                        // The dialog's OK only dismisses it, except for the marker logintype
                        // below. So a normal failure leaves the user on the login screen to try
                        // again.
                        final MessageDialog dialog = new MessageDialog(act, false, false);
                        dialog.setText(mgs);
                        View.OnClickListener onClick = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // For this marker value, the failure is also reported to the
                                // caller with -1001 and the screen closes.
                                if (logintype
                                        .equals(".5759960096cfe00e32b0a2e61748605d")) {
                                    Utils.logincallbackfail("-1001", mgs);
                                    finish();
                                }

                            }
                        };
                        dialog.onOKbtnClick(onClick);
                        dialog.show();
                    }
                });
    }

    /**
     * Attaches an email and password, both trimmed, to the current guest account. On success, a
     * dialog naming the email is shown, and its OK completes the login as "GU_VN". On error, it
     * logs the failure, with the email, and shows the description. On cancel, it only shows a
     * cancel message.
     */
    protected void ProtectGuestAccount(final Activity act, final String _email,
                                       final String _passWord) {
        DialogManager.showProgress();
        M6_LoginRequest.ProtectAccount(act, _email.toString().trim(),
                _passWord.toString().trim(), new M6_MappingListener() {

                    @Override
                    public void onResult(final String userID, final String accountName,
                                         final String email, final String sessionID) {
                        DialogManager.closeProcessDialog();
                        final MessageDialog dialog = new MessageDialog(act, false, false);
                        dialog.setText(getResources().getString(R.string.mto_txtmsg_protectaccount, email));
                        View.OnClickListener onClick = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Passes the email in the GGAuthcode position of onSucessful. The
                                // oauth code and social id are empty.
                                onSucessful(userID, accountName, sessionID,
                                        "GU_VN", "", "", email, "");
                            }
                        };
                        dialog.onOKbtnClick(onClick);
                        dialog.show();

                    }

                    @Override
                    public void onError(final String errorCode, final String description) {
                        DialogManager.closeProcessDialog();
                        LogIUtils.sendLogLoginFail("GU_VN", act,
                                errorCode + "", description, _email);
                        Utils.showMessage(act, description, "");
                    }

                    @Override
                    public void onCancel(final String userID, final String sessionID) {
                        DialogManager.closeProcessDialog();
                        Utils.showMessage(act, getResources().getString(R.string.title_cancel_protect_account), "");
                    }
                });
    }

    /**
     * Recovers a guest account from an email and password, both trimmed. Success logs straight in
     * as "GU_VN". Errors only show the description.
     */
    protected void RecoverGuestLogin(final Activity act, final String _email,
                                     final String _pass) {
        DialogManager.showProgress();
        M6_LoginRequest.RecoveryAccount(act,
                _email.toString().trim(), _pass.toString().trim(), new M6_RecoverListener() {

                    @Override
                    public void onResult(final String userID, final String accountName,
                                         final String email, final String sessionID) {
                        DialogManager.closeProcessDialog();
                        // Passes the email in the GGAuthcode position and the session id in the
                        // SocialID position of onSucessful.
                        onSucessful(userID, accountName, sessionID,
                                "GU_VN", "", "", email, sessionID);
                    }

                    @Override
                    public void onError(final String errorCode, final String description) {
                        DialogManager.closeProcessDialog();
                        Utils.showMessage(act, description, "");
                    }
                });

    }

    /**
     * Requests a password reset for the trimmed email. Success shows a message naming that email.
     * Neither outcome logs the user in.
     */
    protected void forgotpass(final Activity act, final String _email) {
        DialogManager.showProgress();
        M6_LoginRequest.ForgetPassword(act, _email.toString().trim(), new M6_ForgetPasswordListner() {

            @Override
            public void onSuccess() {
                DialogManager.closeProcessDialog();
                Utils.showMessage(
                        act,
                        getResources().getString(
                                R.string.mto_txtmsg_resetpassword, _email
                                        .toString().trim()), "");
            }

            @Override
            public void onError(String errorCode, String description) {
                DialogManager.closeProcessDialog();
                Utils.showMessage(act, description, "");
            }
        });
    }

    /**
     * Decides, after a returning guest is verified, whether to force account protection or finish
     * the login. It counts logins in the "counter" preference against a limit stored in the JSON
     * under "4450544b2e42414e". Once the count reaches the limit and the account is unprotected,
     * it calls listener.onForceProtectGuestAccount instead of onSucessful.
     */
    protected void HandleGuestLogin(View updateinfoview, final Activity act,
                                    final String uID, final String SessionID, final String AccountName,
                                    final String hasprotected, final IForceRGAListener listener) {
        DialogManager.showProgress();
        // No stored limit means no forcing: the login completes at once.
        if (ShareReference.isExist(act, "4450544b2e42414e")) {
            DialogManager.closeProcessDialog();
            try {
                JSONObject jSonRefer = new JSONObject(ShareReference.get(act,
                        "4450544b2e42414e"));// get referance, content info
                System.out.println("Get counter" + jSonRefer);
                // The limit must be a numeric string. Otherwise parsing throws into the catch
                // below.
                int counter = Integer.parseInt(jSonRefer.getString("counter"));
                // The count starts at 1 and grows by one per login but never past the limit. With
                // a limit of 3 and no stored count, the logins store 1, 2, 3, and then stay at 3.
                // The check below passes on the third login and on every later one.
                if (ShareReference.isExist(act, "counter")) {
                    int _counter_setting = Integer.parseInt(ShareReference.get(
                            act, "counter")) + 1;
                    if (_counter_setting <= counter) // nhỏ hơn hoặc bằng counter
                        // trên client, tăng counter lên 1
                        ShareReference.set(act, _counter_setting + "", "counter");
                } else
                    ShareReference.set(act, "1", "counter");
                int counterincache = Integer.parseInt(ShareReference.get(act,
                        "counter"));
                // Only the literal "false", in any letter case, counts as unprotected. Any other
                // value of hasprotected lets the login finish even above the limit.
                if ((counterincache >= counter)
                        && hasprotected.equalsIgnoreCase("false")) {
                    if (updateinfoview != null)
                        updateinfoview.setVisibility(View.GONE);
                    // The update-info form is hidden first, and onSucessful is not called, so the
                    // login is left to whatever the listener does.
                    listener.onForceProtectGuestAccount();
                } else
                    onSucessful(uID, AccountName, SessionID, "GU_VN",
                            "", "", "", "");
            } catch (Exception e) {
                // A parse failure here is only logged. Neither the listener nor onSucessful is
                // called, and the progress dialog is already closed.
                Log.e("HandleGuestLogin", e.toString());
            }

        } else {
            DialogManager.closeProcessDialog();
            onSucessful(uID, AccountName, SessionID, "GU_VN", "",
                    "", "", "");
        }
    }

}
