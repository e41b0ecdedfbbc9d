// Stand-in for the last.fm client library's scrobbler (net.roarsoftware.lastfm.scrobble; no
// registry serves this package). A client of the audioscrobbler submissions protocol 1.2: the
// handshake gives a session and the submission URL, submit() posts one played track. The handshake
// server is http://post.audioscrobbler.com unless the system property lastfm.scrobble.url names another.
package net.roarsoftware.lastfm.scrobble;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.roarsoftware.util.StringUtilities;

/**
 * handshake() sends md5(md5(password) + Unix seconds) as the token; on OK with at least four
 * answer lines it keeps the second as session and the fourth as submission URL. submit() needs
 * that session, else returns BADSESSION without a request, then posts one track as index 0 and
 * parses only the first answer line.
 */
public class Scrobbler {
    private final String clientId;
    private final String clientVersion;
    private final String user;
    private String sessionId;
    private String submissionUrl;

    private Scrobbler(String clientId, String clientVersion, String user) {
        this.clientId = clientId;
        this.clientVersion = clientVersion;
        this.user = user;
    }

    public static Scrobbler newScrobbler(String clientId, String clientVersion, String user) {
        return new Scrobbler(clientId, clientVersion, user);
    }

    private static String[] call(String url, String post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (post != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(post.getBytes("UTF-8"));
                out.close();
            }
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return (scanner.hasNext() ? scanner.next() : "").trim().split("\n");
        } finally {
            connection.disconnect();
        }
    }

    public ResponseStatus handshake(String password) throws IOException {
        String server = System.getProperty("lastfm.scrobble.url", "http://post.audioscrobbler.com");
        long time = System.currentTimeMillis() / 1000;
        String auth = StringUtilities.md5(StringUtilities.md5(password) + time);
        String[] lines = call(server + "/?hs=true&p=1.2&c=" + StringUtilities.encode(clientId) + "&v="
                + StringUtilities.encode(clientVersion) + "&u=" + StringUtilities.encode(user) + "&t=" + time + "&a=" + auth, null);
        ResponseStatus status = ResponseStatus.of(lines[0].trim());
        if (status.getStatus() == ResponseStatus.OK && lines.length >= 4) {
            sessionId = lines[1].trim();
            submissionUrl = lines[3].trim();
        }
        return status;
    }

    public ResponseStatus submit(String artist, String track, String album, int length, int trackNumber,
            Source source, Rating rating, long startTime) throws IOException {
        if (sessionId == null) return new ResponseStatus(ResponseStatus.BADSESSION, null);
        String body = "s=" + sessionId + "&a[0]=" + StringUtilities.encode(artist) + "&t[0]=" + StringUtilities.encode(track)
                + "&i[0]=" + startTime + "&o[0]=" + source.code + "&r[0]=" + rating.code + "&l[0]=" + length
                + "&b[0]=" + StringUtilities.encode(album == null ? "" : album)
                + "&n[0]=" + (trackNumber > 0 ? trackNumber : "") + "&m[0]=";
        return ResponseStatus.of(call(submissionUrl, body)[0].trim());
    }
}
