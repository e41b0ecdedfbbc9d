/*
 * Adapts a caller-owned list of ListenerSong entries to rows that show the title, the artist and a
 * relative play time. Row taps and menu-button taps go to the listener given at construction. The
 * list is held by reference rather than copied, so the caller's changes show up only after it
 * notifies the adapter.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.lyricplayer.android.R;

import java.util.List;

public class ListenerSongHistoryAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onClick(final ListenerSongHistoryAdapter sender, final ListenerSong item);
		void onShowExtraMenu(final ListenerSongHistoryAdapter sender, final View v, final ListenerSong item);
	}
	
	private final List<ListenerSong> mData;
	private final LayoutInflater mInflator;
	private final OnItemClickListener mOnItemClicker;
	
	public ListenerSongHistoryAdapter(final Context context, final List<ListenerSong> list, final OnItemClickListener listener) {
		// A null listener or list is rejected at construction, so getView can use both without
		// further checks.
		if (listener == null) throw new IllegalArgumentException("lstener can not be null!");
		if (list == null) throw new IllegalArgumentException("list can not be null!");
		
		mData = list;
		mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOnItemClicker = listener;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ListenerSong getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id belongs to a position rather than to a song.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ListenerSong item = getItem(position);
		
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once per
		// inflated row.
		if (view == null) {
			view = mInflator.inflate(R.layout.ds_fans_history_list_item_2, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.text_major);
			holder.artist = (TextView) view.findViewById(R.id.text_minor_1);
			holder.date = (TextView) view.findViewById(R.id.text_minor_2);
			holder.extraButton = view.findViewById(R.id.menu_button);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Both listeners are set again on every bind, because a recycled row must report the item
		// now at this position and not the one it first showed.
		holder.extraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClicker != null) mOnItemClicker.onShowExtraMenu(ListenerSongHistoryAdapter.this, v, item);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClicker != null) mOnItemClicker.onClick(ListenerSongHistoryAdapter.this, item);
			}
		});

		holder.title.setText(item.title);
		holder.artist.setText(item.artist);

		String date = "";
		try {
			// whenPlayed is read as seconds and scaled to milliseconds, e.g. "1300000000" becomes
			// 1300000000000; a null or non-numeric value leaves the date blank instead of failing
			// the row.
			long when = Long.valueOf(item.whenPlayed) * 1000L;
			// The result is relative to now with minute resolution and abbreviated, in the form "5
			// min. ago".
			date = DateUtils.getRelativeTimeSpanString(when, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
		} catch (NumberFormatException nfe) {
			// ignore
		}
		holder.date.setText(date);

		return view;
	}
	
	/**
	 * Holds one row's child views so that binding avoids repeated lookups.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView artist;
		public TextView date;
		
		public View extraButton;
	}	
}
