/*
 * Static helpers that drive the YouTube API client for subscriptions, videos, searches, playlists,
 * playlist items and live broadcasts, each taking an already-built YouTube service object from the
 * caller. The list helpers read their options from a string-keyed parameter map, fall back to
 * fixed part and field masks, and page through results 50 at a time until the requested total or
 * the last page is reached. The live-event helpers follow a broadcast's lifecycle: createLiveEvent
 * inserts a broadcast and a stream and binds them, getLiveEvents lists broadcasts with their
 * ingestion addresses, startEvent moves a broadcast to live and endEvent moves it to complete.
 * Both transitions end by calling updateVideo, which rewrites the broadcast's video metadata from
 * the default parameters held in a static field (endEvent on a copy that also sets embeddable).
 * The public static fields CdnFormat, PrivacyStatus and DEBUG are process-wide settings read
 * afresh on each call.
 */
package com.privotix.unityplugin;

import android.util.Log;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class YouTubeApi {

    static final String TAG = "YouTubeApi";

    /**
     * Define global variable that specifies the authorization scopes for the application.
     */
    public final static String[] SCOPES = {
            "profile",
            "https://www.googleapis.com/auth/youtube",
            "https://www.googleapis.com/auth/youtubepartner",
            "https://www.googleapis.com/auth/youtube.force-ssl"
    };

    public static final String BROADCAST_ID_KEY = "broadcastId";
    public static final String RTMP_URL_KEY = "rtmpUrl";

    /**
     * Video format of the CDN settings used for new live streams.
     */
    public static String CdnFormat = "720p";

    /**
     * Define global variable that controls debug information output
     */
    public static boolean DEBUG = true;

    /**
     * The privacy status of created live broadcasts.
     * An option is public, private, unlisted
     */
    public static String PrivacyStatus = "private";

    /**
     * Added to the current time in createLiveEvent so the broadcast's scheduled start lies ahead
     * of the insert request, e.g. a call at t ms schedules t + 5000 ms.
     */
    private static final int FUTURE_DATE_OFFSET_MILLIS = 5000;


    /**
     * Built on the first getDefaultParameters call and then shared by every caller for the life of
     * the process; null only until that first call.
     */
    private static Map<String, Object> defaultParameters = null;

    // Obtain subscriptions to the authenticated YouTube account.
    public static List<Subscription> getSubscriptions(YouTube youtube, Map<String, Object> parameters) throws IOException {

        // Returns an empty list without any API call when channelId is absent or empty; API errors
        // propagate as IOException.
        List<Subscription> subscriptionsList = new ArrayList<>();
        String channelId = "";

        // Any key present in the map must have a non-null value, since the lookup calls toString
        // on it directly; an absent key leaves the empty default and leads to the error branch.
        if (parameters.containsKey("channelId")) { channelId = parameters.get("channelId").toString(); }
        if ((channelId != null) && !channelId.isEmpty()) {
            String part = "";
            if (parameters.containsKey("part")) {
                part = parameters.get("part").toString();
            }
            // part and fields fall back to defaults when absent or empty, so an empty string in
            // the map means the default mask.
            if ((part == null) || part.isEmpty()) {
                part = "id,snippet";
            }
            String fields = "";
            if (parameters.containsKey("fields")) {
                fields = parameters.get("fields").toString();
            }
            if ((fields == null) || fields.isEmpty()) {
                // The default field mask keeps only each subscription's id, title and subscribed
                // channel id, which trims the response payload.
                fields = "items(id,snippet/title,snippet/resourceId/channelId)";
            }

            // set defaults
            int maxResultsInt = 1000;
            // maxResults may be any object whose toString parses as an int; a value that does not
            // parse is ignored and the total cap stays at 1000.
            if (parameters.containsKey("maxResults")) {
                try { maxResultsInt = Integer.parseInt(parameters.get("maxResults").toString()); } catch (Throwable e) {}
            }
            // maxResultsInt is the total cap across all pages; zero or a negative number falls
            // back to 1000.
            if (maxResultsInt <= 0) { maxResultsInt = 1000; }
            long maxResults = maxResultsInt;
            // Only the per-page size sent to the API is capped at 50, while maxResultsInt keeps
            // the full total; e.g. maxResults 120 requests pages of 50.
            if (maxResults > 50) { maxResults = 50; }

            YouTube.Subscriptions.List subscriptionList = youtube.subscriptions().list(part);
            subscriptionList.setChannelId(channelId);
            subscriptionList.setFields(fields);
            subscriptionList.setMaxResults(maxResults);

            int count = 0;
            String pageToken = "";
            // The first request sends an empty page token; each later one sends the previous
            // response's nextPageToken, and the loop ends when a response carries none.
            do {
                subscriptionList.setPageToken(pageToken);
                SubscriptionListResponse response = subscriptionList.execute();
                subscriptionsList.addAll(response.getItems());
                count++;
                pageToken = response.getNextPageToken();
                if (DEBUG) Log.d(TAG, "getSubscriptions, channelId: " + channelId + ", part: " + part + ", fields: " + fields + ", response: " + response.toPrettyString());

                // Trims once the running total reaches the cap, e.g. cap 120: pages bring the
                // total to 50, 100, then 150, so the list is cut to its first 120 and the loop
                // stops even though a next page token exists.
                if (subscriptionsList.size() >= maxResultsInt) {
                    // subList returns a view backed by the accumulated ArrayList, and that view is
                    // what the caller receives.
                    subscriptionsList = subscriptionsList.subList(0, maxResultsInt);
                    break;
                }
            } while (pageToken != null);

        } else {
            Log.e(TAG, "getSubscriptions, channelId is null or empty");
            return subscriptionsList;
        }
        return subscriptionsList;
    }

    // Add a new subscription to the authenticated YouTube account.
    public static Subscription addSubscription(YouTube youtube, Map<String, Object> parameters) throws IOException {

        // When channelId is missing or empty this empty Subscription is returned, so the result is
        // never null; an object without a snippet marks the missing id.
        Subscription channelAddSubscription = new Subscription();
        String channelId = "";

        if (parameters.containsKey("channelId")) {
            channelId = parameters.get("channelId").toString();
        }
        if ((channelId != null) && !channelId.isEmpty()) {

            // This object is used to uniquely identify the channel
            // that is being subscribed to.
            ResourceId resourceId = new ResourceId();
            resourceId.setChannelId(channelId);
            // The kind marks the resource id as a channel, so the insert subscribes the account to
            // channelId.
            resourceId.setKind("youtube#channel");

            // This object contains information about the channel
            // that the user subscribed to.
            SubscriptionSnippet snippet = new SubscriptionSnippet();
            snippet.setResourceId(resourceId);

            // This object contains the subscription information.
            Subscription subscription = new Subscription();
            subscription.setSnippet(snippet);

            // This object is used to add a new subscription to the
            // subscriptions collection.
            YouTube.Subscriptions.Insert requestor = youtube.subscriptions().insert("snippet", subscription);

            // Only the snippet part is sent; the returned subscription is the server's copy, whose
            // snippet fields are logged and handed back.
            Subscription returnedSubscription = requestor.execute();
            if (DEBUG) Log.d(TAG, "addSubscription, channelId: " + returnedSubscription.getSnippet().getChannelId() + ", title: " + returnedSubscription.getSnippet().getTitle() + ", description: " + returnedSubscription.getSnippet().getDescription());
            return returnedSubscription;

        } else {
            Log.e(TAG, "addSubscription, channelId is null or empty");
            return channelAddSubscription;
        }
    }

    // Delete subscription to the authenticated YouTube account.
    public static boolean deleteSubscription(YouTube youtube, Map<String, Object> parameters) throws IOException {
        // Returns false without calling the API when channelId is missing or empty and true once
        // the delete request has run; API errors propagate as IOException rather than as false.
        String channelId = "";
        if (parameters.containsKey("channelId")) {
            channelId = parameters.get("channelId").toString();
        }
        if ((channelId != null) && !channelId.isEmpty()) {

            // The value under the channelId key is passed as the id of the subscription resource
            // to delete.
            YouTube.Subscriptions.Delete requestor = youtube.subscriptions().delete(channelId);
            requestor.execute();
            if (DEBUG) Log.d(TAG, "deleteSubscription, channelId: " + channelId);
        } else {
            Log.e(TAG, "deleteSubscription, channelId is null or empty");
            return false;
        }
        return true;
    }

    // Obtain videos by id authenticated YouTube account.
    public static List<Video> getVideo(YouTube youtube, Map<String, Object> parameters) throws IOException {

        // Same lookup, defaulting, cap and paging scheme as getSubscriptions, keyed on videoId;
        // the id string is sent unchanged, so a comma-separated list of ids fetches several videos
        // in one request.
        List<Video> videoList = new ArrayList<>();
        String id = "";

        if (parameters.containsKey("videoId")) { id = parameters.get("videoId").toString(); }
        if ((id != null) && !id.isEmpty()) {

            String part = "";
            if (parameters.containsKey("part")) { part = parameters.get("part").toString(); }
            // The default part includes statistics so that the default field mask can read each
            // video's view count.
            if ((part == null) || part.isEmpty()) { part = "id,snippet,statistics"; }
            String fields = "";
            if (parameters.containsKey("fields")) { fields = parameters.get("fields").toString(); }
            if ((fields == null) || fields.isEmpty()) { fields = "items(id,snippet/title,snippet/channelTitle,snippet/thumbnails/standard/url,statistics/viewCount)"; }

            // set defaults
            int maxResultsInt = 1000;
            if (parameters.containsKey("maxResults")) {
                try { maxResultsInt = Integer.parseInt(parameters.get("maxResults").toString()); } catch (Throwable e) {}
            }
            if (maxResultsInt <= 0) { maxResultsInt = 1000; }
            long maxResults = maxResultsInt;
            if (maxResults > 50) { maxResults = 50; }

            YouTube.Videos.List videosRequest = youtube.videos().list(part);
            videosRequest.setId(id);
            // An API key is attached only when the map has a key entry; otherwise the request
            // relies on the service object's own credentials.
            if (parameters.containsKey("key")) { videosRequest.setKey(parameters.get("key").toString()); }
            videosRequest.setFields(fields);
            videosRequest.setMaxResults(maxResults);

            int count = 0;
            String pageToken = "";
            do {
                videosRequest.setPageToken(pageToken);
                VideoListResponse response = videosRequest.execute();
                videoList.addAll(response.getItems());
                count++;
                pageToken = response.getNextPageToken();
                if (DEBUG) Log.d(TAG, "getVideo, id: " + id + ", part: " + part + ", fields: " + fields + ", response: " + response.toPrettyString());

                // Same trim as in getSubscriptions: the returned list holds at most maxResultsInt
                // videos.
                if (videoList.size() >= maxResultsInt) {
                    videoList = videoList.subList(0, maxResultsInt);
                    break;
                }
            } while (pageToken != null);

        } else {
            Log.e(TAG, "getVideo, videoId is null or empty");
            return videoList;
        }
        return videoList;
    }

    // Search videos by access key by authenticated YouTube account channel.
    public static List<SearchResult> searchVideos(YouTube youtube, Map<String, Object> parameters) throws IOException {

        // Requires both key and channelId; each missing value logs an error and returns an empty
        // list before any request is built.
        List<SearchResult> resultList = new ArrayList<>();
        String key = "";

        if (parameters.containsKey("key")) { key = parameters.get("key").toString(); }
        if ((key != null) && !key.isEmpty()) {
            String channelId = "";

            if (parameters.containsKey("channelId")) {
                channelId = parameters.get("channelId").toString();
            }
            if ((channelId != null) && !channelId.isEmpty()) {
                String part = "";

                if (parameters.containsKey("part")) {
                    part = parameters.get("part").toString();
                }
                if ((part == null) || part.isEmpty()) { part = "id,snippet"; }
                String fields = "";

                if (parameters.containsKey("fields")) {
                    fields = parameters.get("fields").toString();
                }
                if ((fields == null) || fields.isEmpty()) { fields = "items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url)"; }

                // set defaults
                int maxResultsInt = 1000;
                if (parameters.containsKey("maxResults")) {
                    try { maxResultsInt = Integer.parseInt(parameters.get("maxResults").toString()); } catch (Throwable e) {}
                }
                if (maxResultsInt <= 0) { maxResultsInt = 1000; }
                long maxResults = maxResultsInt;

                // eventType defaults to an empty string
                String eventType = "";
                if (parameters.containsKey("eventType")) { eventType = parameters.get("eventType").toString(); }
                // eventType is sent exactly as given and is the empty string when absent.
                if (eventType == null) { eventType = ""; }

                // request at most 50 results per page
                if (maxResults > 50) { maxResults = 50; }

                YouTube.Search.List videosList = youtube.search().list(part);
                videosList.setKey(key);
                videosList.setChannelId(channelId);
                // The search type is fixed to video, so only video results come back, optionally
                // narrowed by eventType.
                videosList.setType("video");
                videosList.setEventType(eventType);
                videosList.setFields(fields);
                videosList.setMaxResults(maxResults);

                int count = 0;
                String pageToken = "";
                do {
                    videosList.setPageToken(pageToken);
                    SearchListResponse response = videosList.execute();
                    resultList.addAll(response.getItems());
                    count++;
                    pageToken = response.getNextPageToken();
                    if (DEBUG) { Log.d(TAG, "searchVideos, channelId: " + channelId + ", eventType: " + eventType + ", part: " + part + ", fields: " + fields + ", response: " + response.toPrettyString()); }

                    // The cap applies to the accumulated search results, e.g. cap 70 stops after
                    // the second page of 50 and keeps the first 70.
                    if (resultList.size() >= maxResultsInt) {
                        resultList = resultList.subList(0, maxResultsInt);
                        break;
                    }
                } while (pageToken != null);

            } else {
                Log.e(TAG, "searchVideos, channelId is null or empty");
                return resultList;
            }
        } else {
            Log.e(TAG, "searchVideos, key is null or empty");
            return resultList;
        }
        return resultList;
    }

    // Search playlists by access key and channel of authenticated YouTube account.
    public static List<SearchResult> searchPlaylists(YouTube youtube, Map<String, Object> parameters) throws IOException {

        // Follows the same checks and paging as searchVideos but searches for type playlist and
        // sends no event type.
        List<SearchResult> resultList = new ArrayList<>();
        String key = "";

        if (parameters.containsKey("key")) {
            key = parameters.get("key").toString();
        }
        if ((key != null) && !key.isEmpty()) {
            String channelId = "";
            if (parameters.containsKey("channelId")) {
                channelId = parameters.get("channelId").toString();
            }
            if ((channelId != null) && !channelId.isEmpty()) {

                String part = "";
                if (parameters.containsKey("part")) {
                    part = parameters.get("part").toString();
                }
                if ((part == null) || part.isEmpty()) { part = "id,snippet"; }
                String fields = "";
                if (parameters.containsKey("fields")) {
                    fields = parameters.get("fields").toString();
                }
                // The default fields read id/playlistId instead of id/videoId, matching the
                // playlist search type set below.
                if ((fields == null) || fields.isEmpty()) { fields = "items(id/kind,id/playlistId,snippet/title,snippet/thumbnails/default/url)"; }

                // set defaults
                int maxResultsInt = 1000;
                if (parameters.containsKey("maxResults")) {
                    try { maxResultsInt = Integer.parseInt(parameters.get("maxResults").toString()); } catch (Throwable e) {}
                }
                if (maxResultsInt <= 0) { maxResultsInt = 1000; }

                // request at most 50 results per page
                long maxResults = maxResultsInt;
                if (maxResults > 50) { maxResults = 50; }

                YouTube.Search.List playlistsList = youtube.search().list(part);
                playlistsList.setKey(key);
                playlistsList.setChannelId(channelId);
                playlistsList.setType("playlist");
                playlistsList.setFields(fields);
                playlistsList.setMaxResults(maxResults);

                int count = 0;
                String pageToken = "";
                do {
                    playlistsList.setPageToken(pageToken);
                    SearchListResponse response = playlistsList.execute();
                    resultList.addAll(response.getItems());
                    count++;
                    pageToken = response.getNextPageToken();
                    if (DEBUG) { Log.d(TAG, "searchPlaylists, channelId: " + channelId + ", part: " + part + ", fields: " + fields + ", response: " + response.toPrettyString()); }

                    if (resultList.size() >= maxResultsInt) {
                        resultList = resultList.subList(0, maxResultsInt);
                        break;
                    }
                } while (pageToken != null);

            } else {
                Log.e(TAG, "searchPlaylists, channelId is null or empty");
                return resultList;
            }
        } else {
            Log.e(TAG, "searchPlaylists, key is null or empty");
            return resultList;
        }
        return resultList;
    }

    // Obtain playlists by channel of authenticated YouTube account.
    public static List<Playlist> getPlaylists(YouTube youtube, Map<String, Object> parameters) throws IOException {

        // Lists playlists owned by channelId with the shared cap and paging; the default part and
        // fields request status and contentDetails as well as snippet.
        List<Playlist> playlistsList = new ArrayList<>();
        String channelId = "";

        if (parameters.containsKey("channelId")) {
            channelId = parameters.get("channelId").toString();
        }
        if ((channelId != null) && !channelId.isEmpty()) {

            String part = "";
            if (parameters.containsKey("part")) {
                part = parameters.get("part").toString();
            }
            if ((part == null) || part.isEmpty()) { part = "id,snippet,status,contentDetails"; }
            String fields = "";
            if (parameters.containsKey("fields")) {
                fields = parameters.get("fields").toString();
            }
            if ((fields == null) || fields.isEmpty()) { fields = "items(id,snippet,status,contentDetails)"; }

            // set defaults
            int maxResultsInt = 1000;

            if (parameters.containsKey("maxResults")) {
                try {
                    // A maxResults value that does not parse leaves the cap at 1000; the error is
                    // swallowed.
                    maxResultsInt = Integer.parseInt(parameters.get("maxResults").toString());
                } catch (Throwable e) {
                    // Not processed
                }
            }
            if (maxResultsInt <= 0) { maxResultsInt = 1000; }

            // request at most 50 results per page
            long maxResults = maxResultsInt;
            if (maxResults > 50) { maxResults = 50; }

            YouTube.Playlists.List playslistsRequest = youtube.playlists().list(part);
            playslistsRequest.setChannelId(channelId);
            playslistsRequest.setFields(fields);
            playslistsRequest.setMaxResults(maxResults);

            int count = 0;
            String pageToken = "";
            do {
                playslistsRequest.setPageToken(pageToken);
                PlaylistListResponse response = playslistsRequest.execute();
                playlistsList.addAll(response.getItems());
                count++;
                pageToken = response.getNextPageToken();
                if (DEBUG) { Log.d(TAG, "getPlaylists, channelId: " + channelId + ", part: " + part + ", fields: " + fields + ", response: " + response.toPrettyString()); }

                if (playlistsList.size() >= maxResultsInt) {
                    playlistsList = playlistsList.subList(0, maxResultsInt);
                    break;
                }
            } while (pageToken != null);

        } else {
            Log.e(TAG, "getPlaylists, channelId is null or empty");
            return playlistsList;
        }
        return playlistsList;
    }

    // Obtain items from playlist by id of authenticated YouTube account.
    public static List<PlaylistItem> getPlaylistItems(YouTube youtube, Map<String, Object> parameters) throws IOException {

        // Lists the entries of one playlist keyed on playlistId, returning an empty list without a
        // request when it is missing or empty.
        List<PlaylistItem> playlistItemsList = new ArrayList<>();
        String playlistId = "";
        if (parameters.containsKey("playlistId")) {
            playlistId = parameters.get("playlistId").toString();
        }
        if ((playlistId != null) && !playlistId.isEmpty()) {

            String part = "";
            if (parameters.containsKey("part")) {
                part = parameters.get("part").toString();
            }
            if ((part == null) || part.isEmpty()) { part = "id,snippet,status,contentDetails"; }
            String fields = "";
            if (parameters.containsKey("fields")) {
                fields = parameters.get("fields").toString();
            }
            if ((fields == null) || fields.isEmpty()) { fields = "items(id,snippet,status,contentDetails)"; }

            // set defaults
            int maxResultsInt = 1000;
            if (parameters.containsKey("maxResults")) {
                try {
                    maxResultsInt = Integer.parseInt(parameters.get("maxResults").toString());
                } catch (Throwable e) {
                    // Not processed
                }
            }
            if (maxResultsInt <= 0) { maxResultsInt = 1000; }

            // request at most 50 results per page
            long maxResults = maxResultsInt;
            if (maxResults > 50) { maxResults = 50; }

            YouTube.PlaylistItems.List playListItemRequest = youtube.playlistItems().list(part);
            playListItemRequest.setPlaylistId(playlistId);
            playListItemRequest.setFields(fields);
            // The page size is at most 50 even when the total cap passed in is larger.
            playListItemRequest.setMaxResults(maxResults);

            int count = 0;
            String pageToken = "";
            do {
                playListItemRequest.setPageToken(pageToken);
                PlaylistItemListResponse response = playListItemRequest.execute();
                playlistItemsList.addAll(response.getItems());
                count++;
                pageToken = response.getNextPageToken();
                if (DEBUG) { Log.d(TAG, "getPlaylistItems, playlistId: " + playlistId + ", part: " + part + ", fields: " + fields + ", response: " + response.toPrettyString()); }

                // Trims to the total cap, e.g. cap 30 with pages of 30 stops after the first page.
                if (playlistItemsList.size() >= maxResultsInt) {
                    playlistItemsList = playlistItemsList.subList(0, maxResultsInt);
                    break;
                }
            } while (pageToken != null);

        } else {
            Log.e(TAG, "getPlaylistItems, playlistId is null or empty");
            return playlistItemsList;
        }
        return playlistItemsList;
    }

    // Create new live event for authenticated YouTube account.
    public static void createLiveEvent(YouTube youtube, String title, String description, Map<String, Object> parameters) throws IOException {

        // Create a snippet with title, description, and start time for the broadcast.
        // The broadcast's privacy status is taken from PrivacyStatus.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The formatter renders the start time in UTC with a literal Z; its string is used only in
        // the debug log, while the API receives the DateTime built from the same Date.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.setTitle(title);
        broadcastSnippet.setDescription(description);

        // Scheduled start is now plus FUTURE_DATE_OFFSET_MILLIS, e.g. a call at t ms schedules the
        // broadcast for t + 5000 ms.
        long startMillis = System.currentTimeMillis() + FUTURE_DATE_OFFSET_MILLIS;
        Date startDate = new Date();
        startDate.setTime(startMillis);
        String startDateStr = dateFormat.format(startDate);
        broadcastSnippet.setScheduledStartTime(new DateTime(startDate));
        if (DEBUG) Log.i(TAG, String.format("createLiveEvent: title='%s', description='%s', date='%s'.", title, description, startDateStr));

        LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStream = new MonitorStreamInfo();
        // The broadcast is created with its monitor stream disabled.
        monitorStream.setEnableMonitorStream(false);
        contentDetails.setMonitorStream(monitorStream);

        LiveBroadcastStatus status = new LiveBroadcastStatus();
        // PrivacyStatus is read at call time, so changing the static field affects only broadcasts
        // created afterwards.
        status.setPrivacyStatus(PrivacyStatus);

        LiveBroadcast broadcast = new LiveBroadcast();
        broadcast.setKind("youtube#liveBroadcast");
        broadcast.setSnippet(broadcastSnippet);
        broadcast.setStatus(status);
        broadcast.setContentDetails(contentDetails);

        // Save live broadcast.
        String insertPartBroadcast = "snippet,status,contentDetails";

        // Insert the live broadcast into YouTube.
        YouTube.LiveBroadcasts.Insert liveBroadcastInsert = youtube.liveBroadcasts().insert(insertPartBroadcast, broadcast);
        // The broadcast is inserted first because its returned id is needed for the bind below; if
        // this throws, no stream is created.
        LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();

        // Define stream objects that contain the stream information

        // Create a snippet of the video stream that you're going
        // to transmit to YouTube.
        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        streamSnippet.setTitle(title);
        streamSnippet.setDescription(description);

        // Content delivery settings of the stream.
        CdnSettings cdnSettings = new CdnSettings();
        // CdnFormat is read at call time; the ingestion type is fixed to rtmp, whose address and
        // stream name getIngestionAddress later reads back.
        cdnSettings.setFormat(CdnFormat);
        cdnSettings.setIngestionType("rtmp");

        // Create the stream object that will be sent to the YouTube API.
        LiveStream stream = new LiveStream();
        stream.setKind("youtube#liveStream");
        stream.setSnippet(streamSnippet);
        stream.setCdn(cdnSettings);

        // Save stream and insert it into the API.
        String insertPartStream = "snippet,cdn";

        // Request to insert live stream.
        YouTube.LiveStreams.Insert liveStreamInsert = youtube.liveStreams().insert(insertPartStream, stream);
        // If the stream insert throws, the broadcast inserted above already exists and stays
        // unbound.
        LiveStream returnedStream = liveStreamInsert.execute();

        // Bind the broadcast to the video stream. By doing so, you link the video that you will
        // transmit to YouTube to the broadcast that the video is for.
        String broadcastId = returnedBroadcast.getId();
        if (DEBUG) Log.i(TAG, "createLiveEvent, broadcastId: " + broadcastId);

        // The bind request is built from the broadcast id and receives the stream id before it
        // runs, so both inserts must have succeeded first.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind = youtube.liveBroadcasts().bind(broadcastId, "id,contentDetails");
        String streamId = returnedStream.getId();
        if (DEBUG) Log.i(TAG, "createLiveEvent, streamId: " + streamId);

        liveBroadcastBind.setStreamId(streamId);
        // The bind response is discarded and the method returns nothing, so the new ids appear
        // only in the debug log and in later list calls such as getLiveEvents.
        liveBroadcastBind.execute();
    }

    /**
     * Returns a list of EventData objects for live events. The broadcastStatus parameter
     * identifies the type of events to return.
     *
     * @param broadcastStatus The type of events to return.
     * @return The list of matching events.
     * @throws IOException
     */
    public static List<EventData> getLiveEvents(YouTube youtube, boolean mine, String broadcastStatus, long maxResults) throws IOException {
        if (DEBUG) Log.i(TAG, "Requesting live events, isMine: " + mine + ", status: " + broadcastStatus + ", maxResults: " + maxResults);

        // Set up the live broadcasts request.
        YouTube.LiveBroadcasts.List liveBroadcastRequest = youtube.liveBroadcasts().list("id,snippet,contentDetails");

        // Set the optional filters based on the method parameters.
        liveBroadcastRequest.setBroadcastStatus(broadcastStatus);
        // Only one page is requested, so at most maxResults broadcasts come back regardless of how
        // many match.
        liveBroadcastRequest.setMaxResults(maxResults);

        // Call the API to see all the matching live events.
        LiveBroadcastListResponse returnedListResponse = liveBroadcastRequest.execute();

        // Create a result list of data objects
        List<LiveBroadcast> returnedList = returnedListResponse.getItems();
        // Pre-sized to the number of broadcasts returned, one EventData each.
        List<EventData> resultList = new ArrayList<>(returnedList.size());
        for (LiveBroadcast curBroadcast : returnedList) {
            EventData curEvent = new EventData();
            curEvent.setEvent(curBroadcast);

            // For any broadcast with a bound stream, obtain the ingestion address
            // for the stream to which the broadcast is bound.
            LiveBroadcastContentDetails broadcastContentDetails = curBroadcast.getContentDetails();
            String streamId = broadcastContentDetails.getBoundStreamId();
            // Broadcasts without a bound stream get no ingestion address set; each bound one costs
            // one extra liveStreams request, so N bound broadcasts make N + 1 API calls in all.
            if (streamId != null) {
                String rtmp = getIngestionAddress(youtube, streamId);
                curEvent.setIngestionAddress(rtmp);
            }

            resultList.add(curEvent);
        }

        return resultList;
    }

    public static void startEvent(YouTube youtube, String broadcastId) throws IOException {
        // Wait before changing the broadcast's status to "live".
        try {
            // Blocks the calling thread for 10 seconds before the transition; an interrupt ends
            // the wait early, is logged under DEBUG, and the transition still runs.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            if (DEBUG) Log.e(TAG, "startEvent: " + e.toString());
        }

        YouTube.LiveBroadcasts.Transition liveBroadcastTransitionRequest =
                youtube.liveBroadcasts().transition("live", broadcastId, "status");
        // An API error here propagates as IOException and skips the video update below.
        liveBroadcastTransitionRequest.execute();

        // update a video
        try {
            // The broadcast id is used as the video id, and the shared defaults set privacyStatus
            // public and categoryId 20; any failure of the update is caught and logged only under
            // DEBUG, so startEvent still returns normally.
            Map<String, Object> parameters = getDefaultParameters();
            updateVideo(youtube, broadcastId, parameters);
        } catch (Throwable e) {
            if (DEBUG) Log.e(TAG, "startEvent, updateVideo: " + e.toString());
        }
    }

    public static void endEvent(YouTube youtube, String broadcastId) throws IOException {
        // To end a broadcast, change the broadcast's status to "complete".
        YouTube.LiveBroadcasts.Transition liveBroadcastTransitionRequest =
                youtube.liveBroadcasts().transition("complete", broadcastId, "status");
        // The transition runs first; if it throws, no video update is attempted.
        liveBroadcastTransitionRequest.execute();

        // Allows at most two update attempts: tryCount goes from 2 to 1 before the first and from
        // 1 to 0 before the second, after which the check 0 > 0 fails.
        int tryCount = 2;
        while(tryCount-- > 0) {
            // Sleep for active video process
            try {
                // Each attempt waits one second first, so a success on the first attempt returns
                // about one second after the transition.
                Thread.sleep(1000);

                // update a video
                try {
                    // Copying keeps the embeddable entry out of the shared defaults that
                    // startEvent and later calls reuse.
                    Map<String, Object> parameters = new HashMap<>(getDefaultParameters());
                    // The final video update asks for an embeddable video on top of a copy of the
                    // shared defaults.
                    parameters.put("embeddable", "true"); // embeddable
                    updateVideo(youtube, broadcastId, parameters);
                    // A successful update leaves the loop; a thrown error falls to the catch below
                    // and the loop tries again while attempts remain.
                    break;
                } catch (Throwable e) {
                    if (DEBUG) Log.e(TAG, "endEvent tryCount: " + tryCount + ", updateVideo: " + e.toString());
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait stops all further attempts.
                if (DEBUG) Log.e(TAG, "endEvent: " + e.toString());
                break;
            }
        }
    }

    /**
     * Retrieves the ingestion address from the specified stream id. The ingestion address is used
     * to stream video to the YouTube Live service.
     *
     * @param streamId The stream id whose ingestion address is being retrieved.
     * @return The ingestion address, or an empty string if the stream id doesn't exist.
     * @throws IOException
     */
    public static String getIngestionAddress(YouTube youtube, String streamId) throws IOException {
        // Requests only the cdn part, since only the ingestion info is read from the stream.
        YouTube.LiveStreams.List liveStreamRequest = youtube.liveStreams().list("cdn");
        liveStreamRequest.setId(streamId);
        LiveStreamListResponse returnedStream = liveStreamRequest.execute();
        List<LiveStream> streamList = returnedStream.getItems();
        // An unknown stream id yields an empty item list and therefore the empty string.
        if (streamList.isEmpty()) {
            return "";
        } else {
            LiveStream stream = streamList.get(0);
            IngestionInfo ingestionInfo = stream.getCdn().getIngestionInfo();
            // Joins the ingestion address and stream name with a slash, e.g. address A and stream
            // name N give "A/N".
            return ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName();
        }
    }

    public static String getAudiences(YouTube youtube, String watchUri) throws IOException {
        String audiences = "0";
        return audiences;

    }

    /**
     * Every call returns the same cached map, not a copy, so a caller that adds entries copies it
     * first.
     */
    public static Map<String, Object> getDefaultParameters() {
        // Built on the first call with privacyStatus public and categoryId 20, both as strings
        // because updateVideo casts every value to String.
        if (defaultParameters == null) {
            defaultParameters = new HashMap<>();
            defaultParameters.put("privacyStatus", "public"); // make video public
            defaultParameters.put("categoryId", "20");
        }
        return defaultParameters;
    }

    /**
     * Updates the snippet and status of a video from the given parameters
     * (title, description, embeddable, privacyStatus, categoryId, addTags, removeTags).
     * The default parameters are used when none are given.
     *
     * @param aEventId The id of the video to update.
     * @throws IOException
     */
    public static void updateVideo(YouTube aYouTube, String aEventId, Map<String, Object> aParameters) throws IOException {
        // Retrieve the video resource  first, which contains the video's
        // current metadata.
        YouTube.Videos.List videoResponse = aYouTube.videos().list("snippet,status");
        // The current snippet and status are fetched first so that fields not named in the
        // parameters go back unchanged in the full update below.
        videoResponse.setId(aEventId);
        VideoListResponse listResponse = videoResponse.execute();
        List<Video> videoList = listResponse.getItems();

        // An unknown id logs under DEBUG and returns without updating or throwing.
        if (videoList.isEmpty()) {
            if (DEBUG) Log.i(TAG, "updateVideo, Can't find a video with ID: " + aEventId);
            return;
        }

        // Update desired video properties.
        Video video = videoList.get(0);
        VideoSnippet snippet = video.getSnippet();
        String title = snippet.getTitle();
        String description = snippet.getDescription();

        // Privacy starts as public and embeddable as false only when the fetched video has no
        // status part; otherwise the video's current values are the starting point.
        String existPrivacyStatus = "public";
        boolean existEmbeddable = false;
        VideoStatus existStatus = video.getStatus();
        if (existStatus == null) {
            existStatus = new VideoStatus();
        } else {
            existPrivacyStatus = existStatus.getPrivacyStatus();
            if (DEBUG) Log.w(TAG, "updateVideo, existPrivacyStatus: " + existPrivacyStatus);
            existEmbeddable = existStatus.getEmbeddable();
            if (DEBUG) Log.w(TAG, "updateVideo, existEmbeddable: " + existEmbeddable);

        }
        String existCategoryId = snippet.getCategoryId();
        if (DEBUG) Log.w(TAG, "updateVideo, existCategoryId: " + existCategoryId);

        // A null map falls back to the shared defaults, which set privacyStatus public and
        // categoryId 20.
        if (aParameters == null) aParameters = getDefaultParameters();

        Iterator<Map.Entry<String, Object>> iterator = aParameters.entrySet().iterator();
        String value;
        String key;
        Map.Entry<String, Object> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            key = entry.getKey();
            // Each value must be a String or null because of this cast; keys other than the seven
            // handled below are ignored.
            value = (String) entry.getValue();
            // For title, description, privacyStatus and categoryId a null or empty value keeps the
            // video's current one.
            if (key.equals("title")) {
                if ((value != null) && !value.isEmpty()) {
                    title = value;
                    if (DEBUG) Log.w(TAG, "updateVideo, title: " + title);
                }
            } else if (key.equals("description")) {
                if ((value != null) && !value.isEmpty()) {
                    description = value;
                    if (DEBUG) Log.w(TAG, "updateVideo, description: " + description);
                }
            } else if (key.equals("embeddable")) {
                if ((value != null) && !value.isEmpty()) {
                    // Accepts 1 or true and 0 or false, the words in any case; any other non-empty
                    // value, e.g. "yes", leaves embeddable as it was.
                    if (value.contentEquals("1") || value.toLowerCase().contentEquals("true")) {
                        existEmbeddable = true;
                    } else if (value.contentEquals("0") || value.toLowerCase().contentEquals("false")) {
                        existEmbeddable = false;
                    }
                    if (DEBUG) Log.w(TAG, "updateVideo, embeddable: " + existEmbeddable);
                }
            } else if (key.equals("privacyStatus")) {
                if ((value != null) && !value.isEmpty()) {
                    existPrivacyStatus = value;
                    if (DEBUG) Log.w(TAG, "updateVideo, privacyStatus: " + existPrivacyStatus);
                }
            } else if (key.equals("categoryId")) {
                if ((value != null) && !value.isEmpty()) {
                    existCategoryId = value;
                    if (DEBUG) Log.w(TAG, "updateVideo, categoryId: " + existCategoryId);
                }
            } else if (key.equals("addTags")) {
                List<String> existTagList = snippet.getTags();
                if (existTagList == null) {
                    existTagList = new ArrayList<>(0);
                } else {
                    if (DEBUG) Log.w(TAG, "updateVideo, addTags, existTags: " + existTagList);
                }
                // Splits on commas without trimming, so "a, b" yields "a" and " b"; empty pieces
                // are skipped and exact, case-sensitive matches of existing tags are not added
                // again, e.g. tags [x, y] with "y,z,,z" become [x, y, z] because the first z is
                // added before the second is checked.
                String values[] = value.split(",");
                for (int i = 0; i < values.length; i++) {
                    value = values[i];
                    if ((value != null) && !value.isEmpty()) {
                        boolean exist = false;
                        for (int j = 0; j < existTagList.size(); j++) {
                            if (value.contentEquals(existTagList.get(j))) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            if (DEBUG) Log.w(TAG, "updateVideo, addTag: " + value);
                            existTagList.add(value);

                        }
                    }
                }
                snippet.setTags(existTagList);
            } else if (key.equals("removeTags")) {
                List<String> existTagList = snippet.getTags();
                // A video with no tags is left untouched by removeTags, and pieces that match no
                // tag are skipped.
                if (existTagList != null) {
                    if (DEBUG) Log.w(TAG, "updateVideo, removeTags, existTags: " + existTagList);
                    String values[] = value.split(",");
                    for (int i = 0; i < values.length; i++) {
                        value = values[i];
                        if ((value != null) && !value.isEmpty()) {
                            boolean exist = false;
                            for (int j = 0; j < existTagList.size(); j++) {
                                if (value.contentEquals(existTagList.get(j))) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (exist) {
                                if (DEBUG) Log.w(TAG, "updateVideo, removeTag: " + value);
                                // remove(Object) drops only the first tag equal to the piece.
                                existTagList.remove(value);

                            }
                        }
                    }
                    snippet.setTags(existTagList);
                }
            }
        }
        // Collected values are written back only after every key is processed, so map order
        // matters only between addTags and removeTags, which both edit the snippet's tag list
        // directly.
        snippet.setTitle(title);
        snippet.setDescription(description);
        snippet.setCategoryId(existCategoryId);
        video.setSnippet(snippet);
        existStatus.setPrivacyStatus(existPrivacyStatus);
        existStatus.setEmbeddable(existEmbeddable);
        video.setStatus(existStatus);

        // The update sends the snippet and status parts, so the server stores exactly the values
        // assembled here for those parts.
        YouTube.Videos.Update videoUpdate = aYouTube.videos().update("snippet,status", video);
        Video videoResponse2 = videoUpdate.execute();
        // The debug output reads the server's returned copy, showing what was stored rather than
        // what was sent.
        if (DEBUG) {
            Log.w(TAG, "updateVideo, response, title: " + videoResponse2.getSnippet().getTitle());
            Log.w(TAG, "updateVideo, response, description: " + videoResponse2.getSnippet().getDescription());
            Log.w(TAG, "updateVideo, response, categoryId: " + videoResponse2.getSnippet().getCategoryId());
            Log.w(TAG, "updateVideo, response, tags: " + videoResponse2.getSnippet().getTags());
            Log.w(TAG, "updateVideo, response, privacyStatus: " + videoResponse2.getStatus().getPrivacyStatus());
            Log.w(TAG, "updateVideo, response, embeddable: " + videoResponse2.getStatus().getEmbeddable());
        }
    }
}
