/*
 * Shows a song found by song ID as a child screen of a tabbed parent, with header text, album art
 * and lyrics that follow a locally advanced playback position. onCreate takes the song and
 * starting position from a bundle, records a scrobble on a background thread and builds the UI. A
 * Handler tick then advances mPosition every 250 ms while the screen is resumed. In landscape,
 * taps toggle a popup control dialog that hides itself after two seconds; in portrait, tapping the
 * lyrics opens full-screen lyrics. Sharing needs a verified user and otherwise loops back through
 * a login dialog.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.gigya.socialize.android.GSAPI;
import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.gigya.GigyaTool;
import com.pelvazo.common.gigya.Status;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.preferences.PreferenceTools;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.ScrobbleUploader;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.LanguageSelectionActivity;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsActivity;
import com.pelvazo.lyricplayer.android.common.dialog.LoginDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.listeners.DiscoverMapActivity;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.player.LyricFullScreenActivity;
import com.pelvazo.lyricplayer.android.player.SongIdPlayerControlDialog;
import com.pelvazo.lyricplayer.android.preferences.MainPreferencesBaseActivity;
import com.pelvazo.lyricplayer.android.tips.ResourceTip;
import com.pelvazo.lyricplayer.android.tips.SongIDNoShareCondition;
import com.pelvazo.lyricplayer.android.tips.TipsList;
import com.pelvazo.lyricplayer.android.video.MainVideoActivity;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.AnimatedLyricView;

import java.util.ArrayList;

public class SongIdPlayer extends AbsActivity implements ChildActivity {

	private Song mSong;
	/**
	 * Playback offset in milliseconds: it starts from the bundle's id_pos, grows by wall-clock
	 * time in updatePosition and is written back by onChildSaveInstanceState.
	 */
	private long mPosition;

	private static final int REQUEST_CODE_CHANGE_LANGUAGE = 2;

	/**
	 * One Handler carries both the lyric tick and the auto-hide of the popup controls, so
	 * removeCallbacks for one runnable leaves the other pending.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Interval of the lyric tick in milliseconds, giving about four position updates per second.
	 */
	protected static final long REFRESH_DELAY = 250;	
	private AlbumArtView mAlbumArtView;
	private AnimatedLyricView mLyricView;

	/**
	 * Wall-clock time of the previous tick; 0 means no tick has run yet, so the first tick only
	 * records the time.
	 */
	private long mLastUpdate;

	private ImageButton mListenersMap;

	private View mMenuButton;
	private ImageButton mBlip;
	private View.OnClickListener mMapClickListener;
	
	/**
	 * Kept so onParentConfigChanged can tell that a login was in progress and reopen it after the
	 * layout is rebuilt.
	 */
	private LoginDialog mLoginDialog;

	/**
	 * Created once in onCreateDialog and then reused by showDialog; it stays null until the
	 * controls are first shown in landscape.
	 */
	private SongIdPlayerControlDialog mPopupControls;

	private static final long PRESSED_STATE_HIDE_DELAY = 2 * 1000;

	/**
	 * Each run updates the position and posts itself again, so it keeps running until
	 * stopLyricsUpdates removes it.
	 */
	private final Runnable mLyricUpdate = new Runnable() {
		@Override
		public void run() {
			updatePosition();

			// update again until this runnable is stopped.
			mHandler.postDelayed(this, REFRESH_DELAY);
		}
	};

	
	private final Runnable hideControlState = new Runnable() {
		@Override
		public void run() {
			hidePopupControls();
		}
	};
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		// Saved state wins; without it the bundle comes from the parent's extras for this screen,
		// then from the parent's last recorded state.
		if (b == null) {
			//Try to retrieve the extra data. If failed then we use the last known state.
			b = ((ActivityController)getParent()).getExtras("con_song_id_player");
			if (b == null) {
				b = ((ActivityController)getParent()).getMostRecentState("con_song_id_player");
			}
			// initializeUI dereferences mSong, so with no bundle at all the screen goes back
			// before building anything.
			if (b == null) {
				//No data available: go back one level
				((ActivityController) getParent()).goBack();
				return;
			}
		}
		
		// These are the keys onChildSaveInstanceState writes, so a recreated screen resumes at the
		// saved offset.
		mPosition = b.getLong("id_pos");
		mSong = (Song) b.getParcelable("id_song");

		initializeUI();
		
		if (mSong != null) {
			// The last argument turns the millisecond position into whole seconds: with mPosition
			// 61,500 the cast gives 61,501 and integer division by 1000 gives 61.
			final ScrobbleEvent event = new ScrobbleEvent(PreferenceTools.getDeviceLastKnownLocation(this), mSong, mPosition, "songid", 
					(int)(mPosition+1) / 1000);
			// Runs off the UI thread; within it the event is queued before the upload is
			// triggered.
			new Thread(new Runnable() {
				public void run() {
					ScrobbleQueue.placeServiceEvent(SongIdPlayer.this, event);
                    ScrobbleUploader.triggerUpload(SongIdPlayer.this, 
                        ((LyricPlayerLib) getApplication()).getPelvaZoProtocol(),
                        User.getInstance(SongIdPlayer.this),
                        AbsAppConfigSettings.getInstance().getApiKey(), 
                        AbsAppConfigSettings.getInstance().getApiSecret(), 
                        AbsAppConfigSettings.getInstance().getDeviceId());
                }
			}).start();
		}

		Bundle resultBundle = ((SmpTabbedActivity) getParent()).getExternalDataBundleFor("con_song_id_player");
		if (resultBundle != null) {
			if (resultBundle.getBoolean("resync", false)) {
			}
		}
	}

	@Override
	public void onChildSaveInstanceState(Bundle icicle) {
		icicle.putLong("id_pos", mPosition);
		icicle.putParcelable("id_song", mSong);
	}

	@Override
	public Object onChildRetainObject() {
		return null;
	}
	
	/**
	 * The tick stops here and restarts in onResume. mLastUpdate is not reset, so the first tick
	 * after resuming also adds the time spent paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLyricsUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startLyricsUpdates();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		showInitialControls();
	}

	/**
	 * In landscape only, acts like a tap so the popup controls appear briefly at start and then
	 * hide after PRESSED_STATE_HIDE_DELAY.
	 */
	private void showInitialControls() {
		if (isLandscapeMode()) {
			viewTouched();
		}
	}

	
	/**
	 * Rebuilds the whole view tree and rewires every listener, and runs both on create and on each
	 * parent configuration change, so it must stay safe to repeat. Optional views are null-checked
	 * because the layout for the current orientation may omit them; the album art and lyric views
	 * are used without checks.
	 */
	private void initializeUI() {

		setContentView(R.layout.now_playing_songid);

		View view;

		view = findViewById(R.id.scrubber_bar);
		if (view != null)
			view.setVisibility(View.GONE);

		mListenersMap = (ImageButton) findViewById(R.id.button_map);
		mMenuButton = (ImageButton) findViewById(R.id.button_menu);
		mBlip = (ImageButton) findViewById(R.id.button_blip);
		
		findViewById(R.id.error_message).setVisibility(View.GONE);
		findViewById(R.id.music_album_art).setVisibility(View.VISIBLE);
		
		view = findViewById(R.id.nowplaying_lyrics);
		if (view != null)
			view.setVisibility(View.VISIBLE);

		if (mMenuButton != null) {
			mMenuButton.setVisibility(View.VISIBLE);
		}
		view = findViewById(R.id.nowplaying_header);
		if (view != null)
			view.setVisibility(View.VISIBLE);
		if (mListenersMap != null)
			mListenersMap.setVisibility(View.VISIBLE);
		if (mBlip != null)
			mBlip.setVisibility(View.VISIBLE);

		((SmpTabbedActivity) getParent()).getTabHeader().getSongText1().setText(
				mSong.title);
		((SmpTabbedActivity) getParent()).getTabHeader().getSongText2().setText(
				mSong.artist);

		if (((SmpTabbedActivity) getParent()).getTabHeader().getByText() != null) {
			((SmpTabbedActivity) getParent()).getTabHeader().getByText().setVisibility(
					View.VISIBLE);
		}

		mAlbumArtView = (AlbumArtView) findViewById(R.id.music_album_art);
		mAlbumArtView.setSong(mSong);

		if (mListenersMap != null) {
			mMapClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String codeName = getCodeName();
					TwAnalytics.getInstance().logSimpleEvent(SongIdPlayer.this, codeName, "map_button");
					launchMaps();
				}
			};
			mListenersMap.setOnClickListener(mMapClickListener);
		}
		
		if (mBlip != null) mBlip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blipSong();				
			}
		});

		
		if (mMenuButton != null) {
			mMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showContextMenu(v);
				}
			});
		}

        mLyricView = (AnimatedLyricView) findViewById(R.id.music_lyric_view);
        // Lyrics load in the user's default language; onActivityResult repeats this call after a
        // language change.
        mLyricView.setSong(mSong, LanguageServer.getInstance(SongIdPlayer.this).getDefaultLanguage().languageCode, true);
        
        Log.d("SongIdPlayer","Settings lyricview song: "+mSong.toString());
        
		// Sets the starting offset at once; the tick started at the end of this method keeps it
		// moving.
		mLyricView.setPosition(mPosition);
		mLyricView.setSongId(true);
		mLyricView.setNoSyncText(R.string.sync_instructions_songid, 1);

		// Tap handling depends on orientation. In landscape, taps on the art or the whole screen
		// toggle the popup controls. In portrait, taps on the lyrics open the full-screen view,
		// and only once lyrics have loaded.
		if (isLandscapeMode()) {
			View.OnClickListener viewTouchListener = new View.OnClickListener() {
				public void onClick(View v) {
					viewTouched();
				}
			};
			
			if (mAlbumArtView != null) {
				mAlbumArtView.setOnClickListener(viewTouchListener);
			}
			
			View v = findViewById(R.id.now_playing);
			if (v != null) {
				v.setOnClickListener(viewTouchListener);
			}
		}
		else  {
			mLyricView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mLyricView.hasLyrics()) {
						showSongDetails(false, true);
					}
				}
			});
		}

		if (mLyricView instanceof AnimatedLyricView) {
			mLyricView.setOnShareClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mLyricView.hasLyrics()) {
						LyricFullScreenActivity.launch(
								((SmpTabbedActivity)getParent()), 
								2, 
								mSong, "con_song_id_player");
					}
				}
			});
		}
		
		// startLyricsUpdates removes any pending tick first, so calling it here and again in
		// onResume still leaves a single tick scheduled.
		startLyricsUpdates();

		if (findViewById(R.id.button_buy) != null) {
			findViewById(R.id.button_buy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListenersTool.showSongPreview(SongIdPlayer.this, mSong);
				}
			});
		}

		// Tapping the song ID button returns to the previous screen in the parent.
		if (findViewById(R.id.button_songid) != null) {
			findViewById(R.id.button_songid).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityController)getParent()).goBack();
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Runs only the first time this dialog id is shown, so the controls dialog keeps the song
		// from that moment. In landscape it cancels a pending auto-hide; viewTouched posts a fresh
		// one after showDialog returns.
		case R.id.dialog_songid_controls: {
			mPopupControls = new SongIdPlayerControlDialog(this, mSong);
			
			if (isLandscapeMode()) {
				mHandler.removeCallbacks(hideControlState);
			}
			
			dialog = mPopupControls;
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	protected boolean isLandscapeMode() {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Verified users go straight to the share_song screen with the song, and the share counter is
	 * incremented. Otherwise a login dialog is shown. On a successful login it is dismissed and
	 * blipSong runs again on the UI thread, which takes the share path once the user is verified.
	 * Errors other than a user cancel raise an alert.
	 */
	public void blipSong() {
		User user = User.getInstance(this);
		if (user.isVerified()) {
			Bundle b = new Bundle();
			b.putParcelable("key_song", mSong);
			((SmpTabbedActivity) getParent()).setCurActivity(
					"share_song", b, true);

			UserSession.incOptionCnt(this, "share_songid_cnt");
		}
		else {
			mLoginDialog = (LoginDialog) MainPreferencesBaseActivity.popLoginDialog(this);
			mLoginDialog.setLoginListener(
					new GigyaTool.LoginListener() {
						@Override
						public void onLogin(GSAPI api, Status user) {
							mLoginDialog.dismiss();
			
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									blipSong();
								}
							});
						}
			
						@Override
						public void onLogout(GSAPI api, Status user) {
						}
			
						@Override
						public void onError(GSAPI api, int errorCode,
								String errorMessage, Exception exception) {
							Log.e(getString(R.string.pelvazo), "Gigya: addConnection error: "
									+ errorMessage);
			
							final int fErrorCode = errorCode;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 200001: operation canceled by the user
									if (200001 != fErrorCode) {
										new AlertDialog.Builder(SongIdPlayer.this)
												.setTitle(R.string.pelvazo)
												.setMessage(
														R.string.communications_error)
												.setNegativeButton(
														R.string.ok, null)
												.create().show();
									}
								}
							});
			
						}
			
						@Override
						public void onBeforeRequest(GSAPI api) {
						}
					});
			mLoginDialog.show();
		}
	}
	
	/**
	 * Sets the identified song as the recent song on the user's listener profile, then opens the
	 * discovery map for that song and profile in the parent.
	 */
	public void launchMaps() {
		User user = User.getInstance(SongIdPlayer.this);
	
		ListenerProfileInfo profile = user.getListenerProfile(this);
		profile.setRecentSong(new ListenerSong(mSong));
		
		SmpTabbedActivity tabHolderActivity = (SmpTabbedActivity) getParent();
		DiscoverMapActivity.showFor(tabHolderActivity, mSong, profile);
	}

	/**
	 * Entry point for building the popup menu; here it only delegates, so subclasses can override
	 * it to change the items.
	 */
	protected ArrayList<PopupMenuItem> populateContextMenu(ArrayList<PopupMenuItem> itemList) {
		return addLyricsContextMenuItems(itemList);
	}
	
	/**
	 * Each item uses its string resource as both id and label, which is what onContextMenuSelected
	 * switches on. Video search is always offered and the language and full-screen entries only
	 * once lyrics exist, so the list is never empty here.
	 */
	protected ArrayList<PopupMenuItem> addLyricsContextMenuItems(ArrayList<PopupMenuItem> itemList) {
		if (itemList == null) {
			itemList = new ArrayList<PopupMenuItem>();
		}
		
		itemList.add(new PopupMenuItem(R.string.watch_music_video, R.string.watch_music_video));
		
		if (mLyricView != null && mLyricView.hasLyrics()) {
			itemList.add(new PopupMenuItem(R.string.lyrics_language, R.string.lyrics_language));
			itemList.add(new PopupMenuItem(R.string.full_screen_lyrics, R.string.full_screen_lyrics));
		}
		
		return itemList;
	}
	
	public void showContextMenu(View anchorView) {
		// Passing null makes addLyricsContextMenuItems start a fresh list.
		ArrayList<PopupMenuItem> clist = populateContextMenu(null);
		if (clist == null || clist.isEmpty()) return;
		
		mHandler.removeCallbacks(hideControlState); //stop the auto-hide timer of the controls
		
		Dialog d = new PopupMenuDialog(this, anchorView, clist, 
			new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {
				@Override
				public void onPopUpMenuItemSelected(long id) {
					// The selected id is cast back from long to the string resource id that was
					// used to build the item.
					onContextMenuSelected((int)id);
				}
			}
		);
		d.show();
	}
	
	protected void onContextMenuSelected(int id) {
        switch (id) {
		case R.string.watch_music_video:
			findVideos();
			break;

		case R.string.full_screen_lyrics:
			showSongDetails(false, true);
			break;

		case R.string.lyrics_language:
			launchChangeLanguageMenu();
			break;
		}
	}

	private void findVideos() {
		MainVideoActivity.startVideoSearch((SmpTabbedActivity) getParent(), mSong.artist, mSong.title);
	}
	
	/**
	 * Both parameters are ignored; the full-screen view always gets the song and the current
	 * position narrowed to an int of milliseconds.
	 */
	protected void showSongDetails(boolean showStore, boolean cacheArt) {
		LyricFullScreenActivity.launch(((SmpTabbedActivity)getParent()),
			3, mSong, true, 
			(int) mPosition, "con_song_id_player", false);
	}
	
	protected void launchChangeLanguageMenu() {
		Intent i = new Intent(this, LanguageSelectionActivity.class);
		startActivityForResult(i, REQUEST_CODE_CHANGE_LANGUAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// When language selection returns the expected result code, the lyric view is reloaded
		// with the language that is now the default.
		case REQUEST_CODE_CHANGE_LANGUAGE: {
			if (resultCode == 4400) {
				mLyricView.setSong(mSong, LanguageServer.getInstance(SongIdPlayer.this).getDefaultLanguage().languageCode, true);
			}
			break;
		}
        // This result route reruns blipSong, the same entry point as the share button.
        case 121: {
            if (resultCode == 31) {
            	blipSong();
            }
    	}
    	break;
        default: {
        	break;
        }
		}
	}
	
	/**
	 * Removing first keeps at most one mLyricUpdate pending, so repeated starts do not double the
	 * tick rate.
	 */
	private void startLyricsUpdates() {
		stopLyricsUpdates();
		mHandler.postDelayed(mLyricUpdate, REFRESH_DELAY);
	}

	private void stopLyricsUpdates() {
		mHandler.removeCallbacks(mLyricUpdate);
	}
	
	/**
	 * Advances mPosition by the wall-clock time since the last tick: with mPosition 10,000,
	 * mLastUpdate 1,000 and now 1,250, it becomes 10,250. The first tick, with mLastUpdate 0, only
	 * records the time.
	 */
	private void updatePosition() {
		long now = System.currentTimeMillis();
		if (mLastUpdate > 0) {
			mPosition += now - mLastUpdate;
		}
		
		if (mLyricView != null) {
            mLyricView.setPosition(mPosition);
		}
		
		mLastUpdate = now;
	}
	
	@Override
	public String getCodeName() {
		return "117";
	}
	
	/**
	 * The popup is dismissed before the layout is rebuilt. If a login dialog was open, it is
	 * dismissed and blipSong is called again, which shows a fresh one for an unverified user;
	 * otherwise landscape gets the brief initial controls.
	 */
	@Override
	public void onParentConfigChanged(Configuration newConfig) {
		super.onParentConfigChanged(newConfig);

		hidePopupControls();
		
		initializeUI();

		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			blipSong();
		}
		else {
			showInitialControls();
		}
	}
	
	/**
	 * Toggles the popup controls. Any pending auto-hide is cancelled first; an open popup is then
	 * closed, and a closed one is shown with a new hide scheduled after PRESSED_STATE_HIDE_DELAY.
	 */
	public void viewTouched() {
		mHandler.removeCallbacks(hideControlState);
		
		if (mPopupControls != null && mPopupControls.isShowing()) {
			hidePopupControls();
		}
		else {
			showPopupControls();
			mHandler.postDelayed(hideControlState, PRESSED_STATE_HIDE_DELAY);
		}
	}

	/**
	 * Shows only in landscape, so in portrait the scheduled hide finds nothing to dismiss.
	 */
	protected void showPopupControls() {
		if (mPopupControls == null || !mPopupControls.isShowing()) {
			if (isLandscapeMode()) {
				showDialog(R.id.dialog_songid_controls);
			}
		}
	}

	protected void hidePopupControls() {
		if (mPopupControls != null && mPopupControls.isShowing()) {
			mPopupControls.dismiss();
		}
	}
	
	/**
	 * Adds tip 25, guarded by a SongIDNoShareCondition, to the base list, creating a list for this
	 * screen's code name when the base returns none. Any exception while building the tip makes
	 * the method return null rather than a partly filled list.
	 */
	@Override
	protected TipsList prepareTipsList() {
		TipsList list = super.prepareTipsList();
		if (list == null) {
			list = new TipsList(getCodeName());
		}

		try {
			ResourceTip tip = new ResourceTip("25", R.string.tip_25_header, R.string.tip_25_message, R.drawable.tips_songid_share_song);
			tip.addCondition(new SongIDNoShareCondition(10));
			list.addTip(tip);
		}
		catch (Exception ex) {
			list = null;
			Log.e("Coul not properly prepare tips for screen [" + getCodeName() + "]", ex);
		}

		return list;
	}
}
