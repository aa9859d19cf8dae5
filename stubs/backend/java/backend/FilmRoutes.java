// Part of the video service stand-in: the film calls (detail, play info, trailers, seasons, "more
// like this", my list, watch history and the play reports), answered from data.json's "films"
// section and from what earlier calls stored. The caller is a guest or an unpaid user: premium and
// first-look episodes answer permissionDenied.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FilmRoutes {
    private final StubBackend backend;
    private final JsonArray films;
    /** uid -> film ids in the user's list; uid -> film id -> {eid, time} of the last report. */
    final Map<Long, List<Long>> library = new LinkedHashMap<>();
    final Map<Long, Map<Long, Map<String, Object>>> history = new LinkedHashMap<>();
    /** The play reports received: start-play, report-data, watched-movie and playback errors. */
    final List<String> reports = new ArrayList<>();

    private FilmRoutes(StubBackend backend) {
        this.backend = backend;
        JsonObject section = backend.data.getAsJsonObject("films");
        films = section.getAsJsonArray("list");
        section.getAsJsonObject("library").entrySet().forEach(e ->
                library.put(Long.parseLong(e.getKey()), LiveTvRoutes.ids(e.getValue().getAsJsonArray())));
        section.getAsJsonObject("history").entrySet().forEach(e -> {
            Map<Long, Map<String, Object>> byFilm = new LinkedHashMap<>();
            for (JsonElement h : e.getValue().getAsJsonArray()) {
                JsonObject o = h.getAsJsonObject();
                byFilm.put(o.get("mid").getAsLong(), entry(o.get("eid").getAsLong(), o.get("time").getAsInt()));
            }
            history.put(Long.parseLong(e.getKey()), byFilm);
        });
    }

    static FilmRoutes register(StubBackend b) {
        FilmRoutes r = new FilmRoutes(b);
        b.media(r::clipLength);
        b.route("/api/film/detail", call -> r.detail(r.film(call.longParam("movieId", 0))));
        b.route("/api/film/video-info", call -> r.video(call));
        b.route("/api/film/video", call -> {
            b.requireUser(call);
            return r.video(call);
        });
        b.route("/api/film/titbit-video", r::titbitVideo);
        b.route("/api/film/more-like", r::moreLike);
        b.route("/api/film/season-episodes", r::seasonBody);
        b.route("/api/film/user-state", call -> Map.of("inLibrary",
                r.userList(call).contains(call.longParam("movieId", 0))));
        b.route("/api/film/library/add", call -> r.changeLibrary(call, true));
        b.route("/api/film/library/state", call -> r.changeLibrary(call, false));
        b.route("/api/film/history/save", r::saveHistory);
        b.route("/api/film/report-movie", call -> r.report("watched", call, true));
        b.route("/api/film/start-play", call -> r.report("start-play", call, true));
        b.route("/api/film/report-data", call -> r.report("opened", call, false));
        b.route("/api/film/video-error", call -> r.report("error", call, false));
        b.route("/api/film/schedule", call -> r.report("schedule", call, false));
        b.route("/api/user/reg-rewards", call -> r.report("reg-rewards", call, true));
        // every user is unpaid: the rights of the free plan (a clarity cap, not ad-free)
        b.route("/api/vip/permissions", call -> b.data.getAsJsonObject("vip").get("freePlan"));
        AdRoutes.register(b);
        return r;
    }

    JsonObject film(long id) throws StubBackend.ApiError {
        for (JsonElement e : films) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new StubBackend.ApiError(404, "No such film");
    }

    /** The film as the detail page reads it; its episodes are generated from the compact data. */
    private Map<String, Object> detail(JsonObject f) {
        Map<String, Object> m = card(f);
        m.put("description", str(f, "description"));
        m.put("coverHorizontalImage", backend.url(f.get("cover").getAsString()));
        m.put("lastEpisodeCount", num(f, "lastEpisodeCount"));
        m.put("countdownHour", num(f, "countdownHour"));
        m.put("serverTime", System.currentTimeMillis());
        m.put("titbits", f.has("titbits") ? f.get("titbits") : new JsonArray());
        m.put("seasons", f.has("seasons") ? f.get("seasons") : new JsonArray());
        JsonObject eps = f.getAsJsonObject("episodes");
        List<Object> episodes = new ArrayList<>();
        for (int n = 1; n <= eps.get("count").getAsInt(); n++) {
            long eid = eps.get("firstId").getAsLong() + n - 1;
            Map<String, Object> ep = new LinkedHashMap<>();
            ep.put("id", eid);
            ep.put("number", n);
            ep.put("title", f.get("movieType").getAsInt() == 2 ? f.get("title").getAsString() : "Episode " + n);
            ep.put("duration", eps.get("duration").getAsInt());
            ep.put("episodeOpeningTime", eps.get("openingTime").getAsInt());
            ep.put("playResolution", 1080);
            ep.put("mobileTrafficPlayResolution", 720);
            List<Object> videos = new ArrayList<>();
            for (int res : new int[]{720, 1080}) {
                videos.add(Map.of("resolution", res, "resolutionDescription", res + "P", "premiumProPermission", false));
            }
            ep.put("videos", videos);
            episodes.add(ep);
        }
        m.put("episodes", episodes);
        return m;
    }

    /** A film as a card of a list lists it. */
    private Map<String, Object> card(JsonObject f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.get("id").getAsLong());
        m.put("title", f.get("title").getAsString());
        m.put("movieType", f.get("movieType").getAsInt());
        m.put("memberLevel", num(f, "memberLevel"));
        m.put("coverVerticalImage", backend.url(f.get("poster").getAsString()));
        m.put("languages", f.get("languages"));
        return m;
    }

    /**
     * The play info of an episode at a resolution: its stream URL, or permissionDenied for a
     * premium or first-look episode (nobody here has a paid plan), or the download URL of a film
     * that is blacklisted on this app.
     */
    private Map<String, Object> video(StubBackend.Call call) throws StubBackend.ApiError {
        JsonObject f = film(call.longParam("movieId", 0));
        JsonObject eps = f.getAsJsonObject("episodes");
        long eid = call.longParam("episodeId", 0);
        int index = (int) (eid - eps.get("firstId").getAsLong());
        int count = eps.get("count").getAsInt();
        if (index < 0 || index >= count) {
            throw new StubBackend.ApiError(404, "No such episode");
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("isPreview", false);
        v.put("permissionDenied", false);
        v.put("inBlacklist", false);
        if (f.has("downloadUrl")) {
            v.put("inBlacklist", true);
            v.put("downloadUrl", backend.url(f.get("downloadUrl").getAsString()));
            return v;
        }
        int level = num(f, "memberLevel") == null ? 0 : num(f, "memberLevel");
        Integer last = num(f, "lastEpisodeCount");
        boolean locked = level > 0 && (last == null || last == 0 || index >= count - last);
        if (locked) {
            v.put("permissionDenied", true);
            return v;
        }
        String res = call.param("resolution");
        res = res == null || "null".equals(res) ? "720" : res;
        v.put("videoUrl", backend.url("media/film-" + f.get("id").getAsLong() + "-" + eid + "-" + res + ".wav"));
        v.put("subtitles", new ArrayList<>());
        return v;
    }

    private Object titbitVideo(StubBackend.Call call) throws StubBackend.ApiError {
        JsonObject f = film(call.longParam("movieId", 0));
        long id = call.longParam("titbitsVideoId", 0);
        if (f.has("titbits")) {
            for (JsonElement t : f.getAsJsonArray("titbits")) {
                if (t.getAsJsonObject().get("id").getAsLong() == id) {
                    return Map.of("videoUrl", backend.url("media/titbit-" + id + ".wav"), "isPreview", false);
                }
            }
        }
        throw new StubBackend.ApiError(404, "No such trailer");
    }

    /**
     * An episode's clip ("film-20-2003-720") lasts the episode's duration, a trailer's
     * ("titbit-901") the duration data.json gives it; a film without media has none.
     */
    private Long clipLength(String name) {
        String[] part = name.split("-");
        try {
            if (part.length == 4 && part[0].equals("film")) {
                JsonObject f = film(Long.parseLong(part[1]));
                JsonObject eps = f.getAsJsonObject("episodes");
                long index = Long.parseLong(part[2]) - eps.get("firstId").getAsLong();
                boolean hasMedia = !f.has("media") || f.get("media").getAsBoolean();
                return hasMedia && index >= 0 && index < eps.get("count").getAsInt() ? eps.get("duration").getAsLong() : null;
            }
            if (part.length == 2 && part[0].equals("titbit")) {
                for (JsonElement e : films) {
                    for (JsonElement t : e.getAsJsonObject().has("titbits") ? e.getAsJsonObject().getAsJsonArray("titbits") : new JsonArray()) {
                        if (t.getAsJsonObject().get("id").getAsString().equals(part[1])) {
                            return t.getAsJsonObject().get("duration").getAsLong();
                        }
                    }
                }
            }
        } catch (StubBackend.ApiError | NumberFormatException noSuchFilm) {
            return null;
        }
        return null;
    }

    private Object moreLike(StubBackend.Call call) throws StubBackend.ApiError {
        List<Object> out = new ArrayList<>();
        for (long id : LiveTvRoutes.ids(film(call.longParam("movieId", 0)).getAsJsonArray("related"))) {
            out.add(card(film(id)));
        }
        return out;
    }

    /** The VIP and first-look settings of a season (a film of its own), for a signed-in user. */
    private Object seasonBody(StubBackend.Call call) throws StubBackend.ApiError {
        backend.requireUser(call);
        JsonObject f = film(call.longParam("movieId", 0));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.get("id").getAsLong());
        m.put("movieType", f.get("movieType").getAsInt());
        m.put("movieMemberLevel", num(f, "memberLevel"));
        m.put("lastEpisodeCount", num(f, "lastEpisodeCount"));
        m.put("countdownHour", num(f, "countdownHour"));
        m.put("serverTime", System.currentTimeMillis());
        return m;
    }

    private Object changeLibrary(StubBackend.Call call, boolean add) throws StubBackend.ApiError {
        List<Long> list = userList(call);
        long id = film(call.longParam("movieId", 0)).get("id").getAsLong();
        if (add && list.contains(id)) {
            throw new StubBackend.ApiError(409, "Already in My List");
        }
        if (!add && !list.remove(id)) {
            throw new StubBackend.ApiError(404, "Not in My List");
        }
        if (add) {
            list.add(0, id);
        }
        return null;
    }

    private Object saveHistory(StubBackend.Call call) throws StubBackend.ApiError {
        long uid = backend.requireUser(call);
        long mid = call.longParam("mid", 0);
        film(mid);
        history.computeIfAbsent(uid, k -> new LinkedHashMap<>())
                .put(mid, entry(call.longParam("eid", 0), (int) call.longParam("time", 0)));
        return null;
    }

    private Object report(String kind, StubBackend.Call call, boolean signedIn) throws StubBackend.ApiError {
        if (signedIn) {
            backend.requireUser(call);
        }
        synchronized (reports) {
            reports.add(kind + " " + call.body);
        }
        return null;
    }

    List<Long> userList(StubBackend.Call call) throws StubBackend.ApiError {
        return library.computeIfAbsent(backend.requireUser(call), k -> new ArrayList<>());
    }

    private static Map<String, Object> entry(long eid, int time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("eid", eid);
        m.put("time", time);
        return m;
    }

    private static Integer num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }
}
