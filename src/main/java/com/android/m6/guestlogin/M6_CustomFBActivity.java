/*
 * Signs the user in with the Facebook SDK when needed, then fetches /me/friends with the picture
 * and name fields and passes the response's data array to
 * M6_LoginManager.fbtaskcompleted.onSuccess. onCreate starts LoginFB4x, which reuses a valid
 * access token, or logs out an expired one and calls requestLoginAndGetFriends for a fresh login.
 * State lives in static fields so it survives recreation: the loading dialog also guards against
 * starting twice, retry counts login errors, and callbackManager2 must receive onActivityResult
 * for the login callback to fire. The activity finishes as soon as the friends request is sent,
 * and the result reaches the listener later.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.m6.dialog.LoadingDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quadeno.mb.sdk.R;

import java.util.Arrays;

import org.json.JSONArray;

public class M6_CustomFBActivity extends Activity {
    /**
     * Non-null while a flow is running; onCreate skips login when it finds one, and onDestroy
     * clears it.
     */
    private static LoadingDialog loading = null;
    private static JSONArray array = null;
    /**
     * Created for each login attempt; onActivityResult forwards login results to it.
     */
    private static CallbackManager callbackManager2 = null;
    /**
     * Counts login errors across recreated instances, because recreate builds a new object while
     * static fields persist.
     */
    private static int retry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        try {
            // A dialog left over from another instance means a flow is already running, so this
            // instance stops here without logging in.
            if (loading == null) {
                loading = new LoadingDialog(this, false, false);
            } else {
                return;
            }
            LoginFB4x();
        } catch (Exception ex) {
            System.out.println("Error: " + ex.getMessage());
        }
    }

    public void LoginFB4x() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        // No token leads to a full login. A valid token skips login and goes straight to the
        // friends request. An expired token is logged out first so the login starts clean.
        if (AccessToken.getCurrentAccessToken() == null) {
            requestLoginAndGetFriends();
        } else {
            if (!AccessToken.getCurrentAccessToken().isExpired()) {
                Bundle params = new Bundle();
                params.putInt("limsdwit", 5000);
                GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                // This runs after the activity has finished; fbtaskcompleted is
                                // static, so the result still reaches it.
                                array = response.getJSONObject().optJSONArray("data");
                                Log.i("json Response", array.toString());
                                M6_LoginManager.fbtaskcompleted.onSuccess(array);
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "picture,name");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
                // finish() follows executeAsync immediately, so the activity closes before the
                // response arrives.
                if (loading.isShowing()) {
                    loading.dismiss();
                    loading = null;
                }
                finish();
            } else {
                FacebookSdk.sdkInitialize(getApplicationContext());
                LoginManager.getInstance().logOut();
                requestLoginAndGetFriends();
            }
        }

    }

    private void requestLoginAndGetFriends() {
        // The login screen starts first; the callback registered below is in place before its
        // result returns through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));

        callbackManager2 = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager2, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("FacebookResone: Success");
                Bundle params = new Bundle();
                params.putInt("limsdwit", 5000);
                GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                array = response.getJSONObject().optJSONArray("data");
                                Log.i("json Response", array.toString());
                                M6_LoginManager.fbtaskcompleted.onSuccess(array);
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "picture,name");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
                if (loading.isShowing()) {
                    loading.dismiss();
                    loading = null;
                }
                finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(M6_CustomFBActivity.this, "Action has canceled by user", Toast.LENGTH_LONG).show();
                if (loading.isShowing()) {
                    loading.dismiss();
                    loading = null;
                }
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FACEBOOK_ERROR", exception.getMessage());
                // loading is dismissed but kept here. onDestroy of this instance clears it, which
                // lets the recreated instance's onCreate pass its null check.
                if (loading.isShowing())
                    loading.dismiss();
                // retry is 0 to 4 when this branch runs and rises to 5, so up to five recreated
                // attempts happen; after that the activity finishes with no friends result.
                if (retry <= 4) {
                    retry++;
                    System.out.println("Retry: " + retry);
                    try {
                        // Logging out means LoginFB4x in the recreated instance finds no token and
                        // starts a new login.
                        LoginManager.getInstance().logOut();
                    } catch (Exception ex) {
                        System.out.println("FB Logout: " + ex.getMessage());
                    }
                    recreateActivityCompat(M6_CustomFBActivity.this);
                } else
                    finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * send login result to the Facebook callback manager
         */
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback registered in requestLoginAndGetFriends never
        // receives the login outcome.
        callbackManager2.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts the activity. From HONEYCOMB on it uses recreate(); earlier versions finish and
     * relaunch with the same intent, with no transition around both steps so the restart isn't
     * animated.
     */
    public static final void recreateActivityCompat(final Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            a.recreate();
        } else {
            final Intent intent = a.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            a.finish();
            a.overridePendingTransition(0, 0);
            a.startActivity(intent);
            a.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart => M6_CustomFBActivity");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("onRestart => M6_CustomFBActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume => M6_CustomFBActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop => M6_CustomFBActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy => M6_CustomFBActivity");
        // Dismisses a dialog still showing so it isn't left attached to a destroyed window, and
        // clears the static reference so the next onCreate starts a new flow.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }
}
