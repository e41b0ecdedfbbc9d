/*
 * Shows the current song's title and artist in a sliding drawer panel that is opened as soon as it
 * is set up. UI init binds the drawer and registers a listener that toggles the drawer when the
 * main layout is clicked; onDestroyViewRotated unregisters it. The song is copied in only when the
 * current pager is a ViewPagerFragmentNowPlayingMenu, and later through updateSongMetadata.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.MainLayoutClickListener;
import com.pelvazo.lyricplayer.android.fragments.SlidingDrawerFragment;
import com.pelvazo.lyricplayer.android.viewpager.ViewPagerFragment;
import com.pelvazo.lyricplayer.android.views.ExtendedSlidingDrawer;
import com.pelvazo.lyricplayer.library.R;

/**
 * Lyrics controls fragment
 */
public class SongMetadataFragment extends SlidingDrawerFragment {

	private TextView mSongArtistText;
	private TextView mSongTitleText;

	@Override
	protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, boolean isPortrait) {
		View rv = inflater.inflate(R.layout.music_player_panel_lyrics, container, false);
		View plusOneButton = rv.findViewById(R.id.plus_one_button);
		if (plusOneButton != null) {
			// The shared panel layout may contain a plus-one button; this fragment always hides
			// it.
			plusOneButton.setVisibility(View.GONE);
		}
		return rv;
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		// No analytics screen and no fragment title are reported for this panel.
		return null;
	}

	@Override
	public String getFragmentTitle(boolean singleFragment) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		openDrawer(true);
	}

	@Override
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean isPortrait) {

		initDrawerIfExists();

		mSongTitleText = (TextView) getView().findViewById(R.id.song_title);
		mSongArtistText = (TextView) getView().findViewById(R.id.song_artist);
		if (mSongTitleText != null) {
			// Selected text views let marquee scrolling run on long titles and artist names.
			mSongTitleText.setSelected(true);
		}
		if (mSongArtistText != null) {
			mSongArtistText.setSelected(true);
		}

		// if the current pager is ViewPagerFragmentNowPlayingMenu, read the song from it
		final ViewPagerFragment currentFragment = getFragmentActivity().
				getScreenNavigator().getCurrentViewPager();
		// With any other pager no song is available here, so both fields keep their layout text.
		if (currentFragment instanceof ViewPagerFragmentNowPlayingMenu) {
			final ViewPagerFragmentNowPlayingMenu fragment =
					(ViewPagerFragmentNowPlayingMenu)currentFragment;
			Song song = fragment.getCurrentSong();
			updateSongMetadata(song);
		}
	}

	private MainLayoutClickListener mMainLayoutClickListener = new MainLayoutClickListener() {
		@Override
		public void onClick() {
			Log.v("MusicPlayerControlFragments Main layout click catched.");
			toggleDrawer(false);
		}
	};

	protected void initDrawerIfExists() {
		
		final ExtendedSlidingDrawer drawer = (ExtendedSlidingDrawer)getView().findViewById(
				R.id.music_controls_drawer);
		initDrawer(drawer);
		openDrawer(true);
		
		// Registration here pairs with the removal in onDestroyViewRotated.
		getFragmentActivity().addMainLayoutClickListener(mMainLayoutClickListener);
	}
	
	@Override
	public void onDestroyViewRotated() {
		getFragmentActivity().removeMainLayoutClickListener(mMainLayoutClickListener);
		super.onDestroyViewRotated();
	}

	protected void updateSongMetadata(Song song) {
		// A null song leaves both fields unchanged; a song with a null title or artist clears that
		// field.
		if (song != null) {
			if (mSongTitleText != null) {
				mSongTitleText.setText(song.title);
			}
			if (mSongArtistText != null) {
				mSongArtistText.setText(song.artist);
			}
		}
	}
	
}
