/*
 * Adapts the shared player controls to shoutcast radio: it inflates a radio panel, hides slider
 * progress, ignores seek requests and shows stop instead of pause while playing or buffering. The
 * favorite button reads the current station name from the player service status and adds or
 * removes that station in the favorites kept through ShoutCastData. Each song change refreshes the
 * station label and the favorite icon from the song's station name.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.views.HorizontalSlider;
import com.pelvazo.lyricplayer.library.R;

/**
 * Controls fragment for shoutcast radio
 */
public class ShoutcastPlayerControlsFragment extends MusicPlayerControlsFragment {
	/**
	 * Station label; a song fills it only while it is empty, so text set elsewhere is kept.
	 */
	private TextView mStationName;
	/**
	 * Null when the layout has no such view; every use checks for that.
	 */
	private ImageButton mFavoriteButton;

	@Override
	protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, boolean isPortrait) {
		return inflater.inflate(R.layout.music_player_panel_shoutcast, container, false);
	}

	@Override
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean isPortrait) {
		super.onInitializeUiRotated(savedInstanceState, isPortrait);

		mStationName = (TextView) getView().findViewById(R.id.j2);
		mFavoriteButton = (ImageButton) getView().findViewById(R.id.j1);
		// The name comes from the live service status rather than the last song, so a click acts
		// on what is playing now; a null name or a failing status call ends the click with no
		// toast and no icon change.
		if (mFavoriteButton != null) {
			ViewUtil.setOnClickListener(mFavoriteButton, new View.OnClickListener() {

				public void onClick(View v) {
					//favorite button, adds/removes station to favorites
					IPelvaZoMPD twMPD = getPlayerServiceInterface();

					if (twMPD != null) {
						String radio_station_name;
						try {
							MPDStatus mpdStatus = twMPD.getMPDStatus();

							radio_station_name = mpdStatus.radio_station_name;
							if (radio_station_name == null) {
								return;
							}

						} catch (Exception e) {
							return;
						}

						// Adding goes through the service, while removing edits the favorites
						// store directly by name; a failed add returns before the toast and the
						// icon update.
						int msgId;
						if (!ShoutCastData.isFavorite(getActivity().getApplicationContext(),
								radio_station_name)) {
							try {
								twMPD.addCurrentStationFavorites();
							} catch (Exception e) {
								Log.e(getString(R.string.pelvazo), "remote error occured", e);
								return;
							}
							msgId = R.string.station_added_to_favorites;
						} else {
							ShoutCastData.removeFromFavorites(getActivity()
									.getApplicationContext(), radio_station_name);
							msgId = R.string.station_removed_from_favorites;
						}
						Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
						// Re-reads the store instead of flipping the icon, so the icon shows what
						// was actually saved.
						updateFavoriteButton(radio_station_name);
					}

				}
			});
		}

		final ImageButton libraryButton = (ImageButton) getView().findViewById(R.id.library);
		if (libraryButton != null) {
			ViewUtil.setOnClickListener(
					(ImageButton) getView().findViewById(R.id.library),
					new View.OnClickListener() {

						public void onClick(View v) {
							ViewPagerFragmentMyMusic view = new ViewPagerFragmentMyMusic();
							view.setArguments(ArtistsListActivity.class.getCanonicalName(), null);
							getScreenNavigator().show(view);
						}
					});
		}


		// Progress is hidden because seekToPosition ignores every position here.
		HorizontalSlider slider = getSlider();

		if (slider != null) {
			slider.showProgress(false);
		}

	}

	@Override
	protected void seekToPosition(long position, boolean posIsPercent) {
		//do nothing
	}

	@Override
	protected void invalidatePlayButton(MPDStatus.STATUS status) {
		ImageButton playButton = getPlayButton();
		if (playButton != null) {
			// forPlay is true for a null status and for every state except PLAYING and BUFFERING,
			// so BUFFERING already shows the stop icon.
			final boolean forPlay = status == null
					|| !(status == MPDStatus.STATUS.PLAYING || status == MPDStatus.STATUS.BUFFERING);
			playButton.setImageResource(forPlay ? R.drawable.button_play
					: R.drawable.button_stop);
		}
	}

	private int getFavoriteResId(boolean favorite) {
		return favorite ? R.drawable.btn_nowplaying_fav_on
				: R.drawable.btn_nowplaying_fav;
	}

	private void updateFavoriteButton(String radio_station_name) {
		final boolean isFavorite = isFavoriteStation(radio_station_name);
		if (mFavoriteButton != null) {
			mFavoriteButton.setImageResource(getFavoriteResId(isFavorite));
		}
	}

	/**
	 * Returns false for a null name and also when the lookup throws, so a failing store shows the
	 * not-favorite icon instead of breaking the refresh.
	 */
	private boolean isFavoriteStation(String radio_station_name) {
		boolean result = false;
		if (radio_station_name != null) {
			try {
				result = ShoutCastData.isFavorite(getActivity()
						.getApplicationContext(), radio_station_name);
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}


	private void updateStationName(Song song) {
		if (song != null) {

			// Update station name: use Song.radio_station_name if the textfield is empty
			// (as it may have been set by something else)
			if ((mStationName != null) && (mStationName.getText().length() == 0) &&
					(song.radio_station_name != null)) {
				mStationName.setText(song.radio_station_name);
			}

		}
	}


	/**
	 * The superclass handles its shared song update first; then the label and favorite icon follow
	 * the new song's station.
	 */
	@Override
	protected void onSongChanged(Song song) {
		super.onSongChanged(song);

		updateStationName(song);
		updateFavoriteButton(song.radio_station_name);
	}

}
