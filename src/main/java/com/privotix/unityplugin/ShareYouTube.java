/*
 * Gives a program one shared object for calling the YouTube Data API on Android. It connects a
 * Google sign-in client, keeps an OAuth2 credential bound to a chosen account, and runs each API
 * call in an AsyncTask. Each task's onPostExecute passes its result to a private on... handler,
 * which calls the stored callback for that request once and then clears it. Live broadcasts follow
 * a set order: getLiveEvents records a baseline list, createLiveEvent makes a broadcast and picks
 * the new one as the current event, startCurrentLiveEvent marks it live, and endCurrentLiveEvent
 * ends it. The current event is also saved in default SharedPreferences under keys prefixed with
 * the account name, so checkCurrentLiveEvent can restore an unended broadcast. The host activity
 * must forward its results to onActivityResult so the account-picker and authorization flows can
 * continue.
 */
package com.privotix.unityplugin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the client's connection callbacks itself, so onConnected and onConnectionFailed on
 * this object drive the connect flow. mContext is cast to Activity wherever an activity is needed,
 * so those paths throw ClassCastException if it is not one.
 */
public class ShareYouTube implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = "ShareYouTube";
    /**
     * Name of the manifest meta-data entry read in the constructor; when the entry is absent,
     * mRootUrl keeps YouTube.DEFAULT_ROOT_URL.
     */
    static final String YOUTUBE_ROOT_URL = "com.privotix.unityplugin.YouTubeRootUrl";
    /**
     * Suffixes of the SharedPreferences keys for the saved current event. Each key is the account
     * name, "_" and the suffix, so for account "acct" the id sits under "acct_UNENDED_LIVEID" and
     * each account keeps its own unended broadcast.
     */
    private static final String UNENDED_LIVEID = "UNENDED_LIVEID";
    private static final String UNENDED_LIVETITLE = "UNENDED_LIVETITLE";
    private static final String UNENDED_LIVETHUMBURI = "UNENDED_LIVETHUMBURI";
    private static final String UNENDED_LIVEINGESTIONADDRESS = "UNENDED_LIVEINGESTIONADDRESS";
    private static final String UNENDED_LIVESTATE = "UNENDED_LIVESTATE";
    public static final String EVENT_STATUS_UPCOMING = "upcoming";
    public static final String EVENT_STATUS_LIVE = "live";
    public static final String EVENT_STATUS_COMPLETE = "complete";
    /**
     * Used when createLiveEvent gets a null title or description. onFirstFetchLiveEvents also uses
     * it: the first fetched event whose title contains this text becomes the current event.
     */
    public static final String DEFAULT_TITLE = "Mobile Legends: Bang Bang";
    public static final String DEFAULT_DESCRIPTION = "Mobile Legends: Bang Bang";
    /**
     * State of the current event. It is STATE_INVALID with no event, STATE_UPCOMING after
     * creation, and STATE_LIVE after a successful start. A restored event takes its saved value,
     * or STATE_UPCOMING when none is saved, and onEndEvent sets the state back to STATE_INVALID.
     */
    public static final int STATE_INVALID = 0;
    public static final int STATE_UPCOMING = 1;
    public static final int STATE_LIVE = 2;
    /**
     * Texts of the blocking progress dialogs shown by the tasks; the last one is not referenced in
     * this class.
     */
    private static final String EVENT_LOADING = "YouTube Loading...";
    private static final String EVENT_CREATING = "YouTube Creating...";
    private static final String EVENT_LIVING = "YouTube Living...";
    private static final String EVENT_ENDING = "YouTube Ending...";
    /**
     * Guards only the dialogs of the loading, subscription and video tasks; CreateLiveEventTask
     * and StartEventTask show their dialog regardless of it.
     */
    private static boolean mShowProgressBar = false;
    /**
     * Set through SetDebug. Besides turning on logging, it decides whether the Play Services error
     * dialog and the connection-failure toast are shown at all.
     */
    private static boolean mDebug = false;

    /**
     * Single instance returned by getShareYouTube; it lives for the whole process, together with
     * the Context it holds.
     */
    private static ShareYouTube mShareYouTube = null;
    private Context mContext;
    private String mAppName = DEFAULT_TITLE;
    private String mAccountKey;
    private GoogleAccountCredential credential;
    /**
     * One-shot flag read by loadData. When set, the next account pick, or a connect without a
     * connect callback, resets the live-event state and fetches upcoming events; loadData then
     * clears the flag.
     */
    private boolean mNeedLoadLiveEventsData = false;
    private String mChosenAccountName;
    /**
     * Shared by every YouTube client the tasks build; each task builds a new client from these,
     * the credential, mRootUrl and mAppName.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();
    private GoogleApiClient mGoogleApiClient;
    /** Root URL of the YouTube Data API, from the manifest meta-data YOUTUBE_ROOT_URL. */
    private String mRootUrl = YouTube.DEFAULT_ROOT_URL;
    /**
     * The first non-null event list after a reset becomes the baseline. onCreateLiveEvents
     * compares the list fetched after a creation against it to find the new broadcast, and
     * onEndEvent and loadData clear it.
     */
    private boolean mFirstFetch = false;
    private List<EventData> mFirstFetchedEvents;
    /**
     * The event the start, end and audience calls act on, with mCurrentLiveState as its state. It
     * is set by onFirstFetchLiveEvents, checkCurrentLiveEvent or onCreateLiveEvents, and reset
     * only by onEndEvent.
     */
    private EventData mCurrentLiveEventData = null;
    private int mCurrentLiveState = STATE_INVALID;

    /**
     * Every callback below is one-shot. The matching field holds the callback passed with the
     * latest request, and the handler clears it after calling it, so a second request of the same
     * kind before the first finishes replaces the pending callback.
     */
    public interface OnConnectCallback {
        void onConnect(boolean isConnected);
    }

    public interface OnChooseAccountCallback {
        void onChoose(String accountName);
    }

    public interface OnGetLiveEventsCallback {
        void onGet(List<EventData> events);
    }

    public interface OnCreateLiveEventCallback {
        void onCreate(boolean success, String error);
    }

    public interface OnStartCurrentLiveEventCallback {
        void onStart(boolean success, String error);
    }

    public interface OnEndEventCallback {
        void onEnd(boolean success, String error);
    }

    public interface OnGetAudiencesCallback {
        void onGetAudiences(long count);
    }

    /**
     * parameters carries the request's values plus "channelId", "result" as the string "true" or
     * "false", and "msg", which is empty on success and holds an error text otherwise.
     */
    public interface OnGetSubscriptionCallback {
        void onCallback(boolean success, Map<String ,Object> parameters, List<Subscription> result);
    }

    public interface OnAddSubscriptionCallback {
        void onCallback(boolean success, Map<String ,Object> parameters, Subscription result);
    }

    public interface OnDeleteSubscriptionCallback {
        void onCallback(boolean success, Map<String ,Object> parameters, boolean result);
    }

    public interface OnGetVideoCallback {
        void onCallback(boolean success, Map<String ,Object> parameters, List<Video> result);
    }

    public interface OnSearchVideoCallback {
        void onCallback(boolean success, Map<String ,Object> parameters, List<SearchResult> result);
    }

    private OnConnectCallback mOnConnectCallback;
    private OnChooseAccountCallback mOnChooseAccountCallback;
    private OnGetLiveEventsCallback mOnGetLiveEventsCallback;
    private OnCreateLiveEventCallback mOnCreateLiveEventCallback;
    private OnStartCurrentLiveEventCallback mOnStartCurrentLiveEventCallback;
    private OnEndEventCallback mOnEndEventCallback;
    private OnGetAudiencesCallback mOnGetAudiencesCallback;
    private OnGetSubscriptionCallback mOnGetSubscriptionCallback;
    private OnAddSubscriptionCallback mOnAddSubscriptionCallback;
    private OnDeleteSubscriptionCallback mOnDeleteSubscriptionCallback;
    private OnGetVideoCallback mOnGetVideoCallback;
    private OnSearchVideoCallback mOnSearchVideoCallback;

    /**
     * Static, so it can be called before getShareYouTube; only then does the constructor's logging
     * see it.
     */
    public static void SetDebug(boolean debug) {
        ShareYouTube.mDebug = debug;
    }

    /**
     * Creates the instance on the first call only. Later calls return it unchanged and ignore
     * their arguments, so setAppName is the way to change the app name afterwards.
     */
    public static ShareYouTube getShareYouTube(final Context context, final String accountKey, final String AppName) {
        if (mShareYouTube == null)
            mShareYouTube = new ShareYouTube(context, accountKey, AppName);
        return mShareYouTube;
    }

    /**
     * Reads the root URL, builds the sign-in client and creates a credential for the scopes in
     * YouTubeApi.SCOPES. The credential has no account until setSelectedAccountName is called on
     * it, through the picker result or setCredentialAccountName.
     */
    private ShareYouTube(final Context context, final String accountKey, final String appName) {
        if (mGoogleApiClient == null) {
            mContext = context;
            mAccountKey = accountKey;
            try {
                // getString with a default keeps mRootUrl when the entry is absent; when the
                // package lookup fails, only a log line is written and the default stays.
                mRootUrl = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(YOUTUBE_ROOT_URL, mRootUrl);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "ShareYouTube, " + e);
            }
            if (appName != null)
                mAppName = appName;
            if (mDebug)
                Log.i(TAG, "ShareYouTube, accountKey: " + mAccountKey + ", appName: " + mAppName);

            mGoogleApiClient = createGoogleApiClient();
            credential = GoogleAccountCredential.usingOAuth2(this.mContext, Arrays.asList(YouTubeApi.SCOPES));
            // Backoff policy the credential uses between retries while getting a token.
            credential.setBackOff(new ExponentialBackOff());
        }
    }

    /**
     * A null name is ignored. The change applies from the next request, since every task builds a
     * new YouTube client with the current mAppName.
     */
    public void setAppName(final String appName) {
        if (appName != null)
            mAppName = appName;
    }

    public void setNeedLoadLiveEventsData(final boolean needLoad) {
        mNeedLoadLiveEventsData = needLoad;
    }

    /**
     * Reuses whatever connect callback is still stored, which is null after one has fired.
     */
    public void connect() {
        connect(mOnConnectCallback);
    }

    /**
     * The callback is stored before connecting because onConnected or onConnectionFailed fires it.
     * SIGN_IN_MODE_OPTIONAL lets the client connect even when no account is signed in.
     */
    public void connect(OnConnectCallback callback) {
        if (mDebug)
            Log.i(TAG, "connect...");
        mOnConnectCallback = callback;
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    public void disconnect() {
        if (mDebug)
            Log.i(TAG, "disconnect...");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * False before the client exists and while it is connecting or disconnected.
     */
    public boolean isConnected() {
        return mGoogleApiClient != null ? mGoogleApiClient.isConnected() : false;
    }

    /**
     * The host activity must call this from its own onActivityResult. The handled codes are those
     * this class passes when it starts activities or resolutions: 30 for Play Services, 32 for the
     * picker, 33 for authorization, and 34 for the streamer. All other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDebug)
            Log.i(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        switch (requestCode) {
            case 30: // REQUEST_GOOGLE_PLAY_SERVICES
                if (mDebug)
                    Log.i(TAG, "onActivityResult, requestCode: REQUEST_GOOGLE_PLAY_SERVICES");
                // With Play Services now available, the account picker opens only if the
                // credential has no account; otherwise availability is checked again, which can
                // show the error dialog once more.
                if (resultCode == Activity.RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    checkGooglePlayServicesAvailable();
                }
                break;

            case 33: // REQUEST_AUTHORIZATION
                // A refused authorization opens the account picker again. A granted one does
                // nothing here, so the request that asked for it is not repeated.
                if (resultCode != Activity.RESULT_OK) {
                    if (mDebug)
                        Log.i(TAG, "onActivityResult, requestCode: REQUEST_AUTHORIZATION");
                    chooseAccount();
                }
                break;

            case 32: // REQUEST_ACCOUNT_PICKER
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        if (mDebug)
                            Log.i(TAG, "onActivityResult, requestCode: REQUEST_ACCOUNT_PICKER, accountName: " + accountName);
                        // The name goes into both mChosenAccountName and the credential before
                        // loadData runs, because getLiveEvents does nothing unless both are set.
                        mChosenAccountName = accountName;
                        if (credential != null)
                            credential.setSelectedAccountName(accountName);
                        loadData();
                        if (mOnChooseAccountCallback != null) {
                            mOnChooseAccountCallback.onChoose(mChosenAccountName != null ? mChosenAccountName : "");
                            mOnChooseAccountCallback = null;
                        }
                    } else {
                        if (mDebug)
                            Log.e(TAG, "onActivityResult, requestCode: REQUEST_ACCOUNT_PICKER, accountName: null");
                    }
                }
                break;

            case 34: // REQUEST_STREAMER
                // Ends broadcasts by the id the streamer returns. If it matches the current event,
                // only that event is ended. Otherwise the current event, if there is one, and the
                // returned id are both ended. Without an id only the current event is ended; each
                // path also clears the saved entries.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String broadcastId = data.getStringExtra("broadcastId");
                    if (mDebug)
                        Log.i(TAG, "onActivityResult, requestCode: REQUEST_STREAMER, broadcastId: " + broadcastId);
                    if (broadcastId != null) {
                        if (mCurrentLiveEventData != null && mCurrentLiveEventData.getId().contentEquals(broadcastId))
                            endCurrentLiveEvent(null);
                        else {
                            // Both end requests store a null end callback, so neither reports to a
                            // caller.
                            endCurrentLiveEvent(null);
                            endLiveEvent(broadcastId, null);
                        }
                    } else
                        endCurrentLiveEvent(null);
                }
                break;

            default:
                break;
        }
    }

    public void chooseAccount() {
        chooseAccount(mOnChooseAccountCallback);
    }

    /**
     * Without a credential it answers "" at once. Otherwise it opens the credential's account
     * picker under code 32, and the answer arrives through onActivityResult or a later
     * onConnected.
     */
    public void chooseAccount(OnChooseAccountCallback callback) {
        if (mDebug)
            Log.i(TAG, "chooseAccount...");
        mOnChooseAccountCallback = callback;
        if (credential == null) {
            if (mOnChooseAccountCallback != null) {
                mOnChooseAccountCallback.onChoose("");
                mOnChooseAccountCallback = null;
            }
        } else {
            startActivityForResult(credential.newChooseAccountIntent(), 32);
        }
    }

    /**
     * Returns "" rather than null when no account has been chosen.
     */
    public String getAccountName() {
        return mChosenAccountName != null ? mChosenAccountName : "";
    }

    /**
     * Changes only the credential's account, not mChosenAccountName, so the live-event and create
     * calls still need an account set by connect or the picker.
     */
    public void setCredentialAccountName(String accountName) {
        if (credential != null)
            credential.setSelectedAccountName(accountName);
    }

    public String getCredentialAccountName() {
        return credential != null ? credential.getSelectedAccountName(): "";
    }

    public void getLiveEvents(boolean isMine, final String status, long maxResults) {
        getLiveEvents(isMine, status, maxResults, mOnGetLiveEventsCallback);
    }

    /**
     * Does nothing, and never calls the callback, unless both mChosenAccountName and the
     * credential's selected name are set. A status other than the three EVENT_STATUS values falls
     * back to "upcoming"; "live" and "complete" are asked under the API's names, "active" and
     * "completed". Values travel as strings because the task takes only String arguments.
     */
    public void getLiveEvents(boolean isMine, final String status, long maxResults, OnGetLiveEventsCallback callback) {
        if (mChosenAccountName != null && credential != null) {
            String accountName = credential.getSelectedAccountName();
            if (accountName != null) {
                if (mDebug)
                    Log.i(TAG, "getLiveEvents, isMine: " + isMine + ", status: " + status + ", maxResults: " + maxResults);
                // These defaults survive only if String.valueOf throws; the normal path replaces
                // both.
                String strIsMine = "true";
                String strMaxResults = "50";
                try {
                    strIsMine = String.valueOf(isMine);
                    strMaxResults = String.valueOf(maxResults);
                } catch (Throwable t) {
                    if (mDebug)
                        Log.i(TAG, "getLiveEvents, parse params failed, " + t.toString());
                }
                String strStatus = "upcoming";
                // Matching is exact and case-sensitive. "live" becomes "active" and "complete"
                // becomes "completed", while "LIVE", "" or null all fall back to "upcoming".
                if (status != null && !status.isEmpty() && (status.contentEquals(EVENT_STATUS_UPCOMING) || status.contentEquals(EVENT_STATUS_LIVE) || status.contentEquals(EVENT_STATUS_COMPLETE)))
                    strStatus = status.contentEquals(EVENT_STATUS_LIVE) ? "active" : status.contentEquals(EVENT_STATUS_COMPLETE) ? "completed" : status;
                // The callback is stored only when a request is actually sent, so an early return
                // leaves any earlier pending callback in place.
                mOnGetLiveEventsCallback = callback;
                GetLiveEventsTask task = new GetLiveEventsTask();
                // The three values go as strings and are parsed back in doInBackground; for
                // example isMine false and maxResults 2 travel as "false" and "2".
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strIsMine, strStatus, strMaxResults);
            }
        }
    }

    public void createLiveEvent(final String title, final String description, final Map<String ,Object> parameters) {
        createLiveEvent(title, description, parameters, mOnCreateLiveEventCallback);
    }

    /**
     * When a saved unended event for the account can be restored, it becomes current and success
     * is reported at once without calling the API. Otherwise the broadcast is created in the
     * background and onCreateLiveEvents decides which event is current. Without a chosen account
     * nothing happens and the callback is not called.
     */
    public void createLiveEvent(final String title, final String description, final Map<String ,Object> parameters, OnCreateLiveEventCallback callback) {
        if (mChosenAccountName != null) {
            mOnCreateLiveEventCallback = callback;
            if (checkCurrentLiveEvent()) {
                if (mCurrentLiveEventData != null && mDebug)
                    Log.i(TAG, "createLiveEvent, checkCurrentLiveEvent, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
                if (mOnCreateLiveEventCallback != null) {
                    mOnCreateLiveEventCallback.onCreate(true, "");
                    mOnCreateLiveEventCallback = null;
                }
            } else {
                String strTitle = title != null ? title : DEFAULT_TITLE;
                String strDesc = description != null ? description : DEFAULT_DESCRIPTION;
                // A null map falls back to YouTubeApi's defaults. The map is turned into JSON
                // because task arguments are strings, and CreateLiveEventTask turns it back into a
                // map with Utils.jsonToMap.
                Map <String ,Object> mParameters = parameters != null ? parameters : YouTubeApi.getDefaultParameters();
                JSONObject json = new JSONObject(mParameters);
                String strSnippet = json.toString();
                if (mDebug)
                    Log.i(TAG, "createLiveEvent, title: " + strTitle + ", description: " + strDesc + ", parameters: " + strSnippet);
                CreateLiveEventTask task = new CreateLiveEventTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strTitle, strDesc, strSnippet);
            }
        }
    }

    /**
     * Nothing happens without a current event, and the callback is not called. This task runs on
     * the default (serial) AsyncTask executor; the others run on AsyncTask.THREAD_POOL_EXECUTOR.
     */
    public void startCurrentLiveEvent(OnStartCurrentLiveEventCallback callback) {
        if (mCurrentLiveEventData != null) {
            if (mDebug)
                Log.i(TAG, "startCurrentLiveEvent, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle());
            mOnStartCurrentLiveEventCallback = callback;
            // The id travels through the task and comes back to onStartEvent, which compares it
            // with the event that is current by then.
            String broadcastId = mCurrentLiveEventData.getId();
            StartEventTask startEventTask = new StartEventTask();
            startEventTask.execute(broadcastId);
        }
    }

    /**
     * Removes the saved entries first, even when no event is in memory, so a restored event cannot
     * come back. The in-memory event and state are reset only later, by onEndEvent. With no
     * current event, the callback is never called.
     */
    public void endCurrentLiveEvent(OnEndEventCallback callback) {
        if (mContext != null && mChosenAccountName != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            // apply commits in memory at once and writes to disk in the background; the five keys
            // are the ones saveLiveEventData writes.
            sp.edit()
                    .remove(mChosenAccountName + "_" + UNENDED_LIVEID)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVETITLE)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVETHUMBURI)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVEINGESTIONADDRESS)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVESTATE)
                    .apply();
        }
        if (mCurrentLiveEventData != null) {
            final String broadcastId = mCurrentLiveEventData.getId();
            if (mDebug)
                Log.i(TAG, "endCurrentLiveEvent, id: " + broadcastId + ", title: " + mCurrentLiveEventData.getTitle());
            endLiveEvent(broadcastId, callback);
        }
    }

    public EventData getCurrentLiveEventData() {
        return mCurrentLiveEventData;
    }

    public int getCurrentLiveState() {
        return mCurrentLiveState;
    }

    public void getAudiences() {
        getAudiences(mOnGetAudiencesCallback);
    }

    /**
     * Without a current event it answers 0 at once. Otherwise the event's watch URI goes to
     * GetAudiencesEventTask, whose string result is turned into a number.
     */
    public void getAudiences(OnGetAudiencesCallback callback) {
        mOnGetAudiencesCallback = callback;
        if (mCurrentLiveEventData == null) {
            if (mOnGetAudiencesCallback != null) {
                mOnGetAudiencesCallback.onGetAudiences(0);
                mOnGetAudiencesCallback = null;
            }
        } else {
            final String watchUri = mCurrentLiveEventData.getWatchUri();
            if (mDebug)
                Log.i(TAG, "getAudiences, watchUri: " + watchUri);
            GetAudiencesEventTask getAudiencesEventTask = new GetAudiencesEventTask();
            getAudiencesEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, watchUri);
        }
    }

    /**
     * Fire-and-forget: no callback is stored. The parameters travel as JSON like the other tasks,
     * and errors in building or starting the task are only logged.
     */
    public void updateVideo(final String videoId, final Map<String ,Object> parameters) {
        try {
            Map<String, Object> mParameters = parameters != null ? parameters : YouTubeApi.getDefaultParameters();
            JSONObject json = new JSONObject(mParameters);
            String strParameters = json.toString();
            if (mDebug)
                Log.i(TAG, "updateVideo, videoId: " + videoId + ", parameters: " + strParameters);
            UpdateVideoEventTask updateVideoEventTask = new UpdateVideoEventTask();
            updateVideoEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId, strParameters);
        } catch (Throwable t) {
            if (mDebug)
                Log.i(TAG, "updateVideo: " + t.toString());
        }
    }

    /**
     * Runs on the UI thread after StartEventTask. STATE_LIVE is saved only on success and only
     * when the id matches the current event. The callback still fires on failure or mismatch, as
     * long as broadcastId is not null.
     */
    private void onStartEvent(final String broadcastId, boolean success, final String error) {
        if (mDebug)
            Log.i(TAG, "onStartEvent, id: " + broadcastId + ", success: " + success + ", error: " + error);
        if (broadcastId != null) {
            if (success && mCurrentLiveEventData != null) {
                if (mCurrentLiveEventData.getId().contentEquals(broadcastId)) {
                    // Saving STATE_LIVE lets checkCurrentLiveEvent restore the event as live after
                    // a restart.
                    saveLiveEventData(mCurrentLiveEventData, STATE_LIVE);
                    mCurrentLiveState = STATE_LIVE;
                } else {
                    if (mDebug)
                        Log.e(TAG, "onStartEvent, id: " + broadcastId + " not match to the current id: " + mCurrentLiveEventData.getId() + ", state: " + mCurrentLiveState);
                }
            }
            if (mOnStartCurrentLiveEventCallback != null) {
                mOnStartCurrentLiveEventCallback.onStart(success, error);
                mOnStartCurrentLiveEventCallback = null;
            }
        }
    }

    /**
     * Restores the current event when an id and a non-empty ingestion address are saved for the
     * account. It builds a LiveBroadcast with only the id, the saved title, the default
     * description and the saved default thumbnail URL, and replaces any event in memory. Otherwise
     * it returns false and leaves the current event untouched.
     */
    private boolean checkCurrentLiveEvent() {
        if (mContext != null && mChosenAccountName != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            String broadcastId = sp.getString(mChosenAccountName + "_" + UNENDED_LIVEID, null);
            if (broadcastId != null) {
                String ingestionAddress = sp.getString(mChosenAccountName + "_" + UNENDED_LIVEINGESTIONADDRESS, null);
                // An empty ingestion address counts as no saved event, so saved data without a
                // stream address is not restored.
                if (ingestionAddress != null && !ingestionAddress.isEmpty()) {
                    LiveBroadcast event = new LiveBroadcast();
                    event.setId(broadcastId);
                    LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
                    String strValue = sp.getString(mChosenAccountName + "_" + UNENDED_LIVETITLE, DEFAULT_TITLE);
                    broadcastSnippet.setTitle(strValue);
                    broadcastSnippet.setDescription(DEFAULT_DESCRIPTION);
                    ThumbnailDetails thumbDetails = new ThumbnailDetails();
                    strValue = sp.getString(mChosenAccountName + "_" + UNENDED_LIVETHUMBURI, "");
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.setUrl(strValue);
                    thumbDetails.setDefault(thumbnail);
                    broadcastSnippet.setThumbnails(thumbDetails);
                    event.setSnippet(broadcastSnippet);
                    mCurrentLiveEventData = new EventData();
                    mCurrentLiveEventData.setEvent(event);
                    mCurrentLiveEventData.setIngestionAddress(ingestionAddress);
                    // Restores the saved state, or STATE_UPCOMING when an older save has no state
                    // entry.
                    mCurrentLiveState = sp.getInt(mChosenAccountName + "_" + UNENDED_LIVESTATE, STATE_UPCOMING);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes five entries under the account prefix. With null data, no context or no chosen
     * account, nothing is written.
     */
    private void saveLiveEventData(EventData eventData, int state) {
        if (eventData != null) {
            if (mDebug && eventData != null)
                Log.i(TAG, "saveLiveEventData, state: " + state + ", id: " + eventData.getId() + ", title: " + eventData.getTitle() + ", ingestionAddress: " + eventData.getIngestionAddress());
            if (mContext != null && mChosenAccountName != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                sp.edit()
                        .putString(mChosenAccountName + "_" + UNENDED_LIVEID, eventData.getId())
                        .putString(mChosenAccountName + "_" + UNENDED_LIVETITLE, eventData.getTitle())
                        .putString(mChosenAccountName + "_" + UNENDED_LIVETHUMBURI, eventData.getThumbUri())
                        .putString(mChosenAccountName + "_" + UNENDED_LIVEINGESTIONADDRESS, eventData.getIngestionAddress())
                        .putInt(mChosenAccountName + "_" + UNENDED_LIVESTATE, state)
                        .apply();
            }
        }
    }

    /**
     * A null id is ignored, and the callback is then not stored. Otherwise the callback replaces
     * any pending end callback, which matters when two ends are started in a row.
     */
    private void endLiveEvent(final String broadcastId, OnEndEventCallback callback) {
        if (broadcastId != null) {
            if (mDebug)
                Log.i(TAG, "endLiveEvent, broadcastId: " + broadcastId);
            mOnEndEventCallback = callback;
            EndEventTask endEventTask = new EndEventTask();
            endEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, broadcastId);
        }
    }

    /**
     * Runs on the UI thread after EndEventTask. The callback fires before the state is cleared,
     * so it can still read getCurrentLiveEventData. The state is cleared whether ending succeeded
     * or not. Resetting mFirstFetch makes the next fetched list the new baseline.
     */
    private void onEndEvent(final String broadcastId, boolean success, final String error) {
        if (mDebug)
            Log.i(TAG, "onEndEvent, broadcastId: " + broadcastId + ", success: " + success + ", error: " + error);
        if (mOnEndEventCallback != null) {
            mOnEndEventCallback.onEnd(success, error);
            mOnEndEventCallback = null;
        }

        mCurrentLiveEventData = null;
        mCurrentLiveState = STATE_INVALID;
        mFirstFetchedEvents = null;
        mFirstFetch = false;
    }

    public void getSubscriptions(final String channelId, final Map<String ,Object> parameters) {
        getSubscriptions(channelId, parameters, mOnGetSubscriptionCallback);
    }

    public void getSubscriptions(final String channelId, Map<String ,Object> parameters, OnGetSubscriptionCallback callback) {
        // A null map is replaced by a new one so the puts below work; a caller's map is changed in
        // place.
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        mOnGetSubscriptionCallback = callback;
        // A null or empty channel id fails at once through onGetSubscription, with channel "" and
        // a "msg", so the callback still fires once.
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug)
                Log.e(TAG, "getSubscriptions, channelId is null or empty");
            parameters.put("msg", "channelId is null or empty");
            onGetSubscription("", parameters, null);
        } else {
            // channelId is added to the map as well as passed on its own, because the task hands
            // YouTubeApi only the map parsed back from this JSON.
            parameters.put("channelId", channelId);
            JSONObject json = new JSONObject(parameters);
            String strParameters = json.toString();
            if (mDebug)
                Log.i(TAG, "getSubscriptions, channelId: " + channelId + ", parameters: " + strParameters);
            GetSubscriptionEventTask task = new GetSubscriptionEventTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId, strParameters);
        }
    }

    /**
     * Success means results is not null, so an empty list still counts as success with "result"
     * set to "true".
     */
    private void onGetSubscription(String channelId, Map<String ,Object> parameters, List<Subscription> results) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        parameters.put("channelId", channelId);
        if (results != null)
            parameters.put("result", "true");
        else
            parameters.put("result", "false");
        if (mOnGetSubscriptionCallback != null) {
            mOnGetSubscriptionCallback.onCallback(results != null, parameters, results);
            mOnGetSubscriptionCallback = null;
        }
    }

    public void addSubscription(final String channelId, final Map<String ,Object> parameters) {
        addSubscription(channelId, parameters, mOnAddSubscriptionCallback);
    }

    /**
     * Same flow as getSubscriptions, ending in onAddSubscription.
     */
    public void addSubscription(final String channelId, Map<String ,Object> parameters, OnAddSubscriptionCallback callback) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        mOnAddSubscriptionCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug)
                Log.e(TAG, "addSubscription, channelId is null or empty");
            parameters.put("msg", "channelId is null or empty");
            onAddSubscription("", parameters, null);
        } else {
            parameters.put("channelId", channelId);
            JSONObject json = new JSONObject(parameters);
            String strParameters = json.toString();
            if (mDebug)
                Log.i(TAG, "addSubscription, channelId: " + channelId + ", parameters: " + strParameters);
            AddSubscriptionEventTask task = new AddSubscriptionEventTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId, strParameters);
        }
    }

    /**
     * Success means a Subscription object came back; null, whether from an error or from the
     * empty-channel path, reports failure.
     */
    private void onAddSubscription(String channelId, Map<String ,Object> parameters, Subscription result) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        parameters.put("channelId", channelId);
        if (result != null)
            parameters.put("result", "true");
        else
            parameters.put("result", "false");
        if (mOnAddSubscriptionCallback != null) {
            mOnAddSubscriptionCallback.onCallback(result != null, parameters, result);
            mOnAddSubscriptionCallback = null;
        }
    }

    public void deleteSubscription(final String channelId, final Map<String ,Object> parameters) {
        deleteSubscription(channelId, parameters, mOnDeleteSubscriptionCallback);
    }

    /**
     * Same flow as getSubscriptions, but failure is shown by a false result instead of a null.
     */
    public void deleteSubscription(final String channelId, Map<String ,Object> parameters, OnDeleteSubscriptionCallback callback) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        mOnDeleteSubscriptionCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug)
                Log.e(TAG, "deleteSubscription, channelId is null or empty");
            parameters.put("msg", "channelId is null or empty");
            onDeleteSubscription("", parameters, false);
        } else {
            parameters.put("channelId", channelId);
            JSONObject json = new JSONObject(parameters);
            String strParameters = json.toString();
            if (mDebug)
                Log.i(TAG, "deleteSubscription, channelId: " + channelId + ", parameters: " + strParameters);
            DeleteSubscriptionEventTask task = new DeleteSubscriptionEventTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId, strParameters);
        }
    }

    private void onDeleteSubscription(String channelId, Map<String ,Object> parameters, boolean result) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        parameters.put("channelId", channelId);
        if (result)
            parameters.put("result", "true");
        else
            parameters.put("result", "false");
        if (mOnDeleteSubscriptionCallback != null) {
            // The same boolean serves as both the success flag and the result.
            mOnDeleteSubscriptionCallback.onCallback(result, parameters, result);
            mOnDeleteSubscriptionCallback = null;
        }
    }

    public void getVideo(final String videoId, final Map<String ,Object> parameters) {
        getVideo(videoId, parameters, mOnGetVideoCallback);
    }

    /**
     * Same flow as getSubscriptions, keyed by "videoId" instead of "channelId".
     */
    public void getVideo(final String videoId, Map<String ,Object> parameters, OnGetVideoCallback callback) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        mOnGetVideoCallback = callback;
        if (videoId == null || videoId.isEmpty()) {
            if (mDebug)
                Log.e(TAG, "getVideo, videoId is null or empty");
            parameters.put("msg", "videoId is null or empty");
            onGetVideo("", parameters, null);
        } else {
            parameters.put("videoId", videoId);
            JSONObject json = new JSONObject(parameters);
            String strParameters = json.toString();
            if (mDebug)
                Log.i(TAG, "getVideo, videoId: " + videoId + ", parameters: " + strParameters);
            GetVideoEventTask task = new GetVideoEventTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId, strParameters);
        }
    }

    private void onGetVideo(String videoId, Map<String ,Object> parameters, List<Video> results) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        parameters.put("videoId", videoId);
        if (results != null)
            parameters.put("result", "true");
        else
            parameters.put("result", "false");
        if (mOnGetVideoCallback != null) {
            mOnGetVideoCallback.onCallback(results != null, parameters, results);
            mOnGetVideoCallback = null;
        }
    }

    public void searchVideos(final String channelId, final Map<String ,Object> parameters) {
        searchVideos(channelId, parameters, mOnSearchVideoCallback);
    }

    /**
     * Same flow as getSubscriptions, ending in onSearchVideo.
     */
    public void searchVideos(final String channelId, Map<String ,Object> parameters, OnSearchVideoCallback callback) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        mOnSearchVideoCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug)
                Log.e(TAG, "searchVideos, channelId is null or empty");
            parameters.put("msg", "channelId is null or empty");
            onSearchVideo("", parameters, null);
        } else {
            parameters.put("channelId", channelId);
            JSONObject json = new JSONObject(parameters);
            String strParameters = json.toString();
            if (mDebug)
                Log.i(TAG, "searchVideos, channelId: " + channelId + ", parameters: " + strParameters);
            SearchVideoEventTask task = new SearchVideoEventTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId, strParameters);
        }
    }

    private void onSearchVideo(String channelId, Map<String ,Object> parameters, List<SearchResult> results) {
        if (parameters == null)
            parameters = new HashMap<String ,Object>();
        parameters.put("channelId", channelId);
        if (results != null)
            parameters.put("result", "true");
        else
            parameters.put("result", "false");
        if (mOnSearchVideoCallback != null) {
            mOnSearchVideoCallback.onCallback(results != null, parameters, results);
            mOnSearchVideoCallback = null;
        }
    }

    /**
     * Runs once for each setNeedLoadLiveEventsData(true). It ends the current event and clears the
     * saved entries, resets the baseline so the next list fetched becomes it, and fetches at most
     * 2 of the account's upcoming events with the stored callback.
     */
    private void loadData() {
        if (!mNeedLoadLiveEventsData) {
            if (mDebug)
                Log.w(TAG, "loadData, mNeedLoadLiveEventsData: false");
        } else {
            mNeedLoadLiveEventsData = false;
            if (mDebug)
                Log.w(TAG, "loadData, accountName: " + mChosenAccountName);
            endCurrentLiveEvent(null);
            mFirstFetchedEvents = null;
            mFirstFetch = false;
            getLiveEvents(true, EVENT_STATUS_UPCOMING, 2, mOnGetLiveEventsCallback);
        }
    }

    /**
     * Shows its dialog only when mShowProgressBar is set. It returns the fetched list, or null on
     * error, and onPostExecute passes it to onFirstFetchLiveEvents before the callback.
     */
    private class GetLiveEventsTask extends AsyncTask<String ,Void,List<EventData>> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar)
                this.progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
        }

        @Override
        protected List<EventData> doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            List<EventData> results;
            try {
                boolean isMine = true;
                String status = "upcoming";
                long maxResults = 50;
                // Each value is parsed in turn, and a failure keeps the ones already parsed. For
                // example, ("false", "active", "abc") gives isMine false, status "active" and
                // maxResults 50.
                if (args != null) {
                    try {
                        if (args.length > 0)
                            isMine = Boolean.parseBoolean(args[0]);
                        if (args.length > 1)
                            status = args[1];
                        if (args.length > 2)
                            maxResults = Long.parseLong(args[2]);
                    } catch (Throwable t) {
                        if (mDebug)
                            Log.e(TAG, "GetLiveEventsTask, parse params error: " + t.toString());
                    }
                }
                results = YouTubeApi.getLiveEvents(youtube, isMine, status, maxResults);
            } catch (final UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
                return null;
            } catch (final IOException e) {
                if (mDebug)
                    Log.e(TAG, "GetLiveEventsTask, YouTubeApi error: " + e.toString());
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<EventData> events) {
            if (events != null && mDebug) {
                for (int i = 0; i < events.size(); i++) {
                    EventData eventData = events.get(i);
                    Log.i(TAG, "GetLiveEventsTask, i: " + i + ", id: " + eventData.getId() + ", title: " + eventData.getTitle() + ", ingestionAddress: " + eventData.getIngestionAddress() + ", watchUri: " + eventData.getWatchUri());
                }
            }
            // The baseline and current event are set before the callback, so the callback can
            // already read getCurrentLiveEventData.
            onFirstFetchLiveEvents(events);
            if (mOnGetLiveEventsCallback != null) {
                mOnGetLiveEventsCallback.onGet(events);
                mOnGetLiveEventsCallback = null;
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Only the first non-null list after a reset is taken as the baseline. If no saved event can
     * be restored, the first event whose title contains DEFAULT_TITLE becomes current, unless one
     * already is; mCurrentLiveState is not changed here.
     */
    private void onFirstFetchLiveEvents(List<EventData> events) {
        if (events != null && !mFirstFetch) {
            mFirstFetch = true;
            mFirstFetchedEvents = events;
            if (!checkCurrentLiveEvent()){
                for (int i = 0; i < mFirstFetchedEvents.size(); i++) {
                    EventData eventData = mFirstFetchedEvents.get(i);
                    if (mDebug)
                        Log.i(TAG, "onFirstFetchLiveEvents, i: " + i + ", id: " + eventData.getId() + ", title: " + eventData.getTitle() + ", ingestionAddress: " + eventData.getIngestionAddress() + ", watchUri: " + eventData.getWatchUri());
                    // For example, titles "Practice" and DEFAULT_TITLE + " #2" make the second
                    // event current; with no matching title the current event stays null.
                    if (mCurrentLiveEventData == null && eventData.getTitle().contains(DEFAULT_TITLE))
                        mCurrentLiveEventData = eventData;
                }

                if (mCurrentLiveEventData != null && mDebug)
                    Log.i(TAG, "onFirstFetchLiveEvents, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
            } else if (mCurrentLiveEventData != null && mDebug) {
                Log.i(TAG, "onFirstFetchLiveEvents, checkCurrentLiveEvent, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
            }
        }
    }

    /**
     * Creates the broadcast, then fetches the account's upcoming events again so
     * onCreateLiveEvents can find the new one. errorMsg holds the exception text whenever the list
     * is null.
     */
    private class CreateLiveEventTask extends AsyncTask<String ,Void,List<EventData>> {

        private String errorMsg = "";
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(mContext, null, EVENT_CREATING, true);
        }

        @Override
        protected List<EventData> doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            List<EventData> results;
            String title = DEFAULT_TITLE;
            String description = DEFAULT_DESCRIPTION;
            Map<String ,Object> parameters = null;
            try {
                if (args.length >= 1)
                    title = args[0];
                if (args.length >= 2)
                    description = args[1];
                // If the JSON cannot be parsed, parameters stays null and the broadcast is still
                // created with the title and description.
                if (args.length >= 3) {
                    String strParameters = args[2];
                    JSONObject jason = new JSONObject(strParameters);
                    parameters = Utils.jsonToMap(jason);
                }
            } catch (JSONException e1) {
                if (mDebug)
                    Log.e(TAG, "CreateLiveEventTask, parameters error: " + e1.toString());
            }
            try {
                YouTubeApi.createLiveEvent(youtube, title, description, parameters);
                // The new fetch asks for at most 2 upcoming events of the account;
                // onCreateLiveEvents looks for the new broadcast in this list.
                results = YouTubeApi.getLiveEvents(youtube, true, "upcoming", 2);
            } catch (final UserRecoverableAuthIOException e) {
                errorMsg = e.toString();
                startActivityForResult(e.getIntent(), 33);
                return null;
            } catch (final IOException e) {
                errorMsg = e.toString();
                if (mDebug)
                    Log.e(TAG, "CreateLiveEventTask, YouTubeApi error: " + e.toString());
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<EventData> events) {
            if (events != null && mDebug) {
                for (int i = 0; i < events.size(); i++) {
                    EventData eventData = events.get(i);
                    Log.w(TAG, "CreateLiveEventTask, i: " + i + ", id: " + eventData.getId() + ", title: " + eventData.getTitle() + ", ingestionAddress: " + eventData.getIngestionAddress() + ", watchUri: " + eventData.getWatchUri());
                }
            }
            // The callback is fired inside onCreateLiveEvents, before the dialog is dismissed.
            onCreateLiveEvents(events, errorMsg);
            progressDialog.dismiss();
        }
    }

    /**
     * Fields written in doInBackground are read in onPostExecute, which AsyncTask runs on the UI
     * thread after it. After a recoverable auth error startedId stays null, so onStartEvent and
     * its callback are skipped; an IO error reports failure with the exception text.
     */
    private class StartEventTask extends AsyncTask<String ,Void,Void> {

        String startedId = null;
        boolean startSuccess = false;
        String startError = "";

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(mContext, null, EVENT_LIVING, true);
        }

        @Override
        protected Void doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            if (args.length >= 1) {
                String broadcastId = args[0];
                try {
                    YouTubeApi.startEvent(youtube, broadcastId);
                    startedId = broadcastId;
                    startSuccess = true;
                } catch (final UserRecoverableAuthIOException e) {
                    startActivityForResult(e.getIntent(), 33);
                } catch (final IOException e) {
                    if (mDebug)
                        Log.e(TAG, "StartEventTask, YouTubeApi error: " + e.toString());
                    startedId = broadcastId;
                    startError = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (startedId != null)
                onStartEvent(startedId, startSuccess, startError);
            progressDialog.dismiss();
        }
    }

    /**
     * Shows no dialog. endedId, endSuccess and endError carry the outcome of the single end call
     * to onPostExecute.
     */
    private class EndEventTask extends AsyncTask<String ,Void,Void> {

        String endedId = null;
        boolean endSuccess = false;
        String endError = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            if (args.length >= 1) {
                String broadcastId = args[0];
                try {
                    YouTubeApi.endEvent(youtube, broadcastId);
                    // On success or an IO error, onEndEvent runs afterwards on the UI thread. A
                    // recoverable auth error calls neither, so the current event stays set.
                    endedId = broadcastId;
                    endSuccess = true;
                } catch (final UserRecoverableAuthIOException e) {
                    startActivityForResult(e.getIntent(), 33);
                } catch (final IOException e) {
                    if (mDebug)
                        Log.e(TAG, "EndEventTask, YouTubeApi error: " + e.toString());
                    endedId = broadcastId;
                    endError = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (endedId != null)
                onEndEvent(endedId, endSuccess, endError);
        }
    }

    /**
     * Returns the API's count as a string, or null on error. onPostExecute turns null or "" into
     * 0, so a failed lookup, including an auth error, reports 0 to the callback.
     */
    private class GetAudiencesEventTask extends AsyncTask<String ,Void,String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            if (args.length >= 1) {
                String watchUri = args[0];
                try {
                    return YouTubeApi.getAudiences(youtube, watchUri);
                } catch (final UserRecoverableAuthIOException e) {
                    startActivityForResult(e.getIntent(), 33);
                } catch (final IOException e) {
                    if (mDebug)
                        Log.e(TAG, "GetAudiencesEventTask, error: " + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            long count = 0;
            // For example, "1234" gives 1234; a null or empty result gives 0.
            if (param != null && !param.isEmpty())
                count = Long.parseLong(param);
            onGetAudiencesEvent(count);
        }
    }

    /**
     * No callback and no dialog. Without arguments videoId stays "", JSON that cannot be parsed
     * leaves parameters null, and API errors are only logged.
     */
    private class UpdateVideoEventTask extends AsyncTask<String ,Void,Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            String videoId = "";
            Map<String ,Object> parameters = null;
            if (args.length >= 1)
                videoId = args[0];
            if (args.length >= 2) {
                try {
                    String strParameters = args[1];
                    JSONObject jason = new JSONObject(strParameters);
                    parameters = Utils.jsonToMap(jason);
                } catch (JSONException e1) {
                    if (mDebug)
                        Log.e(TAG, "UpdateVideoEventTask, error: " + e1.toString());
                }
            }
            try {
                YouTubeApi.updateVideo(youtube, videoId, parameters);
            } catch (final UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
            } catch (final IOException e) {
                if (mDebug)
                    Log.e(TAG, "UpdateVideoEventTask, error: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
        }
    }

    /**
     * channelId and parameters are fields so onPostExecute can pass them to onGetSubscription.
     * parameters is the map parsed back from the JSON built in getSubscriptions, not the caller's
     * map.
     */
    private class GetSubscriptionEventTask extends AsyncTask<String ,Void,List<Subscription>> {

        private ProgressDialog progressDialog = null;
        String channelId = "";
        Map<String ,Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar)
                this.progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
        }

        @Override
        protected List<Subscription> doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            List<Subscription> results;
            try {
                if (args.length >= 1)
                    channelId = args[0];
                if (args.length >= 2) {
                    String strParameters = args[1];
                    JSONObject jason = new JSONObject(strParameters);
                    parameters = Utils.jsonToMap(jason);
                }
            } catch (JSONException e1) {
                if (mDebug)
                    Log.e(TAG, "GetSubscriptionEventTask, parameters error: " + e1.toString());
            }
            try {
                results = YouTubeApi.getSubscriptions(youtube, parameters);
            } catch (final UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
                return null;
            } catch (final IOException e) {
                if (mDebug)
                    Log.e(TAG, "GetSubscriptionEventTask, YouTubeApi error: " + e.toString());
                // The exception text goes into "msg" so the failure callback can show why.
                parameters.put("msg", e.toString());
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<Subscription> results) {
            if (results != null && mDebug) {
                for (int i = 0; i < results.size(); i++) {
                    Subscription result = results.get(i);
                    Log.w(TAG, "GetSubscriptionEventTask, channelId: " + channelId + ", " + i + " / " + results.size() + ", id: " + result.getId() + ", title: " + result.getSnippet().getTitle() + ", description: " + result.getSnippet().getDescription());
                }
            }
            // On success "msg" is set to "", replacing any value the request carried.
            if (results != null)
                parameters.put("msg", "");
            onGetSubscription(channelId, parameters, results);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Same pattern as GetSubscriptionEventTask for a single added Subscription.
     */
    private class AddSubscriptionEventTask extends AsyncTask<String ,Void,Subscription> {

        private ProgressDialog progressDialog = null;
        String channelId = "";
        Map<String ,Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar)
                this.progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
        }

        @Override
        protected Subscription doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            Subscription results;
            try {
                if (args.length >= 1)
                    channelId = args[0];
                if (args.length >= 2) {
                    String strParameters = args[1];
                    JSONObject jason = new JSONObject(strParameters);
                    parameters = Utils.jsonToMap(jason);
                }
            } catch (JSONException e1) {
                if (mDebug)
                    Log.e(TAG, "AddSubscriptionEventTask, parameters error: " + e1.toString());
            }
            try {
                results = YouTubeApi.addSubscription(youtube, parameters);
            } catch (final UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
                return null;
            } catch (final IOException e) {
                if (mDebug)
                    Log.e(TAG, "AddSubscriptionEventTask, YouTubeApi error: " + e.toString());
                parameters.put("msg", e.toString());
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(Subscription result) {
            if (result != null && mDebug) {
                Log.w(TAG, "AddSubscriptionEventTask, channelId: " + channelId + ", id: " + result.getId() + ", title: " + result.getSnippet().getTitle() + ", description: " + result.getSnippet().getThumbnails());
            }
            if (result != null)
                parameters.put("msg", "");
            onAddSubscription(channelId, parameters, result);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Both error paths return false, so onPostExecute always gets a non-null Boolean and the
     * callback reports failure. On an IO error "msg" holds the exception text.
     */
    private class DeleteSubscriptionEventTask extends AsyncTask<String ,Void,Boolean> {

        private ProgressDialog progressDialog = null;
        String channelId = "";
        Map<String ,Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar)
                this.progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            boolean results;
            try {
                if (args.length >= 1)
                    channelId = args[0];
                if (args.length >= 2) {
                    String strParameters = args[1];
                    JSONObject jason = new JSONObject(strParameters);
                    parameters = Utils.jsonToMap(jason);
                }
            } catch (JSONException e1) {
                if (mDebug)
                    Log.e(TAG, "DeleteSubscriptionEventTask, error: " + e1.toString());
            }
            try {
                results = YouTubeApi.deleteSubscription(youtube, parameters);
            } catch (final UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
                return false;
            } catch (final IOException e) {
                if (mDebug)
                    Log.e(TAG, "DeleteSubscriptionEventTask, error: " + e.toString());
                parameters.put("msg", e.toString());
                return false;
            }
            return results;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && mDebug) {
                Log.w(TAG, "DeleteSubscriptionEventTask, channelId: " + channelId + ", result: " + result);
            }
            if (result)
                parameters.put("msg", "");
            onDeleteSubscription(channelId, parameters, result);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * The client is built with an initializer that adds nothing, so these requests go out without
     * the account's credential, unlike the account-bound tasks.
     */
    private class GetVideoEventTask extends AsyncTask<String ,Void,List<Video>> {

        private ProgressDialog progressDialog = null;
        String videoId = "";
        Map<String ,Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar)
                this.progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
        }

        @Override
        protected List<Video> doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, new HttpRequestInitializer() {
                public void initialize(HttpRequest request) throws IOException {}
            }).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            List<Video> results;
            try {
                if (args.length >= 1)
                    videoId = args[0];
                if (args.length >= 2) {
                    String strParameters = args[1];
                    JSONObject jason = new JSONObject(strParameters);
                    parameters = Utils.jsonToMap(jason);
                }
            } catch (JSONException e1) {
                if (mDebug)
                    Log.e(TAG, "GetVideoEventTask, parameters error: " + e1.toString());
            }
            try {
                results = YouTubeApi.getVideo(youtube, parameters);
            } catch (final UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
                return null;
            } catch (final IOException e) {
                if (mDebug)
                    Log.e(TAG, "GetVideoEventTask, YouTubeApi error: " + e.toString());
                parameters.put("msg", e.toString());
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<Video> results) {
            if (results != null && mDebug) {
                for (int i = 0; i < results.size(); i++) {
                    Video result = results.get(i);
                    Log.w(TAG, "GetVideoEventTask, videoId: " + videoId + ", " + i + " / " + results.size() + ", id: " + result.getId() + ", title: " + result.getSnippet().getTitle() + ", thumbnails: " + result.getSnippet().getThumbnails());
                }
            }
            if (results != null)
                parameters.put("msg", "");
            onGetVideo(videoId, parameters, results);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Like GetVideoEventTask, it sends its requests without the account's credential.
     */
    private class SearchVideoEventTask extends AsyncTask<String ,Void,List<SearchResult>> {

        private ProgressDialog progressDialog = null;
        String channelId = "";
        Map<String ,Object> parameters = null;

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar)
                this.progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
        }

        @Override
        protected List<SearchResult> doInBackground(String... args) {
            YouTube youtube = new YouTube.Builder(transport, jsonFactory, new HttpRequestInitializer() {
                public void initialize(HttpRequest request) throws IOException {}
            }).setRootUrl(mRootUrl).setApplicationName(mAppName).build();
            List<SearchResult> results;
            try {
                if (args.length >= 1)
                    channelId = args[0];
                if (args.length >= 2) {
                    String strParameters = args[1];
                    JSONObject jason = new JSONObject(strParameters);
                    parameters = Utils.jsonToMap(jason);
                }
            } catch (JSONException e1) {
                if (mDebug)
                    Log.e(TAG, "SearchVideoEventTask, parameters error: " + e1.toString());
            }
            try {
                results = YouTubeApi.searchVideos(youtube, parameters);
            } catch (final UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), 33);
                return null;
            } catch (final IOException e) {
                if (mDebug)
                    Log.e(TAG, "SearchVideoEventTask, YouTubeApi error: " + e.toString());
                parameters.put("msg", e.toString());
                return null;
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<SearchResult> results) {
            if (results != null && mDebug) {
                for (int i = 0; i < results.size(); i++) {
                    SearchResult result = results.get(i);
                    Log.w(TAG, "SearchVideoEventTask, channelId: " + channelId + ", " + i + " / " + results.size() + ", id: " + result.getId().getVideoId() + ", title: " + result.getSnippet().getTitle() + ", thumbnails: " + result.getSnippet().getThumbnails());
                }
            }
            if (results != null)
                parameters.put("msg", "");
            onSearchVideo(channelId, parameters, results);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Passes the list through onFirstFetchLiveEvents first, so with no baseline yet this list
     * becomes it. The current event is then the last event whose id is not in the baseline, or the
     * last event in the list when every id is known. It is saved as STATE_UPCOMING and success is
     * reported.
     */
    private void onCreateLiveEvents(List<EventData> events, final String errorMsg) {
        int eventCount;
        if (events != null) {
            if (mDebug)
                Log.e(TAG, "onCreateLiveEvents");
            onFirstFetchLiveEvents(events);

            eventCount = events.size();
            // Cleared so that the choice below ignores anything onFirstFetchLiveEvents or a
            // restored event just set.
            mCurrentLiveEventData = null;
            for (int i = 0; i < eventCount; i++) {
                EventData eventData = events.get(i);
                boolean bFind = false;
                if (mFirstFetchedEvents != null) {
                    for (int j = 0; j < mFirstFetchedEvents.size(); j++) {
                        EventData existEventData = mFirstFetchedEvents.get(j);
                        // For example, baseline ids [a] and list [b, a] make b current. With no
                        // earlier baseline, the list [b, a] is itself the baseline, every id is
                        // found, and a, the last, is taken.
                        if (existEventData.getId().contentEquals(eventData.getId())) {
                            bFind = true;
                            break;
                        }
                    }
                }
                // The loop does not stop, so a later unknown event overrides an earlier one.
                if (!bFind){
                    mCurrentLiveEventData = eventData;
                    if (mDebug)
                        Log.e(TAG, "onCreateLiveEvents, i: " + i + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress() + ", watchUri: " + mCurrentLiveEventData.getWatchUri());
                }
            }
            // With an empty list the current event stays null: nothing is saved, but the state
            // still becomes STATE_UPCOMING and success is reported.
            if (mCurrentLiveEventData == null && eventCount > 0) {
                mCurrentLiveEventData = events.get(eventCount - 1);
                if (mDebug)
                    Log.e(TAG, "onCreateLiveEvents, id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress() + ", watchUri: " + mCurrentLiveEventData.getWatchUri());
            }
            saveLiveEventData(mCurrentLiveEventData, STATE_UPCOMING);
            mCurrentLiveState = STATE_UPCOMING;
            if (mOnCreateLiveEventCallback != null) {
                mOnCreateLiveEventCallback.onCreate(true, "");
                mOnCreateLiveEventCallback = null;
            }
        } else {
            // A null list means creation or the new fetch failed. The current event is left as it
            // was and the callback gets errorMsg.
            if (mOnCreateLiveEventCallback != null) {
                mOnCreateLiveEventCallback.onCreate(false, errorMsg);
                mOnCreateLiveEventCallback = null;
            }
        }
    }

    /**
     * Runs on the UI thread from GetAudiencesEventTask, or is bypassed when getAudiences answers 0
     * at once.
     */
    private void onGetAudiencesEvent(long count) {
        if (mOnGetAudiencesCallback != null) {
            mOnGetAudiencesCallback.onGetAudiences(count);
            mOnGetAudiencesCallback = null;
        }
    }

    /**
     * Called from the tasks' background threads as well as from the UI thread. The null check only
     * catches a null context, since the cast itself throws for a Context that is not an Activity.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = (Activity) mContext;
        if (activity != null) {
            if (mDebug)
                Log.i(TAG, "startActivityForResult, requestCode: " + requestCode);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The dialog, with code 30 for its result, is shown only in debug mode and on the UI thread;
     * otherwise the status code is only logged.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        if (mDebug) {
            Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "showGooglePlayServicesAvailabilityErrorDialog, connectionStatusCode: " + connectionStatusCode);
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                            connectionStatusCode,
                            (Activity) mContext,
                            30);
                    dialog.show();
                }
            });
        } else
            Log.e(TAG, "showGooglePlayServicesAvailabilityErrorDialog, connectionStatusCode: " + connectionStatusCode);
    }

    /**
     * Only recoverable errors return false. A success status or an error the user cannot fix
     * returns true.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    private void haveGooglePlayServices() {
        // check if there is already an account selected
        if (credential != null && credential.getSelectedAccountName() == null)
            // ask user to choose account
            chooseAccount();
    }

    /**
     * Reports failure to a pending connect callback first. When the result carries a resolution,
     * it starts it under code 33: a cancel there opens the account picker, and success is not
     * acted on.
     */
    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        if (mOnConnectCallback != null) {
            mOnConnectCallback.onConnect(false);
            mOnConnectCallback = null;
        }
        if (connectionResult.hasResolution()) {
            if (mDebug) {
                int errorCode = connectionResult.getErrorCode();
                String errorInfo = String.format("Connection to Play Services Failed, error: %d, reason: %s", errorCode, connectionResult.toString());
                Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onConnectionFailed: " + errorInfo);
            }
            try {
                connectionResult.startResolutionForResult((Activity) mContext, 33);
            } catch (IntentSender.SendIntentException e) {
                if (mDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the account from the credential, which can be null when none was selected, and
     * overwrites mChosenAccountName with it. With a pending connect callback it reports whether
     * the name is non-empty and skips loadData; without one it calls loadData, which does nothing
     * unless setNeedLoadLiveEventsData(true) was called.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            String accountName = credential.getSelectedAccountName();
            if (mDebug)
                Log.w(TAG, "onConnected, getAccountName: " + accountName);
            mChosenAccountName = accountName;
        } catch (Throwable t) {
            if (mDebug)
                Log.e(TAG, "onConnected, getAccountName, Throwable: " + t.toString());
        }

        if (mOnConnectCallback != null) {
            mOnConnectCallback.onConnect(mChosenAccountName != null && !mChosenAccountName.isEmpty());
            mOnConnectCallback = null;
        } else
            loadData();
        // A pending account-choice callback is also answered here, with "" when no account is set.
        if (mOnChooseAccountCallback != null) {
            mOnChooseAccountCallback.onChoose(mChosenAccountName != null ? mChosenAccountName : "");
            mOnChooseAccountCallback = null;
        }
    }

    /**
     * Only logged; the client reconnects by itself and onConnected runs again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (mDebug)
            Log.w(TAG, "onConnectionSuspended: " + i);
    }

    private GoogleApiClient createGoogleApiClient() {
        // Google sign-in with email, id and profile; this object receives the connection callbacks and failures.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestId().requestProfile().build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        return builder.build();
    }
}
