/*
 * Base activity for a music player screen. After the subclass's onCreate has set the layout,
 * onPostCreate binds the transport buttons, slider, time labels, lyric view, ad view and album
 * art. Subclasses push playback state in through setMPDStatus, setPosition and
 * setBufferingProgress, and they implement control actions, seeking and deletion. The last
 * accepted status is kept in mStatus, and the menu-style actions (blip, playlists, ringtone, maps,
 * community, videos, settings) read the current song from it. onActivityResult reloads lyrics
 * after a language change or a sync, and a Flurry session spans onStart to onStop.
 */
package com.pelvazo.lyricplayer.android.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.advertisement.Advertisement;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ILyricsView;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.activity.LanguageSelectionActivity;
import com.pelvazo.lyricplayer.android.common.dialog.CreatePlaylistDialog;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistSelectionDialog;
import com.pelvazo.lyricplayer.android.common.dialog.QuestionDialog;
import com.pelvazo.lyricplayer.android.community.external.BlipActivity;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.views.AdView;
import com.pelvazo.lyricplayer.android.views.AlbumView;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;

/**
 * The class is abstract and does not define onLongClick or onTouch, so concrete subclasses must
 * supply them along with the abstract methods.
 */
public abstract class AbsMusicPlayer extends Activity implements View.OnClickListener, HorizontalSlider.OnProgressTouchEvent, View.OnLongClickListener, View.OnTouchListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * how to refresh lyrics.
	 */
	private static final int REQUEST_SETTINGS = 1;
	private static final int REQUEST_SONG_DETAILS = 2;
	private static final int REQUEST_CODE_CHANGE_LANGUAGE = 3;
	private static final int REQUEST_LYRIC_SYNC = 4;
	
	/** Time for ad swap */
	private static final int AD_ROTATION_DELAY = 1 * 60 * 1000;	// 1 minute
	
	/**
	 * Stored as Integer view tags by registerButton and handed back to onMusicControlClicked by
	 * onClick.
	 */
	protected static final int CONTROL_PLAY_PAUSE = 0x01;
	protected static final int CONTROL_SKIP_FORWARD = 0x02;	
	protected static final int CONTROL_SKIP_BACKWARDS = 0x03;
	protected static final int CONTROL_STOP = 0x04;
	
	/**
	 * Minimum widths, scaled by AndroidUtils, that setDuration gives both time labels: 30 for
	 * durations up to one hour, 50 beyond.
	 */
	private static final int TIME_WIDTH_SHORT = 30;
	private static final int TIME_WIDTH_LONG = 50;
	
	private boolean mAdEnabled = false;

	/**
	 * Starts as an empty status and is replaced whole at the end of each setMPDStatus. Playlist,
	 * ringtone, blip and navigation actions read the song and song_id from it.
	 */
	private MPDStatus mStatus = new MPDStatus();
	
	private View mPauseButton;
	private View mSkipBack;
	private View mSkipForward;
	private View mStopButton;
	private AlbumView mAlbumView;
	
	private HorizontalSlider mProgress;
	private TextView mTxtPosition;
	private TextView mTxtDuration;
	private ProgressBar mProgBuffering;
	
	/**
	 * True while the user drags the slider, so that setPosition and setBufferingProgress do not
	 * overwrite the dragged position.
	 */
	private boolean mSuspendProgUpdates = false;
	
	private ILyricsView mLyricView;
	private AdView mAdView;
	/**
	 * Last duration applied; -1 means none yet, so the first setDuration call with a real duration
	 * always updates the views.
	 */
	private long mDur = -1;
	
	/**
	 * Language code captured when settings open; REQUEST_SETTINGS compares it with the current
	 * default to see whether lyrics must reload.
	 */
	private String mTempLanguage;
    
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before content is set, so subclasses have to call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs after the subclass's onCreate has inflated the layout, which is why every
		// findViewById lookup is done here rather than in onCreate.
		setupButtons();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mLyricView = (ILyricsView) findViewById(R.id.music_lyric_view);
		mAdView = (AdView)findViewById(R.id.music_ad_view);
		mProgress = (HorizontalSlider)findViewById(R.id.music_progress);
		mAlbumView = (AlbumView) findViewById(R.id.music_album_art);
		mTxtPosition = (TextView)findViewById(R.id.music_text_position);
		mTxtDuration = (TextView)findViewById(R.id.music_text_duration);
		mProgBuffering = (ProgressBar)findViewById(R.id.music_progress_buffering);

		// Applies the no-data mode once, now that the lyric and ad views exist; onResume repeats
		// it.
		setViewsDataUsage(isNoDataMode());
		

		
		if (mProgress != null) {
			mProgress.setOnProgressTouchEventListener(this);
		}
		
		if(mAlbumView != null) {
			mAlbumView.setPrivateCache(null);
			
			mAlbumView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					viewTouched();
				}
			});
		}		
		
		// Unlike the other views, mAdView is used without a null check, so the layout must contain
		// music_ad_view.
		mAdView.setOnAdClickListener(new AdView.OnAdClickListener() {
			public boolean onClick(Advertisement ad, Song song) {
				FlurryAgent.getInstance().onEvent("Clicked Ad");
				ad.registerClick(song, mLyricView.hasLyrics(), AbsMusicPlayer.this, AbsAppConfigSettings.getInstance().getDeviceId());
				return true;
			}
		});
	}
	
	/**
	 * Flips the stored preference and applies it at once, so the choice persists across screens.
	 */
	protected void toggleLyricViewDisplay() {
		boolean flag = !MainPreferencesBaseActivity.isLyricsViewDisplayEnabled(this);
		MainPreferencesBaseActivity.setLyricsViewDisplayFlag(this, flag);
		setLyricViewVisibility(flag);
	}
	
	private void setLyricViewVisibility(boolean value) {
		if(!value) { disableLyricView(); }
		else { 	enableLyricView(); }
	}
	
	private void enableLyricView() {
		// A song with lyricsDisabled never shows the lyric view, whatever the preference says.
		if(!mStatus.getSong().lyricsDisabled) {
			if(mLyricView != null && mStatus != null) { 
				mStatus.lyricsGroupId = mLyricView.getLyricsGroupId(); 
			} // set group id if possible
			// Acting only when the view is disabled keeps repeated setMPDStatus calls from
			// reloading the song on every status update. The song is loaded with the last argument
			// true when the view is shown.
			if(!mLyricView.isEnabled()) {
				mLyricView.setVisibility(View.VISIBLE);
				mLyricView.setEnabled(true);
				mLyricView.autoHideView();
				
				if(mStatus != null) {				
					mLyricView.setSong(mStatus.getSong(), 
								LanguageServer.getInstance(this).getDefaultLanguage().languageCode,
								true);
				}
			}
		}
	}

	private void disableLyricView() {
		// Does nothing if the view is already disabled; it only hides the view and disables it,
		// leaving its song as is.
		if(mLyricView.isEnabled()) {
			mLyricView.setVisibility(View.INVISIBLE);
			mLyricView.setEnabled(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ads stop while the activity is paused; onResume turns them back on through
		// setViewsDataUsage.
		if (mAdView != null) {
			mAdView.setEnabled(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setViewsDataUsage(isNoDataMode());
		if (mLyricView != null) { 
			mLyricView.restoreViewState();
		}
	}
	
	private void setViewsDataUsage(boolean no_data) {
		if (mLyricView != null) {
			mLyricView.setCacheOnly(no_data);
		}
		if (mAdView != null) {
			// The ad view is enabled only when the configuration allows ads and no-data mode is
			// off.
			mAdView.setEnabled(AbsAppConfigSettings.getInstance().isAdsEnabled() ? !no_data : false);
		}
	}
	
	/**
	 * Empty hook that subclasses may override.
	 */
	protected void onAdVisibilityChanged(boolean visible) {
		
	}
	
	public boolean isAdAvailable() {
		return mAdEnabled;
	}
	
	public View getPauseButton() { return mPauseButton; }
	public View getSkipBackButton() { return mSkipBack; }
	public View getSkipForwardButton() { return mSkipForward; }
	public View getStopButton() { return mStopButton; }
	
	public ILyricsView getLyricView() { return mLyricView; }
	
	public AdView getAdView() { return mAdView; }
	public HorizontalSlider getProgressBar() { return mProgress; }
	public AlbumView getAlbumView() { return mAlbumView; }
	
	public boolean isProgressSuspended() { return mSuspendProgUpdates; }
	
	public MPDStatus getStatus() {
		return mStatus;
	}
	
	/**
	 * Any button absent from the layout is skipped by registerButton, so layouts may omit some
	 * controls.
	 */
	private void setupButtons() {
		mPauseButton = findViewById(R.id.music_pause_play);
		mSkipBack = findViewById(R.id.music_skip_backward);
		mSkipForward = findViewById(R.id.music_skip_forward);
		mStopButton = findViewById(R.id.music_stop);
		
		registerButton(mPauseButton, CONTROL_PLAY_PAUSE);
		registerButton(mSkipBack, CONTROL_SKIP_BACKWARDS);
		registerButton(mSkipForward, CONTROL_SKIP_FORWARD);
		registerButton(mStopButton, CONTROL_STOP);
	}
	
	private void registerButton(View v, int tag) {
		if(v != null) {
			v.setOnClickListener(this);
			v.setTag(Integer.valueOf(tag));
		}
	}

	abstract public boolean isNoDataMode();

	/**
	 * Only views tagged by registerButton carry an Integer tag; a click on any other view using
	 * this listener is ignored.
	 */
	public void onClick(View v) {
		Object tag = v.getTag();
		if(tag instanceof Integer) {
			onMusicControlClicked((Integer)tag);
		}
	}	
	
	/** Music control actions. Sub-classes must override this */
	public abstract void onMusicControlClicked(int action);
	
	/**
	 * DOWN and MOVE suspend updates and show the dragged time. UP seeks and then resumes updates.
	 * CANCEL resumes without seeking. viewTouched runs for every event, including ones of other
	 * types.
	 */
	public void onProgressMouseEvent(View v, MotionEvent event, long progress) {
		viewTouched();		
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mSuspendProgUpdates = true;;
				updatePositionText(progress);
				return;
			case MotionEvent.ACTION_UP:
				seekToPosition(progress, false);
				mSuspendProgUpdates = false;
				return;
			case MotionEvent.ACTION_CANCEL:
				mSuspendProgUpdates = false;
		}
	}	
	
	/** Seek to the given position */
	public abstract void seekToPosition(long pos, boolean fromVolume);;
	
	/**
	 * A song with neither artist nor title hides the lyric view; otherwise the preference decides.
	 * Either error status shows a toast and finishes the activity.
	 */
	public synchronized void setMPDStatus(MPDStatus status) {		
		if((status.getSong() != null) &&
		   (!StringUtils.hasChars(status.getSong().artist)) &&
		   (!StringUtils.hasChars(status.getSong().title))) {
			disableLyricView();
		}
		else if(MainPreferencesBaseActivity.isLyricsViewDisplayEnabled(this)) {
			enableLyricView();
		}
		else {
			disableLyricView();
		}		
		
		if (status.status == MPDStatus.STATUS.NO_PLAYABLE_FILES) {
			showNoPlayableFilesDialog();
		}
		else if (status.status == MPDStatus.STATUS.UNSUPPORTED_CODEC) {
			showUnsupportedCodecDialog();
		}

		if (mLyricView != null) {
			// The group id is copied onto the incoming status before setSong is called with the
			// last argument false.
			status.lyricsGroupId = mLyricView.getLyricsGroupId();
			mLyricView.setSong(status.getSong(), LanguageServer.getInstance(this).getDefaultLanguage().languageCode, false); // this sets the group id
		}

		// A different song goes through onSongChanged, which sets the duration only when it is
		// positive. For the same song, only a changed duration is applied.
		if (!mStatus.getSong().equals(status.getSong())) {
			onSongChanged(mStatus, status);
		} else if (mStatus.duration != status.duration) {
			setDuration(status.duration);
		}		

		// Capture the new values
		mStatus = status;
	}

	/** Called when the song changes */
	public void onSongChanged(MPDStatus status_old, MPDStatus status_new) {
		// Album art source: a radio stream (song_type 2 or 6, say) uses the SD card cache, other
		// songs use local files. Network is added unless no-data mode is on, in which case
		// DATA_MODE_NONE is added instead.
		Song s = status_new.getSong();
		
		if(mAlbumView != null) {
			if(s != null) {
				// bit 2 marks a radio stream; 4 allows caching when data use is on
				if(2 == (s.song_type & 2)) {
					mAlbumView.setDataModeFlag(AlbumView.DATA_MODE_SDCARD_CACHE | (isNoDataMode() ? AlbumView.DATA_MODE_NONE : AlbumView.DATA_MODE_NETWORK));
				}
				else {
					mAlbumView.setDataModeFlag(AlbumView.DATA_MODE_LOCAL | (isNoDataMode() ? AlbumView.DATA_MODE_NONE : AlbumView.DATA_MODE_NETWORK));
				}
			}
			mAlbumView.setSong(s);
		}
		
		setArtistAndTitleUi(s);
			
		// The song is dereferenced here without the null check used for the album view.
		if(s.lyricsDisabled) { // lyrics are disabled
			setLyricViewVisibility(false);
		}	
		
		// A zero or negative duration leaves the previously shown duration in place.
		if (status_new.duration > 0) {
			setDuration(status_new.duration);
		}
		
		mAdView.setSong(s);
	}
	
	/** Set the artist and title UI elements. Usually include a marquee or text view */
	protected abstract void setArtistAndTitleUi(Song s);

	/**
	 * Each part present gets a trailing " - ": artist "A" with title "T" gives "A - T - ", and a
	 * radio station name comes first. "<unknown>" artist or title is skipped, and the path is used
	 * only when nothing else was added.
	 */
	protected StringBuilder getLabel(Song s) {
		StringBuilder label = new StringBuilder();

		if (StringUtils.hasChars(s.radio_station_name)) {
			label.append(s.radio_station_name + " - ");
		}
	
		if (StringUtils.hasChars(s.artist) && !"<unknown>".equals(s.artist)) {
			label.append(s.artist + " - ");
		}

		if (StringUtils.hasChars(s.title) && !"<unknown>".equals(s.title)) {
			label.append(s.title + " - ");
		}

		if(!StringUtils.hasChars(label.toString()) && StringUtilsExtended.hasChars(s.path)) {
			label.append(s.path);
		}
		
		return label;
	}

	/** Set the duration of the currently playing file */
	public void setDuration(long dur) {
		// Example: 3,700,000 ms is above one hour (3,600,000 ms), so both labels get width 50;
		// 200,000 ms keeps 30. Equal widths keep the position and duration labels aligned. The
		// slider max is also set in milliseconds.
		if(dur != mDur) {
			int minW = TIME_WIDTH_SHORT;
			
			if(dur > DateUtils.HOUR_IN_MILLIS) { minW = TIME_WIDTH_LONG; }
			if(mTxtDuration != null) {
				mTxtDuration.setMinWidth(AndroidUtils.getScaledPixels(this, minW));
			}
			if(mTxtPosition != null) {
				mTxtPosition.setMinWidth(AndroidUtils.getScaledPixels(this, minW));
			}
			
			mDur = dur;
			
			if(mProgress != null) {
				mProgress.setMax(dur); // in milliseconds
			}
			
			if(mTxtDuration != null) {
				mTxtDuration.setText(StringUtilsExtended.getFormattedTime(dur));
			}
		}
	}
	
	/** Set the position of the currently playing file */
	public void setPosition(long pos) {
		// The lyric view always gets the position, even during a drag, so lyrics keep following
		// playback while the slider is held.
		if(mLyricView != null) {
			mLyricView.setPosition(pos);
		}
		if(!mSuspendProgUpdates) {
			// Position is in milliseconds
			if(mProgress != null) {
				mProgress.setProgress(pos);
			}
			
			if (mTxtPosition != null) {
				updatePositionText(pos);
			}
		}
	}
	
	public void setBufferingProgress(long progress) {
		if (!mSuspendProgUpdates) {
			if(mProgress != null) {
				mProgress.setSecondaryProgress(progress);
			}
		}
	}
	
	public void updatePositionText(long pos) {
		// No null check on mTxtPosition, and onProgressMouseEvent calls this during drags, so
		// layouts with a slider need the position label.
		mTxtPosition.setText(StringUtilsExtended.getFormattedTime(pos));
	}
	
	public void setShowBuffering(boolean b) {
		if (mProgBuffering != null) {
			// GONE rather than INVISIBLE, so the spinner takes no layout space when hidden.
			mProgBuffering.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}
	
	public abstract void viewTouched();
	
	/**
	 * Fails with a toast when the status's artist or title is missing or "<unknown>". Otherwise it
	 * copies the lyric group id into the status and passes the song as a Parcelable to
	 * BlipActivity.
	 */
	public void blipSong() {
		if(!StringUtils.hasChars(mStatus.artist) || 
		   !StringUtils.hasChars(mStatus.title) ||
		   "<unknown>".equals(mStatus.artist) ||
		   "<unknown>".equals(mStatus.title)) {
			Toast.makeText(this, R.string.blip_no_song_info, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent i = new Intent(this, BlipActivity.class);
		if(mLyricView != null) { 
			mStatus.lyricsGroupId = mLyricView.getLyricsGroupId(); 
		} // set group id if possible
		i.putExtra("song", (Parcelable)mStatus.getSong());
		startActivity(i);
	}
	
	/**
	 * An empty name shows an error. A name that already exists asks before adding the current song
	 * to that playlist. Any other name creates a new playlist and adds the song to it.
	 */
	private final CreatePlaylistDialog.OnCreatePlaylist onCreatePlaylist = new CreatePlaylistDialog.OnCreatePlaylist() {
		public void createPlaylist(String playlistName) {
			if (!StringUtilsExtended.hasChars(playlistName)) {
				MessageDialog.showOk(
					new ErrorDialog(AbsMusicPlayer.this),
					getString(R.string.playlist_name_empty)
				);
				return;
			}

			final Integer playlistId = MediaStoreUtils.getPlaylistId(AbsMusicPlayer.this, playlistName);
			if(playlistId != null) {
				MessageDialog.showYesNo(
					new QuestionDialog(AbsMusicPlayer.this),
					String.format(
						getResources().getString(R.string.playlist_already_exists_new),
						playlistName
					),
					new Runnable() {
						public void run() {
							FlurryAgent.getInstance().onEvent("playlist created");
							MediaStoreUtils.addSongsToPlaylist(
								AbsMusicPlayer.this,
								new int[] { mStatus.song_id },
								playlistId
							);
						}
					},
					null
				);
			}
			else {
				MediaStoreUtils.addSongsToPlaylist(
					AbsMusicPlayer.this,
					new int[] { mStatus.song_id },
					MediaStoreUtils.createPlaylist(AbsMusicPlayer.this, playlistName)
				);					
			}
		};
	};
	
	public void addSongPlaylist() {
		// Index 0 of ids is -1, meaning "create new". The dialog's row index is used directly on
		// ids, so its rows must follow the same order as the playlist cursor.
		final int[] ids = getPlaylistIds();		
		showDialog(
			PlaylistSelectionDialog.display(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(ids[which] < 0) {
						showDialog(CreatePlaylistDialog.display(onCreatePlaylist));
					}
					else {
						MediaStoreUtils.addSongsToPlaylist(
								AbsMusicPlayer.this,
								new int[] { mStatus.song_id },
								ids[which]
							);
					}
				}
			})
		);
	}
	
	public void setAsRingtone() {
		// setRingtone returns the song title on success or null on failure, and that choice
		// selects which toast is shown.
		final String title = MediaStoreUtils.setRingtone(this, mStatus.song_id);
		
		if(title != null) {
			String message = getString(R.string.ringtone_set, title);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		else {
			String message = getString(R.string.ringtone_failed);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();					
		}
	}

	/**
	 * Builds the two playlist dialogs; onPrepareDialog then refreshes them each time they are
	 * shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
			case R.id.dialog_create_playlist: {
				dialog = new CreatePlaylistDialog(this);
				break;
			}
			case R.id.dialog_add_to_playlist: {
				dialog = new PlaylistSelectionDialog(this);
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
			case R.id.dialog_create_playlist: {
				((CreatePlaylistDialog)dialog).prepare(this);
				break;
			}
			case R.id.dialog_add_to_playlist: {
				((PlaylistSelectionDialog)dialog).prepare();
				break;
			}
		}
	}
	
	/**
	 * Column 0 of each playlist row fills the array from index 1 onward. Example: three playlists
	 * give [-1, p1, p2, p3]; a null cursor gives just [-1].
	 */
	private int[] getPlaylistIds() {
		Cursor c = MediaCursorFetcher.getPlaylists(this, null);
		final int size = (c != null) ? c.getCount() : 0;
		int[] ids = new int[size + 1];
		
		ids[0] = -1;	// "create new"
		if(size > 0) {
			int i = 1;
			
			if(c.moveToFirst()) {
				do {
					ids[i]= c.getInt(0);
				} while(c.moveToNext() && (++i < ids.length));
			}
		}
		if(c != null) {
			c.close();
		}
		
		return ids;
	}
	
	/** Re-sync song - launch resync activity **/
	public void resyncSong() {

		// only load SyncActivity if lyrics exist
		if (!mLyricView.hasLyrics()) return;

		// mLyricView is dereferenced in the check above without a null test. A result code of 1
		// from the sync screen reloads the lyrics.
		Intent i = new Intent(this, LyricSyncActivity.class);
		i.putExtra("song", (Parcelable)mStatus.getSong());
		startActivityForResult(i, REQUEST_LYRIC_SYNC);
	}

	/** Show music maps */
	public void loadMusicMaps() {
		if(AbsAppConfigSettings.getInstance().supportsMaps()) {
			// The maps activity is named by string and launched only when the configuration
			// supports maps. The player finishes after launching it.
			ComponentName component = new ComponentName(getPackageName(), "com.pelvazo.lyricplayer.android.community.maps.MusicMapActivity");
			Intent i = new Intent();
			i.setAction("com.pelvazo.intent.LAUNCH_MAP");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setComponent(component);
			
			Song s = mStatus.getSong();
			i.putExtra("artist", s.artist);
			i.putExtra("title", s.title);
			
			startActivity(i);
			finish();
		}
	}
	
	
	/** Start shout wall activity for song, finishes current activity **/
	public void loadShoutWall() {
		// Opens the main activity on the community profile tab for the current song's artist and
		// title.
		Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());

		// send user to community profile
		i.putExtra("set_tab", "com_profile");

		Song song = mStatus.getSong();
		i.putExtra("prof_artist", song.artist);
		i.putExtra("prof_song", song.title);

		startActivity(i);
		finish();
	}

	/** Start community activity **/
	public void loadCommunity() {
		Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
		i.putExtra("set_tab", "com_main");
		startActivity(i);
		finish();
	}
	
	protected void launchChangeLanguageMenu() {
		Intent i = new Intent(this, LanguageSelectionActivity.class);
		startActivityForResult(i, REQUEST_CODE_CHANGE_LANGUAGE);
	}
	
	public void findVideos() {
		// Unlike the community and maps actions, this leaves the player running.
		Song s = mStatus.getSong();
		
		Intent i = new Intent(this, AbsMainActivity.getMainActivityClass());
		i.putExtra("set_tab", "video_results");
		
		i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, s.artist);
		i.putExtra(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, s.title);
		
		startActivity(i);
	}

	protected void showSongDetails(boolean showStore, boolean cacheArt) {
		final Intent i;
		try {
			// The details class is looked up by name at runtime; if it is missing, an
			// AssertionError is thrown instead of an activity starting.
			i = new Intent(this, Class.forName("com.pelvazo.lyricplayer.android.common.activity.SongDetailsActivity"));
		} catch (ClassNotFoundException e) {
			throw new AssertionError();
		}
		i.putExtra("store", showStore);
		i.putExtra("cache_art", cacheArt);
		startActivityForResult(i, REQUEST_SONG_DETAILS);
	}
	
	public void deleteCurrentSong() {
		// Asks with the singular form of the delete text. Yes passes the current song to the
		// subclass's deleteSong, and no does nothing.
		MessageDialog.showYesNo(
			new QuestionDialog(this),
			getResources().getQuantityString(R.plurals.N_delete_songs, 1),
			new Runnable() {
				public void run() {
					deleteSong(mStatus.getSong());
				}
			},
			new Runnable() {
				public void run() {
				}
			}
		);
	}
	
	protected abstract void deleteSong(Song song);
	
	public void loadSettings() {
		// Recorded before settings open so that REQUEST_SETTINGS can detect a language change on
		// return.
		mTempLanguage = 
			LanguageServer.getInstance(this).getDefaultLanguage().languageCode;

		Intent i = new Intent(this, MainPreferencesBaseActivity.getMainPreferencesActivityClass());
		startActivityForResult(i, REQUEST_SETTINGS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_SETTINGS: {
				// Reloads lyrics, with the last argument false, only when the default language
				// differs from the one saved when settings opened.
				if (mTempLanguage != null && 
					!mTempLanguage.equals(LanguageServer.getInstance(this).getDefaultLanguage().languageCode)) {
					mLyricView.setSong(mStatus.getSong(),
									LanguageServer.getInstance(this)
									.getDefaultLanguage().languageCode, false);
				}
				break;
			}
			case REQUEST_SONG_DETAILS: {
				// song details asked for a resync
				if (resultCode == 1) {
					resyncSong();
				}
				break;
			}
			case REQUEST_CODE_CHANGE_LANGUAGE: {
				// language was changed
				if(resultCode == 4400) {
					mLyricView.setSong(mStatus.getSong(),
										LanguageServer.getInstance(this).getDefaultLanguage().languageCode,
										true);
				}
				break;
			 }
			case REQUEST_LYRIC_SYNC: {
				if (resultCode == 1) {
					// refresh lyrics
					mLyricView.setSong(mStatus.getSong(),
										LanguageServer.getInstance(this).getDefaultLanguage().languageCode,
										true);

				}
				break;
			}
		}
	}

	protected void showUnsupportedCodecDialog() {
		// Both status errors only show a long toast and then close the player.
		Toast.makeText(this, R.string.unsupported_file_type, Toast.LENGTH_LONG).show();
		finish();
	}
	
	protected void showNoPlayableFilesDialog() {
		Toast.makeText(this, R.string.no_playable_files, Toast.LENGTH_LONG).show();
		finish();
	}
	
	    @Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so the session spans the visible lifetime of the
		// activity.
		FlurryAgent.getInstance().onStartSession(this, getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.getInstance().onEndSession(this);
	}
}
