/*
 * Shows the lyrics of one fixed song passed in the arguments bundle, rather than following the
 * song the service is playing. setArguments stores the song and preInitializeUI reads it back into
 * mSong, which the name, post-action and getSong overrides then return. Song-changed events are
 * forwarded only while mSongFilled is false, the lyric position is always forced to -1, syncing is
 * disabled and the service is not read.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.actionbar.IPostActionBarButtonSongProvider;
import com.pelvazo.lyricplayer.android.fragments.KeepBacklight;
import com.pelvazo.lyricplayer.android.views.AnimatedLyricView;
import com.pelvazo.lyricplayer.library.R;

public class LyricsPlayerActivity extends AbsPlayerActivity implements
        IPostActionBarButtonSongProvider {
    private static final String KEY_SONG = "song";

    private Song mSong;
    // if we have just set the song, ensure that no song-changed broadcasts in the background
    // overwrite us.
    private boolean mSongFilled = false;

    /**
     * Must be applied to the bundle before preInitializeUI runs; otherwise mSong is null and
     * getArtistName and getSongName throw when they dereference it.
     */
    public static void setArguments(Bundle args, Song song) {
        args.putParcelable(KEY_SONG, song);
    }

    @Override
    protected void preInitializeUI(Bundle savedInstanceState) {
        super.preInitializeUI(savedInstanceState);
        mSong = (Song) getArguments().getParcelable(KEY_SONG);
    }

    @Override
    protected void onInitializeUiRotated(Bundle savedInstanceState,
            boolean switching) {
        super.onInitializeUiRotated(savedInstanceState, switching);
        // don't allow syncing on a previewed song
        AnimatedLyricView lyrics = (AnimatedLyricView) getView().findViewById(
                R.id.lyrics);
        if (lyrics != null) {
            lyrics.setSyncable(false);
        }
    }

    /**
     * Passes the change to the base class only while mSongFilled is false; otherwise the song
     * shown stays the one from the arguments.
     */
    @Override
    public void onSongChanged(final Song song, boolean resetPosition) {
        if (!mSongFilled)
            super.onSongChanged(song, resetPosition);
    }

    @Override
    protected void setLyricViewPosition(long position, boolean force) {
        // Ignores the requested position and force flag and always passes -1 with force set, so
        // playback progress never moves the lyric view.
        super.setLyricViewPosition(-1L, true);
    }

    @Override
    protected boolean readFromService() {
        // Returning false tells the base class not to read song state from the playback service.
        return false;
    }

    @Override
    public Song getSong() {
        return mSong;
    }

    @Override
    protected String getArtistName() {
        return mSong.artist;
    }

    @Override
    protected String getSongName() {
        return mSong.title;
    }

    @Override
    public Song getSongForPostAction() {
        // The post action shares the same argument song, while getLyricsForPostAction supplies no
        // lyrics.
        return getSong();
    }

    @Override
    protected String getPreviewCaller() {
        return "caller_lyric_view";
    }

    @Override
    protected boolean isPurchasingEnabled() {
        return true;
    }

    @Override
    public String getLyricsForPostAction() {
        return null;
    }

    @Override
    public KeepBacklight.Mode getFragmentBacklightMode() {
        // NONE tells the backlight handling that this fragment asks for no special backlight mode.
        return KeepBacklight.Mode.NONE;
    }

}
