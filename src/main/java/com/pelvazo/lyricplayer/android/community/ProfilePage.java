/*
 * Plain data holder for a user profile: handle, last played track, playing flag, shoutwall and
 * info messages, and thumbnail URL.
 */
package com.pelvazo.lyricplayer.android.community;

public class ProfilePage {
    public String handle;
    public String last_artist;
    public String last_title;
    public String last_album;
    public boolean cur_playing;
    public ShoutwallMessage[] shout_messages;
    public String[] info_messages;
    public String thumbnail_url;
}
