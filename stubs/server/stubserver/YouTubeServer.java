// Stand-in for the YouTube Data API v3 server (the root URL that the YouTube client is built with).
// Plain Java on 127.0.0.1 with a free port; it keeps its data in memory and answers from what it is
// given: subscriptions list/insert/delete, videos list/update, search list, playlists and playlistItems
// list, liveBroadcasts insert/list/bind/transition, liveStreams insert/list. A request needs an OAuth
// bearer token of a channel's owner with a YouTube scope, or a known API key; writes and live calls need
// the token. The token is the one that the Google sign-in stand-in (GoogleAuthUtil) makes: "ya29." and the
// URL-safe Base64 of "<account name>\n<scope>".
package stubserver;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

/**
 * Serves an in-memory imitation of the YouTube Data API v3 over local HTTP. handle parses the
 * query, logs each request, runs route while holding the instance lock and turns a Failure or
 * runtime error into a JSON error body. route first resolves the caller's channel from the bearer
 * token or checks the API key, then dispatches on "METHOD path". List calls share page for offset
 * paging, and live broadcasts add a matching video entry.
 */
public class YouTubeServer {
    public final Map<String, String> channels = new LinkedHashMap<>(); // channel id -> title
    public final Map<String, String> owners = new HashMap<>();         // Google account -> channel id
    public final Set<String> keys = new HashSet<>();
    public final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    public final Map<String, Video> videos = new LinkedHashMap<>();
    public final Map<String, Playlist> playlists = new LinkedHashMap<>();
    public final Map<String, PlaylistItem> playlistItems = new LinkedHashMap<>();
    public final Map<String, LiveBroadcast> broadcasts = new LinkedHashMap<>();
    public final Map<String, LiveStream> streams = new LinkedHashMap<>();
    /** Each request as "METHOD path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final JsonFactory json = new GsonFactory();
    private final HttpServer http;
    private int nextId;

    public YouTubeServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/youtube/v3/", this::handle);
        http.start();
    }

    /** The root URL for the YouTube client. */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void addChannel(String channelId, String title, String ownerAccount) {
        channels.put(channelId, title);
        owners.put(ownerAccount, channelId);
    }

    public synchronized String addVideo(String channelId, String title) {
        Video v = new Video().setId(newId("v")).setSnippet(new VideoSnippet().setChannelId(channelId).setTitle(title)
                .setChannelTitle(channels.get(channelId)).setLiveBroadcastContent("none"))
                .setStatus(new VideoStatus().setPrivacyStatus("public").setEmbeddable(true))
                .setStatistics(new VideoStatistics().setViewCount(java.math.BigInteger.ZERO));
        videos.put(v.getId(), v);
        return v.getId();
    }

    static final class Failure extends Exception {
        final int code;
        final String reason;

