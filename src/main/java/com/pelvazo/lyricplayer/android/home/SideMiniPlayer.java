/*
 * A compact player panel for the side navigator: it shows the current song's title, artist and
 * cover, and offers play/pause, skip, shuffle and repeat buttons. Clicks are forwarded to the
 * activity's media player helper or player connection. Five shared property states from the
 * activity are mirrored into the views through PropertyMonitor instances, which are created in
 * onCreate, started in onResume and stopped in onPause. onActivityCreated paints the buttons from
 * the current values before any monitor runs. The shuffle and repeat buttons may be missing from
 * the layout, so every access to them is null-checked, while the other views are used without
 * checks.
 */
package com.pelvazo.lyricplayer.android.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.activity.PropertyStates;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.library.R;

public class SideMiniPlayer extends AbsFragment {

	/**
	 * One monitor per shared property; each is bound to its property only between onResume and
	 * onPause, and its listener redraws the matching views.
	 */
	private PropertyMonitor<Song> mMonitorSong;
	private PropertyMonitor<MPDStatus.STATUS> mMonitorPlayerStatus;
	private PropertyMonitor<MPDStatus.MODE> mMonitorPlayerMode;
	private PropertyMonitor<Boolean> mMonitorPlayerShuffle;
    private PropertyMonitor<PlayerRepeatMode> mMonitorPlayerRepeat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.side_mini_player, container, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The monitors are built here rather than in onResume so that onPause always has non-null
    	// instances to stop.
    	mMonitorSong = new PropertyMonitor<Song>();
    	mMonitorPlayerStatus = new PropertyMonitor<MPDStatus.STATUS>();
    	mMonitorPlayerMode = new PropertyMonitor<MPDStatus.MODE>();
    	mMonitorPlayerShuffle = new PropertyMonitor<Boolean>();
    	mMonitorPlayerRepeat = new PropertyMonitor<PlayerRepeatMode>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	ImageButton btnPlayPause =(ImageButton)findViewById(R.id.button_play_pause_stop);
    	// The same button acts as stop in SHOUTCAST mode (see onPlayerStatusChanged), but the
    	// click path is the same pause toggle in both modes.
    	ViewUtil.setOnClickListener(btnPlayPause, new View.OnClickListener() {
			@Override 
			public void onClick(View v) {onPlayPauseStopClick(); }
    	});
    	
    	final ImageButton btnSkip =(ImageButton)findViewById(R.id.button_skip);
    	ViewUtil.setOnClickListener(btnSkip, new View.OnClickListener() {
			@Override
			public void onClick(View v) { onSkipClick(); }
    	});
    	
    	// The layout may omit the shuffle and repeat buttons, so their listeners are attached only
    	// when the view exists.
    	ImageButton btnShuffle =(ImageButton)findViewById(R.id.button_shuffle);
    	if(btnShuffle != null){
    		ViewUtil.setOnClickListener(btnShuffle, new View.OnClickListener() {
    			@Override
    			public void onClick(View v) { onShuffleClick(); }
        	});
    	}
    	
    	ImageButton btnRepeat =(ImageButton)findViewById(R.id.button_repeat);
    	if(btnRepeat != null){
    		ViewUtil.setOnClickListener(btnRepeat, new View.OnClickListener() {
    			@Override
    			public void onClick(View v) { onRepeatClick(); }
    		});
    	}
    	
