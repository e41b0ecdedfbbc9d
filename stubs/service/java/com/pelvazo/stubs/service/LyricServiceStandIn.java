/*
 * Stand-in for the app's own web service (the twapi hosts and the lyrics services), for tests and
 * for running the app on this machine: a plain JDK HTTP server that keeps users, sessions, songs
 * with synced lyric lines, songbox posts, comments, likes, reshares, follows, play counts,
 * settings, uploaded share images, flags, error reports and SHOUTcast directory stations in memory,
 * seeded from stubs/service/seed.txt (stations:
 * "station|id|name|genre|stream url" rows that a caller adds), and answers in the XML that the app's
 * parsers read. It routes on the last path segment, so the app's URLs reach it unchanged once the
 * system property pelvazo.service.url points at it. It does not check request signatures.
 * Start: mvn -q exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=com.pelvazo.stubs.service.LyricServiceStandIn [-Dpelvazo.service.port=8765]
 */
package com.pelvazo.stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LyricServiceStandIn {

    static final class User {
        String uuid, handle, email, password, city, country, note = "", location = "";
        byte[] avatar;
        boolean paid; // the ad-free purchase (adService); no request and no seed row sets it
        final Map<String, String> settings = new TreeMap<>();
    }

    static final class Song {
        String id, artist, title, album;
        int version = 1;
        final TreeMap<Integer, String> lines = new TreeMap<>();
        final Map<String, TreeMap<Integer, String>> translations = new HashMap<>(); // language -> lines
    }

    static final class Post {
        String historyId, uuid, songId, sharedFrom, image; // image: the identifier of an uploaded share image
        long when = System.currentTimeMillis();
        final List<String[]> comments = new ArrayList<>(); // {uuid, text, unix seconds}
        final List<String> likes = new ArrayList<>();
        final List<String> reshares = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Song> songs = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<String[]> follows = new ArrayList<>(); // {fan, followed}
    final Map<String, Integer> plays = new HashMap<>(); // uuid|songId -> count
    final List<String[]> events = new ArrayList<>(); // {to uuid, type, from uuid, history id, text, unix seconds}
    final Map<String, String> tokens = new HashMap<>(); // token -> uuid
    final List<String[]> stations = new ArrayList<>(); // {"station", id, name, genre, stream url}
    final Map<String, double[]> places = new LinkedHashMap<>(); // uuid -> {lat, long}
    final List<String[]> releases = new ArrayList<>(); // {"release", version, mandatory, upgrade url}
    final List<String[]> messages = new ArrayList<>(); // {"message", uuid, title, text, button, url, close button}
    final Map<String, String[]> tumblr = new HashMap<>(); // uuid -> {token, secret, blog}
    final Map<String, byte[]> images = new HashMap<>(); // share image identifier -> uploaded bytes
    final List<String[]> flags = new ArrayList<>(); // {group id, flagger, flag type}
    final List<String[]> errorReports = new ArrayList<>(); // {errMsg, device, subject}
    String pushSender; // the push sender id that getC2dmInfo hands out ("push|sender" row)
    private HttpServer server;
    private String base; // this server's URL, for the media URLs of share images
    private int nextId = 1000;

    public LyricServiceStandIn(List<String> seed) {
        for (String row : seed) {
            if (row.trim().isEmpty() || row.startsWith("#")) {
                continue;
            }
            String[] f = row.split("\\|");
            switch (f[0]) {
                case "user": addUser(f[1], f[2], f[3], f[4]).city = f[5]; users.get(f[1]).country = f[6]; break;
                case "song": Song s = new Song(); s.id = f[1]; s.artist = f[2]; s.title = f[3]; s.album = f[4]; songs.put(s.id, s); break;
                case "line": (f.length > 4 ? songs.get(f[1]).translations.computeIfAbsent(f[4], k -> new TreeMap<>())
                        : songs.get(f[1]).lines).put(Integer.parseInt(f[2]), f[3]); break;
                case "post": addPost(f[1], f[2], f[3]); break;
                case "follow": follows.add(new String[] {f[1], f[2]}); break;
                case "station": stations.add(f); break;
                case "play": plays.put(f[1] + "|" + f[2], Integer.parseInt(f[3])); break;
                case "place": places.put(f[1], new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[3])}); break;
                case "release": releases.add(f); break;
                case "message": messages.add(f); break;
                case "push": pushSender = f[1]; break;
                default: throw new IllegalArgumentException("seed: " + row);
            }
        }
    }

    /** Reads stubs/service/seed.txt from the working directory (the project root). */
    public static LyricServiceStandIn fromSeedFile() throws IOException {
        return new LyricServiceStandIn(Files.readAllLines(Paths.get("stubs/service/seed.txt"), StandardCharsets.UTF_8));
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String base = fromSeedFile().start(Integer.parseInt(
                args.length > 0 ? args[0] : System.getProperty("pelvazo.service.port", "8765")));
        System.out.println("Service stand-in at " + base + " (run the app with -Dpelvazo.service.url=" + base + ")");
    }

    private User addUser(String uuid, String handle, String email, String password) {
        User u = new User();
        u.uuid = uuid; u.handle = handle; u.email = email; u.password = password;
        users.put(uuid, u);
        return u;
    }

    private Post addPost(String historyId, String uuid, String songId) {
        Post p = new Post();
        p.historyId = historyId; p.uuid = uuid; p.songId = songId;
        posts.put(historyId, p);
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            q.put("multipart", new String(raw, StandardCharsets.ISO_8859_1));
        } else {
            parseForm(new String(raw, StandardCharsets.UTF_8), q);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            parseForm(auth.substring(6).replace("\"", "").replaceAll(",\\s*", "&"), q);
        }
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        User pictured = users.get(q.get("uuid"));
        byte[] picture = name.equals("getProfilePic") && pictured != null ? pictured.avatar
                : name.equals("sharedImage") ? images.get(q.get("id")) : null;
        if (picture != null) {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, picture.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(picture);
            }
            return;
        }
        String body;
        int status = 200;
        synchronized (this) {
            body = answer(name, q);
        }
        if (body == null) {
            status = 404;
            body = "<response success=\"false\"><error code=\"404\">no such service: " + esc(path) + "</error></response>";
        } else if (body.startsWith("401:")) {
            status = 401;
            body = body.substring(4);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The reply to one request, null for an unknown service. */
    public String answer(String name, Map<String, String> q) {
        // The app signs its requests with the user's uuid or handle ("tu"); either names the viewer.
        User viewer = byUuidOrHandle(q.get("tu"));
        String me = viewer != null ? viewer.uuid : q.get("tu");
        switch (name) {
            case "access_token":
            case "oauth_secured_test": {
                User u = q.containsKey("x_auth_uuid") ? users.get(q.get("x_auth_uuid")) : byEmail(q.get("x_auth_username"));
                if (u == null && q.containsKey("x_auth_username")) {
                    u = handleOwner(q.get("x_auth_username"));
                }
                if (u == null || (!q.containsKey("x_auth_uuid") && !u.password.equals(q.get("x_auth_password")))) {
                    return "401:invalid username or password";
                }
                String token = "t-" + u.uuid + "-" + (nextId++);
                tokens.put(token, u.uuid);
                return "oauth_token=" + token + "&oauth_token_secret=s" + token + "&uuid=" + u.uuid;
            }
            case "getUserData": {
                User u = q.containsKey("idList") ? users.get(q.get("idList")) : byEmail(q.get("email"));
                if (u == null || (q.containsKey("pass") && !u.password.equals(q.get("pass")))) {
                    return error(1003, "unknown user or wrong password");
                }
                return ok("<users><user><user><id>" + esc(u.uuid) + "</id><handle>" + esc(u.handle)
                        + "</handle><name_full>" + esc(u.handle) + "</name_full><auth_level>1</auth_level></user></user></users>");
            }
            case "addEditUser": {
                // A first social sign-in (gigya=true) makes a user with the suggested handle.
                if ("true".equals(q.get("gigya"))) {
                    String handle = q.getOrDefault("handle", "user");
                    for (int n = 2; handleOwner(handle) != null; n++) {
                        handle = q.getOrDefault("handle", "user") + n;
                    }
                    User made = addUser("u-" + (nextId++), handle, "", "");
                    return ok("<uuid>" + esc(made.uuid) + "</uuid><handle>" + esc(made.handle) + "</handle>");
                }
                User u = viewer;
                if (!"true".equals(q.get("edit")) && q.containsKey("email")) {
                    if (byEmail(q.get("email")) != null) {
                        return error(1010, "email already registered");
                    }
                    if (q.getOrDefault("pass", "").length() < 6) {
                        return error(1011, "password too short");
                    }
                    u = addUser("u-" + (nextId++), q.getOrDefault("handle", q.get("email").split("@")[0]), q.get("email"), q.get("pass"));
                } else if (u == null) {
                    return error(1008, "sign in first");
                }
                if (q.containsKey("handle") && handleOwner(q.get("handle")) != null && handleOwner(q.get("handle")) != u) {
                    return error(1012, "handle taken");
                }
                u.handle = q.getOrDefault("handle", u.handle);
                u.location = q.getOrDefault("location", u.location);
                return ok("<uuid>" + esc(u.uuid) + "</uuid><handle>" + esc(u.handle) + "</handle>");
            }
            case "addEditProfile":
                if (viewer == null) {
                    return error(1008, "sign in first");
                }
                // The text comes encoded twice (the app encodes it before the URL does), "NULL" clears it.
                try {
                    viewer.note = "NULL".equals(q.get("text")) ? "" : URLDecoder.decode(q.getOrDefault("text", viewer.note), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                return ok("");
            case "uploadUserThumb": {
                byte[] file = filePart(q);
                if (viewer == null || file == null) {
                    return error(1002, "sign in and send a file");
                }
                viewer.avatar = file;
                return ok("");
            }
            case "uploadImage": {
                // A share's picture (feature photo or lyric_art), answered in JSON with the identifier a share names it by.
                byte[] file = filePart(q);
                if (file == null) {
                    return "{\"response\":{\"@success\":\"false\",\"error\":\"send a file\"}}";
                }
                String id = "shares:" + (nextId++);
                images.put(id, file);
                return "{\"response\":{\"@success\":\"true\",\"identifier\":\"" + id + "\"}}";
            }
            case "checkHandle":
                return ok("<available>" + (handleOwner(q.get("handle")) == null) + "</available>");
            case "following": {
                User acting = byUuidOrHandle(q.get("uuid"));
                String who = acting != null ? acting.uuid : q.getOrDefault("uuid", me), other = q.get("follow_uuid");
                if ("fans".equals(q.get("type")) || "muses".equals(q.get("type"))) {
                    boolean fans = "fans".equals(q.get("type"));
                    StringBuilder b = new StringBuilder();
                    for (String[] f : follows) {
                        if (f[fans ? 1 : 0].equals(who)) {
                            User u = users.get(f[fans ? 0 : 1]);
                            b.append("<user><uuid>").append(esc(u.uuid)).append("</uuid><handle>").append(esc(u.handle))
                                    .append("</handle><full_name>").append(esc(u.handle)).append("</full_name>")
                                    .append("<is_following_current_user>").append(follows(u.uuid, q.get("current")) ? "1" : "0")
                                    .append("</is_following_current_user><is_followed_by_current_user>")
                                    .append(follows(q.get("current"), u.uuid) ? "1" : "0").append("</is_followed_by_current_user></user>");
                        }
                    }
                    return ok(b.toString());
                }
                if (!users.containsKey(who) || !users.containsKey(other)) {
                    return error(1001, "unknown user");
                }
                follows.removeIf(f -> f[0].equals(who) && f[1].equals(other));
                if ("set".equals(q.get("type"))) {
                    follows.add(new String[] {who, other});
                    events.add(new String[] {other, "FAN", who, "", users.get(who).handle + " follows you", now()});
                }
                return ok("");
            }
            case "userProfile":
                // The app names the profile by profileUuid, else by handle; neither asks for the viewer's own.
                return profile(q.containsKey("profileUuid") || !q.containsKey("handle")
                        ? users.get(q.getOrDefault("profileUuid", me)) : handleOwner(q.get("handle")), me);
            case "songbox":
            case "allSongbox": {
                StringBuilder b = new StringBuilder("<songs>");
                for (Post p : feed(q.getOrDefault("uuid", me), name.equals("songbox"))) {
                    b.append("<song history_id=\"").append(p.historyId).append("\" share_id=\"").append(p.historyId)
                            .append("\">").append(songBody(p)).append(social(p)).append(owner(p)).append("</song>");
                }
                return ok(b + "</songs>");
            }
            case "activeSongbox": {
                StringBuilder b = new StringBuilder("<active_items ts=\"" + System.currentTimeMillis() / 1000 + "\">");
                // A twobble_id names one post (whoever's it is), with its comments from cstart on, climit of them.
                Post named = posts.get(q.get("twobble_id"));
                for (Post p : q.containsKey("twobble_id") ? (named == null ? new ArrayList<Post>() : java.util.Collections.singletonList(named))
                        : feed(q.getOrDefault("uuid", me), false)) {
                    String item = historyItem(p);
                    if (p == named) {
                        int from = Integer.parseInt(q.getOrDefault("cstart", "0")), limit = Integer.parseInt(q.getOrDefault("climit", "0"));
                        for (int n = 0; n < p.comments.size(); n++) {
                            if (n < from || (limit > 0 && n >= from + limit)) {
                                item = item.replaceFirst("<comment id=\"" + p.historyId + "-c" + n + "\".*?</comment>", "");
                            }
                        }
                    }
                    b.append("<active_item id=\"").append(p.historyId).append("\">").append(item).append("</active_item>");
                }
                return ok(b + "</active_items>");
            }
            case "trending": {
                List<Post> list = new ArrayList<>(posts.values());
                list.sort((a, c) -> score(c) - score(a));
                int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(q.getOrDefault("limit", "0"));
                StringBuilder b = new StringBuilder("<trending_items totalCount=\"" + list.size() + "\">");
                for (Post p : list.subList(Math.min(offset, list.size()), limit > 0 ? Math.min(offset + limit, list.size()) : list.size())) {
                    b.append("<item><history_item>").append(historyItem(p)).append("</history_item></item>");
                }
                return ok(b + "</trending_items>");
            }
            case "eventFeed": {
                StringBuilder b = new StringBuilder();
                for (String[] e : events) {
                    if (e[0].equals(me)) {
                        User from = users.get(e[2]);
                        b.append("<message type=\"").append(e[1].toLowerCase()).append("\" history_id=\"").append(esc(e[3]))
                                .append("\" id=\"").append(events.indexOf(e)).append("\"><user uuid=\"").append(esc(from.uuid))
                                .append("\" thumb=\"\">").append(esc(from.handle)).append("</user><event_text>")
                                .append(esc(e[4])).append("</event_text><timestamp>").append(e[5]).append("</timestamp>")
                                .append(e[1].equals("COMMENT") ? "<text>" + esc(e[4]) + "</text>" : "").append("</message>");
                    }
                }
                return ok(b.toString());
            }
            case "commentPlayHistory": {
                Post p = posts.get(q.get("id"));
                if (p == null || viewer == null) {
                    return error(1002, "unknown play or user");
                }
                if (q.containsKey("c") && !q.get("c").isEmpty()) {
                    p.comments.add(new String[] {me, q.get("c"), now()});
                    events.add(new String[] {p.uuid, "COMMENT", me, p.historyId, q.get("c"), now()});
                }
                if ("1".equals(q.get("like")) && !p.likes.contains(me)) {
                    p.likes.add(me);
                    events.add(new String[] {p.uuid, "LIKE", me, p.historyId, viewer.handle + " likes your song", now()});
                } else if ("0".equals(q.get("like"))) {
                    p.likes.remove(me);
                }
                return ok("");
            }
            case "gigyaSocialize": {
                // A post from the share screen: the song played now (twobble_id) or the song a[0]/t[0], with comment c[0].
                Post p = posts.get(q.getOrDefault("twobble_id", ""));
                Song s = findSong(q.get("a[0]"), q.get("t[0]"));
                if (viewer == null || (p == null && s == null)) {
                    return error(1002, "sign in and name a song");
                }
                if (p == null) {
                    p = addPost(String.valueOf(nextId++), me, s.id);
                }
                if (!q.getOrDefault("c[0]", "").isEmpty()) {
                    p.comments.add(new String[] {me, q.get("c[0]"), now()});
                }
                // A share naming an uploaded image (image=its identifier) keeps it.
                if (images.containsKey(q.get("image"))) {
                    p.image = q.get("image");
                }
                return ok("<twobble id=\"" + p.historyId + "\"/>");
            }
            case "reShare": {
                Post p = posts.get(q.getOrDefault("share_id", q.get("id")));
                if (p == null || viewer == null) {
                    return error(1002, "unknown play or user");
                }
                p.reshares.add(me);
                Post copy = addPost(String.valueOf(nextId++), me, p.songId);
                copy.sharedFrom = p.historyId;
                return ok("<history_id>" + copy.historyId + "</history_id>");
            }
            case "search_users":
            case "autocomplete": {
                String term = q.getOrDefault("q", q.getOrDefault("search", "")).toLowerCase();
                // A page: limit matches (0: all) from the start-th (the e-mail search asks page by page).
                int from = Integer.parseInt(q.getOrDefault("start", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "0")), n = 0;
                StringBuilder b = new StringBuilder();
                for (User u : users.values()) {
                    if (!term.isEmpty() && (u.handle.toLowerCase().contains(term) || u.email.equalsIgnoreCase(term))
                            && n++ >= from && (limit <= 0 || n <= from + limit)) {
                        b.append(name.equals("autocomplete") ? "<h>" + esc(u.handle) + "</h>"
                                : "<result><uuid>" + esc(u.uuid) + "</uuid><name_full>" + esc(u.handle) + "</name_full><handle>"
                                + esc(u.handle) + "</handle><is_muse>" + follows(me, u.uuid) + "</is_muse></result>");
                    }
                }
                return name.equals("autocomplete") ? "<r>" + b + "</r>" : ok(b.toString());
            }
            case "getLyric": {
                Song s = findSong(q.get("artist"), q.get("title"));
                if (s == null) {
                    return error(2001, "no lyrics");
                }
                StringBuilder b = new StringBuilder("<version>" + s.version + "</version><lyric>");
                // The lines in the language asked for (lang) where the song has them, else its own.
                for (Map.Entry<Integer, String> l : s.translations.getOrDefault(String.valueOf(q.get("lang")), s.lines).entrySet()) {
                    b.append("<line timing=\"").append(timing(l.getKey())).append("\">").append(esc(l.getValue())).append("</line>");
                }
                return ok(b + "</lyric><group_id>" + s.id + "</group_id>");
            }
            case "setLyric":
            case "setLyrics": {
                // Synced lyrics arrive as LRC text: one "[mm:ss.xx]line" a row.
                String lrc = q.get("TUNELYRICS");
                if (viewer == null || lrc == null || q.get("artist") == null || q.get("title") == null) {
                    return error(1002, "sign in and send artist, title and lyrics");
                }
                Song s = findSong(q.get("artist"), q.get("title"));
                if (s == null) {
                    s = new Song();
                    s.id = String.valueOf(songs.size() + 1);
                    s.artist = q.get("artist");
                    s.title = q.get("title");
                    s.album = q.get("album");
                    songs.put(s.id, s);
                } else {
                    s.lines.clear();
                    s.version++;
                }
                for (String row : lrc.split("\r?\n")) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[(\\d+):(\\d+)\\.(\\d+)\\](.*)").matcher(row);
                    if (m.matches()) {
                        s.lines.put(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000
                                + Integer.parseInt(m.group(3)) * 10, m.group(4));
                    }
                }
                return ok("<version>" + s.version + "</version><group_id>" + s.id + "</group_id>");
            }
            case "setPlayHistory": {
                // Plays arrive as indexed fields a[i] (artist), t[i] (title), c[i] (comment), lk[i] (like).
                StringBuilder b = new StringBuilder();
                for (int i = 0; q.containsKey("t[" + i + "]"); i++) {
                    Song s = findSong(q.get("a[" + i + "]"), q.get("t[" + i + "]"));
                    String who = q.getOrDefault("u[" + i + "]", me);
                    if (s == null || !users.containsKey(who)) {
                        b.append(i > 0 ? "," : "").append("{\"@status\":\"failure\",\"@index\":").append(i).append("}");
                        continue;
                    }
                    plays.merge(who + "|" + s.id, 1, Integer::sum);
                    Post p = addPost(String.valueOf(nextId++), who, s.id);
                    if (!q.getOrDefault("c[" + i + "]", "").isEmpty()) {
                        p.comments.add(new String[] {who, q.get("c[" + i + "]"), now()});
                    }
                    if ("1".equals(q.get("lk[" + i + "]"))) {
                        p.likes.add(who);
                    }
                    b.append(i > 0 ? "," : "").append("{\"@status\":\"success\",\"@index\":").append(i)
                            .append(",\"@id\":\"").append(p.historyId).append("\"}");
                }
                return "{\"response\":{\"@success\":\"" + (b.indexOf("success") >= 0) + "\",\"details\":{\"play\":[" + b + "]}}}";
            }
            case "getUserSongs": {
                // A user's songs: their posts (each play or share), newest first, page (from 1) of limit.
                List<Post> list = feed(q.get("userUuid"), true);
                int limit = Integer.parseInt(q.getOrDefault("limit", "0"));
                int from = Math.min(list.size(), Math.max(Integer.parseInt(q.getOrDefault("page", "1")) - 1, 0) * limit);
                StringBuilder b = new StringBuilder();
                for (Post p : list.subList(from, limit > 0 ? Math.min(from + limit, list.size()) : list.size())) {
                    Song s = songs.get(p.songId);
                    User o = users.get(p.sharedFrom != null ? posts.get(p.sharedFrom).uuid : p.uuid);
                    b.append("<song history_id=\"").append(p.historyId).append("\" share_id=\"").append(p.historyId)
                            .append("\" visibility=\"0\"><owner uuid=\"").append(esc(o.uuid)).append("\" handle=\"").append(esc(o.handle))
                            .append("\"/><date_time>").append(p.when / 1000).append("</date_time><artist>").append(esc(s.artist))
                            .append("</artist><album>").append(esc(s.album)).append("</album><title id=\"").append(s.id).append("\">")
                            .append(esc(s.title)).append("</title><like_count>").append(p.likes.size()).append("</like_count><like_users>")
                            .append(handles(p.likes)).append("</like_users><comment_count>").append(p.comments.size())
                            .append("</comment_count><is_shared>").append(p.reshares.contains(me)).append("</is_shared><shares count=\"")
                            .append(p.reshares.size()).append("\">").append(handles(p.reshares)).append("</shares><media_url>")
                            .append(mediaUrl(p)).append("</media_url></song>");
                }
                return ok(b.toString());
            }
            case "getUserPlaycounts":
            case "getUserTotalPlayCounts":
                return counts(q.get("userUuid"), "artist".equals(q.get("type")));
            case "eventNotifier":
            case "newsNotifier": {
                Map<String, Integer> byType = new TreeMap<>();
                for (String[] e : events) {
                    if (e[0].equals(me)) {
                        byType.merge(e[1].toLowerCase() + "s", 1, Integer::sum);
                    }
                }
                StringBuilder b = new StringBuilder();
                byType.forEach((type, n) -> b.append("<message type=\"").append(type).append("\" min_wait=\"300\"><event_title>")
                        .append(type).append("</event_title><event_text count=\"").append(n).append("\">").append(n).append(" new ")
                        .append(type).append("</event_text><action_url>pelvazo://news</action_url></message>"));
                return ok(b.toString());
            }
            case "getTop50Video": {
                Map<String, Integer> bySong = new HashMap<>();
                plays.forEach((k, v) -> bySong.merge(k.split("\\|")[1], v, Integer::sum));
                StringBuilder b = new StringBuilder();
                int[] rank = {0};
                bySong.entrySet().stream().sorted((a, c) -> c.getValue() - a.getValue()).forEach(e -> {
                    Song s = songs.get(e.getKey());
                    b.append("<video><title>").append(esc(s.artist + " - " + s.title)).append("</title><views>").append(e.getValue())
                            .append("</views><rank>").append(++rank[0]).append("</rank><search_artist>").append(esc(s.artist))
                            .append("</search_artist><search_title>").append(esc(s.title)).append("</search_title></video>");
                });
                return ok(b.toString());
            }
            case "Top500":
            case "genresearch": {
                // The SHOUTcast directory: its stations, each tuned in through the playlist below.
                StringBuilder b = new StringBuilder("<stationlist><tunein base=\"/sbin/tunein-station.pls\"/>");
                for (String[] s : stations) {
                    if (name.equals("Top500") || s[3].equalsIgnoreCase(q.get("genre"))) {
                        b.append("<station name=\"").append(esc(s[2])).append("\" mt=\"audio/mpeg\" id=\"").append(s[1])
                                .append("\" br=\"128\" genre=\"").append(esc(s[3])).append("\" ct=\"\" lc=\"1\"/>");
                    }
                }
                return b + "</stationlist>";
            }
            case "tunein-station.pls":
                return stations.stream().filter(s -> s[1].equals(q.get("id"))).findFirst()
                        .map(s -> "[playlist]\nNumberOfEntries=1\nFile1=" + s[4] + "\n").orElse(null);
            case "getNewUniqueUserId": {
                // A guest account for a new install; the app sends it back without the twtemp~ mark.
                User guest = addUser("t-" + (nextId++), "guest", "", "");
                guest.handle = "guest-" + guest.uuid;
                return "<response success=\"true\">twtemp~" + guest.uuid + "</response>";
            }
            case "catSearch":
                return catSearch(q);
            case "adService": {
                // The purchase check: the signed-in user's own record (the uuid asked), unpaid unless it says so.
                User u = users.get(q.getOrDefault("uuid", me));
                return ok("<paid_user>" + (u != null && u.paid) + "</paid_user>");
            }
            case "getSupportedLanguages":
                return ok("<language code=\"en\">English</language><language code=\"es\">Espa\u00f1ol</language>");
            case "pushSettings":
            case "notification_settings": {
                if (viewer == null) {
                    return error(1008, "sign in first");
                }
                for (Map.Entry<String, String> e : q.entrySet()) {
                    if (!e.getKey().equals("tu") && !e.getKey().startsWith("api")) {
                        viewer.settings.put(e.getKey(), e.getValue());
                    }
                }
                StringBuilder b = new StringBuilder();
                viewer.settings.forEach((k, v) -> b.append("<setting name=\"").append(esc(k)).append("\">").append(esc(v)).append("</setting>"));
                return ok("<settings>" + b + "</settings>");
            }
            case "getC2dmInfo":
                // The sender id that the app registers with at the device's push service.
                return pushSender == null ? error(1014, "no push sender") : ok("<sender>" + esc(pushSender) + "</sender>");
            case "socialContacts": {
                // The friends, at the providers asked for, of the viewer's social account (the
                // Gigya account whose site UID is the viewer): app users are "registered" contacts.
                com.gigya.socialize.GSObject who = new com.gigya.socialize.GSObject();
                who.put("UID", me);
                com.gigya.socialize.GSResponse friends = new com.gigya.socialize.GSResponse(
                        new com.gigya.socialize.ApiRequest(null, null, "socialize.getFriendsInfo", who).send());
                com.gigya.socialize.GSArray list = friends.getArray("friends", new com.gigya.socialize.GSArray());
                StringBuilder registered = new StringBuilder(), anonymous = new StringBuilder();
                for (int i = 0; i < list.length(); i++) {
                    com.gigya.socialize.GSObject f = list.getObject(i), id = f.getArray("identities").getObject(0);
                    String provider = id.getString("provider", "");
                    User u = users.get(f.getString("UID", ""));
                    String body = "<nickname>" + esc(f.getString("nickname", "")) + "</nickname><identities><provider type=\""
                            + esc(provider) + "\">" + esc(id.getString("providerUID", "")) + "</provider></identities>";
                    if (!q.containsKey(provider)) {
                        continue;
                    } else if (u == null) {
                        anonymous.append("<contact>").append(body).append("</contact>");
                    } else {
                        registered.append("<contact><handle uuid=\"").append(esc(u.uuid)).append("\">").append(esc(u.handle))
                                .append("</handle><following>").append(follows(me, u.uuid)).append("</following><follower>")
                                .append(follows(u.uuid, me)).append("</follower>").append(body).append("</contact>");
                    }
                }
                StringBuilder providers = new StringBuilder();
                for (String provider : new String[] {"facebook", "twitter"}) {
                    providers.append('<').append(provider).append('>').append(friends.getErrorCode() == 0 && q.containsKey(provider))
                            .append("</").append(provider).append('>');
                }
                String inner = "<providers>" + providers + "</providers><contacts><registered>" + registered
                        + "</registered><anonymous>" + anonymous + "</anonymous></contacts>";
                return friends.getErrorCode() == 0 ? ok(inner) : "<response success=\"false\">" + inner + "</response>";
            }
            case "getLocal":
                // Listeners near a place (the listeners map signs its request: apiKey);
                // the music map's blip fetcher asks unsigned, for the songs played around a place.
                return q.containsKey("apiKey") ? nearby(q, me) : mapPoints(q);
            case "mobileVersionCheck":
                return versionCheck(q.get("ver"));
            case "getSystemMessages": {
                StringBuilder b = new StringBuilder();
                for (String[] m : messages) {
                    b.append("<message><uuid>").append(esc(m[1])).append("</uuid><title>").append(esc(m[2]))
                            .append("</title><message>").append(esc(m[3])).append("</message><button>").append(esc(m[4]))
                            .append("</button><url>").append(esc(m[5])).append("</url><close_button>").append(esc(m[6]))
                            .append("</close_button></message>");
                }
                return ok(b.toString());
            }
            case "photoStream":
                return photoStream(q);
            case "tumblrSettings":
                return tumblrSettings(q, q.getOrDefault("uuid", me));
            case "modules":
                return modules(viewer);
            case "flagLyrics":
                // A song's lyrics flagged for review (flagType: badlyrics, nolyrics, wrongvideo, ...).
                if (!songs.containsKey(q.get("groupId")) || q.get("flagType") == null) {
                    return error(1002, "unknown song or no flag type");
                }
                flags.add(new String[] {q.get("groupId"), q.getOrDefault("flagger", me), q.get("flagType")});
                return ok("");
            case "submitError":
                // A crash report; the app reads nothing back but the success.
                errorReports.add(new String[] {q.get("errMsg"), q.get("device"), q.get("subject")});
                return ok("");
            default:
                return null;
        }
    }

    /**
     * The music map's blips: each song that a user with a place within radius miles of lat/long
     * played (only the asked artist and title, when given), at that place, as the map's parser reads them.
     */
    private String mapPoints(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("long"));
        double radius = Double.parseDouble(q.get("radius"));
        StringBuilder b = new StringBuilder("<mapPoints>");
        for (Map.Entry<String, double[]> e : places.entrySet()) {
            User u = users.get(e.getKey());
            double[] at = e.getValue();
            if (u == null || miles(lat, lon, at[0], at[1]) > radius) {
                continue;
            }
            for (Song s : songs.values()) {
                if (plays.containsKey(u.uuid + "|" + s.id) && (q.get("artist") == null || s.artist.equalsIgnoreCase(q.get("artist")))
                        && (q.get("title") == null || s.title.equalsIgnoreCase(q.get("title")))) {
                    b.append("<mapPoint><lat>").append(at[0]).append("</lat><long>").append(at[1]).append("</long><title>")
                            .append(esc(s.title)).append("</title><artist>").append(esc(s.artist))
                            .append("</artist><youtube></youtube><country>").append(esc(u.country))
                            .append("</country><region></region><city>").append(esc(u.city)).append("</city><uuid>")
                            .append(esc(u.uuid)).append("</uuid><handle>").append(esc(u.handle))
                            .append("</handle><thumbnail></thumbnail></mapPoint>");
                }
            }
        }
        return b + "</mapPoints>";
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 3959.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The version check: outdated when a seeded release is newer than ver, mandatory when such a one is. */
    private String versionCheck(String ver) {
        boolean outdated = false, mandatory = false;
        String url = "";
        for (String[] r : releases) {
            if (compareVersions(r[1], ver) > 0) {
                outdated = true;
                mandatory |= "true".equals(r[2]);
                url = r[3];
            }
        }
        return ok("<status>" + (outdated ? "outdated" : "current") + "</status><mandatory>" + mandatory
                + "</mandatory><upgrade_url>" + esc(url) + "</upgrade_url>");
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    /**
     * The photo stream: the shared songs, newest first, limit of them after the one with history
     * id latest (when given) or from start.
     */
    private String photoStream(Map<String, String> q) {
        List<Post> list = new ArrayList<>(posts.values());
        java.util.Collections.reverse(list);
        int from = Integer.parseInt(q.getOrDefault("start", "0"));
        if (q.containsKey("latest") && posts.containsKey(q.get("latest"))) {
            from = list.indexOf(posts.get(q.get("latest"))) + 1;
        }
        int limit = Integer.parseInt(q.getOrDefault("limit", "0"));
        int end = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
        StringBuilder b = new StringBuilder();
        for (Post p : list.subList(Math.min(from, end), end)) {
            b.append("<item>").append(historyItem(p)).append("</item>");
        }
        return ok(b.toString());
    }

    /**
     * A user's Tumblr settings: the token, secret and blog (userid) a request carries are kept;
     * the answer holds the ones kept, or an error when the user has linked no Tumblr blog.
     */
    private String tumblrSettings(Map<String, String> q, String uuid) {
        if (!users.containsKey(uuid)) {
            return error(1008, "sign in first");
        }
        String[] kept = tumblr.computeIfAbsent(uuid, k -> new String[3]);
        String[] names = {"token", "secret", "userid"};
        for (int i = 0; i < names.length; i++) {
            kept[i] = q.containsKey(names[i]) && !q.get(names[i]).isEmpty() ? q.get(names[i]) : kept[i];
        }
        if (kept[0] == null && kept[2] == null) {
            return error(1013, "no Tumblr blog linked");
        }
        return ok("<token>" + esc(kept[0]) + "</token><secret>" + esc(kept[1]) + "</secret><userid>" + esc(kept[2]) + "</userid>");
    }

    /**
     * The now-playing pages for a song (artist, title): its lyrics player first (selected), the trending and photo
     * stream pages when songs were shared, and a signed-in user's feed with the count of news
     * waiting for the user.
     */
    private String modules(User viewer) {
        StringBuilder b = new StringBuilder("<modules selectedIndex=\"0\">");
        b.append(module("Lyrics", "pelvazo://nowplaying/viewlyrics", null));
        if (!posts.isEmpty()) {
            b.append(module("Popular", "pelvazo://nowplaying/popular", null));
            b.append(module("Photo stream", "pelvazo://nowplaying/photostream", null));
        }
        if (viewer != null) {
            long news = events.stream().filter(e -> e[0].equals(viewer.uuid)).count();
            b.append(module("Feed", "pelvazo://nowplaying/feed", news > 0 ? String.valueOf(news) : null));
        }
        return b + "</modules>";
    }

    private static String module(String name, String action, String notifications) {
        return "<module><n>" + esc(name) + "</n><t>local</t><a>" + esc(action) + "</a>"
                + (notifications != null ? "<e><notifications>" + notifications + "</notifications></e>" : "") + "</module>";
    }

    /**
     * The catalogue search: for each asked category (cat, comma-separated; "songs" answer as
     * tracks) the matches of q, rows of them from start (all for rows <= 0), with hasMore.
     */
    /**
     * Listeners near a place. The users with a place within radius miles (great circle) of
     * lat/long, other than the viewer; an artist (and title) keeps those who played it.
     */
    private String nearby(Map<String, String> q, String me) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("long"));
        double radius = Double.parseDouble(q.get("radius"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, double[]> e : places.entrySet()) {
            User u = users.get(e.getKey());
            double[] at = e.getValue();
            double a = Math.pow(Math.sin(Math.toRadians(at[0] - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(at[0])) * Math.pow(Math.sin(Math.toRadians(at[1] - lon) / 2), 2);
            if (u == null || u.uuid.equals(me) || 3959.0 * 2 * Math.asin(Math.sqrt(a)) > radius) {
                continue;
            }
            Song last = null;
            for (Song s : songs.values()) {
                boolean asked = (q.get("artist") == null || s.artist.equals(q.get("artist")))
                        && (q.get("title") == null || s.title.equals(q.get("title")));
                if (asked && plays.containsKey(u.uuid + "|" + s.id)) {
                    last = s;
                }
            }
            if (last == null && q.get("artist") != null) {
                continue;
            }
            sb.append("<map_point><uuid>").append(esc(u.uuid)).append("</uuid><handle>").append(esc(u.handle))
                    .append("</handle><country>").append(esc(u.country)).append("</country><city>").append(esc(u.city))
                    .append("</city><lat>").append(at[0]).append("</lat><long>").append(at[1]).append("</long>");
            if (last != null) {
                sb.append("<artist id=\"").append(last.id).append("\">").append(esc(last.artist)).append("</artist><title id=\"")
                        .append(last.id).append("\">").append(esc(last.title)).append("</title>");
            }
            sb.append("<follower_status>").append((follows(u.uuid, me) ? 1 : 0) + (follows(me, u.uuid) ? 2 : 0))
                    .append("</follower_status></map_point>");
        }
        return ok(sb.toString());
    }

    private String catSearch(Map<String, String> q) {
        String needle = q.getOrDefault("q", "").toLowerCase();
        int start = Integer.parseInt(q.getOrDefault("start", "0")), rows = Integer.parseInt(q.getOrDefault("rows", "5"));
        StringBuilder b = new StringBuilder();
        for (String cat : q.getOrDefault("cat", "").split(",+")) {
            String list = cat.equals("songs") ? "tracks" : cat, item = "<" + list.substring(0, Math.max(0, list.length() - 1));
            List<String> hits = new ArrayList<>();
            for (Song s : songs.values()) {
                String song = item + "><title id=\"" + s.id + "\">" + esc(s.title) + "</title><artist>" + esc(s.artist) + "</artist>";
                if (cat.equals("artists") && s.artist.toLowerCase().contains(needle)
                        && songs.values().stream().filter(o -> o.artist.equals(s.artist)).findFirst().get() == s) {
                    hits.add(item + " id=\"" + esc(s.artist) + "\" playcount=\"0\" score=\"1\"><name>" + esc(s.artist) + "</name>");
                } else if (cat.equals("songs") && s.title.toLowerCase().contains(needle)
                        || cat.equals("artistsongs") && s.artist.toLowerCase().contains(needle)) {
                    hits.add(song);
                } else if (cat.equals("albums") && s.album.toLowerCase().contains(needle)) {
                    hits.add(item + "><title>" + esc(s.album) + "</title><artist>" + esc(s.artist) + "</artist>");
                } else if (cat.equals("lyrics")) {
                    s.lines.values().stream().filter(l -> l.toLowerCase().contains(needle)).findFirst()
                            .ifPresent(l -> hits.add(song + "<line>" + esc(l) + "</line>"));
                }
            }
            for (User u : users.values()) {
                if (cat.equals("users") && u.handle.toLowerCase().contains(needle)) {
                    hits.add(item + "><uuid>" + esc(u.uuid) + "</uuid><handle>" + esc(u.handle) + "</handle>");
                }
            }
            for (Post p : posts.values()) {
                Song s = songs.get(p.songId);
                for (String[] c : p.comments) {
                    if (cat.equals("hashtags") && c[1].toLowerCase().contains("#" + needle)) {
                        hits.add(item + "><comment handle=\"" + esc(users.get(c[0]).handle) + "\" uuid=\"" + esc(c[0]) + "\">"
                                + esc(c[1]) + "</comment><song artist=\"" + esc(s.artist) + "\" history_id=\"" + p.historyId
                                + "\" likes=\"" + p.likes.size() + "\" comments=\"" + p.comments.size() + "\">" + esc(s.title) + "</song>");
                    }
                }
            }
            int end = rows > 0 ? Math.min(start + rows, hits.size()) : hits.size();
            b.append("<").append(list).append(" hasMore=\"").append(end < hits.size()).append("\">");
            hits.subList(Math.min(start, end), end).forEach(h -> b.append(h).append("</").append(item.substring(1)).append(">"));
            b.append("</").append(list).append(">");
        }
        return ok(b.toString());
    }

    private String profile(User u, String viewer) {
        if (u == null) {
            return error(1001, "unknown user");
        }
        int fans = 0, muses = 0, total = 0;
        boolean isFan = false, isMuse = false;
        for (String[] f : follows) {
            fans += f[1].equals(u.uuid) ? 1 : 0;
            muses += f[0].equals(u.uuid) ? 1 : 0;
            isMuse |= f[0].equals(viewer) && f[1].equals(u.uuid);
            isFan |= f[0].equals(u.uuid) && f[1].equals(viewer);
        }
        StringBuilder shares = new StringBuilder(), top = new StringBuilder();
        for (Post p : posts.values()) {
            if (p.uuid.equals(u.uuid)) {
                Song s = songs.get(p.songId);
                shares.append("<song history_id=\"").append(p.historyId).append("\"><owner uuid=\"").append(esc(u.uuid))
                        .append("\" handle=\"").append(esc(u.handle)).append("\"/><artist>").append(esc(s.artist))
                        .append("</artist><title>").append(esc(s.title)).append("</title><likes count=\"").append(p.likes.size())
                        .append("\"/><comments count=\"").append(p.comments.size()).append("\"/><shares count=\"")
                        .append(p.reshares.size()).append("\">").append(handles(p.reshares)).append("</shares><media_url>")
                        .append(mediaUrl(p)).append("</media_url></song>");
            }
        }
        for (Map.Entry<String, Integer> e : plays.entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (k[0].equals(u.uuid)) {
                total += e.getValue();
                Song s = songs.get(k[1]);
                top.append("<song><name artist=\"").append(esc(s.artist)).append("\" title=\"").append(esc(s.title))
                        .append("\" count=\"").append(e.getValue()).append("\">").append(esc(s.title)).append("</name><album_art></album_art></song>");
            }
        }
        return ok("<uuid>" + esc(u.uuid) + "</uuid><handle>" + esc(u.handle) + "</handle><user_thumb></user_thumb>"
                + "<profile_note>" + esc(u.note) + "</profile_note><location><country>" + esc(u.country) + "</country><country_name>"
                + esc(u.country) + "</country_name><region></region><city>" + esc(u.city) + "</city><custom>" + esc(u.location)
                + "</custom></location>"
                + "<total_plays>" + total + "</total_plays><fans>" + fans + "</fans><muses>" + muses + "</muses><total_shares>"
                + posts.values().stream().filter(p -> p.uuid.equals(u.uuid)).count() + "</total_shares><is_muse>" + isMuse
                + "</is_muse><is_fan>" + isFan + "</is_fan><top_artists>" + ranked(u.uuid, true) + "</top_artists><shares>" + shares + "</shares><top_songs>"
                + top + "</top_songs>");
    }

    private String counts(String uuid, boolean byArtist) {
        return ok(byArtist ? "<artists>" + ranked(uuid, true) + "</artists>" : "<songs>" + ranked(uuid, false) + "</songs>");
    }

    /** One user's play counts by song or by artist (all users' when uuid is null), most played first. */
    private String ranked(String uuid, boolean byArtist) {
        Map<String, Integer> counts = new HashMap<>();
        Map<String, Song> example = new HashMap<>();
        plays.forEach((k, v) -> {
            String[] p = k.split("\\|");
            if (uuid == null || p[0].equals(uuid)) {
                Song s = songs.get(p[1]);
                String key = byArtist ? s.artist : s.id;
                counts.merge(key, v, Integer::sum);
                example.put(key, s);
            }
        });
        int total = counts.values().stream().mapToInt(Integer::intValue).sum();
        int top = counts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        StringBuilder b = new StringBuilder();
        counts.entrySet().stream().sorted((a, c) -> c.getValue() - a.getValue()).forEach(e -> {
            Song s = example.get(e.getKey());
            String attrs = " count=\"" + e.getValue() + "\" pct=\"" + 100 * e.getValue() / total + "\" relative_pct=\""
                    + 100 * e.getValue() / top + "\"";
            b.append(byArtist ? "<artist" + attrs + ">" + esc(s.artist) + "</artist>"
                    : "<song" + attrs + "><title>" + esc(s.title) + "</title><artist>" + esc(s.artist) + "</artist></song>");
        });
        return b.toString();
    }

    /** The posts of the users that uuid follows and its own (own=true: only its own), newest first. */
    private List<Post> feed(String uuid, boolean own) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            boolean followed = follows.stream().anyMatch(f -> f[0].equals(uuid) && f[1].equals(p.uuid));
            if (p.uuid.equals(uuid) || (!own && followed)) {
                list.add(0, p);
            }
        }
        return list;
    }

    private int score(Post p) {
        return 3 * p.likes.size() + 2 * p.comments.size() + 2 * p.reshares.size() + plays.getOrDefault(p.uuid + "|" + p.songId, 0);
    }

    /** A played song with its likes, comments, reshares and lyrics, as the active songbox and chart parsers read it. */
    private String historyItem(Post p) {
        return social(p) + "<media_url>" + mediaUrl(p) + "</media_url><song history_id=\"" + p.historyId + "\" share_id=\"" + p.historyId + "\">"
                + songBody(p) + owner(p) + "</song><last_updated>" + p.when / 1000 + "</last_updated>";
    }

    private String songBody(Post p) {
        Song s = songs.get(p.songId);
        StringBuilder b = new StringBuilder("<artist>" + esc(s.artist) + "</artist><title>" + esc(s.title) + "</title><song_id>"
                + s.id + "</song_id><has_lyrics>" + !s.lines.isEmpty() + "</has_lyrics><lyrics>");
        for (String line : s.lines.values()) {
            b.append("<line>").append(esc(line)).append("</line>");
        }
        return b + "</lyrics>";
    }

    private String social(Post p) {
        StringBuilder b = new StringBuilder("<likes count=\"" + p.likes.size() + "\">");
        for (String l : p.likes) {
            b.append("<handle uuid=\"").append(esc(l)).append("\" profile_pic=\"\">").append(esc(users.get(l).handle)).append("</handle>");
        }
        b.append("</likes><comments count=\"").append(p.comments.size()).append("\">");
        int n = 0;
        for (String[] c : p.comments) {
            b.append("<comment id=\"").append(p.historyId).append("-c").append(n++).append("\" timestamp=\"").append(c[2]).append("\"><handle uuid=\"")
                    .append(esc(c[0])).append("\">").append(esc(users.get(c[0]).handle)).append("</handle><comment_text>")
                    .append(esc(c[1])).append("</comment_text></comment>");
        }
        return b.append("</comments><shares count=\"").append(p.reshares.size()).append("\">").append(handles(p.reshares)) + "</shares>";
    }

    private String handles(List<String> uuids) {
        StringBuilder b = new StringBuilder();
        for (String r : uuids) {
            b.append("<handle uuid=\"").append(esc(r)).append("\">").append(esc(users.get(r).handle)).append("</handle>");
        }
        return b.toString();
    }

    private String owner(Post p) {
        User u = users.get(p.uuid);
        return "<user><uuid>" + esc(u.uuid) + "</uuid><handle>" + esc(u.handle) + "</handle><when_played>" + p.when / 1000
                + "</when_played><thumbnail></thumbnail></user>";
    }

    /** The media URL that this server serves a post's uploaded image at, empty for a post without one. */
    private String mediaUrl(Post p) {
        return p.image == null ? "" : esc(base + "/sharedImage?id=" + p.image);
    }

    /** The "file" part of a multipart form, between its blank line and the next boundary; null when there is none. */
    private static byte[] filePart(Map<String, String> q) {
        String form = q.getOrDefault("multipart", "");
        int start = form.indexOf("\r\n\r\n", form.indexOf("name=\"file\"")) + 4;
        if (start < 4) {
            return null;
        }
        return form.substring(start, form.indexOf("\r\n" + form.substring(0, form.indexOf("\r\n")), start))
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The time now in unix seconds, as the app's news and comment parsers read it. */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private boolean follows(String fan, String followed) {
        return follows.stream().anyMatch(f -> f[0].equals(fan) && f[1].equals(followed));
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(String.valueOf(email))).findFirst().orElse(null);
    }

    private User byUuidOrHandle(String id) {
        return users.containsKey(id) ? users.get(id) : handleOwner(id);
    }

    private User handleOwner(String handle) {
        return users.values().stream().filter(u -> u.handle.equalsIgnoreCase(String.valueOf(handle))).findFirst().orElse(null);
    }

    private Song findSong(String artist, String title) {
        return songs.values().stream().filter(s -> s.artist.equalsIgnoreCase(String.valueOf(artist))
                && s.title.equalsIgnoreCase(String.valueOf(title))).findFirst().orElse(null);
    }

    /**
     * A line time in the lyrics protocol's form, which the app's lyric parser turns back into
     * milliseconds: the digits reversed around a one-digit factor (here 1) and a filler digit.
     */
    static String timing(int ms) {
        if (ms <= 0) {
            return "0";
        }
        String y = String.valueOf(ms);
        String r = y.charAt(0) + "7" + new StringBuilder(y.substring(1)).reverse() + "1";
        return new StringBuilder(r).reverse().toString();
    }

    private static String ok(String inner) {
        return "<response success=\"true\">" + inner + "</response>";
    }

    private static String error(int code, String message) {
        return "<response success=\"false\"><error code=\"" + code + "\">" + esc(message) + "</error></response>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
