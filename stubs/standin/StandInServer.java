/*
 * Stand-in, not the real thing: one small HTTP server on this machine (127.0.0.1:8089, its ICY
 * streams on :8090) in place of the outside services the app talks to: the radio directory service
 * (folders, stations, podcasts, favorites, stats), the Dropbox pairing backend, radio streams and
 * the track search with its artwork. It answers from stubs/standin/data.json and from its own state
 * (favorites, history and stats per user, pairing tokens). The app finds it through
 * res/values/settings.xml.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {

    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /**
     * The ICY streams have a plain socket of their own: like real stream servers they send the
     * header "icy-metaint" in lower case, which the JDK's HttpServer would write as "Icy-metaint".
     */
    public static final int STREAM_PORT = 8090;
    /** Audio bytes between two ICY metadata blocks, and how many blocks one stream response sends. */
    private static final int META_INTERVAL = 1024, STREAM_BLOCKS = 16;
    private static final Pattern IMAGE = Pattern.compile("(.*)/(\\d+)x\\2\\.png");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    /** Radios, feeds and episodes by id; each carries "kind": radio, feed or feed.episode. */
    private final Map<String, JsonObject> items = new LinkedHashMap<>();

    private StandInServer(JsonObject data) {
        this.data = data;
        for (String kind : new String[]{"radios", "feeds"}) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                JsonObject item = e.getAsJsonObject();
                String id = item.get("id").getAsString();
                item.addProperty("kind", kind.equals("radios") ? "radio" : "feed");
                items.put(id, item);
                JsonArray episodes = item.has("episodes") ? item.getAsJsonArray("episodes") : new JsonArray();
                for (int i = 0; i < episodes.size(); i++) {
                    JsonObject episode = episodes.get(i).getAsJsonObject();
                    episode.addProperty("kind", "feed.episode");
                    episode.addProperty("id", id + "." + (i + 1));
                    episode.addProperty("feed", id);
                    episode.addProperty("track", item.get("title").getAsString() + " - " + episode.get("title").getAsString());
                    items.put(id + "." + (i + 1), episode);
                }
            }
        }
    }

    /**
     * Starts the server once per JVM and returns the running one. Its state lives in the system
     * properties as plain JDK objects, so every class loader (e.g. each test sandbox) sees the same.
     */
    public static HttpServer start() throws IOException {
        synchronized (System.getProperties()) {
            HttpServer running = (HttpServer) state().get("server");
            if (running != null) {
                return running;
            }
            StandInServer stand = new StandInServer(load());
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "standin");
                thread.setDaemon(true);
                return thread;
            });
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", stand::handle);
            server.setExecutor(pool);
            server.start();
            ServerSocket streams = new ServerSocket(STREAM_PORT, 50, InetAddress.getByName("127.0.0.1"));
            pool.execute(() -> stand.serveStreams(streams, pool));
            state().put("server", server);
            return server;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on " + BASE);
        Thread.currentThread().join();
    }

    /** How often the play, stop or error URL of a station's (or of a feed's episodes') streams was called. */
    public static int count(String event, String id) {
        AtomicInteger n = (AtomicInteger) state().get("count:" + event + ":" + id);
        return n == null ? 0 : n.get();
    }

    /** A user's favorite ids in their order; kind is "radios" or "feeds". */
    public static List<String> favorites(String user, String kind) {
        return copy("fav:" + user + ":" + kind);
    }

    /** What a user played, last played first; kind is "radios" or "feeds". */
    public static List<String> history(String user, String kind) {
        return copy("history:" + user + ":" + kind);
    }

    /** The uuid of the last request that carried an X-Authentication header. */
    public static String lastUser() {
        return (String) state().get("user");
    }

    /** Forgets all favorites, history, stats and pairings; the server keeps running. */
    public static void reset() {
        state().keySet().removeIf(key -> !key.equals("server"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent("standin.state", k -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(String key) {
        return (List<String>) state().computeIfAbsent(key, k -> new CopyOnWriteArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> copy(String key) {
        Object list = state().get(key);
        return list == null ? Collections.emptyList() : new ArrayList<>((List<String>) list);
    }

    private static JsonObject load() throws IOException {
        File file = new File("stubs/standin/data.json");
        try (InputStream in = file.exists() ? new FileInputStream(file) : StandInServer.class.getResourceAsStream("data.json")) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("X-Authentication");
            String user = auth == null ? "" : auth.split(":")[0];
            if (auth != null) {
                state().put("user", user);
            }
            String[] p = path.substring(1).split("/");
            Matcher image = IMAGE.matcher(path);
            try {
                if (image.matches()) {
                    send(ex, 200, "image/png", png(Math.min(Integer.parseInt(image.group(2)), 1024), image.group(1).hashCode()));
                } else if (path.equals("/2.2/ip")) {
                    json(ex, new JsonPrimitive(ex.getRemoteAddress().getAddress().getHostAddress()));
                } else if (path.equals("/2.2/time")) {
                    json(ex, new JsonPrimitive(Instant.now().getEpochSecond()));
                } else if (p[0].equals("2.0")) {
                    directory(ex, p, query, user);
                } else if (p[0].equals("backend")) {
                    pairing(ex, p);
                } else if (p[0].equals("search")) {
                    trackSearch(ex, query.getOrDefault("term", ""));
                } else {
                    throw new NotFound("not found: " + path);
                }
            } catch (NotFound e) {
                send(ex, 404, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    // ---- directory service: /2.0/...

    private void directory(HttpExchange ex, String[] p, Map<String, String> query, String user) throws IOException {
        if (p.length == 1) {
            JsonObject content = new JsonObject();
            for (String kind : new String[]{"radios", "feeds"}) {
                JsonArray folders = new JsonArray();
                for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("folders").getAsJsonObject(kind).entrySet()) {
                    String value = f.getKey();
                    String url = value.equals("favorites") || value.equals("history") ? BASE + "/2.0/user/" + kind + "/" + value
                            : BASE + "/2.0/" + kind + "/" + value + (value.equals("search") ? "?q=:query:" : "");
                    folders.add(folder("directory", value, f.getValue().getAsString(), url));
                }
                content.add(kind, folders);
            }
            json(ex, wrap(content));
        } else if (p[1].equals("user") && p.length == 4) {
            List<String> ids = p[3].equals("favorites") ? favs(user, p[2]) : list("history:" + user + ":" + p[2]);
            if (query.containsKey("sorting")) {
                List<String> order = Arrays.asList(query.get("sorting").replaceAll("[\\[\\]\\s]", "").split(","));
                List<String> sorted = new ArrayList<>(ids);
                sorted.sort((a, b) -> Integer.compare(rank(order, a), rank(order, b)));
                ids.clear();
                ids.addAll(sorted);
            }
            List<JsonObject> entries = new ArrayList<>();
            ids.forEach(id -> entries.add(summary(item(id))));
            page(ex, entries, query, false);
        } else if ((p[1].equals("radios") || p[1].equals("feeds")) && p.length >= 3) {
            page(ex, listing(p[1], p[2], p.length > 3 ? p[3] : null, query.getOrDefault("q", "")), query, p[2].equals("search"));
        } else if (p[1].equals("action") && p.length == 5 && p[2].equals("favorite")) {
            List<String> favs = favs(user, item(p[3]).get("kind").getAsString().equals("radio") ? "radios" : "feeds");
            if (p[4].equals("insert") && !favs.contains(p[3])) {
                favs.add(p[3]);
            } else if (p[4].equals("remove")) {
                favs.remove(p[3]);
            }
            json(ex, gson.toJsonTree(favs));
        } else if (p[1].equals("stats") && p.length == 4) {
            String kind = item(p[3]).get("kind").getAsString().equals("radio") ? "radios" : "feeds";
            int n = ((AtomicInteger) state().computeIfAbsent("count:" + p[2] + ":" + p[3], k -> new AtomicInteger())).incrementAndGet();
            if (p[2].equals("play")) {
                List<String> history = list("history:" + user + ":" + kind);
                history.remove(p[3]);
                history.add(0, p[3]);
            }
            json(ex, new JsonPrimitive(n));
        } else if (p.length == 3) {
            json(ex, details(item(p[2])));
        } else {
            throw new NotFound("not found: " + String.join("/", p));
        }
    }

    /** A folder's entries: its sub-folders (genres, countries, languages) or the items it selects. */
    private List<JsonObject> listing(String kind, String folder, String value, String q) {
        String field = folder.startsWith("genre") ? "genres" : folder.startsWith("place") ? "country" : folder.startsWith("language") ? "language" : null;
        String itemKind = kind.equals("radios") ? "radio" : "feed";
        List<JsonObject> entries = new ArrayList<>();
        if (field != null && value == null) {
            String names = field.equals("genres") ? "genres" : field.equals("country") ? "countries" : "languages";
            for (Map.Entry<String, JsonElement> name : data.getAsJsonObject(names).entrySet()) {
                if (items.values().stream().anyMatch(i -> i.get("kind").getAsString().equals(itemKind) && has(i, field, name.getKey()))) {
                    JsonObject sub = folder(folder.equals("genres") ? "genre" : folder, name.getKey(), name.getValue().getAsString(), BASE + "/2.0/" + kind + "/" + folder + "/" + name.getKey());
                    if (field.equals("country")) {
                        sub.add("iso", gson.toJsonTree(Collections.singletonList(name.getKey())));
                    }
                    entries.add(sub);
                }
            }
            return entries;
        }
        for (JsonObject item : items.values()) {
            boolean match = field != null ? has(item, field, value)
                    : folder.equals("search") ? !q.isEmpty() && item.get("title").getAsString().toLowerCase().contains(q.toLowerCase())
                    : has(item, "tags", folder);
            if (item.get("kind").getAsString().equals(itemKind) && match) {
                entries.add(summary(item));
            }
        }
        return entries;
    }

    /** The page at the "offset" parameter; its last entry carries @next when more follow. */
    private void page(HttpExchange ex, List<JsonObject> entries, Map<String, String> query, boolean bareNextPages) throws IOException {
        int size = data.get("pageSize").getAsInt();
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JsonArray page = new JsonArray();
        entries.subList(Math.min(offset, entries.size()), Math.min(offset + size, entries.size())).forEach(page::add);
        if (offset + size < entries.size()) {
            String q = query.containsKey("q") ? "q=" + URLEncoder.encode(query.get("q"), "UTF-8") + "&" : "";
            entries.get(offset + size - 1).addProperty("@next", BASE + ex.getRequestURI().getPath() + "?" + q + "offset=" + (offset + size));
        }
        json(ex, bareNextPages && offset > 0 ? page : wrap(page));
    }

    /** A station, feed or episode as lists show it. */
    private JsonObject summary(JsonObject item) {
        String kind = item.get("kind").getAsString(), id = item.get("id").getAsString();
        JsonObject o = new JsonObject();
        o.add("id", id(kind, id));
        for (String key : new String[]{"title", "slogan", "description", "duration", "published"}) {
            if (item.has(key)) {
                o.add(key, item.get(key));
            }
        }
        o.addProperty("url", BASE + "/2.0/" + kind + "/" + id);
        JsonObject images = new JsonObject();
        for (String size : new String[]{"128x128", "256x256", "512x512"}) {
            images.addProperty(size, BASE + "/img/" + id + "/" + size + ".png");
        }
        o.add("images", images);
        JsonArray genres = new JsonArray();
        for (JsonElement g : item.has("genres") ? item.getAsJsonArray("genres") : new JsonArray()) {
            genres.add(folder("genre", g.getAsString(), data.getAsJsonObject("genres").get(g.getAsString()).getAsString(), null));
        }
        o.add("genres", genres);
        if (!kind.equals("feed")) {
            JsonArray streams = new JsonArray(), itemStreams = streams(item);
            for (int i = 0; i < itemStreams.size(); i++) {
                JsonObject s = itemStreams.get(i).getAsJsonObject(), stream = new JsonObject(), codec = new JsonObject(), on = new JsonObject();
                stream.add("id", id("stream", id + "." + i));
                stream.addProperty("url", "http://127.0.0.1:" + STREAM_PORT + "/" + id + "/" + i + ".mp3");
                codec.add("name", s.get("codec"));
                codec.add("bitrate", s.get("bitrate"));
                stream.add("codec", codec);
                for (String event : new String[]{"play", "stop", "error"}) {
                    on.addProperty(event, BASE + "/2.0/stats/" + event + "/" + (item.has("feed") ? item.get("feed").getAsString() : id));
                }
                stream.add("on", on);
                streams.add(stream);
            }
            o.add("streams", streams);
        }
        return o;
    }

    /** The summary plus relations: the stations sharing a genre for a radio, the episodes for a feed. */
    private JsonObject details(JsonObject item) {
        boolean radio = item.get("kind").getAsString().equals("radio");
        JsonArray related = new JsonArray();
        for (JsonObject other : items.values()) {
            boolean similar = false;
            for (JsonElement genre : radio && other.get("kind").getAsString().equals("radio") ? item.getAsJsonArray("genres") : new JsonArray()) {
                similar |= has(other, "genres", genre.getAsString());
            }
            if (similar || other.has("feed") && other.get("feed").equals(item.get("id"))) {
                related.add(summary(other));
            }
        }
        JsonObject o = summary(item), relations = new JsonObject();
        relations.add(radio ? "similar" : "episodes", wrap(related));
        o.add("relations", relations);
        return o;
    }

    // ---- ICY streams, track search, pairing backend

    /** Answers GET /<id>/<n>.mp3 with the n-th stream of a station or episode. */
    private void serveStreams(ServerSocket streams, ExecutorService pool) {
        while (true) {
            try {
                Socket client = streams.accept();
                pool.execute(() -> {
                    try (Socket socket = client) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        String[] request = in.readLine().split(" ")[1].substring(1).split("/");
                        // The headers, Icy-MetaData among them, are read and dropped, so metadata
                        // blocks are always sent; real ICY servers insert them only when the
                        // client sent Icy-MetaData: 1.
                        while (!in.readLine().isEmpty()) {
                            // the request headers don't matter
                        }
                        stream(socket.getOutputStream(), items.get(request[0]), request.length == 2 ? Integer.parseInt(request[1].replace(".mp3", "")) : 0);
                    } catch (IOException | RuntimeException e) {
                        // the client went away, e.g. once it has read the metadata
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** An ICY response: a metadata block with the StreamTitle after every META_INTERVAL bytes of filler audio. */
    private static void stream(OutputStream out, JsonObject item, int index) throws IOException {
        if (item == null || index >= streams(item).size() || streams(item).get(index).getAsJsonObject().has("broken")) {
            out.write("HTTP/1.0 503 Service Unavailable\r\nContent-Type: text/plain\r\n\r\nstream offline".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        byte[] title = ("StreamTitle='" + item.get("track").getAsString() + "';").getBytes(StandardCharsets.UTF_8);
        byte[] meta = new byte[1 + (title.length + 15) / 16 * 16];
        meta[0] = (byte) ((meta.length - 1) / 16);
        System.arraycopy(title, 0, meta, 1, title.length);
        // A live station streams without end, but this response has a Content-Length and ends
        // after STREAM_BLOCKS blocks: 16 × (1024 + meta.length) bytes. A 40-byte StreamTitle pads
        // to 48, which makes a 49-byte block and 17,168 bytes in all.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + item.get("title").getAsString() + "\r\nicy-metaint: "
                + META_INTERVAL + "\r\nContent-Length: " + STREAM_BLOCKS * (META_INTERVAL + meta.length) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < STREAM_BLOCKS; i++) {
            // The audio is zero bytes rather than the encoded MP3 frames a station sends, so a
            // decoder finds no sound in it.
            out.write(new byte[META_INTERVAL]);
            out.write(meta);
        }
        out.flush();
    }

    /** Like the iTunes search: the tracks whose artist and title hold every word of the term. */
    private void trackSearch(HttpExchange ex, String term) throws IOException {
        List<String> words = words(term);
        JsonArray results = new JsonArray();
        JsonArray tracks = data.getAsJsonArray("tracks");
        for (int i = 0; i < tracks.size(); i++) {
            String artist = tracks.get(i).getAsJsonObject().get("artist").getAsString(), title = tracks.get(i).getAsJsonObject().get("title").getAsString();
            if (!words.isEmpty() && words(artist + " " + title).containsAll(words)) {
                JsonObject result = new JsonObject();
                // Each result carries only artistName, trackName and artworkUrl100, with the
                // artwork served here. The iTunes search also returns fields such as
                // collectionName and previewUrl, and this handler reads no parameter but term.
                result.addProperty("artistName", artist);
                result.addProperty("trackName", title);
                result.addProperty("artworkUrl100", BASE + "/artwork/" + i + "/100x100.png");
                results.add(result);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCount", results.size());
        o.add("results", results);
        json(ex, o);
    }

    /** GET tv makes a token, GET tv/<token> polls it, GET authorize/<token> is the phone's part. */
    private void pairing(HttpExchange ex, String[] p) throws IOException {
        String[] pair = p.length == 3 ? (String[]) state().get("pair:" + p[2]) : null;
        if (p.length == 2 && p[1].equals("tv")) {
            String token = UUID.randomUUID().toString();
            state().put("pair:" + token, new String[]{"", ""});
            JsonObject o = new JsonObject();
            o.addProperty("tv_token", token);
            o.addProperty("url", BASE + "/backend/authorize/" + token);
            json(ex, o);
        } else if (pair == null) {
            throw new NotFound("unknown tv_token");
        } else if (p[1].equals("tv")) {
            JsonObject o = new JsonObject();
            o.addProperty("access_token", pair[0]);
            o.addProperty("uid", pair[1]);
            json(ex, o);
        } else if (p[1].equals("authorize")) {
            String uid = data.get("pairingUid").getAsString();
            state().put("pair:" + p[2], new String[]{UUID.randomUUID().toString().replace("-", ""), uid});
            send(ex, 200, "text/plain", ("Receiver is now paired with account " + uid + ".").getBytes(StandardCharsets.UTF_8));
        } else {
            throw new NotFound("not found: " + p[1]);
        }
    }

    // ---- helpers

    private JsonObject item(String id) {
        if (!items.containsKey(id)) {
            throw new NotFound("unknown id " + id);
        }
        return items.get(id);
    }

    /** A station's streams from the data; an episode has one. */
    private static JsonArray streams(JsonObject item) {
        return item.has("streams") ? item.getAsJsonArray("streams") : new Gson().fromJson("[{\"codec\": \"MP3\", \"bitrate\": 128}]", JsonArray.class);
    }

    /** The user's favorites of one kind, seeded from the data ("*" for the users it doesn't name). */
    private List<String> favs(String user, String kind) {
        JsonObject seeds = data.getAsJsonObject("favorites");
        List<String> ids = list("fav:" + user + ":" + kind);
        synchronized (ids) {
            if (state().putIfAbsent("seeded:" + user + ":" + kind, true) == null) {
                seeds.getAsJsonObject(seeds.has(user) ? user : "*").getAsJsonArray(kind).forEach(id -> ids.add(id.getAsString()));
            }
        }
        return ids;
    }

    private static int rank(List<String> order, String id) {
        return order.contains(id) ? order.indexOf(id) : Integer.MAX_VALUE;
    }

    private static boolean has(JsonObject item, String field, String value) {
        JsonElement e = item.get(field);
        return e != null && (e.isJsonArray() ? e.getAsJsonArray().contains(new JsonPrimitive(value)) : e.getAsString().equals(value));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static JsonObject folder(String kind, String value, String title, String url) {
        JsonObject o = new JsonObject();
        o.add("id", id(kind, value));
        o.addProperty("title", title);
        o.addProperty("url", url);
        return o;
    }

    private static JsonArray id(String name, String value) {
        JsonArray id = new JsonArray();
        id.add(name);
        id.add(value);
        return id;
    }

    private static JsonObject wrap(JsonElement content) {
        JsonObject o = new JsonObject();
        o.add("content", content);
        return o;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return query;
    }

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A solid size x size PNG whose colour follows the hash. */
    private static byte[] png(int size, int hash) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x404040 + (hash & 0x7f7f7f));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
