/*
 * The tracks of one store album (AlbumPreviewActivity): each row shows the title and a buy button
 * that reports its position to the listener.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.model.SongInfo;
import com.pelvazo.lyricplayer.android.R;

import java.util.List;

public class MediaStoreAlbumPreviewAdapter extends BaseAdapter {

	public interface OnBuyClickListener {
		void onBuyClick(MediaStoreAlbumPreviewAdapter adapter, int position);
	}

	private final Context mContext;
	private final List<SongInfo> mTracks;
	private OnBuyClickListener mOnBuyClickListener;

	public MediaStoreAlbumPreviewAdapter(Context context, List<SongInfo> tracks) {
		mContext = context;
		mTracks = tracks;
	}

	public void setOnBuyClickListener(OnBuyClickListener listener) {
		mOnBuyClickListener = listener;
	}

	public int getCount() {
		// A null track list counts as empty, so no row is requested and getItem and getView never
		// touch it.
		return mTracks == null ? 0 : mTracks.size();
	}

	public Object getItem(int position) {
		return mTracks.get(position);
	}

	public long getItemId(int position) {
		// The row id is only the position, so it changes if the track list is reordered.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.album_preview_item, parent, false);
		((TextView) v.findViewById(R.id.title)).setText(mTracks.get(position).title);
		// Each bind sets a new listener holding this row's position, replacing the one from the
		// row's earlier use; the listener field is read at click time, so a listener set after
		// binding still gets the click.
		v.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mOnBuyClickListener != null) {
					mOnBuyClickListener.onBuyClick(MediaStoreAlbumPreviewAdapter.this, position);
				}
			}
		});
		return v;
	}
}