        Failure(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/youtube/v3/".length());
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        int code = 200;
        Object body;
        try {
            synchronized (this) {
                body = route(ex, ex.getRequestMethod() + " " + path, q);
            }
            if (body == null) code = 204;
        } catch (Failure | RuntimeException e) {
            Failure f = e instanceof Failure ? (Failure) e : new Failure(500, "backendError", e.toString());
            code = f.code;
            GenericJson error = new GenericJson();
            error.set("code", f.code);
            error.set("message", f.getMessage());
            error.set("errors", List.of(Map.of("domain", "youtube", "reason", f.reason, "message", f.getMessage())));
            body = Map.of("error", error);
        }
        byte[] out = body == null ? new byte[0] : json.toByteArray(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, code == 204 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The part parameter is never read, so every resource comes back with all its parts set; the
     * real API requires part and returns only the parts asked for.
     */
    private Object route(HttpExchange ex, String call, Map<String, String> q) throws Failure, IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String me = null;
        if (auth != null) {
            String[] grant = auth.startsWith("Bearer ya29.") ? new String(Base64.getUrlDecoder().decode(auth.substring(12)), StandardCharsets.UTF_8).split("\n") : new String[0];
            if (grant.length != 2 || !owners.containsKey(grant[0])) throw new Failure(401, "authError", "Invalid Credentials");
            if (!grant[1].contains("https://www.googleapis.com/auth/youtube")) throw new Failure(403, "insufficientPermissions", "Request had insufficient authentication scopes.");
            me = owners.get(grant[0]);
        }
        if (me == null && !keys.contains(q.get("key"))) throw new Failure(403, "forbidden", "The request is missing a valid API key.");
        switch (call) {
            case "GET subscriptions":
                if (!q.containsKey("channelId") && !q.containsKey("mine") && !q.containsKey("id"))
                    throw new Failure(400, "missingRequiredParameter", "No filter selected.");
                String subscriber = "true".equals(q.get("mine")) ? user(me) : q.get("channelId");
                return page(subscriptions.values(), s -> s.getSnippet().getChannelId().equals(subscriber)
                        && (!q.containsKey("id") || Arrays.asList(q.get("id").split(",")).contains(s.getId())), q);
            case "POST subscriptions": {
                Subscription s = read(ex, Subscription.class);
                String target = s.getSnippet().getResourceId().getChannelId();
                if (!channels.containsKey(target)) throw new Failure(404, "publisherNotFound", "Channel not found: " + target);
                for (Subscription old : subscriptions.values())
                    if (old.getSnippet().getChannelId().equals(user(me)) && old.getSnippet().getResourceId().getChannelId().equals(target))
                        throw new Failure(400, "subscriptionDuplicate", "The subscription already exists.");
                s.setId(newId("s")).getSnippet().setChannelId(me).setTitle(channels.get(target)).setDescription("")
                        .setPublishedAt(new DateTime(System.currentTimeMillis()));
                subscriptions.put(s.getId(), s);
                return s;
            }
            case "DELETE subscriptions": {
                Subscription s = subscriptions.get(q.get("id"));
                if (s == null || !s.getSnippet().getChannelId().equals(user(me)))
                    throw new Failure(404, "subscriptionNotFound", "Subscription not found: " + q.get("id"));
                subscriptions.remove(s.getId());
                return null;
            }
            case "GET videos": {
                List<String> ids = Arrays.asList(q.getOrDefault("id", "").split(","));
                return page(videos.values(), v -> ids.contains(v.getId()), q);
            }
            case "PUT videos": {
                Video given = read(ex, Video.class);
                Video v = videos.get(given.getId());
                if (v == null) throw new Failure(404, "videoNotFound", "Video not found: " + given.getId());
                if (!v.getSnippet().getChannelId().equals(user(me))) throw new Failure(403, "forbidden", "Not the video's owner.");
                if (given.getSnippet() != null) {
                    if (given.getSnippet().getTitle() == null || given.getSnippet().getCategoryId() == null)
                        throw new Failure(400, "invalidVideoMetadata", "The snippet needs a title and a category.");
                    given.getSnippet().setChannelId(v.getSnippet().getChannelId()).setLiveBroadcastContent(v.getSnippet().getLiveBroadcastContent());
                    v.setSnippet(given.getSnippet());
                }
                if (given.getStatus() != null) v.setStatus(given.getStatus());
                return v;
            }
            case "GET search": {
                // The q search terms are never read, so every video or playlist that passes the
                // filters is listed. eventType is also used without type=video; the real API
                // rejects that combination.
                String type = q.getOrDefault("type", "video"), event = q.getOrDefault("eventType", "");
                List<SearchResult> found = new ArrayList<>();
                for (Video v : videos.values()) {
                    LiveBroadcast b = broadcasts.get(v.getId());
                    String state = b == null ? "" : b.getStatus().getLifeCycleStatus();
                    if (type.contains("video") && (!q.containsKey("channelId") || q.get("channelId").equals(v.getSnippet().getChannelId()))
                            && (event.isEmpty() || event.equals("live") && state.equals("live") || event.equals("completed") && state.equals("complete")
                            || event.equals("upcoming") && (state.equals("created") || state.equals("ready"))))
                        found.add(result("youtube#video", v.getId(), v.getSnippet().getChannelId(), v.getSnippet().getTitle(), v.getSnippet().getLiveBroadcastContent()));
                }
                for (Playlist p : playlists.values())
                    if (type.contains("playlist") && (!q.containsKey("channelId") || q.get("channelId").equals(p.getSnippet().getChannelId())))
                        found.add(result("youtube#playlist", p.getId(), p.getSnippet().getChannelId(), p.getSnippet().getTitle(), "none"));
                return page(found, r -> true, q);
            }
            case "GET playlists": {
                String owner = "true".equals(q.get("mine")) ? user(me) : q.get("channelId");
                return page(playlists.values(), p -> p.getSnippet().getChannelId().equals(owner)
                        || p.getId().equals(q.get("id")), q);
            }
            case "GET playlistItems":
                if (!playlists.containsKey(q.get("playlistId"))) throw new Failure(404, "playlistNotFound", "Playlist not found: " + q.get("playlistId"));
                return page(playlistItems.values(), i -> i.getSnippet().getPlaylistId().equals(q.get("playlistId")), q);
            case "POST liveBroadcasts": {
                LiveBroadcast b = read(ex, LiveBroadcast.class);
                if (b.getSnippet() == null || b.getSnippet().getTitle() == null || b.getSnippet().getScheduledStartTime() == null)
                    throw new Failure(400, "invalidBroadcast", "A broadcast needs a title and a scheduled start time.");
                if (b.getStatus() == null || b.getStatus().getPrivacyStatus() == null)
                    throw new Failure(400, "invalidPrivacyStatus", "A broadcast needs a privacy status.");
                b.setId(newId("b")).getSnippet().setChannelId(user(me)).setThumbnails(new ThumbnailDetails()
                        .setDefault(new Thumbnail().setUrl(rootUrl() + "vi/" + b.getId() + "/default_live.jpg")));
                b.getStatus().setLifeCycleStatus("created");
                if (b.getContentDetails() == null) b.setContentDetails(new LiveBroadcastContentDetails());
                broadcasts.put(b.getId(), b);
                videos.put(b.getId(), new Video().setId(b.getId()).setSnippet(new VideoSnippet().setChannelId(me)
                        .setChannelTitle(channels.get(me)).setTitle(b.getSnippet().getTitle()).setDescription(b.getSnippet().getDescription())
                        .setThumbnails(b.getSnippet().getThumbnails()).setLiveBroadcastContent("upcoming"))
                        .setStatus(new VideoStatus().setPrivacyStatus(b.getStatus().getPrivacyStatus()).setEmbeddable(true)));
                return b;
            }
            case "GET liveBroadcasts": {
                // No filter is required here, and id and broadcastStatus can be combined. The real
                // liveBroadcasts.list needs exactly one of broadcastStatus, id or mine.
                String status = q.getOrDefault("broadcastStatus", "all");
                if (!Arrays.asList("all", "active", "completed", "upcoming").contains(status))
                    throw new Failure(400, "invalidValue", "Invalid value for broadcastStatus: " + status);
                String owner = user(me);
                List<LiveBroadcast> newestFirst = new ArrayList<>(broadcasts.values());
                Collections.reverse(newestFirst);
                return page(newestFirst, b -> b.getSnippet().getChannelId().equals(owner) && (!q.containsKey("id") || q.get("id").equals(b.getId()))
                        && matches(status, b.getStatus().getLifeCycleStatus()), q);
            }
            case "POST liveBroadcasts/bind": {
                LiveBroadcast b = broadcast(q.get("id"), me);
                LiveStream s = streams.get(q.get("streamId"));
                if (s == null || !s.getSnippet().getChannelId().equals(me)) throw new Failure(404, "liveStreamNotFound", "Stream not found: " + q.get("streamId"));
                b.getContentDetails().setBoundStreamId(s.getId());
                if (b.getStatus().getLifeCycleStatus().equals("created")) b.getStatus().setLifeCycleStatus("ready");
                return b;
            }
            case "POST liveBroadcasts/transition": {
                LiveBroadcast b = broadcast(q.get("id"), me);
                String to = q.get("broadcastStatus"), from = b.getStatus().getLifeCycleStatus();
                if (!Arrays.asList("testing", "live", "complete").contains(to)) throw new Failure(400, "invalidValue", "Invalid broadcastStatus: " + to);
                if (to.equals(from)) throw new Failure(403, "redundantTransition", "The broadcast is already " + to + ".");
                // Only checks that a stream is bound. The stream's own status stays "ready" and is
                // never checked, whereas the real API expects the bound stream to be active before
                // testing or live.
                if (b.getContentDetails().getBoundStreamId() == null || from.equals("complete") || to.equals("complete") && !from.equals("live") && !from.equals("testing"))
                    throw new Failure(403, "invalidTransition", "Cannot go from " + from + " to " + to + ".");
                b.getStatus().setLifeCycleStatus(to);
                videos.get(b.getId()).getSnippet().setLiveBroadcastContent(to.equals("live") ? "live" : "none");
                return b;
            }
            case "POST liveStreams": {
                LiveStream s = read(ex, LiveStream.class);
                if (s.getSnippet() == null || s.getSnippet().getTitle() == null || s.getCdn() == null
                        || !"rtmp".equals(s.getCdn().getIngestionType()) && !"dash".equals(s.getCdn().getIngestionType()) || s.getCdn().getFormat() == null)
                    throw new Failure(400, "invalidStream", "A stream needs a title, an ingestion type and a format.");
                s.setId(newId("st")).getSnippet().setChannelId(user(me));
                // The ingestion address points at this HTTP server's port, which has no RTMP
                // listener, unlike the real RTMP ingestion host.
                s.getCdn().setIngestionInfo(new IngestionInfo().setStreamName(UUID.randomUUID().toString().substring(0, 18))
                        .setIngestionAddress("rtmp://127.0.0.1:" + http.getAddress().getPort() + "/live2"));
                s.setStatus(new LiveStreamStatus().setStreamStatus("ready"));
                streams.put(s.getId(), s);
                return s;
            }
            case "GET liveStreams": {
                String owner = user(me);
                return page(streams.values(), s -> s.getSnippet().getChannelId().equals(owner)
                        && (!q.containsKey("id") || Arrays.asList(q.get("id").split(",")).contains(s.getId())), q);
            }
            default:
                throw new Failure(404, "notFound", "No such call: " + call);
        }
    }

    private static boolean matches(String status, String lifeCycle) {
        switch (status) {
            case "upcoming": return lifeCycle.equals("created") || lifeCycle.equals("ready");
            case "active": return lifeCycle.equals("live") || lifeCycle.equals("testing");
            case "completed": return lifeCycle.equals("complete");
            default: return true;
        }
    }

    private static String user(String me) throws Failure {
        if (me == null) throw new Failure(401, "required", "Login Required");
        return me;
    }

    private LiveBroadcast broadcast(String id, String me) throws Failure {
        LiveBroadcast b = broadcasts.get(id);
        if (b == null || !b.getSnippet().getChannelId().equals(user(me))) throw new Failure(404, "liveBroadcastNotFound", "Broadcast not found: " + id);
        return b;
    }

    private SearchResult result(String kind, String id, String channelId, String title, String live) {
        ResourceId rid = new ResourceId().setKind(kind);
        if (kind.equals("youtube#video")) rid.setVideoId(id); else rid.setPlaylistId(id);
        return new SearchResult().setKind("youtube#searchResult").setId(rid)
                .setSnippet(new SearchResultSnippet().setChannelId(channelId).setTitle(title).setLiveBroadcastContent(live));
    }

    /** One page of the matching items: maxResults (default 5) from the offset in pageToken. */
    private <T> GenericJson page(Collection<T> all, Predicate<T> filter, Map<String, String> q) throws Failure {
        List<T> matching = new ArrayList<>();
        for (T t : all) if (filter.test(t)) matching.add(t);
        // Page tokens here are plain decimal offsets, such as "5" after a first page of five. Real
        // page tokens are opaque strings.
        int from = q.getOrDefault("pageToken", "").isEmpty() ? 0 : Integer.parseInt(q.get("pageToken"));
        int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
        if (max < 0 || max > 50) throw new Failure(400, "invalidValue", "maxResults must be within 0..50");
        int to = Math.min(matching.size(), from + max);
        GenericJson page = new GenericJson();
        page.set("items", new ArrayList<>(matching.subList(Math.min(from, to), to)));
        page.set("pageInfo", Map.of("totalResults", matching.size(), "resultsPerPage", max));
        if (to < matching.size()) page.set("nextPageToken", String.valueOf(to));
        return page;
    }

    private <T> T read(HttpExchange ex, Class<T> type) throws IOException {
        boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
        return json.fromInputStream(gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody(), StandardCharsets.UTF_8, type);
    }

    private String newId(String prefix) {
        return prefix + (++nextId) + Integer.toHexString(System.identityHashCode(this) & 0xfff);
    }
}
