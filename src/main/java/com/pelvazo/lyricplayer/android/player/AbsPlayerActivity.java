/*
 * Abstract base for the now-playing lyrics screen. It inflates one layout and binds the album art,
 * the title and artist text, a lyric view and an optional sliding drawer whose position is saved
 * to preferences. While resumed, and only if readFromService returns true, it listens to the
 * player service and to position updates. Status updates flow through onStatusChanged into
 * setMPDStatus, which posts onSongChanged when the song differs; position updates scroll the lyric
 * view. The song shown comes from mCurrentSong, falling back to the latest accepted status.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.twapi.model.ModuleData;
import com.pelvazo.common.view.LyricFetcher;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.activity.PlayerPositionListener;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceListener;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.KeepBacklight;
import com.pelvazo.lyricplayer.android.player.module.LyricsSlidingDrawer;
import com.pelvazo.lyricplayer.android.player.module.ModuleFragment;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.AnimatedLyricView;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.partner.toneshub.TonesHubHelper;

public abstract class AbsPlayerActivity extends ModuleFragment implements PlayerPositionListener, KeepBacklight {

	/**
	 * onActivityResult matches this request code, and a RESULT_OK result for it logs analytics
	 * metric 9 with value 1.
	 */
	public static final short PLUS_ONE_BUTTON_REQUEST_CODE = 3433;

	/**
	 * A connected service status must report this mode, or IDLE, for the screen to stay; any other
	 * mode sends the user back to the media player.
	 */
	protected MPDStatus.MODE mAcceptedMode = MPDStatus.MODE.LOCAL;

	/**
	 * Last status stored by setMPDStatus; null until the first non-null status arrives, and
	 * getSong falls back to its song.
	 */
	protected MPDStatus mStatus;
	/**
	 * Set by onSongChanged and takes precedence over mStatus in getSong; initializeLyricsPlayer
	 * clears it.
	 */
	private Song mCurrentSong;
	/**
	 * Handle of the in-flight lyric cache request; it is cancelled and cleared before each new
	 * fetch.
	 */
	private Cancellable mLyricFetcher;
	private AnimatedLyricView mLyricView;
	private AlbumArtView mAlbumView;
	private TextView mSongTitleText;
	private TextView mSongArtistText;
	/**
	 * Raw value from onPositionChanged, kept so drawer openings and lyric arrival can re-sync the
	 * view; -1 is mapped to 0 only when applied.
	 */
	private long mLastSongPosition;
	/**
	 * setMPDStatus posts song changes through this handler so they run later, after the status is
	 * stored.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public String getFragmentTitle(boolean single) {
		return getString(R.string.lyrics);
	}

	@Override
	protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean initial) {
		return inflater.inflate(R.layout.player_module_lyrics_art_vid, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The subclass hook runs before the superclass builds the UI, so it acts before
		// onInitializeUiRotated.
		preInitializeUI(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean canReuseWithModuleData(ModuleData newData) {
		// Any added instance is reused, whatever the new module data.
		return isAdded();
	}

	/**
	 * Subclasses return false to skip service and position listener registration; forced lyric
	 * positioning is then skipped too.
	 */
	protected boolean readFromService() {
		return true;
	}

	protected void preInitializeUI(Bundle savedInstanceState) {}

	@Override
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean initial) {
		super.onInitializeUiRotated(savedInstanceState, initial);

		// Order matters: each view is bound before the update that reads it, and the lyric view is
		// initialized before onSongChanged gives it a song.
		mAlbumView = (AlbumArtView) getView().findViewById(R.id.art);
		updateAlbumArt();

		setupBuyButton();

		//bind song title and artist
		mSongTitleText = (TextView) getView().findViewById(R.id.song_title);
		mSongArtistText = (TextView) getView().findViewById(R.id.song_artist);
		// A TextView must be selected for marquee ellipsizing to scroll long text.
		if(mSongTitleText  != null) mSongTitleText.setSelected(true);
		if(mSongArtistText != null) mSongArtistText.setSelected(true);
		updateSongMetadata();

		PreferenceTools prefs = getPreferences();

		// setup the lyrics view
		mLyricView = (AnimatedLyricView) getView().findViewById(R.id.lyrics);
		mLyricView.initialize(new PlayerLyricFetcher(), prefs);

		ViewUtil.setOnClickListener(mLyricView.findViewById(R.id.sync_button), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sync screen gets the song attached to the loaded lyrics, read at click time.
				Song song = mLyricView.getLyrics().getSong();

				SyncLyricsFragment slf = new SyncLyricsFragment();
				slf.setArguments(song);

				getScreenNavigator().show(slf);
			}
		});

		// The lyric view gets a known song now instead of waiting for the next status change.
		if (getSong() != null) {
			// set the song to the lyric view
			onSongChanged(getSong(), initial);
		}
		// This clears mCurrentSong after onSongChanged set it, so getSong then falls back to the
		// song in mStatus.
		initializeLyricsPlayer(prefs);
	}

	protected void updateAlbumArt() {
		Song newSong = getSong();
		// Example: song_type 6 has bit 2 set, giving 256|9 = 265; song_type 1 gives 256|15 = 271.
		int albumArtMode = 256;
		// song type bit 2 selects the reduced set of album art sources
		if (newSong != null && 2 == (newSong.song_type & 2)) {
			albumArtMode |= 9;
		} else {
			albumArtMode |= 0xf;
		}
		mAlbumView.setDataMode(albumArtMode);
		mAlbumView.setSong(newSong);
	}
	
	protected void setupBuyButton() {
		View buyButton = findViewById(R.id.buy);	
		if(buyButton != null) {
			final PelvaZoAnalytics analytics = getAnalytics();
			
			// Enable the Buy button before we've checked that
			// we can actually purchase the song
			buyButton.setVisibility(View.VISIBLE);

			// Pro builds hide the button again; other builds open a ringtone search for whatever
			// getSong returns at click time.
			if (getFragmentActivity().getAppConfig().isBuildForPro()) {
				buyButton.setVisibility(View.GONE);
			} else {
				ViewUtil.setOnClickListener(buyButton, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TonesHubHelper.launchToneSearch(getActivity(),  TonesHubHelper.TonesHubCampaign.NOWPLAYING, getSong());
						analytics.logEvent(getAnalyticsScreenName(), "Get Ringtone", null, 0L);
						
					}
				});
			}
		}
		
	}

	/**
	 * Resets the current song, resumes the lyric view, and if the layout has a drawer, restores
	 * its position and attaches listeners that save each new position.
	 */
	private void initializeLyricsPlayer(final PreferenceTools prefs) {
		mCurrentSong = null;

		// tell the AnimatedLyricView that it has been resumed
		mLyricView.onActivityResume();
		mLyricView.autoHideView();

		LyricsSlidingDrawer partialDrawer = (LyricsSlidingDrawer)getView().findViewById(R.id.drawer);
		if (partialDrawer != null) {
			setDrawerPosition(partialDrawer, prefs);
			partialDrawer.setOnDrawerCloseListener(new LyricsSlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed(int newPartialPosition) {
					saveLyricDrawerPosition(newPartialPosition);
				}
			});
			partialDrawer.setOnDrawerOpenListener(new LyricsSlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened(int newPartialPosition) {
					saveLyricDrawerPosition(newPartialPosition);
					// Opening re-applies the last known playback position with force set, so the
					// lyrics line up again.
					setLyricViewPosition(mLastSongPosition, true);
				}
			});
			partialDrawer.setOnDrawerPartialOpenListener(new LyricsSlidingDrawer.OnDrawerPartialOpenListener() {
				@Override
				public void onDrawerPartialOpen(int newPartialPosition) {
					saveLyricDrawerPosition(newPartialPosition);
					setLyricViewPosition(mLastSongPosition, true);
				}
			});
		}
	}

	protected void setDrawerPosition(LyricsSlidingDrawer partialDrawer,
			PreferenceTools prefs) {
		// Zero means no saved position, so the drawer opens at partial index 1 instead.
		int pos = prefs.getLyricDrawerPosition();
		if (pos != 0) {
			partialDrawer.openPartial(pos);
		} else {
			partialDrawer.openPartialIndex(1);
		}
	}
	
	private void saveLyricDrawerPosition(int newPartialPosition) {
		getPreferences().setLyricDrawerPosition(newPartialPosition);
	}

	/**
	 * Returns 0 when no service interface is bound; the interface call itself may throw, so
	 * callers must handle Exception.
	 */
	protected int getDuration() throws Exception {
		if (getPlayerServiceInterface() != null) {
			return getPlayerServiceInterface().getDuration();
		}
		return 0;
	}

	/**
	 * Forwards service callbacks to this fragment; onResume adds it and onPause removes it, both
	 * only when readFromService is true.
	 */
	private final PlayerServiceListener mServiceListener = new PlayerServiceListener() {
		@Override
		public void onStatusChanged(MPDStatus status) {
			AbsPlayerActivity.this.onStatusChanged(status);
		}

		@Override
		public void onServiceConnected(MPDStatus status) {
			onServiceConnectedImpl(status);
		}

		@Override
		public void onPlayQueueChanged() {

		}
	};

	private void onServiceConnectedImpl(MPDStatus status) {
		if (status != null) {
			// Example: with LOCAL accepted, a LOCAL or IDLE status is stored; any other mode is
			// logged, shows the media player and is not stored.
			boolean realMode = (mAcceptedMode == status.mode || MPDStatus.MODE.IDLE == status.mode);
			if (!realMode) {
				Log.w("Status is not acceptable: " + status.mode);
				// Send the user back to the media player screen
				getFragmentActivity().getMediaPlayerHelper().showMediaPlayer( true );
				return;
			}
		}
		// A null status also reaches this point, and setMPDStatus ignores it.
		setMPDStatus(status);
	}

	/**
	 * Updates the lyrics scrolling for the new playback position.
	 */
	@Override
	public void onPositionChanged(long pos) {
		// Stored before the null check so the value survives until the lyric view exists.
		mLastSongPosition = pos;
		if (mLyricView != null) {
			setLyricViewPosition( (pos == -1) ? 0 : pos);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (readFromService()) {
			addPlayerServiceListener(mServiceListener);
			getFragmentActivity().getPlayerConnection().addPositionListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (readFromService()) {
			removePlayerServiceListener(mServiceListener);
			getFragmentActivity().getPlayerConnection().removePositionListener(this);
		}
	}

	public MPDStatus getMPDStaus() {
		return mStatus;
	}

	/**
	 * Error statuses show a toast and go back, yet the status is still stored. A song change runs
	 * on the handler later, and only if the fragment is still added and not being removed.
	 */
	public synchronized void setMPDStatus(final MPDStatus status) {
		if (status != null) {
			if (status.status == MPDStatus.STATUS.NO_PLAYABLE_FILES) {
				showNoPlayableFilesDialog();
			} else if (status.status == MPDStatus.STATUS.UNSUPPORTED_CODEC) {
				showUnsupportedCodecDialog();
			}
			// Compared with getSong, which prefers mCurrentSong, so a status repeating the shown
			// song posts nothing.
			boolean update = (mStatus == null || !getSong().equals(status.getSong()));
			if (update) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded() && isRemoving() == false) {
							onSongChanged(status.getSong(), true);
						}
					}
				});
			}
			// Assigned before the posted runnable runs, so getSong can already see the new status
			// song.
			mStatus = status;
		}
	}


	protected void setCurrentSong(Song song){
		mCurrentSong = song;
	}
	
	/**
	 * Stores the song, then refreshes the lyrics in the preferred language, the title and artist
	 * text, the screen title and the album art, each reading it back through getSong.
	 */
	public void onSongChanged(Song newSong, boolean update) {

		setCurrentSong( newSong );

		mLyricView.setSong( getSong(), getPreferences().getPreferredLanguageCode(), true );
		updateSongMetadata();
		notifyTitleChanged();
		updateAlbumArt();
	}

	protected void updateSongMetadata() {
		Song song = getSong();
		if(song == null) return;
		
		if(mSongTitleText != null) mSongTitleText.setText(getSong().title);
		if(mSongArtistText != null) mSongArtistText.setText(getSong().artist);
	}

	/**
	 * These three getters dereference mStatus, so they need a status to have arrived first.
	 */
	protected String getArtistName() {
		return mStatus.artist;
	}

	protected String getAlbumName() {
		return mStatus.album;
	}

	protected String getSongName() {
		return mStatus.title;
	}

	protected void showUnsupportedCodecDialog() {
		Toast.makeText(getActivity(), R.string.unsupported_file_type, Toast.LENGTH_LONG)
				.show();
		// After the toast the screen leaves, whatever the caller does next.
		goBack();
		return;
	}

	protected void showNoPlayableFilesDialog() {
		Toast.makeText(getActivity(), R.string.no_playable_files, Toast.LENGTH_LONG)
				.show();
		goBack();
		return;
	}

	protected long getLyricsStartPos() {
		return 0;
	}

	protected boolean isLandscapeMode() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	protected boolean isShuffleMode() {
		boolean shuffle = false;
		if ( getPlayerServiceInterface() != null ){
			 try {
				shuffle = getPlayerServiceInterface().getShuffle();
			} catch (Exception e) { }
		}
		return shuffle;
	}

	protected void onStatusChanged(MPDStatus status) {
		boolean statusChanged = true;
		// Read before setMPDStatus replaces mStatus: the first status, or one with a different
		// song, counts as changed.
		if (mStatus != null && getSong().equals(status.getSong())) {
			statusChanged = false;
		}
		setMPDStatus(status);

		switch (status.status) {
		case PLAYING:
			// Menus close only when the song changed; the title is refreshed on every PLAYING
			// status.
			if (statusChanged) {
				getFragmentActivity().closeOptionsMenu();
				getFragmentActivity().closeContextMenu();
			}
			notifyTitleChanged();

			break;
		case PLAYLIST_FINISHED:
			goBack();
			break;
		case SD_ERROR:
			Toast.makeText(getActivity(), R.string.no_music_to_paly_card_error, Toast.LENGTH_LONG).show();
			goBack();
			break;
		case BUFFERING:
			showBufferingProgress(status);
			break;
		case COMMUNICATIONS_ERROR:
			Song song = status.getSong();
			handleCommunicationsError(song);
			break;
		}
	}

	/**
	 * A null song shows nothing and keeps the screen. Local songs get a message naming artist and
	 * title joined by " - "; others get a generic error. Both then go back.
	 */
	protected void handleCommunicationsError(Song song) {
		if (song != null) {
			if (Song.isLocal(song.song_type)) {

				String msg = getString(R.string.error_loading_song) + " " + StringUtils.combineStrings(song.artist, song.title, " - ");
				Toast.makeText(getActivity(),  msg,	Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(getActivity(), R.string.communications_error, Toast.LENGTH_LONG).show();
			}
			goBack();
		}		
	}

	private void showBufferingProgress(final MPDStatus status) {
	}

	/**
	 * The forced variant is also gated on readFromService; the one-argument variant updates
	 * whenever the view exists.
	 */
	protected void setLyricViewPosition(long pos, boolean force) {
		if (mLyricView != null && readFromService() ) {
			mLyricView.setPosition(pos, force);
		}
	}

	protected void setLyricViewPosition(long pos) {
		if (mLyricView != null) {
			mLyricView.setPosition(pos);
		}
	}
	
	
	abstract protected String getPreviewCaller();

	public Song getSong() {
		// Precedence: explicitly set song, then the stored status's song, then null.
		return (mCurrentSong != null) ? mCurrentSong : ((mStatus != null) ? mStatus.getSong() :  null); 
	}

	public SongLyrics getSongLyrics() {
		// Null until the UI has bound the lyric view.
		return (mLyricView != null) ? mLyricView.getLyrics() : null;
	}
	
	protected Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (PLUS_ONE_BUTTON_REQUEST_CODE == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				getFragmentActivity().getAnalyticsWrapper().logMetric(9, 1L);
			}
		}
	}

	/**
	 * Lyric view callback that loads lyrics through the app's lyric cache, one request at a time.
	 */
	private class PlayerLyricFetcher implements LyricFetcher {
		@Override
		public void fetchLyrics(Song newSong, String language) {
			cancelFetching();
			// With a null song, or an empty or missing artist or title, no query is made; the
			// lyrics are marked as lacking song info.
			if (newSong == null || newSong.artist == null || newSong.artist.length() == 0
					|| newSong.title == null || newSong.title.length() == 0) {
				// no artist or title to look up
				mLyricView.getLyrics().setStatus(SongLyrics.STATUS_NOT_ENOUGH_SONG_INFO);
			} else {

				final CacheDataHandler<Lyric> dataHandler = new CacheDataHandler<Lyric>() {
					@Override
					public void onStartLoad() {
					}

					@Override
					public void onStopLoad() {
					}

					@Override
					public void onCacheDataReady(Lyric item) {
						// Once lyrics arrive they jump straight to the last known position, -1
						// mapped to 0.
						mLyricView.setLyric(null, item);
						mLyricView.setPosition((mLastSongPosition == -1) ? 0 : mLastSongPosition);
					}

					@Override
					public void onCacheDataError(NetworkDataError error, int errorCause) {
						// Errors reach the view as an error with no lyric.
						mLyricView.setLyric(error, null);
					}
				};

				// The handle is kept so the next fetch or cancelFetching can stop this request.
				mLyricFetcher = getFragmentActivity().getDataCache().getLyricCache().getLyrics(newSong, language, dataHandler);
			}
		}

		@Override
		public void cancelFetching() {
			if (mLyricFetcher != null) {
				mLyricFetcher.cancel();
				mLyricFetcher = null;
			}
		}
	}

	@Override
	public Mode getFragmentBacklightMode() {
		return KeepBacklight.Mode.PLAYER;
	}

	protected abstract boolean isPurchasingEnabled();
}
