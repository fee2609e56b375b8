/*
 * Bridges Unity scripts to one shared ShareYouTube instance. Unity calls these static methods, and
 * each outcome goes back through UnityPlayer.UnitySendMessage to one named game object. The calls
 * must come in order: SetCallback names the receiver, Init stores the activity, key and name, and
 * Setup builds the instance from them; a request made before Setup fails at once through the same
 * result path. Each request method checks its id, then either hands ShareYouTube a callback or
 * writes a failure message into the caller's map itself. The private result methods then set
 * "result" and "items", turn the map into JSON and send it, all through static fields that every
 * caller shares.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Video;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YouTubeDataAPIManager {

    /**
     * Tag for every Log call here, and also the start of the fallback connect error text built in
     * _onConnectYouTubeCallback.
     */
    private static final String TAG = "YouTubeDataAPIManager";

    /**
     * Set by Init from the activity; while it is still null, Setup only logs and builds nothing.
     */
    private static Context  mContext = null;
    /**
     * Read only when Setup first builds the ShareYouTube instance, so a later Init with a new key
     * does not reach an instance that already exists.
     */
    private static String   mAppKey  = "";
    /**
     * Like mAppKey, used only on the first successful Setup.
     */
    private static String   mAppName = "";
    /**
     * Gates all logging in this class except the one check in Setup, which reads YouTubeApi.DEBUG;
     * SetDebug sets both.
     */
    private static boolean  mDebug   = false;
    /**
     * Name of the Unity game object that gets every result message; while it is null or empty,
     * every result method returns without logging or sending.
     */
    private static String   mGameObjectName;

    /**
     * Built lazily by Setup and never cleared here; each request method tests it for null and
     * reports a failure instead of calling it.
     */
    private static ShareYouTube   shareYouTube = null;

    /**
     * The only value Init can return, since Init performs no checks.
     */
    private static final int INIT_ERROR_NO = 0;
    /**
     * Message text for any failed connect, whether ShareYouTube reported failure or no instance
     * existed yet.
     */
    private static final String ERROR_CONNECT_FAILED      = "ERROR_CONNECT_FAILED";

    ///////////////////////
    // Init
    ///////////////////////
    public static void SetDebug(boolean isDebug) {

        // Sets the switch in three places at once, so this class, YouTubeApi and ShareYouTube all
        // log under the same flag.
        mDebug = isDebug;
        YouTubeApi.DEBUG = isDebug;
        ShareYouTube.SetDebug(isDebug);
    }

    public static void SetCallback(String gameObjectName) {

        // Must be set before results are wanted: a result produced while this is unset is dropped,
        // not queued for later.
        mGameObjectName = gameObjectName;
    }

    public static int Init(Activity activity, String appKey, String appName) {

        if (mDebug) {
            // the app key itself is not written to the log
            Log.d(TAG,
                  "Init, android build version: " + Build.VERSION.SDK_INT  +
                  ", appKey: " + (appKey == null ? "null" : "***") +
                  ", appName: " + appName);
        }

        // The activity serves as the Context for Setup; a null activity is not rejected here and
        // only shows up when Setup logs a null context.
        mContext = activity;
        mAppKey = appKey;
        mAppName = appName;

        return INIT_ERROR_NO;
    }

    public static void Setup() {

        if (mContext == null) {

            // Reads YouTubeApi.DEBUG rather than mDebug; the two differ only if YouTubeApi.DEBUG
            // is changed without SetDebug.
            if (YouTubeApi.DEBUG) {

                Log.e(TAG, "Setup, context is null");
            }
        }
        else {

            // The instance is built once, so repeated Setup calls keep the first one and ignore
            // any newer Init values.
            if (shareYouTube == null) {

                shareYouTube = ShareYouTube.getShareYouTube(mContext, mAppKey, mAppName);
            }
        }
    }

    ///////////////////////
    // Connect
    ///////////////////////
    public static void ConnectYouTube() {

        // Unity hears the outcome through OnConnectYouTube, either later from the ShareYouTube
        // callback or at once when no instance exists.
        if (shareYouTube != null) {

            ShareYouTube.OnConnectCallback callback = new ShareYouTube.OnConnectCallback() {

                @Override
                public void onConnect(boolean success) {

                    if (mDebug) {
                        Log.e(TAG, "ConnectYouTube, OnConnectCallback: " +success);
                    }

                    // Success is sent as the empty string, so the Unity side tells the cases apart
                    // only by whether the text is empty; for example, onConnect(false) sends
                    // ERROR_CONNECT_FAILED.
                    _onConnectYouTubeCallback(success, success ? "" : ERROR_CONNECT_FAILED);
                }
            };

            shareYouTube.connect(callback);
        }
        else {

            if (mDebug) {
                Log.e(TAG, "ConnectYouTube, shareYouTube is null");
            }

            _onConnectYouTubeCallback(false, ERROR_CONNECT_FAILED);
        }
    }

    private static void _onConnectYouTubeCallback(boolean success, String errorMsg) {

        if (mGameObjectName  != null && !mGameObjectName.isEmpty()) {

            // A failure that arrives without text is given some, so it can never reach Unity as an
            // empty string, which would read as success.
            if (!success && (errorMsg == null || errorMsg.isEmpty())) {
                errorMsg = new String (
                        TAG + ", _onConnectYouTubeCallback, error: undefined error");
            }

            if (mDebug) {
                Log.e(TAG, "_onConnectYouTubeCallback, success: " + success + ", errorMsg: " +errorMsg);
            }
            // The success flag itself is not sent; only errorMsg crosses to Unity.
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnConnectYouTube", errorMsg);
        }
    }

    public static void DisconnectYouTube() {

        if (shareYouTube != null) {

            // No message goes to Unity for a disconnect, whether or not an instance exists.
            shareYouTube.disconnect();
        }
        else {

            if (mDebug) {
                Log.e(TAG, "DisconnectYouTube, shareYouTube is null");
            }
        }
    }

    public static boolean IsConnected() {

        // Defaults to false, so a missing instance reads as not connected rather than as an error.
        boolean isConnected = false;

        if (shareYouTube != null) {

            isConnected = shareYouTube.isConnected();
        }
        else {

            if (mDebug) {
                Log.e(TAG, "IsConnected, shareYouTube is null");
            }
        }

        return isConnected;
    }

    ///////////////////////
    // Subscriptions
    ///////////////////////
    public static void GetSubscriptions(String channelId, Map<String, Object> otherParams) {

        // The failure branches write keys into otherParams, so the caller's map is changed and
        // must accept put calls.
        if (mDebug) {
            Log.d(TAG, "GetSubscriptions, channelId: " + channelId + ", parameters: " + otherParams.toString());
        }

        // A null or empty channelId fails before ShareYouTube is touched.
        if (channelId != null && !channelId.isEmpty()) {

            if (shareYouTube != null) {

                ShareYouTube.OnGetSubscriptionCallback callback = new ShareYouTube.OnGetSubscriptionCallback() {

                    @Override
                    public void onCallback(boolean result, Map<String, Object> otherParams, List<Subscription> items) {

                        // Forwards whatever map ShareYouTube hands back; the result method adds
                        // its own keys to that map.
                        _onGetSubscriptionCallback(result, otherParams, items);
                    }
                };

                shareYouTube.getSubscriptions(channelId, otherParams, callback);
            }
            else {

                if (mDebug) {
                    Log.e(TAG, "GetSubscriptions, shareYouTube is null");
                }
                // A local failure goes through the same result method as a real reply, so Unity
                // gets one message shape; after it the map holds channelId, result "false", msg
                // "shareYouTube is null" and items "".
                otherParams.put("channelId", channelId);
                otherParams.put("result", "false");
                otherParams.put("msg", "shareYouTube is null");
                _onGetSubscriptionCallback(false, otherParams, null);
            }
        }
        else {

            if (mDebug) {
                Log.e(TAG, "GetSubscriptions: channelId is null or empty");
            }
            // The id is sent as "" rather than left out, which keeps the channelId key present in
            // every failure reply.
            otherParams.put("channelId", "");
            otherParams.put("result", "false");
            otherParams.put("msg", "channelId is null or empty");
            _onGetSubscriptionCallback(false, otherParams, null);
        }
    }

    private static void _onGetSubscriptionCallback(
            boolean success, Map<String, Object> otherParams, List<Subscription> items) {

        if (mGameObjectName  != null && !mGameObjectName.isEmpty()) {

            // A success flag with null items still counts as a failure.
            if (success && items != null) {

                // "result" holds the string "true", not a boolean, and "items" holds the raw list,
                // which JSONObject converts when the message is built.
                otherParams.put("result", "true");
                otherParams.put("items", items);

                if (mDebug) {
                    Log.w(TAG, "_onGetSubscriptionsCallback, success: " + success + ", parameters: " + otherParams + ", resultList: " + items);
                }
            }
            else {

                otherParams.put("result", "false");
                // On failure "items" is the empty string rather than an empty list, so Unity must
                // accept both kinds of value under this key.
                otherParams.put("items", "");

                if (mDebug) {
                    Log.e(TAG, "_onGetSubscriptionsCallback, success: " + success + ", parameters: " + otherParams);
                }
            }


            String msg = "";
            // If building the JSON throws, msg stays empty and that empty text is still sent, so
            // Unity still gets a reply.
            try {
                JSONObject jsonObject = new JSONObject(otherParams);
                msg = jsonObject.toString();
            } catch (Throwable t) {

                if (mDebug) {
                    Log.e(TAG, "_onGetSubscriptionsCallback, error: " + t.toString());
                }
            }

            if (mDebug) {
                Log.w(TAG, "_onGetSubscriptionsCallback, msg: " + msg);
            }
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetSubscription", msg);
        }
    }

    public static void AddSubscription(String channelId, Map <String, Object> otherParams) {

        if (mDebug) {
            Log.d(TAG, "AddSubscription, channelId: " + channelId + ", parameters: " + otherParams.toString());
        }

        // Same checks and failure path as GetSubscriptions, but a success reply carries one
        // Subscription instead of a list.
        if (channelId != null && !channelId.isEmpty()) {

            if (shareYouTube != null) {

                ShareYouTube.OnAddSubscriptionCallback callback = new ShareYouTube.OnAddSubscriptionCallback() {

                    @Override
                    public void onCallback(boolean result, Map<String, Object> otherParams, Subscription item) {

                        _onAddSubscriptionCallback(result, otherParams, item);
                    }
                };

                shareYouTube.addSubscription(channelId, otherParams, callback);
            }
            else {

                if (mDebug) {
                    Log.e(TAG, "AddSubscription, shareYouTube is null");
                }
                otherParams.put("channelId", channelId);
                otherParams.put("result", "false");
                otherParams.put("msg", "shareYouTube is null");
                // A null item makes the result method take its failure branch.
                _onAddSubscriptionCallback(false, otherParams, null);
            }
        }
        else {

            if (mDebug) {
                Log.e(TAG, "AddSubscription: channelId is null or empty");
            }
            otherParams.put("channelId", "");
            otherParams.put("result", "false");
            otherParams.put("msg", "channelId is null or empty");
            _onAddSubscriptionCallback(false, otherParams, null);
        }
    }

    private static void _onAddSubscriptionCallback(
            boolean success, Map<String, Object> otherParams, Subscription item) {

        if (mGameObjectName  != null && !mGameObjectName.isEmpty()) {

            if (success && item != null) {

                // The single item is wrapped in a one-element list, so "items" has the same list
                // form as in the get and search replies.
                List <Subscription> resultList = new ArrayList<Subscription>();
                resultList.add(item);

                otherParams.put("result", "true");
                otherParams.put("items", resultList);

                if (mDebug) {
                    Log.w(TAG, "_onAddSubscriptionCallback, success: " + success + ", parameters: " + otherParams + ", result: " + item);
                }
            }
            else {

                otherParams.put("result", "false");
                otherParams.put("items", "");

                if (mDebug) {
                    Log.e(TAG, "_onAddSubscriptionCallback, success: " + success + ", parameters: " + otherParams);
                }
            }

            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(otherParams);
                msg = jsonObject.toString();
            } catch (Throwable t) {

                if (mDebug) {
                    Log.e(TAG, "_onAddSubscriptionCallback, error: " + t.toString());
                }
            }

            if (mDebug) {
                Log.w(TAG, "_onAddSubscriptionCallback, msg: " + msg);
            }
            // Sent under its own method name, so Unity can tell add replies from get replies even
            // though the JSON shape matches.
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnAddSubscription", msg);
        }
    }

    public static void DeleteSubscription(String channelId, Map <String, Object> otherParams) {

        if (mDebug) {
            Log.d(TAG, "DeleteSubscription, channelId: " + channelId + ", parameters: " + otherParams.toString());
        }

        // Same id checks as the other subscription calls; the reply reports only whether the
        // deletion happened.
        if (channelId != null && !channelId.isEmpty()) {

            if (shareYouTube != null) {

                ShareYouTube.OnDeleteSubscriptionCallback callback = new ShareYouTube.OnDeleteSubscriptionCallback() {

                    @Override
                    public void onCallback(boolean result, Map<String, Object> otherParams, boolean deleted) {

                        _onDeleteSubscriptionCallback(result, otherParams, deleted);
                    }
                };

                shareYouTube.deleteSubscription(channelId, otherParams, callback);
            }
            else {

                if (mDebug) {
                    Log.e(TAG, "DeleteSubscription, shareYouTube is null");
                }
                otherParams.put("channelId", channelId);
                otherParams.put("result", "false");
                otherParams.put("msg", "shareYouTube is null");
                // Passes false for the deleted flag too, so the result method sets "result" to
                // "false".
                _onDeleteSubscriptionCallback(false, otherParams, false);
            }
        }
        else {

            if (mDebug) {
                Log.e(TAG, "DeleteSubscription: channelId is null or empty");
            }
            otherParams.put("channelId", "");
            otherParams.put("result", "false");
            otherParams.put("msg", "channelId is null or empty");
            _onDeleteSubscriptionCallback(false, otherParams, false);
        }
    }

    private static void _onDeleteSubscriptionCallback (
            boolean success, Map<String, Object> otherParams, boolean result) {

        if (mGameObjectName  != null && !mGameObjectName.isEmpty()) {

            // "result" is "true" only when both the call and the deletion succeeded; the deleted
            // flag is not put into the map itself, and delete replies never carry an "items" key.
            if (success && result) {

                otherParams.put("result", "true");

                if (mDebug) {
                    Log.w(TAG, "_onDeleteSubscriptionCallback, success: " + success + ", parameters: " + otherParams + ", result: " + result);
                }
            }
            else {

                otherParams.put("result", "false");

                if (mDebug) {
                    Log.e(TAG, "_onDeleteSubscriptionCallback, success: " + success + ", parameters: " + otherParams);
                }
            }

            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(otherParams);
                msg = jsonObject.toString();
            } catch (Throwable t) {

                if (mDebug) {
                    Log.e(TAG, "_onDeleteSubscriptionCallback, error: " + t.toString());
                }
            }

            if (mDebug) {
                Log.w(TAG, "_onDeleteSubscriptionCallback, msg: " + msg);
            }
            // Any keys ShareYouTube or the failure branches added, such as msg, go to Unity
            // alongside result.
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnDeleteSubscription", msg);
        }
    }

    ///////////////////////
    // GetVideo
    ///////////////////////
    public static void GetVideo(String videoId, Map<String, Object> otherParams) {

        if (mDebug) {
            Log.d(TAG, "GetVideo, videoId: " + videoId + ", parameters: " + otherParams.toString());
        }

        // Same pattern as the subscription calls but keyed by videoId, so failure replies carry a
        // "videoId" key instead of "channelId".
        if (videoId != null && !videoId.isEmpty()) {

            if (shareYouTube != null) {

                ShareYouTube.OnGetVideoCallback callback = new ShareYouTube.OnGetVideoCallback() {

                    @Override
                    public void onCallback(boolean result, Map<String, Object> otherParams, List<Video> items) {

                        _onGetVideoCallback(result, otherParams, items);
                    }
                };

                shareYouTube.getVideo(videoId, otherParams, callback);
            }
            else {

                if (mDebug) {
                    Log.e(TAG, "GetVideo, shareYouTube is null");
                }
                otherParams.put("videoId", videoId);
                otherParams.put("result", "false");
                otherParams.put("msg", "shareYouTube is null");
                _onGetVideoCallback(false, otherParams, null);
            }
        }
        else {

            if (mDebug) {
                Log.e(TAG, "GetVideo: videoId is null or empty");
            }
            otherParams.put("videoId", "");
            otherParams.put("result", "false");
            otherParams.put("msg", "videoId is null or empty");
            _onGetVideoCallback(false, otherParams, null);
        }
    }

    private static void _onGetVideoCallback (
            boolean success, Map<String, Object> otherParams, List<Video> items) {

        if (mGameObjectName  != null && !mGameObjectName.isEmpty() ) {

            // As with subscriptions, a success flag with null items is reported as a failure with
            // items "".
            if (success && items != null) {

                otherParams.put("result", "true");
                otherParams.put("items", items);

                if (mDebug) {
                    Log.w(TAG, "_onGetVideoCallback, success: " + success + ", parameters: " + otherParams + ", resultList: " + items);
                }
            }
            else {

                otherParams.put("result", "false");
                otherParams.put("items", "");

                if (mDebug) {
                    Log.e(TAG, "_onGetVideoCallback, success: " + success + ", parameters: " + otherParams);
                }
            }

            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(otherParams);
                msg = jsonObject.toString();
            } catch (Throwable t) {

                if (mDebug) {
                    Log.e(TAG, "_onGetVideoCallback, error: " + t.toString());
                }
            }
            if (mDebug) {
                Log.w(TAG, "_onGetVideoCallback, msg: " + msg);
            }
            // The reply carries whatever keys the map already held, plus result and items.
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetVideo", msg);
        }
    }

    ///////////////////////
    // SearchVideo
    ///////////////////////
    public static void SearchVideos(String channelId, Map<String, Object> otherParams) {

        if (mDebug) {
            Log.d(TAG, "SearchVideos, channelId: " + channelId + ", parameters: " + otherParams.toString());
        }

        // Searches are keyed by channelId, and failures fill the map exactly as GetSubscriptions
        // does.
        if (channelId != null && !channelId.isEmpty()) {

            if (shareYouTube != null) {

                ShareYouTube.OnSearchVideoCallback callback = new ShareYouTube.OnSearchVideoCallback() {

                    @Override
                    public void onCallback(boolean result, Map<String, Object> otherParams, List<SearchResult> items) {

                        _onSearchVideoCallback(result, otherParams, items);
                    }
                };

                shareYouTube.searchVideos(channelId, otherParams, callback);
            }
            else {

                if (mDebug) {
                    Log.e(TAG, "SearchVideos, shareYouTube is null");
                }
                otherParams.put("channelId", channelId);
                otherParams.put("result", "false");
                otherParams.put("msg", "shareYouTube is null");
                _onSearchVideoCallback(false, otherParams, null);
            }
        }
        else {

            if (mDebug) {
                Log.e(TAG, "SearchVideos: channelId is null or empty");
            }
            otherParams.put("channelId", "");
            otherParams.put("result", "false");
            otherParams.put("msg", "channelId is null or empty");
            _onSearchVideoCallback(false, otherParams, null);
        }
    }

    private static void _onSearchVideoCallback(
            boolean success, Map<String, Object> otherParams, List<SearchResult> items) {

        if (mGameObjectName  != null && !mGameObjectName.isEmpty()) {

            // Search hits arrive as SearchResult entries and are sent as a raw list, like the
            // other list replies.
            if (success && items != null) {

                otherParams.put("result", "true");
                otherParams.put("items", items);

                if (mDebug) {
                    Log.w(TAG, "_onSearchVideoCallback, success: " + success + ", parameters: " + otherParams + ", resultList: " + items);
                }
            }
            else {

                otherParams.put("result", "false");
                otherParams.put("items", "");

                if (mDebug) {
                    Log.e(TAG, "_onSearchVideoCallback, success: " + success + ", parameters: " + otherParams);
                }
            }

            String msg = "";
            try {
                JSONObject jsonObject = new JSONObject(otherParams);
                msg = jsonObject.toString();
            } catch (Throwable t) {

                if (mDebug) {
                    Log.e(TAG, "_onSearchVideoCallback, error: " + t.toString());
                }
            }

            if (mDebug) {
                Log.w(TAG, "_onSearchVideoCallback, msg: " + msg);
            }
            // Unity receives the reply under OnSearchVideo, even when JSON building failed and msg
            // is empty.
            UnityPlayer.UnitySendMessage(mGameObjectName, "OnSearchVideo", msg);
        }
    }

    ///////////////////////
    // Event
    ///////////////////////
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Nothing here registers for activity results, so they reach ShareYouTube only if the host
        // activity passes them to this method; without an instance they are logged when debugging
        // and then dropped.
        if (mDebug) {
            Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        }

        if (shareYouTube != null) {

            shareYouTube.onActivityResult(requestCode, resultCode, data);
        }
    }
}
