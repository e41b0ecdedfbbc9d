// Stand-in for the last.fm client library's radio (net.roarsoftware.lastfm; no registry serves this
// package). A client of last.fm's radio protocol 1.x: handshake.php gives a session and the radio's
// base, adjust.php tunes a lastfm:// station, xspf.php gives the next tracks as an XSPF playlist.
// The handshake server is http://ws.audioscrobbler.com unless the system property
// lastfm.radio.url names another.
package net.roarsoftware.lastfm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.roarsoftware.util.StringUtilities;

public class Radio {

    public static class RadioStation {
        private final String url;

        public RadioStation(String url) { this.url = url; }

        public String getUrl() { return url; }

        public static RadioStation personal(String user) {
            return new RadioStation("lastfm://user/" + StringUtilities.encode(user) + "/personal");
        }

        public static RadioStation neighbours(String user) {
            return new RadioStation("lastfm://user/" + StringUtilities.encode(user) + "/neighbours");
        }

        public static RadioStation recommended(String user) {
            return new RadioStation("lastfm://user/" + StringUtilities.encode(user) + "/recommended");
        }

        public static RadioStation similarArtists(String artist) {
            return new RadioStation("lastfm://artist/" + StringUtilities.encode(artist) + "/similarartists");
        }
    }

    private final String playerName;
    private final String playerVersion;
    private String session;
    private String baseUrl;

    private Radio(String playerName, String playerVersion) {
        this.playerName = playerName;
        this.playerVersion = playerVersion;
    }

    public static Radio newRadio(String playerName, String playerVersion) {
        return new Radio(playerName, playerVersion);
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpError(connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            connection.disconnect();
        }
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** The key=value lines of a radio answer. */
    private static Map<String, String> lines(String body) {
        Map<String, String> values = new HashMap<String, String>();
        for (String line : body.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return values;
    }

    private static Result failed(IOException e) {
        return new Result(Result.Status.FAILED, 0, e.getMessage(), e instanceof HttpError ? ((HttpError) e).code : 0);
    }

    public Result handshake(String user, String md5Password) {
        String server = System.getProperty("lastfm.radio.url", "http://ws.audioscrobbler.com");
        try {
            Map<String, String> values = lines(get(server + "/radio/handshake.php?version="
                    + StringUtilities.encode(playerVersion) + "&platform=android&player=" + StringUtilities.encode(playerName)
                    + "&username=" + StringUtilities.encode(user) + "&passwordmd5=" + md5Password + "&language=en"));
            String sessionId = values.get("session");
            if (sessionId == null || "FAILED".equals(sessionId)) {
                return new Result(Result.Status.FAILED, 0, values.containsKey("msg") ? values.get("msg") : "handshake failed", 0);
            }
            session = sessionId;
            baseUrl = values.containsKey("base_url") ? "http://" + values.get("base_url") + values.get("base_path") : server + "/radio";
            return new Result(Result.Status.OK, 0, null, 0);
        } catch (IOException e) {
            return failed(e);
        }
    }

    public Result changeStation(RadioStation station) {
        if (session == null) return new Result(Result.Status.FAILED, 0, "no session", 0);
        try {
            Map<String, String> values = lines(get(baseUrl + "/adjust.php?session=" + session + "&url="
                    + StringUtilities.encode(station.getUrl()) + "&lang=en"));
            if ("OK".equals(values.get("response"))) return new Result(Result.Status.OK, 0, null, 0);
            String error = values.get("error");
            return new Result(Result.Status.FAILED, error == null ? 0 : Integer.parseInt(error), "station not changed", 0);
        } catch (IOException e) {
            return failed(e);
        }
    }

    /** The next tracks of the station, or null when they cannot be had. */
    public Playlist fetchPlaylist() {
        if (session == null) return null;
        try {
            String xspf = get(baseUrl + "/xspf.php?sk=" + session + "&discovery=0&desktop=" + StringUtilities.encode(playerVersion));
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xspf.getBytes("UTF-8"))).getElementsByTagName("track");
            List<Track> tracks = new ArrayList<Track>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element track = (Element) nodes.item(i);
                tracks.add(new Track(text(track, "title"), text(track, "creator"), text(track, "album"),
                        text(track, "location"), text(track, "image")));
            }
            return new Playlist(tracks);
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
