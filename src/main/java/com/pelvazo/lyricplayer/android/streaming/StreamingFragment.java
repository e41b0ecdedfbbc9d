/*
 * Builds a menu of streaming destinations, showing only those the app config enables, and opens
 * the chosen one when a row is tapped. onActivityCreated filters the Option values by config flags
 * and hands the kept ones to the inner adapter. The adapter reports each row's id as the enum
 * ordinal. onListItemClick maps that id back through Option.values() rather than using the
 * position, so the mapping still holds when earlier options are skipped.
 */
package com.pelvazo.lyricplayer.android.streaming;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.video.MainTopSongsActivity;
import com.pelvazo.lyricplayer.android.video.MainVideoActivity;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class StreamingFragment extends AbsListFragment {
	/**
	 * Each option pairs a caption string resource with an icon drawable; declaration order matters
	 * because ordinals serve as list item ids.
	 */
	private static enum Option {
		IDEAS_RADIO(R.string.ideas_radio, R.drawable.icon_streaming_iradio),
		YOUTUBE(R.string.video, R.drawable.black_icon_youtube),
		FIND_SONGS(R.string.song_lyrics_search, R.drawable.top_songs);

		public final int mCaption, mImage;

		Option(int caption, int image) {
			mCaption = caption;
			mImage = image;
		}
	}

	@Override
	public String getFragmentTitle(boolean isSingle) {
		return getString(R.string.streaming);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty_player, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order of the checks below fixes the display order; if every flag is off the list is
		// empty.
		ArrayList<Option> options = new ArrayList<Option>();

		AbsAppConfigSettings config = getFragmentActivity().getAppConfig();
		if (config.isIdeasRadioEnabled()) {
			options.add(Option.IDEAS_RADIO);
		}
		if (config.enableVideoOnStreamingScreen()) {
			options.add(Option.YOUTUBE);
		}
		if (config.isTopSongsByArtistEnabled()) {
			options.add(Option.FIND_SONGS);
		}

		setListAdapter(new Adapter(options));
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	private class Adapter extends BaseAdapter {
		private ArrayList<Option> mItems;

		public Adapter(ArrayList<Option> items) {
			mItems = items;
		}

		public int getCount() {
			return mItems.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Option item = mItems.get(position);

			// A fresh row is inflated on every call, so nothing from a previously shown row
			// carries over.
			View v = getLayoutInflater(null).inflate(R.layout.menu_list_item, null);
			TextView viewText = (TextView) v.findViewById(R.id.text1);
			viewText.setText(item.mCaption);
			ImageView viewImage = (ImageView) v.findViewById(R.id.img_icon);
			// A non-positive image falls back to a transparent drawable so the icon slot keeps its
			// place in the layout.
			if (item.mImage > 0) {
				viewImage.setImageResource(item.mImage);
				// Sets the right padding equal to the left padding, keeping top and bottom as they
				// are.
				viewText.setPadding(viewText.getPaddingLeft(), viewText.getPaddingTop(), viewText.getPaddingLeft(), viewText.getPaddingBottom());
			} else {
				viewImage.setImageResource(R.drawable.empty_transparent);
			}

			return v;
		}

		//implementation of List Adapter:
		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			// Example: with Ideas Radio disabled, YOUTUBE sits at position 0 but gets id 1, which
			// onListItemClick resolves back to YOUTUBE.
			return mItems.get(position).ordinal();
		}

		public boolean isEnabled(int position) {
			return true;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Option item = Option.values()[(int) id];
		switch (item) {
		case IDEAS_RADIO: {
			try {
				// An implicit view intent with the iradio scheme; when no installed app handles
				// it, startActivity throws ActivityNotFoundException, which is logged and reported
				// to the user with a toast.
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("iradio:")));
			} catch (ActivityNotFoundException e) {
				Log.e("Not found activity to start ideas radio", e);
				Toast.makeText(getContext(), "Ideas Radio is not installed", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case YOUTUBE:
			getScreenNavigator().show(new MainVideoActivity());
			break;
		case FIND_SONGS:
			getScreenNavigator().show(new MainTopSongsActivity());
			break;
		}
	}
}
