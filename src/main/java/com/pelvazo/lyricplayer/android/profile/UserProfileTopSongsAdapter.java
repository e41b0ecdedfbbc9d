/*
 * Adapter for a user's top songs. It shows ListenerSong items from a caller-owned list, one row
 * each, and sends row taps and menu-button taps to a listener that must be supplied.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.RemoteImageView;

import java.util.ArrayList;

public class UserProfileTopSongsAdapter extends BaseAdapter {
	private final LayoutInflater mInflator;
	private final ArrayList<ListenerSong> mData;
	
	private final OnItemClickListener mOnItemClickListener;
	private Context mContext;
	/**
	 * Both list and listener are required. The list is kept by reference, so later changes to it
	 * show once the adapter is notified.
	 */
	public UserProfileTopSongsAdapter(Context context, ArrayList<ListenerSong> list, OnItemClickListener listener) {
		if(listener == null) {
			throw new IllegalArgumentException("lstener can not be null!");
		}
		if(list == null) {
			throw new IllegalArgumentException("list can not be null!");
		}
		mData = list;
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOnItemClickListener = listener;
		this.mContext=context;
		
		
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ListenerSong getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are not stable; the id is just the position.
		return pos;
	}

	private class ViewHolder {
		public TextView title;
		public TextView artist;
		public TextView playsCount;
		
		public RemoteImageView albumArt;
		public View extraButton;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// The item is final so the click listeners below capture this row's own song.
		final ListenerSong item = getItem(position);
		ViewHolder holder;
		
		// Each call inflates its own row and stores the holder as the view's tag.
		final View view = mInflator.inflate(R.layout.user_profile_top_songs_list_item, parent, false);
		holder = new ViewHolder();
		holder.title = (TextView)view.findViewById(R.id.title);
		holder.artist = (TextView)view.findViewById(R.id.artist);
		holder.playsCount = (TextView)view.findViewById(R.id.plays_count);
		holder.extraButton = view.findViewById(R.id.menu_button);
		holder.albumArt = (RemoteImageView)view.findViewById(R.id.album_art);
		view.setTag(holder);

		holder.extraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null) {
					// The tapped button is passed as the anchor view along with the song.
					mOnItemClickListener.onShowExtraMenu(v, item);
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null) {
					mOnItemClickListener.onClick(item);
				}
			}
		});
		
		holder.title.setText(item.title);
		holder.artist.setText(item.artist);
		// playsCount both picks the quantity form and fills the placeholder, so a count of 1 and a
		// count of 12 can get different wording.
		holder.playsCount.setText(mContext.getResources().getQuantityString(R.plurals.N_plays,item.playsCount,item.playsCount));

		// With no URL, setImageUrl is skipped and the image view keeps what the layout gives it.
		if(item.albumArtUrl != null) {
			holder.albumArt.setImageUrl(item.albumArtUrl, true);
		}
		return view;
	}

	/**
	 * onClick fires for a tap on the row; onShowExtraMenu fires for the menu button and receives
	 * that button.
	 */
	public interface OnItemClickListener {
		public void onClick(ListenerSong song);
		public void onShowExtraMenu(View anchor, ListenerSong song);
	}
}
