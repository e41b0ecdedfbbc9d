package com.pelvazo.lyricplayer.android.spotify.model;

/**
 * Spotify user object.
 */
public class User extends SpotifyLink {

    /**
     * Only the accessors below use it.
     */
    private String mCanonicalName;

    /**
     * Constructor with name and URL.
     */
    public User(String name, String url) {
        // The type is always USER for this class.
        super(name, url);
        setType(SpotifyLink.Type.USER);
    }

    /**
     * Sets canonical name.
     * 
     * @param canonicalName Name to use as canonical
     */
    public void setCanonicalName(String canonicalName) {
        mCanonicalName = canonicalName;
    }

    /**
     * Gets canonical name.
     * 
     * @return canonical name
     */
    public String getCanonicalName() {
        return mCanonicalName;
    }
}