    	RemoteImageView3 coverImgView = (RemoteImageView3)findViewById(R.id.cover);
    	// Tapping the cover opens the full media player and closes the side navigator in one step.
    	ViewUtil.setOnClickListener(coverImgView, new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			MainTabbedActivity activity = getFragmentActivity();
    			activity.getMediaPlayerHelper().showMediaPlayer();
    			activity.getSideNavigationSlider().closeSideNavigator();
    		}
    	});

    	// Sets up button visibility and the play icon from the current mode and status, because
    	// the status and mode monitors only start in onResume.
    	onPlayerStatusChanged();
    	
    	PropertyStates states = getFragmentActivity().getPropertyStates();
    	Boolean shuffle = states.getPropertyStatePlayerShuffle().getValue();
		// The value is a boxed Boolean, and onShuffleChanged unboxes it in its if test; skipping
		// null avoids a NullPointerException before any shuffle state exists.
		if(shuffle != null){
    		onShuffleChanged(shuffle);
    	}
		
    	PlayerRepeatMode repeatMode = states.getPropertyStatePlayerRepeat().getValue();
		if(repeatMode != null){
    		onRepeatChanged(repeatMode);
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	PropertyStates states = getFragmentActivity().getPropertyStates();
    	// The song monitor is started with an explicit null second argument, unlike the other
    	// four, which use startWithLastValue.
    	mMonitorSong.start(states.getPropertyStateSong(), null, 
    			new PropertyMonitor.PropertyMonitorValueListener<Song>() {
			@Override
			public void onPropertyMonitorValueChanged(Song oldValue, Song newValue) {
				onSongChanged(newValue);
			}
    	});
    	
    	// Both status and mode changes call onPlayerStatusChanged, because the button layout
    	// depends on both values together.
    	mMonitorPlayerStatus.startWithLastValue(states.getPropertyStatePlayerStatus(), 
    			new PropertyMonitor.PropertyMonitorValueListener<MPDStatus.STATUS>() {
			@Override
			public void onPropertyMonitorValueChanged(MPDStatus.STATUS oldValue, MPDStatus.STATUS newValue) {
				onPlayerStatusChanged();
			}
    	});

		mMonitorPlayerMode.startWithLastValue(states.getPropertyStatePlayerMode(), 
				new PropertyMonitor.PropertyMonitorValueListener<MPDStatus.MODE>() {
			@Override
			public void onPropertyMonitorValueChanged(MPDStatus.MODE oldValue, MPDStatus.MODE newValue) {
				onPlayerStatusChanged();
			}
		});
		
		mMonitorPlayerShuffle.startWithLastValue(states.getPropertyStatePlayerShuffle(), 
				new PropertyMonitor.PropertyMonitorValueListener<Boolean>() {
			@Override
			public void onPropertyMonitorValueChanged(Boolean oldValue, Boolean newValue) {
				onShuffleChanged(newValue);
			}
		});
		
		mMonitorPlayerRepeat.startWithLastValue(states.getPropertyStatePlayerRepeat(), 
				new PropertyMonitor.PropertyMonitorValueListener<PlayerRepeatMode>() {
			@Override
			public void onPropertyMonitorValueChanged(PlayerRepeatMode oldValue, PlayerRepeatMode newValue) {
				onRepeatChanged(newValue);
			}
		});
    }
    
    @Override
    public void onPause() {
    	// All five monitors are stopped before the superclass pause, matching each start in
    	// onResume, so no listener updates the views while the fragment is not resumed.
    	mMonitorSong.stop();
    	mMonitorPlayerStatus.stop();
    	mMonitorPlayerMode.stop();
    	mMonitorPlayerShuffle.stop();
    	mMonitorPlayerRepeat.stop();
    	super.onPause();
    }

    /**
     * This fragment reports no analytics screen and no title.
     */
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {  return null; }
    
	@Override
	public String getFragmentTitle(boolean isSingleFragment){ return null; }

	//  Player
	private void onSongChanged(Song newSong){
		TextView txtViewTitle = (TextView)findViewById(R.id.song_title);
		TextView txtViewArtist = (TextView)findViewById(R.id.song_artist);
    	RemoteImageView3 coverImgView = (RemoteImageView3)getView().findViewById(R.id.cover);
    	if(newSong.isEmpty()){
    		// INVISIBLE rather than GONE keeps the text rows' space, so the panel does not change
    		// size between songs; the cover is cleared with a null URL.
    		txtViewTitle.setVisibility(View.INVISIBLE);
    		txtViewArtist.setVisibility(View.INVISIBLE);
    		
    		coverImgView.setUrl(null);	
    	}
    	else{
    		txtViewTitle.setVisibility(View.VISIBLE);
    		txtViewArtist.setVisibility(View.VISIBLE);
    		
    		String artistName = newSong.artist;
			// An empty value or the literal placeholder "<unknown>" is replaced by a localized
			// string, e.g. an artist of "" is shown as R.string.unknown_artist.
			if(TextUtils.isEmpty(artistName) || "<unknown>".equals(artistName))
				artistName = getString(R.string.unknown_artist);
			String title = newSong.title;
			if(TextUtils.isEmpty(title) || "<unknown>".equals(title))
				title = getString(R.string.unknown_track);
			
			txtViewTitle.setText(title);
			txtViewArtist.setText(artistName);
			
	    	// One size from AndroidUtils.getScreenMinSize is used for both width and height, so
	    	// the cover is requested as a square.
	    	int artMaxSize = AndroidUtils.getScreenMinSize(getContext());
			AlbumArtRequest request = new AlbumArtRequest(newSong, artMaxSize, artMaxSize, null);
			coverImgView.setUrl(request.toUri(), BitmapCache.BitmapType.COVER);
    	}
	}
	
	/**
	 * Mode decides which buttons show: in SHOUTCAST the skip, shuffle and repeat buttons are
	 * hidden and the main button shows stop or play; otherwise it shows pause or play, and skip is
	 * shown only when a non-empty song is loaded.
	 */
	private void onPlayerStatusChanged(){
		PropertyStates states = getFragmentActivity().getPropertyStates();
		MPDStatus.MODE playerMode = states.getPropertyStatePlayerMode().getValue();
		ImageButton btnPlayPause =(ImageButton)findViewById(R.id.button_play_pause_stop);
		ImageButton btnSkip = (ImageButton)findViewById(R.id.button_skip);
		ImageButton btnShuffle =(ImageButton)findViewById(R.id.button_shuffle);
		ImageButton btnRepeat =(ImageButton)findViewById(R.id.button_repeat);
    	
		// Playing is read from the status property, not from the mode, so a BUFFERING stream also
		// shows the stop icon.
		boolean isPlaying = isPlaying();
		if (playerMode == MPDStatus.MODE.SHOUTCAST){
    		btnSkip.setVisibility(View.GONE);
    		if(isPlaying)
    			btnPlayPause.setImageResource(R.drawable.icon_stop);
    		else
    			btnPlayPause.setImageResource(R.drawable.icon_play);
    		
    		if(btnShuffle != null){
    			btnShuffle.setVisibility(View.GONE);
    		}
    		
    		if(btnRepeat != null)
    			btnRepeat.setVisibility(View.GONE);
    	}
    	else {
    		if(hasSong())
    			btnSkip.setVisibility(View.VISIBLE);
    		else
    			btnSkip.setVisibility(View.GONE);
    		
    		if(isPlaying)
    			btnPlayPause.setImageResource(R.drawable.icon_pause);
    		else
    			btnPlayPause.setImageResource(R.drawable.icon_play);
    		
    		if(btnShuffle != null)
    			btnShuffle.setVisibility(View.VISIBLE);
    		if(btnRepeat != null)
    			btnRepeat.setVisibility(View.VISIBLE);
    	}
	}
	
	private void onPlayPauseStopClick(){
		// Sends the request only; the icon changes later, when the status property reports the new
		// state.
		getFragmentActivity().getMediaPlayerHelper().togglePauseMPD();
	}

	private void onSkipClick(){
		getFragmentActivity().getMediaPlayerHelper().skipForwardMPD();
	}

	private boolean isPlaying(){
		PropertyStates states = getFragmentActivity().getPropertyStates();
		MPDStatus.STATUS playerStatus = states.getPropertyStatePlayerStatus().getValue();
		
		// BUFFERING counts as playing, so the button shows pause or stop while the stream fills; a
		// null status counts as not playing.
		boolean isPlaying = playerStatus == MPDStatus.STATUS.PLAYING || playerStatus == MPDStatus.STATUS.BUFFERING;
		return isPlaying;
	}

	private boolean hasSong(){
		PropertyStates states = getFragmentActivity().getPropertyStates();
		Song song = states.getPropertyStateSong().getValue();		
		// A missing song and an empty song both count as no song, which hides the skip button.
		return (song != null && !song.isEmpty());
	}

	private void onShuffleClick(){
		// The icon is not changed here; onShuffleChanged redraws it when the shuffle property
		// reports the new value.
		getFragmentActivity().getPlayerConnection().changeShuffleMode();
	}
	
	private void onShuffleChanged(Boolean shuffle){
		ImageButton btnShuffle = (ImageButton)findViewById(R.id.button_shuffle);
		if(btnShuffle != null){
			// true shows the active shuffle icon, false shows the disabled one.
			if(shuffle)
				btnShuffle.setImageResource(R.drawable.icon_shuffle);
			else
				btnShuffle.setImageResource(R.drawable.icon_shuffle_disabled);
		}
	}
	
	private void onRepeatClick(){
		// As with shuffle, the icon follows the repeat property through onRepeatChanged and not
		// this click.
		getFragmentActivity().getPlayerConnection().changeRepeatMode();
	}
	
	private void onRepeatChanged(PlayerRepeatMode repeatMode){
		ImageButton btnRepeat = (ImageButton)findViewById(R.id.button_repeat);
		if(btnRepeat != null){
			// NONE shows the disabled icon and PLAYLIST the repeat icon; any other value, null
			// included, falls through to the repeat-one icon.
			if(repeatMode == PlayerRepeatMode.NONE)
				btnRepeat.setImageResource(R.drawable.icon_repeat_disabled);
			else if(repeatMode == PlayerRepeatMode.PLAYLIST)
				btnRepeat.setImageResource(R.drawable.icon_repeat);
			else
				btnRepeat.setImageResource(R.drawable.icon_repeat_one);
		}
	}

}
