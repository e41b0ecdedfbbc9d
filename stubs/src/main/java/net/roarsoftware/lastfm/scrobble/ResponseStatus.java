// Stand-in for the last.fm client library (net.roarsoftware.lastfm.scrobble; no registry serves
// this package): the first line of a scrobbling server's answer.
package net.roarsoftware.lastfm.scrobble;

/**
 * Known lines map to codes by array position; any other is FAILED, with text after "FAILED " as
 * message.
 */
public class ResponseStatus {
    public static final int OK = 0;
    public static final int BANNED = 1;
    public static final int BADAUTH = 2;
    public static final int BADTIME = 3;
    public static final int BADSESSION = 4;
    public static final int FAILED = 5;

    private final int status;
    private final String message;

    ResponseStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    static ResponseStatus of(String line) {
        String[] names = { "OK", "BANNED", "BADAUTH", "BADTIME", "BADSESSION" };
        for (int i = 0; i < names.length; i++) {
            if (line.equals(names[i])) return new ResponseStatus(i, null);
        }
        return new ResponseStatus(FAILED, line.startsWith("FAILED ") ? line.substring(7) : line);
    }

    public int getStatus() { return status; }
    public String getMessage() { return message; }
}
