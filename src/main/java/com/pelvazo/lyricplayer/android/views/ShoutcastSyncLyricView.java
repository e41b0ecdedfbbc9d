package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.Language;
import com.pelvazo.common.model.LyricLine;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.common.server.LyricXMLParser;
import com.pelvazo.common.server.LyricsDownloader;
import com.pelvazo.common.server.LyricsDownloaderThread;
import com.pelvazo.common.server.LyricsRequest;
import com.pelvazo.common.view.ILyricsView;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.ShoutcastLyricAdapter;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.LanguageServer;
import com.pelvazo.lyricplayer.android.common.User;

/**
 * <p>
 * View that shows Shoutcast lyrics in a list and lets the user adjust their sync by tapping a line.
 */
public class ShoutcastSyncLyricView extends RelativeLayout implements ILyricsView {

	private static final int RESUME_LIST_FOLLOW_DELAY = 3000;

	public static final int MESSAGE_SHOW_COMMUNITY_POPUP = 1004;
	public static final int MESSAGE_HIDE_COMMUNITY_POPUP = 1005;
	public static final int MESSAGE_HIDE_WHOLE_VIEW = 1007;
	public static final int MESSAGE_SHOW_WHOLE_VIEW = 1008;

	private static final int DELAY_COMMUNITY_POPUP_SHOW = 20*1000;
	private long mPos = 0;
	
	// This keeps track of whether this shoutcast LyricView is enabled or not, as set through setEnabled().
	private boolean mIsEnabled = true;

	private long mProgDelta = 0;
	
	private ListView mScList;
	private SongLyrics mLyrics;

	protected boolean mCacheOnly;
	
	private LyricsDownloaderThread mLyricsServerThread;
	private View mScToast;
	private boolean mIsScrolling;
	private static final int DELAY_AUTO_HIDE_VIEW = 2000;
	// set when restoring state so the sync toast is not shown again
	private boolean mSkipSyncToast = false;

	public ShoutcastSyncLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mLyrics = new SongLyrics();
		mLyrics.setOnStatusChangeListener(lyricsStatusChangeListener);

		// init the layout and size and listener stuff
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(AndroidUtils.getScaledPixels(getContext(), 8), AndroidUtils.getScaledPixels(getContext(), 3),
				AndroidUtils.getScaledPixels(getContext(), 8), AndroidUtils.getScaledPixels(getContext(), 3));

