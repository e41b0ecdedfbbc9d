/*
 * Shows an empty-state list when no music is available: a header row, then an action to open the
 * radio screen and an action to open an external store app. The radio action appears only when the
 * app config enables it. The flag in the arguments picks the title: FLAG_MODULE gives the no-music
 * text and FLAG_LIBRARY the library text. Each row is an Option value, and the adapter reports the
 * value's ordinal as the item id so the click handler can map the id back to its Option.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class NoMusicFragment extends AbsListFragment {
	
	public static final int FLAG_MODULE = 1;
	public static final int FLAG_LIBRARY = 2;

	private static final String KEY_FLAG = "no_music_flag";
	
	public static Bundle getArgumentsBundle(int flag) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_FLAG, flag);
		return bundle;
	}
	
	enum Option {
		/**
		 * A nonzero layout means the row inflates that layout unchanged; a zero layout means the
		 * generic row is used with the caption string as its text.
		 */
		HEADER(R.layout.empty_player_list_item_description, 0),
		LISTEN_TO_RADIO(0, R.string.empty_player_list_text1),
		BROWSE_7DIGITAL(0, R.string.empty_player_list_text2);
		
		public final int mLayout;
		public final int mCaption;
		
		Option(int layoutResource, int captionResource) {
			mLayout = layoutResource;
			mCaption = captionResource;
		}
	}
	
	@Override
	public String getFragmentTitle(boolean alone) {
		String title = null;
		Bundle arguments = getArguments();
		if (arguments != null) {
			// With no flag stored, getInt returns 0, which matches neither flag, so the title is
			// null.
			int flag = arguments.getInt(KEY_FLAG);
			if (flag == FLAG_MODULE) {
				title = getString(R.string.no_music_found);
			} else if (flag == FLAG_LIBRARY) {
				title = getString(R.string.library);
			}
		}
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty_player, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// List order is only the display order; ids come from enum ordinals, not positions.
		// Example: with radio disabled the store row sits at position 1 but keeps id 2, so
		// onListItemClick still resolves it correctly.
		ArrayList<Option> options = new ArrayList<NoMusicFragment.Option>();
		options.add(Option.HEADER);
		if (getFragmentActivity().getAppConfig().isSHOUTcastEnabled()) {
			options.add(Option.LISTEN_TO_RADIO);
		}
		options.add(Option.BROWSE_7DIGITAL);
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
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result;
			Option option = mItems.get(position);
			// Rows with their own layout, here only the header, are shown without any caption.
			if (option.mLayout > 0) {
				result = getLayoutInflater(null).inflate(option.mLayout, null);
			} else {
				result = getLayoutInflater(null).inflate(R.layout.empty_player_list_item, null);
				((TextView)result.findViewById(R.id.text)).setText(getString(option.mCaption));
			}
			return result;
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).ordinal();
		}
		
		@Override
		public boolean isEnabled(int position) {
			// The header row is not clickable, so onListItemClick only receives the two action
			// rows.
			return mItems.get(position) != Option.HEADER;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Turns the ordinal id back into its Option; HEADER has no case because it can't be
		// clicked.
		Option option = Option.values()[(int)id];
		switch(option) {
			case LISTEN_TO_RADIO:
				getScreenNavigator().show(new ShoutCastMainActivity());
				break;
			case BROWSE_7DIGITAL:
				TwUtils.launchActivityOrGoToMarket(
						getApplicationContext(),
						getFragmentActivity().getAppConfig(), "uk.co.sevendigital.android");
				break;
		}
	}
}
