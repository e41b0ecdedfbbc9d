/*
 * Android-side base for lyric views that adds app resources and preferences to the common
 * AbsLyricView. Its constructor hands the base a Provider whose fetcher asks the application's
 * lyric cache for a song and passes the lyric or the error back through the view's setLyric.
 * Auto-hide stays off until initialize supplies preferences.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.common.view.LyricFetcher;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.library.R;

public abstract class AbsLyricView extends com.pelvazo.common.view.AbsLyricView {

	private PreferenceTools mPreferences;

	public AbsLyricView(Context context) {
		this(context, null);
	}

	public AbsLyricView(Context context, AttributeSet attrs) {
		// The Provider can hold only the context at this point; the lyric cache is looked up again
		// on each fetch.
		super(context, new Provider(context), attrs);
		//Initialize the error message with the default value
		setNoLyricsFoundErrorMessage(context.getString(R.string.no_lyrics_found));
	}

	public void initialize(LyricFetcher lyricFetcher, PreferenceTools preferences) {
		// Preferences are stored only after the base initialize returns, so anything that call
		// triggers still sees the earlier preferences, which are null on first use.
		initialize(lyricFetcher);
		mPreferences = preferences;
	}

	@Override
	public void setMessageNoLyrics() {
		setNoLyricsFoundErrorMessage(getContext().getString(R.string.no_lyrics_found));
	}

	@Override
	public void setMessageBlockedLyrics() {
		setNoLyricsFoundErrorMessage(getContext().getString(R.string.blocked_lyrics));
	}

	@Override
	public void setMessageNoLyricsYet() {
		setNoLyricsFoundErrorMessage(getContext().getString(R.string.no_lyrics_found));
	}

	@Override
	protected boolean isAutoHideNeeded() {
		// Defers to the base decision only when preferences are set and their auto-hide option is
		// on; otherwise returns false.
		return mPreferences != null && mPreferences.isAutoHideNoLyrics() ? super.isAutoHideNeeded() : false;
	}
	
	@Override
	protected Animation getHideAnimation() {
		return AnimationUtils.loadAnimation(getContext(), R.anim.wave_scale_out);
	}

	/**
	 * Empty here, so the message is dropped; AnimatedLyricView overrides this and getErrorMessage.
	 */
	@Override
	public void showErrorMessage(String errorMessage) {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	// Provider, named by SimpleLyricTextView: the app's lyric cache is the fetcher of
	// a view until its screen hands it another through initialize
	public static class Provider implements ParamsProvider {
		private final Context mContext;

		public Provider(Context context) {
			mContext = context;
		}

		@Override
		public LyricFetcher getLyricFetcher(final com.pelvazo.common.view.AbsLyricView view) {
			return new LyricFetcher() {
				private Cancellable mTask;

				@Override
				public void fetchLyrics(Song song, String language) {
					// Each new fetch cancels the previous request first, so at most one cache task
					// per fetcher is outstanding.
					cancelFetching();
					// The application context must be a LyricPlayerLib; any other application
					// class makes this cast throw ClassCastException.
					mTask = ((LyricPlayerLib) mContext.getApplicationContext()).getDataCache().getLyricCache()
							.getLyrics(song, language, new CacheDataHandler<Lyric>() {
								@Override
								public void onStartLoad() {
								}

								@Override
								public void onStopLoad() {
								}

								@Override
								public void onCacheDataReady(Lyric item) {
									// Success passes a null error with the lyric and failure
									// passes the error with a null lyric, so the view gets exactly
									// one of the two.
									view.setLyric(null, item);
								}

								@Override
								public void onCacheDataError(NetworkDataError error, int errorCode) {
									view.setLyric(error, null);
								}
							});
				}

				@Override
				public void cancelFetching() {
					// Nulling the field makes a repeated cancel, or a cancel before any fetch, do
					// nothing.
					if (mTask != null) {
						mTask.cancel();
						mTask = null;
					}
				}
			};
		}
	}
}
