/*
 * Obtains the Facebook profile of the user through one shared instance. An unexpired access token
 * yields the current profile directly; no token, or an expired one after logout, starts a login
 * asking for public_profile, user_friends and email. The result reaches the IFBProfileCompleted
 * listener at once, through the registered login callback, or later when a ProfileTracker sees the
 * profile load. Login results pass through the static fbsocialcallback, and the Facebook SDK
 * delivers them to a CallbackManager only through its onActivityResult.
 */
package com.android.m6.utils;

import android.app.Activity;

import com.android.m6.guestlogin.listener.IFBProfileCompleted;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class SocialManagement {
    private static SocialManagement instance = null;

    public static IZaloLoginListener zalotaskcompleted = null;

    /**
     * Replaced by a new CallbackManager on every login request.
     */
    public static CallbackManager fbsocialcallback = null;
    int retry = 0;
    private SocialManagement() {

    }

    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static SocialManagement getInstance() {
        if (instance == null) {
            instance = new SocialManagement();
        }
        return (instance);
    }

    private ProfileTracker mProfileTracker = null;

    /**
     * Branches on the current access token: none, unexpired, or expired.
     */
    public void GetFBProfile(final Activity act, final IFBProfileCompleted listener){
        FacebookSdk.sdkInitialize(act);
        if (AccessToken.getCurrentAccessToken() == null) {
            requestLoginAndGetProfile(act, listener);
        } else {
            if (!AccessToken.getCurrentAccessToken().isExpired()) {
                Profile profile = Profile.getCurrentProfile();
                if(profile != null){
                    listener.onSuccess(profile);
                } else {
                    // Profile not loaded yet: the tracker fires on the next profile change, stops
                    // itself and reports the new profile, so the listener is called once.
                    mProfileTracker =new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            mProfileTracker.stopTracking();
                            listener.onSuccess(currentProfile);
                        }
                    };
                }
            } else {
                // An expired token is cleared by logging out before a fresh login is requested.
                FacebookSdk.sdkInitialize(act);
                LoginManager.getInstance().logOut();
                requestLoginAndGetProfile(act, listener);
            }
        }
    }
    private void requestLoginAndGetProfile(Activity act, final IFBProfileCompleted listener){
        // The login UI is launched first; its outcome is delivered later through the callback
        // registered just below.
        LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", "user_friends", "email"));
        fbsocialcallback = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbsocialcallback, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult1) {
                Profile profile = Profile.getCurrentProfile();
                if(profile != null){
                    listener.onSuccess(profile);
                } else {
                    // Same wait as in GetFBProfile, for a login that succeeded before the profile
                    // was fetched.
                    mProfileTracker =new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            mProfileTracker.stopTracking();
                            listener.onSuccess(currentProfile);
                        }
                    };
                }
            }

            @Override
            public void onCancel() {
                // Failure codes: -1003 when the user cancels, -1002 for an SDK error, with its
                // message.
                listener.onFailure(-1003,"User has cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                listener.onFailure(-1002, e.getMessage());
            }
        });
    }
}
