/*
 * Shows rendered lyric art for one song in a dialog. The song goes in through setArguments(Song)
 * and is read back in onCreate, along with any lyrics saved across recreation. onActivityCreated
 * asks the lyric cache for lyrics only when none are held and no request is pending. The ready
 * callback stores the lyrics and calls produceArt, which builds art from up to the first five
 * lines, renders it to a bitmap and shows it in the ImageView made by onCreateView. onDestroyView
 * cancels any request still pending.
 */
package com.pelvazo.lyricplayer.android.lyricart.unittest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.model.Lyric;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.common.activity.AbsDialogFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.lyricart.ArtText;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;
import com.pelvazo.lyricplayer.library.R;

public class LyricArtTest1Dialog extends AbsDialogFragment
{
	/**
	 * Keys carry the class's canonical name as a prefix so they stay distinct from other entries
	 * in the same bundle.
	 */
	private static final String KEY_SONG = LyricArtTest1Dialog.class.getCanonicalName() + ".song";
	private static final String KEY_LYRICS = LyricArtTest1Dialog.class.getCanonicalName() + ".lyrics";

	private Song mSong;				// permanent
	Lyric mLyrics;			// can be over rotation
	Cancellable mTaskLyrics;

	private int mImageSize;

	/**
	 * Wraps the song in a new arguments bundle; a null song only logs and leaves the arguments
	 * untouched, so onCreate must not be reached that way.
	 */
	public void setArguments(Song inSong)
	{
		if (inSong == null)
			Log.d("Test1Dialog::showFor: no song");
		else
		{
			Bundle args = new Bundle();
			args.putParcelable(KEY_SONG, inSong);
			setArguments(args);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mSong = args.getParcelable(KEY_SONG);
		// Lyrics come back only on recreation; on a first creation they stay null, which makes
		// onActivityCreated fetch them.
		mLyrics = savedInstanceState != null ? (Lyric) savedInstanceState.getSerializable(KEY_LYRICS) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The image height is the smaller screen side, e.g. 1080x1920 gives a 1080-pixel-tall view
		// that still fills the parent's width.
		mImageSize = Math.min(dm.widthPixels, dm.heightPixels);

		ImageView iv = new ImageView(getContext());
		// The id is how produceArt finds this view again once lyrics arrive.
		iv.setId(R.id.image);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				mImageSize);

		iv.setLayoutParams(lp);

		return iv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Skips the fetch when lyrics were restored from saved state or an earlier request is
		// still running, so at most one request is outstanding.
		if (mLyrics == null && mTaskLyrics == null) {
			CacheDataHandler<Lyric> handler = new CacheDataHandler<Lyric>() {
				@Override
				public void onStartLoad() {
				}

				@Override
				public void onStopLoad() {
					// Clearing the handle when loading stops lets the guard above and
					// onDestroyView see that nothing is pending.
					mTaskLyrics = null;
				}

				@Override
				public void onCacheDataReady(Lyric inValue) {
					mLyrics = inValue;
					produceArt();
				}

				@Override
				public void onCacheDataError(NetworkDataError inType, int inState) {
				}
			};

			// let's trigger for lyrics
			mTaskLyrics = getFragmentActivity().getDataCache().getLyricCache()
					.getLyrics(mSong, getPreferences().getPreferredLanguageCode(), handler);
		}
	}

	@Override
	public void onDestroyView()
	{
		// Cancels the outstanding lyrics request as the view is torn down and clears the handle,
		// so a later onActivityCreated can start a fresh one.
		if (mTaskLyrics != null) {
			mTaskLyrics.cancel();
			mTaskLyrics = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// mLyrics may still be null here; it is then restored as null and fetched again.
		outState.putSerializable(KEY_LYRICS, mLyrics);
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
	{
		return null;
	}

	void produceArt()
	{
		Log.d("LyricArtTest1Dialog::produceArt:");

		LyricArt art = null;
		// The finally block calls cleanup on the art on every exit after it is created, including
		// the early return when rendering yields no bitmap.
		try {
			if (mLyrics == null) {
				Log.d("LyricArtTest1Dialog::produceArt: no lyrics");
				return;
			}

			ImageView iv = (ImageView) findViewById(R.id.image);
			art = new LyricArt();
			art.setSong(mSong.getContextSong());
			art.setLyrics(mLyrics);

			// Caps the rendered lines at five, e.g. 3 lyric lines give 3 and 12 give 5.
			int max = 5;
			if (max > mLyrics.getLines().size())
				max = mLyrics.getLines().size();

			for(int i=0; i < max; i++)
			{
				ArtText at = new ArtText();
				at.setText(mLyrics.getLines().get(i).getLyricString());
				art.getLines().add(at);
			}

			art.getSettings().setTextColor(Color.BLUE);

			RenderEngine re = new RenderEngine(getApplicationContext(), art);
			re.render();
			Bitmap b = re.getResult();
			// A null result leaves the image view showing whatever it had before.
			if (b == null) {
				Log.d("LyricArtTest1Dialog::produceArt: render failed");
				return;
			}

			iv.setImageBitmap(b);

			Log.d("LyricArtTest1Dialog::produceArt: succeeded");
		}
		finally {
			if (art != null)
				art.cleanup();
		}
	}

}