		mScList = new ListView(context);
		mScList.setCacheColorHint(0);
		mScList.setVerticalFadingEdgeEnabled(false);
		mScList.setDivider(null);
		mScList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLyrics.hasTiming() && mLyrics.getAllLyrics() != null && mLyrics.getAllLyrics().size() > position) {
					// Stores the gap between the player position and the tapped line's start, so
					// the tapped line counts as current now. Example: mPos 65000 and line at 60000
					// gives mProgDelta 5000, and getPos() then reports 60000. The size check needs
					// position < size, so every line, the last included, can set the offset.
					mProgDelta = mPos - ((LyricLine) mLyrics.getAllLyrics().get(position)).getPosition();
					// A tap ends any manual scroll at once, so the list resumes following without
					// waiting RESUME_LIST_FOLLOW_DELAY.
					mIsScrolling = false; // don't stop updating if the user scrolled
				}
			}
		});
		
		final Runnable doneScrolling = new Runnable() {
			@Override
			public void run() {
				mIsScrolling = false;
				invalidateLyrics();
			}
		};
		mScList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch and fling mark the list as user-driven, and the handler then stops calling
				// setSelectionFromTop, so the list doesn't jump under the finger.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL ||
					scrollState == SCROLL_STATE_FLING) { // still scrolling
					mIsScrolling = true;
					
					// if a touch happens, remove the callback!
					removeCallbacks(doneScrolling);
				} else if (scrollState == SCROLL_STATE_IDLE) { // done scrolling (touch)
					// set a delay to update the list so that the user can actually read the list
					postDelayed(doneScrolling, RESUME_LIST_FOLLOW_DELAY);
				}
			}
		});

		// Add the list to the view
		addView(mScList, lp);
	}

	/**
	 * Set whether this Shoutcast Lyric View is currently enabled. We do this to keep track of
	 * whether the user wants to currently see the lyric view of not.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled != mIsEnabled) {
			mIsEnabled = enabled;
			setVisibility(mIsEnabled ? View.VISIBLE : View.GONE);

			// Hide the community popup when disabled, otherwise kick off fetching the lyrics
			if (!mIsEnabled) {
				handler.sendEmptyMessage(MESSAGE_HIDE_COMMUNITY_POPUP);
			} else {
				fetchLyrics();
			}
		}
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}
	
	/** Get the adjusted position, matching the position to the user's offset */
	private long getPos() { return mPos - mProgDelta; }
	
	public void setPosition(long pos) {
		mPos = pos;

		// keep the list following the position while a manual sync offset is set
		if (mProgDelta != 0 &&
				mLyrics != null && (mLyrics.getStatus() == 0 || mLyrics.getStatus() == 7) && mLyrics != null && mLyrics.getAllLyrics().size() > 0) {
			invalidateLyrics();
		}
	}

	public void setSong(Song s, Language lyricLanguage) {
		setSong(s, lyricLanguage, false);
	}
	
	public void setSong(Song s, Language lyricLanguage, boolean force) {
		Log.d("PelvaZo", "LyricView - Set song: " + s + ", lang: " + lyricLanguage);
		// Returns early for a null song, or when the song and language code both match the loaded
		// lyrics. A null language, or one with a null code, never matches, so the same song is
		// fetched again.
		if (s == null || mLyrics != null && s.equals(mLyrics.getSong()) &&
				(lyricLanguage != null && lyricLanguage.languageCode != null && lyricLanguage.languageCode.equals(mLyrics.getLanguage())))
			return; // return! do not do anything if this request is for the same song

		// The sync offset belongs to one song; keeping it when the song changes would shift the
		// new lyrics by the old song's offset.
		if (!s.equals(mLyrics.getSong()))
			mProgDelta = 0;

		// clear old stuff, null out things
		if (mLyrics != null) {
			// The listener is detached before the old lyrics are dropped, so no late status change
			// from them reaches the UI.
			mLyrics.setOnStatusChangeListener(null); // clear this so we don't trigger a status change that may involve
																// the UI
			mLyrics = null;
		}
		// lyricLanguage must be non-null here; a null language makes this line throw a
		// NullPointerException.
		mLyrics = new SongLyrics(s, lyricLanguage.languageCode);
		mLyrics.setOnStatusChangeListener(lyricsStatusChangeListener);
		mLyrics.setLanguage(lyricLanguage.languageCode);
		mLyrics.clearLyrics();

		mLyrics.clearForceResync();
		mLyrics.setSong(s);

		if (mIsEnabled) {
			fetchLyrics();
		} else {
			// While disabled, no fetch starts, and any running download is interrupted so it
			// cannot deliver lyrics for the previous song.
			if (mLyricsServerThread != null) {
				mLyricsServerThread.interrupt();
				mLyricsServerThread = null;
			}
		}
				
		// Sending the hide first clears a shown popup before the new show message is queued,
		// DELAY_COMMUNITY_POPUP_SHOW (20 s) later.
		handler.sendEmptyMessage(MESSAGE_HIDE_COMMUNITY_POPUP); // always pre-empt with this message
		handler.sendEmptyMessageDelayed(MESSAGE_SHOW_COMMUNITY_POPUP, DELAY_COMMUNITY_POPUP_SHOW);
	}

	private void fetchLyrics() {
		// fetch the lyrics from the server thread
		mLyrics.setStatus(1);

		if (mLyricsServerThread != null) {
			// A previous download is interrupted so that only the newest request's thread is kept
			// in mLyricsServerThread.
			mLyricsServerThread.interrupt();
		}
		SharedPreferences settings = getContext().getSharedPreferences("PelvaZoPrefsFile", 0);

		LyricsRequest request = new LyricsRequest();

		request.mSong = mLyrics.getSong();
		request.mLanguageCode = mLyrics.getLanguage();
		// When no location has been stored, 0f is sent for latitude and longitude.
		request.mLatitude = settings.getFloat("last_location_lat", 0f);
		request.mLongitude = settings.getFloat("last_location_lng", 0f);
		request.mUserFactory = new User.AuthFactory();
		request.mDeviceId = AbsAppConfigSettings.getInstance().getDeviceId();
		request.mUseCacheOnly = mCacheOnly;
		request.mApiKey = AbsAppConfigSettings.getInstance().getApiKey();
		request.mApiSecret = AbsAppConfigSettings.getInstance().getApiSecret();

		mLyricsServerThread = LyricsDownloaderThread.create(getContext(), handler, mLyricListener, request);
		mLyricsServerThread.start();
	}

	public void clearLyrics() {
		if (mLyrics != null) {
			mLyrics.clearLyrics();
			mScList.setAdapter(null);
		}
	}

	/**
	 * Hides the whole view, or moves the lyric list to the line matching the current (adjusted) position.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// While disabled, every message is dropped, including MESSAGE_HIDE_WHOLE_VIEW, so a
			// hide queued before disabling does nothing.
			if (mIsEnabled) {
	
				switch (msg.what) {
					case MESSAGE_HIDE_WHOLE_VIEW:
						Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.wave_scale_out);
						startAnimation(a);
						setVisibility(View.GONE);
						break;
						
					default:
							if (mLyrics != null && mLyrics.getAllLyrics().size() > 0) {
								long pos = getPos();
								
								int i = mLyrics.getLyricIndex(pos);
								if (i >= 0) {
									// only follow the position once the sync offset has been manually adjusted
									if (mProgDelta != 0 && mScList.getAdapter() instanceof ShoutcastLyricAdapter) {
										((ShoutcastLyricAdapter) mScList.getAdapter()).setSelected(i);
										int first = mScList.getFirstVisiblePosition();
										// last is one past the final visible child, so this range
										// also repaints when i is just below the visible rows.
										int last = first + mScList.getChildCount();
		
										if (i >= first && i <= last)
											mScList.invalidateViews();
		
										// don't scroll while the user is scrolling the list
										if (!mIsScrolling) {
											final int fi = i; 
											// Posted so the scroll runs after the current layout
											// pass, once the adapter changes are applied.
											post(new Runnable() {
												@Override
												public void run() {
													// Keeps the selected line 80 pixels below the top of
													// the list, so it doesn't sit flush with the edge.
													mScList.setSelectionFromTop(fi, 80);
												}
											});
										}
									}
								}
							}
				}
			}
		}
	};

	/** Whether the current lyrics have timing. */
	public boolean hasTiming() {
		return mLyrics != null ? mLyrics.hasTiming() : false;
	}

	/**
	 * @return true if the last lyric chunk retrieved had lyrics (or stars). While false, it doesn't necessarily mean
	 *         there are no lyrics, it just means there are no lyrics currently shown. For instance, if the lyrics
	 *         search is in progress, false will be returned.
	 */
	public boolean hasLyrics() {
		// Only statuses 0 and 7 count as showing lyrics; searching, error, blocked and no-lyrics
		// states all return false.
		return !mIsEnabled ? false : mLyrics.getStatus() == 0 || mLyrics.getStatus() == 7;
	}

	public SongLyrics getLyrics() {
		return mLyrics;
	}

	public int getLyricsGroupId() {
		return mLyrics != null ? mLyrics.getGroupId() : -1;
	}

	// ------------------------------------------------------------------------------------------------------
	// internal communication & helper methods

	private void invalidateLyrics() {
		// Message 0 falls through to the handler's default branch, the one that re-syncs the list.
		handler.sendEmptyMessage(0); // any message other than the hide message re-syncs the list
	}

	private LyricsDownloader.Listener mLyricListener = new LyricsDownloader.Listener() {
		@Override
		public void onLyric(int err, LyricXMLParser.Lyric lyric) {
			if (mLyrics != null) {

				if (err == 0 && lyric != null) {

					mLyrics.setGroupId(lyric.mGroupId);
					mLyrics.setVersion(lyric.mVersion);

					// Drops the old adapter before the new lines arrive, so stale rows never show
					// alongside the new ones.
					clearLyrics();
					// A non-zero block code wins over any lines in the response; the view shows
					// status 8 and no lyrics.
					if (lyric.mBlockCode != 0) {

						mLyrics.clearLyrics();
						mLyrics.setStatus(8);
					} else {
						if (lyric.mLines != null && lyric.mLines.size() > 0) {
							mLyrics.setAllLyrics(lyric.mLines.toArray(new LyricLine[lyric.mLines.size()]));
						} else {
							mLyrics.clearLyrics();
							mLyrics.setStatus(6);
						}
					}
				} else // An error occurred in downloading/parsing the lyrics
				{
					// We should ignore an error trying to download if we already have some lyrics downloaded
					if ((mLyrics.getStatus() != 0 && mLyrics.getStatus() != 7)
							|| mLyrics.getLyricLineCount() == 0) {
						clearLyrics();
						mLyrics.clearLyrics();
						switch (err) {
						case 1:
							mLyrics.setStatus(5);
							break;

						case 2:
							mLyrics.setStatus(3);
							break;

						case 3:
							mLyrics.setStatus(2);
							break;

						// This is for an unknown error
						default:
							mLyrics.setStatus(4);
							break;
						}
					}
				}
			}
		}
	};

	private SongLyrics.OnStatusChangeListener lyricsStatusChangeListener = new SongLyrics.OnStatusChangeListener() {
		@Override
		public void onStatusChange(int state) {
			Log.v("PelvaZo", "LyricView: status changed: " + state);
			boolean showMsg = true;
			boolean autoHideWhenNotDisplayed = getContext().getSharedPreferences("PelvaZoPrefsFile", 0).getBoolean("hide_no_lyrics", false);

			// The adapter is rebuilt for status 0 or 7 only when there is at least one line; the
			// switch below then picks the toast and message per status.
			if ((state == 0 || state == 7) && mLyrics != null && mLyrics.getAllLyrics().size() > 0) {
				String[] lyrics = new String[mLyrics.getAllLyrics().size()];
				for (int i = 0; i < lyrics.length; i++)
					lyrics[i] = mLyrics.getAllLyrics().get(i).toString();
				mScList.setAdapter(new ShoutcastLyricAdapter(getContext(), R.layout.shoutcast_lyric_line, R.id.text1, lyrics, mLyrics.hasTiming()));
			}
			
			switch (state) {
			case 0:
				showScToast(true);
				break;
	
			case 6:
				setText(getContext().getString(R.string.lyrics_no_lyrics1),
						getContext().getString(R.string.lyrics_no_lyrics2));
				showMsg = false;
				break;
	
			case 1:
				setText(getContext().getString(R.string.lyrics_searching));
				break;
	
			case 5:
				setText(getContext().getString(R.string.lyrics_waiting_station));
				showMsg = false;
				break;
	
			case 2:
			case 3:
			case 4: {
				setText(getContext().getString(R.string.lyrics_connection_error));
				showMsg = false;
				break;
			}
	
			case 8: {
				setText(getContext().getString(R.string.blocked_lyrics));
				showMsg = false;
				break;
			}
	
			case 7:
				showScToast(false);
				
				// hide the community popup
				handler.sendEmptyMessage(MESSAGE_HIDE_COMMUNITY_POPUP);
				break;
			}
			invalidateLyrics();

			// Statuses that show a message (0, 1, 7) cancel a pending auto-hide and force the view
			// visible; the others queue a hide after 2 s if "hide_no_lyrics" is set.
			if (showMsg && mIsEnabled) {
				// Make sure the view gets shown (no matter what the restore state loaded at this point)
				handler.removeMessages(MESSAGE_HIDE_WHOLE_VIEW);
				setVisibility(View.VISIBLE);
			}
			else if (autoHideWhenNotDisplayed) {
				// Delay hiding the whole view
				handler.sendEmptyMessageDelayed(MESSAGE_HIDE_WHOLE_VIEW, DELAY_AUTO_HIDE_VIEW);
			}
		}
	};

	public void setText(String text) {
		setText(text, "");
	}

	public void setText(String text1, String text2) {
		// Status texts reuse the list itself as a two-row adapter, so they replace the lyric rows.
		mScList.setAdapter(new ArrayAdapter(getContext(), R.layout.shoutcast_lyric_line, new String[] { text1, text2 }));
	}
	
	private void showScToast(boolean synced) {
		// After a restore the toast is skipped only once; the next status change shows it again.
		if (mSkipSyncToast)
			mSkipSyncToast = false;
		else {	
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.setMargins(10, 0, 10, 10);
	
			if (mScToast == null)
				mScToast = LayoutInflater.from(getContext()).inflate(R.layout.toast_shoutcast, null);
	
			((TextView) mScToast.findViewById(R.id.text1)).setText(synced ? R.string.sc_synced_msg : R.string.sc_no_sync_msg);
			((ImageView) mScToast.findViewById(R.id.img_indicator)).setImageResource(synced ? R.drawable.button_synced
					: R.drawable.no_sync_indicator);
	
			// The toast is removed before it is re-added, so a shown toast is never added twice;
			// any pending hide is cancelled and a new 10 s hide is started.
			removeView(mScToast);
	
			// remove any pending hide
			removeCallbacks(hideScToastRunnable);
	
			addView(mScToast, lp);
			mScToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
			postDelayed(hideScToastRunnable, 10 * 1000);	
		}
	}

	private Runnable hideScToastRunnable = new Runnable() {
		@Override
		public void run() {
			mScToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
			removeView(mScToast);
		}
	};

	public void setSong(Song song) {
		setSong(song, LanguageServer.getInstance(getContext()).getDefaultLanguage());
	}

	public void setCacheOnly(boolean flag) {
		mCacheOnly = flag;
	}

	@Override
	public void setSupportsTiming(boolean b) {
		// do nothing
	}

	// implement the state stuff
	protected static class ShoutcastLyricViewState implements Parcelable {
		Parcelable viewState;

		public SongLyrics lyrics;
		@SuppressWarnings("unused")
		private long pos, progDelta;
		public int visibility;

		@SuppressWarnings("unused") private boolean isEnabled = true, cacheOnly = false;
		
		public static final Parcelable.Creator<ShoutcastLyricViewState> CREATOR = new Creator<ShoutcastLyricViewState>() {
			@Override
			public ShoutcastLyricViewState createFromParcel(Parcel in) {
				return new ShoutcastLyricViewState(in);
			}

			@Override
			public ShoutcastLyricViewState[] newArray(int size) {
				return new ShoutcastLyricViewState[size];
			}
		};

		public ShoutcastLyricViewState() {}

		public ShoutcastLyricViewState(Parcel in) {
			// Read order must match writeToParcel: view state, lyrics, then the three longs and
			// two booleans.
			this.viewState = in.readParcelable(Parcelable.class.getClassLoader());
			this.lyrics = in.readParcelable(SongLyrics.class.getClassLoader());

			long[] vals = new long[3];
			in.readLongArray(vals);

			pos = vals[0];
			progDelta = vals[1];
			// Visibility is carried in the long array and narrowed back to int here.
			visibility = (int) vals[2];

			boolean[] valsB = new boolean[2];
			in.readBooleanArray(valsB);

			isEnabled = valsB[0];
			cacheOnly = valsB[1];
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(viewState, flags);
			dest.writeParcelable(lyrics, flags);

			dest.writeLongArray(new long[]{pos, progDelta, visibility});
			dest.writeBooleanArray(new boolean[]{isEnabled, cacheOnly});
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		ShoutcastLyricViewState slvs = new ShoutcastLyricViewState();
		slvs.viewState = super.onSaveInstanceState();
		slvs.lyrics = this.mLyrics;
		slvs.progDelta = this.mProgDelta;
		slvs.pos = this.mPos;
		slvs.cacheOnly = this.mCacheOnly;
		slvs.isEnabled = this.mIsEnabled;
		slvs.visibility = this.getVisibility();
		
		return slvs;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof ShoutcastLyricViewState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		ShoutcastLyricViewState slvs = (ShoutcastLyricViewState) state;
		super.onRestoreInstanceState(slvs.viewState);

		setVisibility(slvs.visibility);
		mLyrics = slvs.lyrics;
		// The restored lyrics carry no listener, so it is attached again here to keep receiving
		// status changes.
		mLyrics.setOnStatusChangeListener(lyricsStatusChangeListener);
		mProgDelta = slvs.progDelta;
		mPos = slvs.pos;
		mCacheOnly = slvs.cacheOnly;
		mIsEnabled = slvs.isEnabled;
		
		// Re-running the status listener rebuilds the list for the restored lyrics. mSkipSyncToast
		// stops the sync toast from showing again on rotation.
		if (isEnabled() && mLyrics.getLyricLineCount() > 0) {
			mSkipSyncToast = true;
			lyricsStatusChangeListener.onStatusChange(mLyrics.mStatus);
			invalidateLyrics();
		}
	}

	@Override
	public void restoreViewState() {
	}
	
	private void resetAutoHideViewTimer() {
		// Cancel any existing hide messages
		handler.removeMessages(MESSAGE_HIDE_WHOLE_VIEW);
	}
	
	public void autoHideView() {
		resetAutoHideViewTimer();
		// Hides only when the view is visible, the lyrics are not in status 0, 1 or 7, and the
		// user enabled "hide_no_lyrics".
		if (isAutoHideNeeded() && getContext().getSharedPreferences("PelvaZoPrefsFile", 0).getBoolean("hide_no_lyrics", false)) {
			handler.sendEmptyMessageDelayed(MESSAGE_HIDE_WHOLE_VIEW, DELAY_AUTO_HIDE_VIEW);
		}
	}
	
	private boolean isAutoHideNeeded() {
		// A null mLyrics counts as having nothing to show, so the view may be hidden.
		boolean show = getVisibility() == View.VISIBLE && // if we don't want to show this thing, we don't care!
				(mLyrics == null ||
						(!(mLyrics.getStatus() == 7 ||
								mLyrics.getStatus() == 0 ||
								mLyrics.getStatus() == 1)));
		return show;
	}
	
	
}
