/*
 * Shows the now-playing screen for a streamed radio station on top of MusicPlayer, reacting to
 * status callbacks from the remote interface mInterface. Status changes drive the buffering
 * indicator and clear one album-art cache that every instance of this class shares, and song
 * changes clear it too, so art is reused only within one song. The options menu switches between
 * add and remove favorite by looking up the current station name from the remote status. The title
 * area shows the station name above an artist-title line.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.AlbumViewAbs;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.pelvazo.lyricplayer.android.views.ShoutcastAnimatedLyricView;

/**
 * plays shoutcast radio stations
 *
 */
public class ShoutcastPlayer extends MusicPlayer
{

    // allow caching album art so we don't keep re-requesting the same one from the MPDServer
    private static final AlbumViewAbs.PrivateCache cArtCache = new AlbumViewAbs.PrivateCache( false );

    private View mLayout_ads;
    /**
     * Set after the first successful remote stop. Nothing in this class clears it, so later stop
     * clicks on the same activity send no further stop call.
     */
    private boolean mStopped = false;

    public ShoutcastPlayer() {
        super();
        mAcceptedMode = 2;
    }

    @Override
    protected void handleCommunicationsError() {
        // Posting through runOnUiThread lets this be called from any thread. The isFinishing check
        // keeps a dialog off an activity that is already closing, and any exception from showing
        // it is dropped.
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    if( !isFinishing() ) {
                        CommunicationsErrorDialog.showOk( new CommunicationsErrorDialog(ShoutcastPlayer.this), getString(R.string.error_playing_stream),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismissing the error closes the player, because the
                                        // stream could not be played.
                                        ShoutcastPlayer.this.finish();
                                    }
                        } );
                    }
                } catch ( Exception e ) {}
            }
        } );

    }

    @Override
    protected void sendFlurryEvent() {
        // Records a single named event marking that this player started.
        FlurryAgent.getInstance().onEvent( "shoutcast player start" );
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.now_playing_shoutcast);
        // Stored in the inherited field; onStatusChanged turns buffering on and off through
        // setShowBuffering.
        mBufferingIndeterminteProgressBar = (ProgressBar) findViewById(R.id.music_progress_buffering);

        ImageButton blipButton = (ImageButton)findViewById(R.id.button_blip);
        blipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blipSong();
            }
        });

        final ImageButton videoButton = (ImageButton) findViewById(R.id.btn_video);
        videoButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                findVideos();
            }

        });
        // Set visible here so the video search is offered on this screen whatever the layout's
        // default visibility is.
        videoButton.setVisibility(View.VISIBLE);
    }

    /**
     * The lyric view and album view are only reached here, after super.onPostCreate. The cast
     * assumes the layout supplies a ShoutcastAnimatedLyricView.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ShoutcastAnimatedLyricView lyric_view = (ShoutcastAnimatedLyricView) getLyricView();
        lyric_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ){
                // Tapping the lyrics opens the song details with both flags false.
                showSongDetails(false,false);
            }
        });
        // Gives this instance's album view the class-wide cache, so another player instance
        // showing the same song can reuse art already fetched.
        getAlbumView().setPrivateCache( cArtCache );
    }

    /**
     * Left empty: this player shows no play/pause state, so status updates never change a play
     * button.
     */
    @Override
    protected void invalidatePlayButton(MPDStatus status) {}

    /* (non-Javadoc)
     * @see com.pelvazo.lyricplayer.android.player.MusicPlayer#onMusicControlClicked(int)
     */
    @Override
    public void onMusicControlClicked(int which) {
        super.onMusicControlClicked(which);

        // The base handling runs first. The remote stop is then sent only when the interface is
        // bound, the control is stop and no stop has succeeded yet. A RemoteException leaves
        // mStopped false, so a later click tries again.
        if (null!=mInterface && which==CONTROL_STOP && !mStopped){
            try {
                mInterface.stop();
                mStopped = true;
            } catch ( RemoteException re ){}
        }


    }

    @Override
    protected void hidePressedState(){
        // Both pressed-state methods do nothing when mPressedView is null.
        if ( null!=mPressedView ) {
            mPressedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showPressedState(){
        if ( null!=mPressedView ){
            mPressedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isStatusAcceptable(MPDStatus status) {
        // Accepts a status only through the shared mode check, with its flag false.
        return isModeAcceptable(status, false);
    }

    @Override
    protected void onStatusChanged(MPDStatus status) {
        super.onStatusChanged(status);

        // Buffering visibility follows the latest status exactly: any state other than BUFFERING
        // hides it.
        if (status.status == MPDStatus.STATUS.BUFFERING) {
            setShowBuffering(true);
        } else {
            setShowBuffering(false);
        }

        // Once a song finishes or playback stops, cached art is dropped so the next song starts
        // with an empty cache.
        if (status.status == MPDStatus.STATUS.SONG_FINISHED ||
            status.status == MPDStatus.STATUS.STOPPED) {
            cArtCache.clear();
        }
    }

    @Override
    public void onSongChanged(MPDStatus statusOld, MPDStatus statusNew) {
        // An album_id of -1 on the old status skips the clear. Otherwise the cache is emptied
        // before super runs, so the base class's song-change work sees no art from the previous
        // song.
        if (statusOld.album_id != -1) {
            cArtCache.clear();
        }
        super.onSongChanged(statusOld, statusNew);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.musicplayer_menu_shoutcast, menu);

        // Items are removed after inflation, so the menu resource holds the full set and each
        // condition trims it.
        if (!AbsAppConfigSettings.getInstance().supportsMaps()) {
            menu.removeItem(menu.findItem(R.id.menu_music_maps).getItemId());
        }

        // Making a radio station and viewing the artist page stay only when the mode check for
        // this activity passes.
        if (!VerizonUtils.isVerizonMode(ShoutcastPlayer.this)) {
            menu.removeItem(menu.findItem(R.id.menu_make_radio_station).getItemId());
            menu.removeItem(menu.findItem(R.id.menu_view_artists_page).getItemId());
        }
        return (true);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addItem = menu.findItem(R.id.menu_add_favorites);
        MenuItem removeItem = menu.findItem(R.id.menu_remove_favorites);

        // Without a bound interface the favorite state is unknown, so both items are hidden. A
        // RemoteException while reading status is logged and leaves the items as the menu last had
        // them.
        if (null!=mInterface) {
            try {

                // Favorites are keyed by station name, and exactly one of add or remove ends up
                // visible.
                if (ShoutCastData.isFavorite(this, mInterface.getMPDStatus().radio_station_name)) {
                    addItem.setVisible(false);
                    removeItem.setVisible(true);
                } else {
                    addItem.setVisible(true);
                    removeItem.setVisible(false);
                }
            } catch (RemoteException e) {
                Log.e(getString(R.string.app_name), "An error occured", e);
            }

        } else {
            addItem.setVisible(false);
            removeItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adding goes through the remote service, while removing edits the local favorites by
        // station name. Every item, handled or not, is still passed to super, whose return value
        // is used.
        if (null!=mInterface) {
            switch (item.getItemId()) {
                case R.id.menu_add_favorites:
                    try {
                        mInterface.addCurrentStationFavorites();
                    } catch (RemoteException e) {
                        Log.e(getString(R.string.app_name), "remote error occured", e);
                    }
                    break;
                case R.id.menu_remove_favorites:
                    try {
                        ShoutCastData.removeFromFavorites(this, mInterface.getMPDStatus().radio_station_name);
                    } catch (RemoteException e) {
                        Log.e(getString(R.string.app_name), "remote error occured", e);
                    }
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isNoDataMode() {
        return false;
    }

    @Override
    protected void setArtistAndTitleUi(Song song) {
        TextView artist = (TextView) findViewById(R.id.artist);
        TextView title = (TextView) findViewById(R.id.title);

        // The artist field holds the station name. The title field shows the song's artist and
        // title joined by " - " through StringUtils.combineStrings.
        artist.setText(song.radio_station_name);
        title.setText( StringUtils.combineStrings(song.artist, song.title, " - ") );
    }

}
