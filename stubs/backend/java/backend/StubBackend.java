// Stand-in for the app's video service: a small HTTP server (JDK com.sun.net.httpserver) that
// answers the app's calls from data.json and from what earlier calls stored, and logs every
// request it served. Tests and the run harness start it in-process on a free port.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubBackend {

    /** One API call: the JSON body (or query parameters) in, the envelope's data out. */
    public interface Route {
        Object handle(Call call) throws ApiError;
    }

    /** The length in seconds of a stream of the media folder, by its name ("live-101"); null if none. */
    public interface MediaLength {
        Long seconds(String name);
    }

    /** An answer with a code other than 200. */
    public static final class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, String> query;
        public final String token;

        Call(String path, JsonObject body, Map<String, String> query, String token) {
            this.path = path;
            this.body = body;
            this.query = query;
            this.token = token;
        }

        /** A parameter from the JSON body, else from the query string. */
        public String param(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        public long longParam(String name, long fallback) {
            String v = param(name);
            return v == null || v.isEmpty() ? fallback : Long.parseLong(v);
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final JsonObject data;
    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<MediaLength> media = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private int logMark;
    private final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    /** Sign-in stand-in: the tokens it issued, to the users' ids. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    private StubBackend(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in on a free port of this machine, with data.json. */
    public static StubBackend start() {
        try (InputStream in = StubBackend.class.getResourceAsStream("/backend/data.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            StubBackend backend = new StubBackend(data);
            ConfigRoutes.register(backend);
            LiveTvRoutes.register(backend);
            FilmRoutes.register(backend);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app is pointed at (system property api.base.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Sign-in stand-in: issues a token for a user of data.json. Only a test's own call signs a
     * user in; the app then sends the token with each call.
     */
    public String issueToken(long uid) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("uid").getAsLong() == uid) {
                String token = "token-" + uid + "-" + Long.toHexString(System.nanoTime());
                tokens.put(token, uid);
                return token;
            }
        }
        throw new IllegalArgumentException("no user " + uid + " in data.json");
    }

    /** The signed-in user of a call; a guest gets code 401. */
    public long requireUser(Call call) throws ApiError {
        Long uid = call.token == null ? null : tokens.get(call.token);
        if (uid == null) {
            throw new ApiError(401, "Please sign in");
        }
        return uid;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Streams that this media lookup knows are served as clips of their length. */
    public void media(MediaLength lookup) {
        media.add(lookup);
    }

    public int inFlight() {
        return inFlight.get();
    }

    /** Every request served so far, as "METHOD /path body-or-query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    /** The headers of the last request for a path, by lower-case name (first value each). */
    public Map<String, String> headersOf(String path) {
        return headers.getOrDefault(path, Map.of());
    }

    /** The requests served since the last call of this method. */
    public synchronized List<String> requestsSinceLastMark() {
        List<String> since = new ArrayList<>(log.subList(logMark, log.size()));
        logMark = log.size();
        return since;
    }

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String bodyText = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                log.add(exchange.getRequestMethod() + " " + path
                        + (bodyText.isEmpty() ? (query.isEmpty() ? "" : " " + query) : " " + bodyText));
                Map<String, String> sent = new LinkedHashMap<>();
                exchange.getRequestHeaders().forEach((name, values) -> sent.put(name.toLowerCase(), values.get(0)));
                headers.put(path, sent);
            }
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject body = bodyText.isEmpty() ? new JsonObject() : JsonParser.parseString(bodyText).getAsJsonObject();
            String token = exchange.getRequestHeaders().getFirst("token");
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object answer = route.handle(new Call(path, body, query, token));
                if (answer instanceof byte[]) {
                    send(exchange, 200, "application/octet-stream", (byte[]) answer);
                    return;
                }
                envelope.put("code", 200);
                envelope.put("msg", "success");
                envelope.put("data", answer);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
                envelope.put("data", null);
            }
            send(exchange, 200, "application/json", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /**
     * Covers are the placeholder image. A stream ("name.wav") is a silent clip of the length that a
     * media lookup gives for its name, in G.711 mu-law: ExoPlayer reads it with its own WAV
     * extractor, and as the JVM has no mu-law decoder it plays it on the app's clock. A stream with
     * no media is answered 404, as a CDN answers a missing file.
     */
    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            try (InputStream in = StubBackend.class.getResourceAsStream("/backend/media/cover.png")) {
                send(exchange, 200, "image/png", readAll(in));
            }
            return;
        }
        String name = path.substring("/media/".length()).replaceFirst("\\.wav$", "");
        Long seconds = null;
        for (int i = 0; i < media.size() && seconds == null && path.endsWith(".wav"); i++) {
            seconds = media.get(i).seconds(name);
        }
        if (seconds == null) {
            send(exchange, 404, "text/plain", ("no media: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendClip(exchange, seconds);
    }

    /** A mu-law WAV clip (8 kHz, mono, 8 bits) of silence: its header, then a second of samples at a time. */
    private static void sendClip(HttpExchange exchange, long seconds) throws IOException {
        int samples = (int) (seconds * 8000);
        ByteBuffer header = ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(38 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        header.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(18)
                .putShort((short) 7).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).putShort((short) 0);
        header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        byte[] second = new byte[8000];
        Arrays.fill(second, (byte) 0xFF);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 46L + samples);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(header.array());
            for (int left = samples; left > 0; left -= second.length) {
                out.write(second, 0, Math.min(left, second.length));
            }
        } catch (IOException closedByPlayer) {
            // the player read what it needed and closed the connection (a seek, a release)
        }
    }

    /** An absolute URL of this stand-in for a path of data.json such as "media/c1.png". */
    public String url(String relative) {
        return baseUrl() + relative.replaceFirst("^/", "");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
