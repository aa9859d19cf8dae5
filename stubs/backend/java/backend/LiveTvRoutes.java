// Part of the video service stand-in: the live TV calls, answered from data.json's "live" section
// and from the follow and watch history state that earlier calls stored.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LiveTvRoutes {
    private final StubBackend backend;
    private final JsonObject live;
    /** uid -> followed channel ids, and uid -> watched channel ids (latest first). */
    final Map<Long, List<Long>> follows = new LinkedHashMap<>();
    final Map<Long, List<Long>> history = new LinkedHashMap<>();
    /** Playback errors reported by the app, as received. */
    final List<JsonObject> errorReports = new ArrayList<>();
    /** Channels whose stream address was renewed by a bit-rate call. */
    private final java.util.Set<Long> renewed = new java.util.HashSet<>();

    private LiveTvRoutes(StubBackend backend) {
        this.backend = backend;
        this.live = backend.data.getAsJsonObject("live");
        load(live.getAsJsonObject("follows"), follows);
        load(live.getAsJsonObject("history"), history);
    }

    static LiveTvRoutes register(StubBackend b) {
        LiveTvRoutes r = new LiveTvRoutes(b);
        b.media(r::streamLength);
        b.route("/api/live/languages", call -> r.live.get("languages"));
        b.route("/api/live/categories", r::categories);
        b.route("/api/live/most-viewed", call -> r.channels(ids(r.live.getAsJsonArray("mostViewed")), call));
        b.route("/api/live/watch-history", call -> r.channels(r.userList(r.history, call), call));
        b.route("/api/live/attention-list", call -> r.channels(r.userList(r.follows, call), call));
        b.route("/api/live/attention-state", call -> r.userList(r.follows, call).contains(call.longParam("attentionDel", 0)));
        b.route("/api/live/attention-update", r::updateFollow);
        b.route("/api/live/channels", call -> r.channels(r.allChannelIds(), call));
        b.route("/api/live/channel-detail", r::channelDetail);
        b.route("/api/live/video", r::renewVideo);
        b.route("/api/live/play-record", r::playRecord);
        b.route("/api/live/error-report", call -> {
            synchronized (r.errorReports) {
                r.errorReports.add(call.body);
            }
            return null;
        });
        return r;
    }

    private Object categories(StubBackend.Call call) {
        JsonArray all = live.getAsJsonArray("categories");
        int size = (int) call.longParam("size", 99);
        int page = (int) call.longParam("page", 1);
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", c.get("id").getAsLong());
            row.put("name", c.get("name").getAsString());
            row.put("channels", channels(ids(c.getAsJsonArray("channels")), call));
            rows.add(row);
        }
        Map<String, Object> pageBean = new LinkedHashMap<>();
        pageBean.put("rows", rows);
        pageBean.put("page", page);
        pageBean.put("pages", (all.size() + size - 1) / size);
        return pageBean;
    }

    private Object updateFollow(StubBackend.Call call) throws StubBackend.ApiError {
        List<Long> followed = userList(follows, call);
        long id = call.longParam("targetId", 0);
        if (channel(id) == null) {
            throw new StubBackend.ApiError(404, "No such channel");
        }
        followed.remove(id);
        if (Boolean.parseBoolean(call.param("status"))) {
            followed.add(0, id);
        }
        return null;
    }

    /** A channel to play: its stream in each clarity, with when the stream's address expires. */
    private Object channelDetail(StubBackend.Call call) throws StubBackend.ApiError {
        JsonObject c = playable(call);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", c.get("id").getAsLong());
        detail.put("name", c.get("name").getAsString());
        detail.put("videos", videos(c, renewed.contains(c.get("id").getAsLong())));
        detail.put("headerParameters", Map.of("Referer", backend.baseUrl()));
        return detail;
    }

    /** The bit-rate call: a fresh address of the channel's stream. */
    private Object renewVideo(StubBackend.Call call) throws StubBackend.ApiError {
        JsonObject c = playable(call);
        renewed.add(c.get("id").getAsLong());
        List<Map<String, Object>> videos = videos(c, true);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("videoUrl", videos.get(0).get("videoUrl"));
        answer.put("videos", videos);
        return answer;
    }

    private Object playRecord(StubBackend.Call call) throws StubBackend.ApiError {
        List<Long> watched = userList(history, call);
        long id = call.longParam("channelId", 0);
        if (channel(id) == null) {
            throw new StubBackend.ApiError(404, "No such channel");
        }
        watched.remove(id);
        watched.add(0, id);
        return null;
    }

    private JsonObject playable(StubBackend.Call call) throws StubBackend.ApiError {
        JsonObject c = channel(call.longParam("id", 0));
        if (c == null) {
            throw new StubBackend.ApiError(404, "No such channel");
        }
        if (hiddenByParentalLock(c, call)) {
            throw new StubBackend.ApiError(403, "Blocked by parental controls");
        }
        // nobody here has a paid plan: a members-only channel's stream is refused
        if (c.get("memberOnly").getAsBoolean()) {
            throw new StubBackend.ApiError(402, "Members only: join to watch this channel");
        }
        return c;
    }

    /** The clarities of the channel's stream; an address not yet renewed keeps data.json's expiry. */
    private List<Map<String, Object>> videos(JsonObject c, boolean renewedAddress) {
        String stream = c.get("stream").getAsString();
        long expiresIn = c.get("expiresInSeconds").getAsLong();
        if (renewedAddress && expiresIn <= 0) {
            stream = stream.replace(".wav", "-renewed.wav");
            expiresIn = 7200;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("renditions")) {
            JsonObject r = e.getAsJsonObject();
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("resolution", r.get("resolution").getAsInt());
            v.put("resolutionDescription", r.get("resolutionDescription").getAsString());
            v.put("videoUrl", backend.url(stream));
            v.put("expireTime", System.currentTimeMillis() + expiresIn * 1000);
            out.add(v);
        }
        return out;
    }

    /** A channel's stream, at its first or a renewed address, runs for hours; none for a channel without media. */
    private Long streamLength(String name) {
        for (JsonElement e : live.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            String stream = c.get("stream").getAsString().replace("media/", "").replace(".wav", "");
            boolean hasMedia = !c.has("media") || c.get("media").getAsBoolean();
            if (hasMedia && (name.equals(stream) || name.equals(stream + "-renewed"))) {
                return 3 * 3600L;
            }
        }
        return null;
    }

    List<Long> allChannelIds() {
        List<Long> out = new ArrayList<>();
        live.getAsJsonArray("channels").forEach(e -> out.add(e.getAsJsonObject().get("id").getAsLong()));
        return out;
    }

    /** The signed-in user's list; a guest has none to read or change. */
    List<Long> userList(Map<Long, List<Long>> lists, StubBackend.Call call) throws StubBackend.ApiError {
        return lists.computeIfAbsent(backend.requireUser(call), k -> new ArrayList<>());
    }

    /** The channels of these ids as a row lists them, without those the parental lock hides. */
    List<Object> channels(List<Long> channelIds, StubBackend.Call call) {
        List<Object> out = new ArrayList<>();
        for (long id : channelIds) {
            JsonObject c = channel(id);
            if (c == null || hiddenByParentalLock(c, call)) {
                continue;
            }
            Map<String, Object> ch = new LinkedHashMap<>();
            ch.put("id", id);
            ch.put("name", c.get("name").getAsString());
            ch.put("coverImage", backend.url(c.get("coverImage").getAsString()));
            ch.put("memberOnly", c.get("memberOnly").getAsBoolean());
            out.add(ch);
        }
        return out;
    }

    /** mode 1 is a lock on: channels rated above its rating are left out. */
    static boolean hiddenByParentalLock(JsonObject c, StubBackend.Call call) {
        String rating = call.param("rating");
        return "1".equals(call.param("mode")) && rating != null && c.get("rating").getAsInt() > Integer.parseInt(rating);
    }

    JsonObject channel(long id) {
        for (JsonElement e : live.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<Long> ids(JsonArray array) {
        List<Long> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsLong()));
        return out;
    }

    private static void load(JsonObject byUser, Map<Long, List<Long>> into) {
        byUser.entrySet().forEach(e -> into.put(Long.parseLong(e.getKey()), ids(e.getValue().getAsJsonArray())));
    }
}
