/*
 * Fetches a Last.fm radio playlist and turns its tracks into Song objects, either inside a new
 * LastFmPlaylist or appended to an existing Playlist. Each fetch runs, in order, a handshake with
 * the stored credentials, a change to the configured station and a playlist fetch. A failed step
 * raises HandshakeFailedException or CommunicationException, with text built by result2Message.
 */
package com.pelvazo.common.lastfm;

import android.content.Context;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.HandshakeFailedException;
import com.pelvazo.common.exception.MissingCredentialsException;
import com.pelvazo.common.media.LastFmPlaylist;
import com.pelvazo.common.media.Playlist;
import com.pelvazo.common.model.Song;

import java.util.ArrayList;

import net.roarsoftware.lastfm.ImageSize;
import net.roarsoftware.lastfm.Radio;
import net.roarsoftware.lastfm.Result;
import net.roarsoftware.lastfm.Track;
import net.roarsoftware.util.StringUtilities;

public class PlaylistManager {
    private final String mLastFmUrl;
    private final String mUsername;
    private final String mPassword;
    private final String mLastFmPlayerName;
    private final String mSoftwareVersion;

    /**
     * Throws before any field is set when either credential fails the hasChars check.
     */
    public PlaylistManager(String lastfmUrl, String username, String password, String lastfmPlayerName, String softwareVersion) throws MissingCredentialsException {
        if (!StringUtils.hasChars(username) || !StringUtils.hasChars(password)) {
            throw new MissingCredentialsException();
        }
        mLastFmUrl = lastfmUrl;
        mUsername = username;
        mPassword = password;
        mLastFmPlayerName = lastfmPlayerName;
        mSoftwareVersion = softwareVersion;
    }

    public LastFmPlaylist getManagedPlaylist(Context context) throws HandshakeFailedException, CommunicationException {
        // A full fetch happens now, and this manager is handed to the new playlist along with the
        // songs.
        return new LastFmPlaylist(context, getSongs(), this);
    }
    
    public void topOff(Context context, Playlist playlist) throws HandshakeFailedException, CommunicationException {
        // Each call repeats the handshake, station change and fetch before extending the given
        // playlist.
        playlist.extendPlaylist(getSongs());
    }
    
    protected String result2Message(Result result) {
        // Formats as [errorCode] (httpErrorCode) : "message", and a null result gives a fixed text
        // instead.
        return result == null ? "result is null!" : "[" + result.getErrorCode() + "] (" + result.getHttpErrorCode() + ") : \"" + result.getErrorMessage() + "\"";
    }

    private Song[] getSongs() throws HandshakeFailedException, CommunicationException {
        final net.roarsoftware.lastfm.Radio.RadioStation lastFmStation = new net.roarsoftware.lastfm.Radio.RadioStation(mLastFmUrl);
        
        final Radio lastFmRadio = Radio.newRadio(mLastFmPlayerName, mSoftwareVersion);
        
        // The password is sent only as its MD5 hash, and a null result passes as success because
        // only an explicit FAILED status throws.
        Result res = lastFmRadio.handshake(mUsername, StringUtilities.md5(mPassword));
        if (res != null && res.getStatus() == Result.Status.FAILED) {
            throw new HandshakeFailedException(result2Message(res));
        }

        res = lastFmRadio.changeStation(lastFmStation);
        if (res != null && res.getStatus() == Result.Status.FAILED) {
            throw new CommunicationException(result2Message(res));
        }

        net.roarsoftware.lastfm.Playlist pls = lastFmRadio.fetchPlaylist();
        if (pls == null) {
            throw new CommunicationException("Fetched null playlist!");
        }

        ArrayList<Song> songs = new ArrayList<Song>();
        // Keeps the fetched track order, with one Song per Track.
        for (Track t : pls.getTracks()) {
            songs.add(getSong(t));
        }

        return songs.toArray(new Song[songs.size()]);        
    }
    
    public static Song getSong(Track track) {
        Song s = new Song();
        s.path = track.getLocation();
        s.title = track.getName();
        s.artist = track.getArtist();
        // A fixed type code, the same for every song built here.
        s.song_type = 10;
        s.album = track.getAlbum();
        s.album_art_url = track.getImageURL(ImageSize.MEDIUM);
        return s;
    }
}
