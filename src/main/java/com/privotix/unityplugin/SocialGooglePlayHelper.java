/*
 * Wraps Google Sign-In and Play Games leaderboards and achievements around a single
 * GoogleApiClient tied to the host activity. signInSilently and signIn each drop the current
 * client, build a fresh one through createGoogleApiClient, register connection handlers and
 * connect. The silent path falls back to signIn when no cached sign-in succeeds, and signIn
 * launches the sign-in activity, whose result the host must forward to onActivityResult. Every
 * attempt ends in handleSignIn and onSignInSucceeded, or in onSignInFailed, which set mIsSignedIn
 * and notify the SignInListener. Sign-out, revoke, score, leaderboard and achievement calls do
 * nothing useful until isSignedIn is true, while chooseAccount runs separately and reports through
 * onActivityResult to a one-shot ChooseAccountCallback.
 */
package com.privotix.unityplugin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class SocialGooglePlayHelper {
    
	/**
	 * The OAuth2 value is the one getTokenType returns.
	 */
	public static final String kTokenTypeOAuth2      = "google";
	public static final String kTokenTypePlus        = "google+";
	
	private static final String TAG = "SocialGooglePlayHelper";
	
	/**
	 * Request codes let onActivityResult tell launched activities apart; only the account picker
	 * and RC_SIGN_IN results are acted on there, while the leaderboard and achievement codes only
	 * tag the screens they start.
	 */
	private static final int REQUEST_GOOGLEPLAY_ACCOUNT_PICKER = 38;
	private static final int RC_SIGN_IN           = 9001;
	private static final int RC_ACHIEVEMENT_UI    = 9003;
    private static final int RC_LEADERBOARD_UI    = 9004;
	
	private Activity                            mActivity                         = null;
	/**
	 * Passed to requestIdToken when sign-in options are built, so the ID token is issued for this
	 * client ID.
	 */
	private String                              mClientId                         = "";
	/**
	 * One-shot: set by chooseAccount and cleared as soon as onChooseAccount or onChooseCanceled
	 * notifies it.
	 */
	private ChooseAccountCallback               mChooseAccountCallback            = null;
	private SignInListener                      mSignInListener                   = null;
	private OnCompletedCallback                 mOnSignOutCompletedCallback       = null;
	private OnCompletedCallback                 mOnRevokeAccessCompletedCallback  = null;
	/**
	 * Chooses which listener method onSignInSucceeded calls; it is true during signInSilently and
	 * reset to false by signIn, including when the silent path falls back to signIn.
	 */
	private boolean                             mIsSignInSilently                 = false;
	/**
	 * Set true only in onSignInSucceeded; cleared at the start of each sign-in attempt, on
	 * failure, on sign-out and on revoke.
	 */
	private boolean                             mIsSignedIn                       = false;
	/**
	 * Replaced by a new client on every signInSilently or signIn call that does not return early.
	 */
	private GoogleApiClient                     mGoogleApiClient                  = null;
	/**
	 * Filled by handleSignIn with empty strings in place of nulls, and reused when signIn reports
	 * an already signed-in account.
	 */
	private String                              mEmail                            = "";
	private String                              mId                               = "";
	private String                              mIdToken                          = "";
	/**
	 * True only while signOut waits for the sign-out result; elsewhere it is only logged.
	 */
	private boolean                             mIsSignOutPending                 = false;
    /**
     * Set by the silent client's suspension and failure handlers; while it is true, or while
     * mRetryCounter has reached mRetryMAXCounter (3), the silent onConnected handler ignores
     * connections until ResetCloseReconnectFlag clears both.
     */
    private boolean                             mCloseReconnectFlag               = false;
    private int                                 mRetryCounter                     = 0;
    private int                                 mRetryMAXCounter                  = 3;
	
	/**
	 * One-shot result for signOut and revokeAccess: true when the operation completed, false when
	 * it was not signed in or the request threw.
	 */
	public interface OnCompletedCallback{
		public void onNofity(final boolean succeeded);
	}

	/**
	 * onChoose gets the picked account name, or an empty string if the picker returned none;
	 * onCancel covers a cancelled picker or a failed launch.
	 */
	public interface ChooseAccountCallback {
		public void onChoose(final String accountName);
		public void onCancel();
	}
	
	/**
	 * onSignInSilently reports a silent success or an already signed-in state, onSignInSucceeded
	 * reports an interactive success with the account data, and onSignInFailed carries a non-null
	 * message.
	 */
	public interface SignInListener {
		public void onSignInSilently();
		public void onSignInSucceeded(final String email, final String id, final String idToken);
		public void onSignInFailed(final String errorMessage);
	}
	
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException; no
	 * client exists until a sign-in call.
	 */
	public SocialGooglePlayHelper(Context context, String clientId)
	{
		mActivity = (Activity)context;
		mClientId = clientId;
	}
	
	public void setSignInListener(SignInListener listener)
	{
		mSignInListener = listener;
	}
	
	public void chooseAccount()
	{
		chooseAccount(null);
	}
	/**
	 * The callback is stored before the picker starts so that the catch branch can still report
	 * onCancel to it; a callback left from an earlier call is replaced without being notified.
	 */
	public void chooseAccount(ChooseAccountCallback callback)
	{
		if(Utile.isDebug()) Utile.LogDebug(TAG, "chooseAccount, isSignOutPending: " + mIsSignOutPending);
		
		// When a client is connected, its default account is cleared and it reconnects, so the
		// next connection does not silently reuse the old account.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			try
            {
                mGoogleApiClient.clearDefaultAccountAndReconnect();
            }
            catch(Throwable e)
            {
                if(Utile.isDebug()) Utile.LogWarn(TAG, "chooseAccount, clearDefaultAccountAndReconnect, Throwable: " + e.toString());
            }
		}
		
		mChooseAccountCallback = callback;

		try
		{
			// Lists only accounts of type com.google, and the true flag makes the picker prompt
			// even when only one account exists.
			Intent pickerIntent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, true, null, null, null, null);
			mActivity.startActivityForResult(pickerIntent, REQUEST_GOOGLEPLAY_ACCOUNT_PICKER);
		}
		catch(Throwable e)
		{
			if(Utile.isDebug()) Utile.LogError(TAG, "chooseAccount, Throwable: " + e.toString());
            onChooseCanceled();
		}
	}
    
	/**
	 * The only place the silent-sign-in block and retry count are cleared; call it before
	 * signInSilently to retry after a failure or suspension.
	 */
	public void ResetCloseReconnectFlag()
	{
		mCloseReconnectFlag = false;
		mRetryCounter       = 0;
	}
    
	/**
	 * Either reports an existing sign-in right away or starts a new silent attempt on a fresh
	 * client, falling back to interactive signIn when the cached sign-in is missing or fails.
	 */
	public void signInSilently()
	{
		if(Utile.isDebug()) Utile.LogDebug(TAG, "signInSilently, isSignOutPending: " + mIsSignOutPending);
		
		if(isSignedIn())
		{
			if(mSignInListener != null) mSignInListener.onSignInSilently();
			return;
		}
		
		mIsSignInSilently  = true;
		mIsSignedIn        = false;

        // The old client is disconnected before replacement so that its connection handlers stop
        // driving sign-in state.
        if(mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mGoogleApiClient = createGoogleApiClient();
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle hint) {
				// Once a suspension or failure has set the flag, later connections of this client,
				// such as the reconnect in onSignInSucceeded, do nothing here.
				if(true == mCloseReconnectFlag) {
					return;
				}

                if(mRetryCounter >= mRetryMAXCounter) {
                    return;
                }

				if(Utile.isDebug()) Utile.LogDebug(TAG, "signInSilently, onConnected");
				// onConnected also fires after reconnects made once sign-in has succeeded, so this
				// return keeps the sign-in from running again.
				if(mIsSignedIn) return;
				try
				{
					// silentSignIn can complete at once from a cached result or later through the
					// callback; both branches treat success and failure the same way, and failure
					// hands over to signIn, which replaces this client.
					OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
					if (opr.isDone())
					{
						GoogleSignInResult result = opr.get();
						if (result != null && result.isSuccess())
						{
							handleSignIn(result.getSignInAccount());
						}
						else
						{
							signIn();
						}
					}
					else 
					{
						opr.setResultCallback(new ResultCallback<GoogleSignInResult>()
						{
							@Override
							public void onResult(final GoogleSignInResult result)
							{
								if(Utile.isDebug()) Utile.LogDebug(TAG, "signInSilently, onResult");
								
								if (result != null && result.isSuccess())
								{
									handleSignIn(result.getSignInAccount());
								}
								else
								{
									signIn();
								}
							}
						});
					}
				}
				catch(Throwable e)
				{
					if(Utile.isDebug()) Utile.LogError(TAG, "signInSilently, Throwable: " + e.toString());
					onSignInFailed("signInSilently, onConnected, Throwable: " + e.toString());
				}
            }

            @Override
			public void onConnectionSuspended(final int cause) {
				// Suspension blocks further silent handling and counts the attempt before
				// reporting failure.
				mCloseReconnectFlag = true;
                mRetryCounter++;
				if(Utile.isDebug()) Utile.LogWarn(TAG, "signInSilently, onConnectionSuspended, cause: " + cause);
				onSignInFailed("signInSilently, onConnectionSuspended, cause: " + cause);
            }
        });
        mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
			public void onConnectionFailed(final ConnectionResult result) {
				mCloseReconnectFlag = true;
                mRetryCounter++;
				if(Utile.isDebug()) Utile.LogWarn(TAG, "signInSilently, onConnectionFailed, result: " + result.toString());
				if(result != null)
				{
					try
					{
						// The message joins the error code, the error text when present and
						// whether a resolution exists; for example, code 4 with no text gives
						// "signInSilently, onConnectionFailed, ErrorCode: 4, hasResolution:
						// false". No resolution is started here.
						String errorMsg;
						errorMsg  = "signInSilently, onConnectionFailed";
						errorMsg += ", ErrorCode: " + result.getErrorCode();
						
						final String errorMessage = result.getErrorMessage();
						if(errorMessage != null && !errorMessage.isEmpty()) errorMsg += ", ErrorMessage: " + errorMessage;
						
						errorMsg += ", hasResolution: " + (result.hasResolution() ? "true" : "false");
						
						onSignInFailed(errorMsg);
					}
					catch(Throwable e)
					{
						if(Utile.isDebug()) Utile.LogError(TAG, "signInSilently, onConnectionFailed, Throwable: " + e.toString());
						onSignInFailed("signInSilently, onConnectionFailed, Throwable: " + e.toString());
					}
				}
				else
				{
					onSignInFailed("signInSilently, onConnectionFailed: result is null");
				}
            }
        });
        // SIGN_IN_MODE_OPTIONAL lets the connection complete without a signed-in account, which is
        // why later code checks hasConnectedApi(Games.API) rather than assuming Games is
        // available.
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
	}
	/**
	 * An existing interactive sign-in is reported again from the stored account fields, while one
	 * that was only silent is redone interactively so the listener receives the account data
	 * through onSignInSucceeded.
	 */
	public void signIn()
	{
		if(Utile.isDebug()) Utile.LogDebug(TAG, "signIn, isSignOutPending: " + mIsSignOutPending);
		
		if(isSignedIn() && !mIsSignInSilently)
		{
			onSignInSucceeded();
			return;
		}

		mIsSignInSilently  = false;
		mIsSignedIn        = false;

        if(mGoogleApiClient != null) mGoogleApiClient.disconnect();
        mGoogleApiClient = createGoogleApiClient();
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
				if(Utile.isDebug()) Utile.LogDebug(TAG, "signIn, onConnected");
				if(mIsSignedIn) return;
				try
				{
					// The result of this activity returns through onActivityResult under
					// RC_SIGN_IN and ends in handleSignIn or onSignInFailed.
					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
				}
				catch(Throwable e)
				{
					if(Utile.isDebug()) Utile.LogError(TAG, "signIn, startActivityForResult, Throwable: " + e.toString());
					onSignInFailed("signIn, onConnected, Throwable: " + e.toString());
				}
            }

            @Override
			public void onConnectionSuspended(final int cause) {
				if(Utile.isDebug()) Utile.LogWarn(TAG, "signIn, onConnectionSuspended, cause: " + cause);
				onSignInFailed("signIn, onConnectionSuspended, cause: " + cause);
            }
        });
        mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
			public void onConnectionFailed(final ConnectionResult result) {
				if(Utile.isDebug()) Utile.LogWarn(TAG, "signIn, onConnectionFailed, result: " + result.toString());
				if(result != null)
				{
					try
					{
						String errorMsg;
						errorMsg  = "signIn, onConnectionFailed";
						errorMsg += ", ErrorCode: " + result.getErrorCode();
						
						final String errorMessage = result.getErrorMessage();
						if(errorMessage != null && !errorMessage.isEmpty()) errorMsg += ", ErrorMessage: " + errorMessage;
						
						errorMsg += ", hasResolution: " + (result.hasResolution() ? "true" : "false");
						
						onSignInFailed(errorMsg);
					}
					catch(Throwable e)
					{
						if(Utile.isDebug()) Utile.LogError(TAG, "signIn, onConnectionFailed, Throwable: " + e.toString());
						onSignInFailed("signIn, onConnectionFailed, Throwable: " + e.toString());
					}
				}
				else
				{
					onSignInFailed("signIn, onConnectionFailed: result is null");
				}
            }
        });
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
	}
	public void signOut()
	{
		signOut(null);
	}
	/**
	 * Reports through the callback: false if not signed in, true after a completed sign-out or
	 * when the client was not connected, and false if the sign-out request threw.
	 */
	public void signOut(OnCompletedCallback callback)
	{
		if(Utile.isDebug()) Utile.LogDebug(TAG, "signOut, isSignOutPending: " + mIsSignOutPending);
		
		mOnSignOutCompletedCallback = callback;
		
		// Returns before mIsSignOutPending is set, so the pending flag is raised only when a
		// sign-out actually proceeds.
		if(!isSignedIn())
		{
			if(Utile.isDebug()) Utile.LogDebug(TAG, "signOut, isSignedIn: false");
			
			if(mOnSignOutCompletedCallback != null)
			{
				mOnSignOutCompletedCallback.onNofity(false);
				mOnSignOutCompletedCallback = null;
			}
			
			return;
		}
		
		mIsSignOutPending = true;
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			try
			{
				// The returned status is logged but not checked; after any result the default
				// account is cleared, the client is disconnected and the callback gets true.
				Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>()
				{
					@Override
					public void onResult(final Status status)
					{
						if(Utile.isDebug()) Utile.LogDebug(TAG, "signOut, onResult, status: " + status.toString());
						
						try
						{
							mGoogleApiClient.clearDefaultAccountAndReconnect();
						}
						catch(Throwable e)
						{
							if(Utile.isDebug()) Utile.LogWarn(TAG, "signOut, clearDefaultAccountAndReconnect, Throwable: " + e.toString());
						}
						mGoogleApiClient.disconnect();
						
						mIsSignOutPending = false;
						mIsSignedIn       = false;
						if(mOnSignOutCompletedCallback != null)
						{
							mOnSignOutCompletedCallback.onNofity(true);
							mOnSignOutCompletedCallback = null;
						}
						
						if(Utile.isDebug()) Utile.LogDebug(TAG, "signOut, onResult, completed");
					}
				});
			}
			catch(Throwable e)
			{
				if(Utile.isDebug()) Utile.LogError(TAG, "signOut, Throwable: " + e.toString());
				
				mIsSignOutPending = false;
				mIsSignedIn       = false;
				if(mOnSignOutCompletedCallback != null)
				{
					mOnSignOutCompletedCallback.onNofity(false);
					mOnSignOutCompletedCallback = null;
				}
				
				if(Utile.isDebug()) Utile.LogDebug(TAG, "signOut, completed");
			}
		}
		else
		{
			mIsSignOutPending = false;
			mIsSignedIn       = false;
			if(mOnSignOutCompletedCallback != null)
			{
				mOnSignOutCompletedCallback.onNofity(true);
				mOnSignOutCompletedCallback = null;
			}
			
			if(Utile.isDebug()) Utile.LogDebug(TAG, "signOut, completed");
		}
	}

	public void revokeAccess()
	{
		revokeAccess(null);
	}
	/**
	 * Like signOut, it fails fast when not signed in; otherwise the callback receives
	 * status.isSuccess() from the revoke result, and a previously stored callback is replaced
	 * without notification.
	 */
	public void revokeAccess(OnCompletedCallback callback)
	{
		mOnRevokeAccessCompletedCallback = callback;
		
		if(!isSignedIn())
		{
			if(Utile.isDebug()) Utile.LogDebug(TAG, "revokeAccess, isSignedIn: false");
			
			if(mOnRevokeAccessCompletedCallback != null)
			{
				mOnRevokeAccessCompletedCallback.onNofity(false);
				mOnRevokeAccessCompletedCallback = null;
			}
			
			return;
		}
		
		// The signed-in flag is cleared before the revoke request is sent. The callback reports
		// the revoke result, or false if the request cannot be sent.
		mIsSignedIn = false;
		try
		{
			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>()
			{
				@Override
				public void onResult(Status status)
				{
					if(Utile.isDebug()) Utile.LogDebug(TAG, "revokeAccess, onResult, status: " + status.toString());
					if(mOnRevokeAccessCompletedCallback != null)
					{
						mOnRevokeAccessCompletedCallback.onNofity(status.isSuccess());
						mOnRevokeAccessCompletedCallback = null;
					}
				}
			});
		}
		catch(Throwable e)
		{
			if(Utile.isDebug()) Utile.LogError(TAG, "revokeAccess, Throwable: " + e.toString());
			if(mOnRevokeAccessCompletedCallback != null)
			{
				mOnRevokeAccessCompletedCallback.onNofity(false);
				mOnRevokeAccessCompletedCallback = null;
			}
		}
	}
	
	/**
	 * Both checks are needed: a signed-in flag without a client counts as signed out.
	 */
	public boolean isSignedIn()
    {
		if(mGoogleApiClient == null)    return false;
		if(!mIsSignedIn)                return false;
        return true;
    }
	
	/**
	 * Always returns the OAuth2 type; the ID token from handleSignIn is what pairs with it.
	 */
	public String getTokenType()
	{
		return kTokenTypeOAuth2;
	}

    /**
     * Runs on the UI thread; the current player's leaderboard score is loaded first and the new
     * score is submitted only when that load returns STATUS_OK, and hasConnectedGames is only
     * logged.
     */
    public void submitScore(final String leaderboardID, final String score)
    {    	
		if(!isSignedIn())
		{
			if(Utile.isDebug()) Utile.LogDebug(TAG, "submitScore, isSignedIn: false");
			return;
		}
		
		try
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean hasConnectedGames;
						try
						{
							hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
						}
						catch(Throwable e)
						{
							if(Utile.isDebug()) Utile.LogError(TAG, "submitScore, Throwable: " + e.toString());
							hasConnectedGames = false;
						}
						
						if(Utile.isDebug()) Utile.LogDebug(TAG, "submitScore, leaderboardID: " + leaderboardID + ", score: " + score + ", hasConnectedGames: " + hasConnectedGames);
						Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderboardID, 0, 0).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
							@Override
							public void onResult(Leaderboards.LoadPlayerScoreResult result) {
								if(result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
									// The score string is parsed as a long here, so it must hold a
									// decimal integer.
									Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID, Long.parseLong(score));
								}
							}
						});
					}
					catch(Throwable e) {
						if(Utile.isDebug()) Utile.LogError(TAG, "submitScore, Throwable: " + e.toString());
					}
				}
			});
		}
        catch(Throwable e)
        {
            if(Utile.isDebug()) Utile.LogError(TAG, "submitScore, Throwable: " + e.toString());
        }
    }
	
	/**
	 * A non-empty ID opens that leaderboard while null or empty opens the list of all
	 * leaderboards; if Games is not connected yet, the client reconnects and the call is retried
	 * once.
	 */
	public void showLeaderboard(final String leaderboardID)
	{
		if(!isSignedIn())
		{
			if(Utile.isDebug()) Utile.LogDebug(TAG, "showLeaderboard, isSignedIn: false");
			return;
		}
		
		try
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean hasConnectedGames;
						try
						{
							hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
						}
						catch(Throwable e)
						{
							if(Utile.isDebug()) Utile.LogError(TAG, "showLeaderboard, Throwable: " + e.toString());
							hasConnectedGames = false;
						}
						
						if(Utile.isDebug()) Utile.LogDebug(TAG, "showLeaderboard, leaderboardID: " + leaderboardID + ", hasConnectedGames: " + hasConnectedGames);
						if(hasConnectedGames)
						{
							Intent intent;
							if(leaderboardID != null && !leaderboardID.isEmpty())
							{
								intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardID);
							}
							else
							{
								intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
							}
							try
							{
								mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
							}
							catch(Throwable e) {
								if(Utile.isDebug()) Utile.LogError(TAG, "showLeaderboard, startActivityForResult, Throwable: " + e.toString());
							}
						}
						else
						{
							// Games is not connected yet, so the client is reconnected and the
							// request is retried once from the next onConnected, which removes
							// its own callback first.
							mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
								@Override
								public void onConnected(Bundle connectionHint) {
									boolean hasConnectedGames;
									try
									{
										hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
									}
									catch(Throwable e)
									{
										if(Utile.isDebug()) Utile.LogError(TAG, "showLeaderboard, onConnected, Throwable: " + e.toString());
										hasConnectedGames = false;
									}
									
									if(Utile.isDebug()) Utile.LogDebug(TAG, "showLeaderboard, onConnected, hasConnectedGames: " + hasConnectedGames);
									// Removing this handler before the retry keeps later
									// reconnects, such as those from sign-in, from reopening the
									// leaderboard.
									mGoogleApiClient.unregisterConnectionCallbacks(this);
									if(hasConnectedGames)
									{
										showLeaderboard(leaderboardID);
									}
								}

								@Override
								public void onConnectionSuspended(int cause) {
									if(Utile.isDebug()) Utile.LogDebug(TAG, "showLeaderboard, onConnectionSuspended, cause: " + cause);
								}
							});
							// This failure listener only logs and stays registered on the client.
							mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
								@Override
								public void onConnectionFailed(ConnectionResult result) {
									if(Utile.isDebug()) Utile.LogDebug(TAG, "showLeaderboard, onConnectionFailed, result: " + result.toString());
								}
							});
							mGoogleApiClient.disconnect();
							mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
						}
					}
					catch(Throwable e)
					{
						if(Utile.isDebug()) Utile.LogError(TAG, "showLeaderboard, Throwable: " + e.toString());
					}
				}
			});
		}
        catch(Throwable e)
        {
            if(Utile.isDebug()) Utile.LogError(TAG, "showLeaderboard, Throwable: " + e.toString());
        }
	}

	/**
	 * Opens the achievements screen on the UI thread once Games is connected, otherwise
	 * reconnecting and retrying once as showLeaderboard does.
	 */
	public void showAchievements()
	{
		if(!isSignedIn())
		{
			if(Utile.isDebug()) Utile.LogDebug(TAG, "showAchievements, isSignedIn: false");
			return;
		}
		
		try
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean hasConnectedGames;
						try
						{
							hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
						}
						catch(Throwable e)
						{
							if(Utile.isDebug()) Utile.LogError(TAG, "showAchievements, Throwable: " + e.toString());
							hasConnectedGames = false;
						}
						
						if(Utile.isDebug()) Utile.LogDebug(TAG, "showAchievements, hasConnectedGames: " + hasConnectedGames);
						if(hasConnectedGames)
						{
							Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
							try
							{
								mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
							}
							catch(Throwable e) {
								if(Utile.isDebug()) Utile.LogError(TAG, "showAchievements, startActivityForResult, Throwable: " + e.toString());
							}
						}
						else
						{
							// Same reconnect-and-retry as in showLeaderboard: achievements are
							// shown only if the next connection has Games connected.
							mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
								@Override
								public void onConnected(Bundle connectionHint) {
									boolean hasConnectedGames;
									try
									{
										hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
									}
									catch(Throwable e)
									{
										if(Utile.isDebug()) Utile.LogError(TAG, "showAchievements, onConnected, Throwable: " + e.toString());
										hasConnectedGames = false;
									}
									
									if(Utile.isDebug()) Utile.LogDebug(TAG, "showAchievements, onConnected, hasConnectedGames: " + hasConnectedGames);
									// Unregistered first so only this one reconnect can trigger
									// the retry.
									mGoogleApiClient.unregisterConnectionCallbacks(this);
									if(hasConnectedGames)
									{
										showAchievements();
									}
								}

								@Override
								public void onConnectionSuspended(int cause) {
									if(Utile.isDebug()) Utile.LogDebug(TAG, "showAchievements, onConnectionSuspended, cause: " + cause);
								}
							});
							mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
								@Override
								public void onConnectionFailed(ConnectionResult result) {
									if(Utile.isDebug()) Utile.LogDebug(TAG, "showAchievements, onConnectionFailed, result: " + result.toString());
								}
							});
							mGoogleApiClient.disconnect();
							mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
						}
					}
					catch(Throwable e)
					{
						if(Utile.isDebug()) Utile.LogError(TAG, "showAchievements, Throwable: " + e.toString());
					}
				}
			});
		}
        catch(Throwable e)
        {
            if(Utile.isDebug()) Utile.LogError(TAG, "showAchievements, Throwable: " + e.toString());
        }
	}
	
	/**
	 * Sends the unlock on the UI thread without waiting for a result; the unlock is sent even when
	 * hasConnectedGames is false, which is only logged.
	 */
	public void unlockAchievement(final String achieveID)
	{
		if(!isSignedIn())
		{
			if(Utile.isDebug()) Utile.LogDebug(TAG, "unlockAchievement, isSignedIn: false");
			return;
		}
		
		try
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean hasConnectedGames;
						try
						{
							hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
						}
						catch(Throwable e)
						{
							if(Utile.isDebug()) Utile.LogError(TAG, "unlockAchievement, Throwable: " + e.toString());
							hasConnectedGames = false;
						}
								
						if(Utile.isDebug()) Utile.LogDebug(TAG, "unlockAchievement, achieveID: " + achieveID + ", hasConnectedGames: " + hasConnectedGames);
						Games.Achievements.unlock(mGoogleApiClient, achieveID);
					}
					catch(Throwable e) {
						if(Utile.isDebug()) Utile.LogError(TAG, "unlockAchievement, Throwable: " + e.toString());
					}
				}
			});
		}
        catch(Throwable e)
        {
            if(Utile.isDebug()) Utile.LogError(TAG, "unlockAchievement, Throwable: " + e.toString());
        }
	}
	
	/**
	 * The host activity must forward its results here; only picker and sign-in results are handled
	 * and other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(Utile.isDebug()) Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", responseCode: " + resultCode + ", data: " + intent);
		if(requestCode == REQUEST_GOOGLEPLAY_ACCOUNT_PICKER)
		{
			// A picker result counts only with RESULT_OK and extras; anything else, including a
			// back press, becomes onChooseCanceled.
			if (resultCode == android.app.Activity.RESULT_OK && intent != null && intent.getExtras() != null)
			{
				String accountName = intent.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				if(accountName != null)
				{
					if(Utile.isDebug()) Utile.LogDebug("onActivityResult, requestCode: REQUEST_GOOGLEPLAY_ACCOUNT_PICKER, accountName: " + accountName);
				}
				else
				{
					if(Utile.isDebug()) Utile.LogError("onActivityResult, requestCode: REQUEST_GOOGLEPLAY_ACCOUNT_PICKER, accountName: null");
					accountName = "";
				}
				
				onChooseAccount(accountName);
			}
			else
			{
				onChooseCanceled();
			}
		}
		else if (requestCode == RC_SIGN_IN)
		{
			// On failure the message is "status: <code>, statusMessage: <text>" when a status
			// exists, else "Unkhown Error".
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			if (result != null && result.isSuccess())
			{
				handleSignIn(result.getSignInAccount());
			}
			else
			{
				String errorMessage;
				if(result != null)
				{
					Status status = result.getStatus();
					if(status != null)
					{
						errorMessage  = "status: " + status.getStatusCode();
						errorMessage += ", statusMessage: " + status.getStatusMessage();
					}
					else
					{
						errorMessage = "Unkhown Error";
					}
				}
				else
				{
					errorMessage = "Unkhown Error";
				}
				onSignInFailed(errorMessage);
			}
		}
	}

    /**
     * Both sign-in paths build their client here: options request email, ID, an ID token for
     * mClientId and the Games scope, and the client adds the sign-in API and the Games API.
     */
    private GoogleApiClient createGoogleApiClient()
    {
        GoogleSignInOptions.Builder gsoBuilder = null;
        gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder = gsoBuilder.requestEmail();
        gsoBuilder = gsoBuilder.requestId();
        gsoBuilder = gsoBuilder.requestIdToken(mClientId);
        gsoBuilder = gsoBuilder.requestScopes(Games.SCOPE_GAMES);

        GoogleSignInOptions gso = gsoBuilder.build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        GoogleApiClient.Builder builder = null;
        builder = new GoogleApiClient.Builder(mActivity);
        builder = builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        builder = builder.addApi(Games.API);
        builder = builder.addScope(Games.SCOPE_GAMES);
        
		// Anchor the Games popups to the activity's content view, top center.
		try
		{
			// If the view lookup throws, the error is logged and the client is built without a
			// popup view or gravity.
			View parentView    = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
			int  parentGravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			builder = builder.setViewForPopups(parentView);
			builder = builder.setGravityForPopups(parentGravity);
		}
		catch(Throwable e)
		{
			if(Utile.isDebug()) Utile.LogError(TAG, "createGoogleApiClient, Throwable: " + e.toString());
		}
		
		if(Utile.isDebug()) Utile.LogDebug(TAG, "createGoogleApiClient, builder: " + builder.toString());
        return builder.build();
    }
	
	/**
	 * Notifies and clears the chooseAccount callback so each picker launch reports at most once.
	 */
	private void onChooseAccount(final String accountName)
	{
		if(mChooseAccountCallback != null)
		{
			mChooseAccountCallback.onChoose(accountName);
			mChooseAccountCallback = null;
		}
	}
	private void onChooseCanceled()
	{
		if(mChooseAccountCallback != null)
		{
			mChooseAccountCallback.onCancel();
			mChooseAccountCallback = null;
		}
	}
	
	/**
	 * Stores the account fields with null mapped to empty strings; a null account throws inside
	 * the try and is reported as a failure with the exception text.
	 */
	private void handleSignIn(final GoogleSignInAccount account)
	{
		try
		{
			mEmail   = account.getEmail();
			if(mEmail == null) mEmail = "";
			
			mId      = account.getId();
			if(mId == null) mId = "";
			
			mIdToken = account.getIdToken();
			if(mIdToken == null) mIdToken = "";
			
			if(Utile.isDebug()) Utile.LogDebug(TAG, "handleSignIn, email: " + mEmail + ", id: " + mId + ", hasIdToken: " + !mIdToken.isEmpty());
			onSignInSucceeded();
		}
		catch(Throwable e)
		{
			if(Utile.isDebug()) Utile.LogError(TAG, "handleSignIn, Throwable: " + e.toString());
			onSignInFailed(e.toString());
		}
	}
	
	/**
	 * The silent flag is read first and mIsSignedIn is set before the listener runs, so a listener
	 * that calls isSignedIn sees true.
	 */
	private void onSignInSucceeded()
	{
		final boolean isSignInSilently = mIsSignInSilently;
		
		boolean hasConnectedGames;
		try
		{
			hasConnectedGames = mGoogleApiClient.hasConnectedApi(Games.API);
		}
		catch(Throwable e)
		{
			if(Utile.isDebug()) Utile.LogError(TAG, "onSignInSucceeded, Throwable: " + e.toString());
			hasConnectedGames = false;
		}
		
		if(Utile.isDebug()) Utile.LogDebug(TAG, "onSignInSucceeded, isSignInSilently: " + isSignInSilently + ", hasConnectedGames: " + hasConnectedGames);
		
		mIsSignedIn = true;
		
		if(mSignInListener != null)
		{
			if(isSignInSilently)
			{
				mSignInListener.onSignInSilently();
			}
			else
			{
				mSignInListener.onSignInSucceeded(mEmail, mId, mIdToken);
			}
		}
		
		// When sign-in succeeded but Games did not connect, the client reconnects; the sign-in
		// onConnected handlers then return early because mIsSignedIn is already true.
		if(hasConnectedGames == false)
		{
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		}
	}
	/**
	 * A null message is replaced with "Unkhown Error", and the signed-in flag is cleared before
	 * the listener is told.
	 */
	private void onSignInFailed(final String errorMsg)
	{
		String errorMessage = errorMsg;
		if(errorMessage == null) errorMessage = "Unkhown Error";
		
		if(Utile.isDebug()) Utile.LogDebug(TAG, "onSignInFailed, errorMsg: " + errorMessage);
		
		mIsSignedIn = false;
		if(mSignInListener != null) mSignInListener.onSignInFailed(errorMessage);
	}
	
}
