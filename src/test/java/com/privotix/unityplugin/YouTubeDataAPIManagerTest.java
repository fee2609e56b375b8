/*
 * Tests the YouTube data manager against the server set up by YouTubeTestSupport. Results arrive
 * as messages to the "YouTube" callback object and are read with await. connect() initialises and
 * sets up both the data manager and the stream manager, and it gives the stream manager its
 * account name before connecting. Replies are JSON objects whose "result" is the string "true" or
 * "false", with "msg" set on failure and the API's "items" on success. The cases cover
 * subscriptions, video lookup and search, and errors reported for calls made out of order or with
 * bad arguments.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YouTubeDataAPIManagerTest extends YouTubeTestSupport {

    private void connect() throws Exception {
        YouTubeDataAPIManager.SetCallback("YouTube");
        // Init returns 0 on success.
        assertEquals(0, YouTubeDataAPIManager.Init(activity, "app-key", "Game"));
        YouTubeDataAPIManager.Setup();
        // the account that the live plug-in chose earlier
        YouTubeStreamManager.Init(activity, "app-key", "Game");
        YouTubeStreamManager.Setup();
        YouTubeStreamManager.SetCredentialAccountName(ACCOUNT);
        YouTubeDataAPIManager.ConnectYouTube();
        // A successful connect reports an empty message.
        assertEquals("", await("OnConnectYouTube"));
        assertTrue(YouTubeDataAPIManager.IsConnected());
    }

    private static Map<String, Object> params(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Consecutive strings pair up as key and value, so params("key", "app-key", "maxResults",
        // "5") gives two entries. An odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        connect();
        YouTubeDataAPIManager.DisconnectYouTube();
        assertEquals(false, YouTubeDataAPIManager.IsConnected());
    }

    @Test
    public void subscribesListsAndUnsubscribes() throws Exception {
        connect();
        YouTubeDataAPIManager.AddSubscription("UCstar", params("part", "snippet"));
        JSONObject added = new JSONObject(await("OnAddSubscription"));
        assertEquals("true", added.getString("result"));
        // The added item's snippet title is "Star".
        assertEquals("Star", added.getJSONArray("items").getJSONObject(0).getJSONObject("snippet").getString("title"));

        // Listing the player's subscriptions returns the one just added, whose resourceId
        // channelId is UCstar.
        YouTubeDataAPIManager.GetSubscriptions("UCplayer", params("maxResults", "10"));
        JSONObject listed = new JSONObject(await("OnGetSubscription"));
        assertEquals("true", listed.getString("result"));
        JSONObject item = listed.getJSONArray("items").getJSONObject(0);
        assertEquals("UCstar", item.getJSONObject("snippet").getJSONObject("resourceId").getString("channelId"));

        // Deletion takes the subscription item's id, not the channel id. Afterwards the server's
        // subscription list is empty.
        YouTubeDataAPIManager.DeleteSubscription(item.getString("id"), params());
        assertEquals("true", new JSONObject(await("OnDeleteSubscription")).getString("result"));
        assertTrue(server.subscriptions.isEmpty());
    }

    @Test
    public void subscribingToAnUnknownChannelFails() throws Exception {
        connect();
        // For an unknown channel the result is "false" and msg contains publisherNotFound.
        YouTubeDataAPIManager.AddSubscription("UCnobody", params());
        JSONObject reply = new JSONObject(await("OnAddSubscription"));
        assertEquals("false", reply.getString("result"));
        assertTrue(reply.getString("msg"), reply.getString("msg").contains("publisherNotFound"));
    }

    @Test
    public void getsAVideoAndSearchesAChannel() throws Exception {
        // addVideo returns the new video's id, which is used for the lookup and expected as the
        // first search hit.
        String video = server.addVideo("UCstar", "Star clip");
        connect();
        YouTubeDataAPIManager.GetVideo(video, params("key", "app-key"));
        JSONObject got = new JSONObject(await("OnGetVideo"));
        assertEquals("Star clip", got.getJSONArray("items").getJSONObject(0).getJSONObject("snippet").getString("title"));

        YouTubeDataAPIManager.SearchVideos("UCstar", params("key", "app-key", "maxResults", "5"));
        JSONObject found = new JSONObject(await("OnSearchVideo"));
        assertEquals(video, found.getJSONArray("items").getJSONObject(0).getJSONObject("id").getString("videoId"));
    }

    @Test
    public void mistakesAreReported() throws Exception {
        YouTubeDataAPIManager.SetCallback("YouTube");
        YouTubeDataAPIManager.ConnectYouTube(); // before Init and Setup
        // Connecting before Init and Setup reports ERROR_CONNECT_FAILED. A later data call reports
        // "shareYouTube is null" in msg.
        assertEquals("ERROR_CONNECT_FAILED", await("OnConnectYouTube"));
        YouTubeDataAPIManager.GetSubscriptions("UCplayer", params());
        assertEquals("shareYouTube is null", new JSONObject(await("OnGetSubscription")).getString("msg"));

        connect();
        // An empty channelId is rejected with its own msg.
        YouTubeDataAPIManager.SearchVideos("", params("key", "app-key"));
        assertEquals("channelId is null or empty", new JSONObject(await("OnSearchVideo")).getString("msg"));
        YouTubeDataAPIManager.GetVideo("v1", params()); // no API key: the server refuses
        JSONObject refused = new JSONObject(await("OnGetVideo"));
        assertEquals("false", refused.getString("result"));
        assertTrue(refused.getString("msg"), refused.getString("msg").contains("API key"));
    }
}
