/*
 * Shows FollowUser entries as ListenersUserItemView rows, handing each the image loader, protocol,
 * current user's uuid and a follow/unfollow callback. Both the row click and the follow/unfollow
 * click go to an optional OnItemClickListener along with this adapter. The handler can then use
 * getData or getItemByUUID to find entries. Without a listener, both clicks do nothing.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.discover.FollowUser;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.views.ListenersUserItemView;

import java.util.List;

public class FollowUserListAdapter extends ArrayAdapter<FollowUser> {
	
	private RemoteImageLoader mImageLoader;
	private String mUserVerifiedUuid;
	private List<FollowUser> mData;
	private PelvaZoProtocol mProtocol;

	protected LayoutInflater mInflator;
	
	private OnItemClickListener mOnItemClicker;
	
	public interface OnItemClickListener {
		public void onFollowUnfollow(FollowUserListAdapter adapter, View view, FollowUser user);
		public void onClick(FollowUserListAdapter adapter, FollowUser user);
	}

	public FollowUserListAdapter(Context context, RemoteImageLoader imageLoader, PelvaZoProtocol twp,
			String userUuid, List<FollowUser> objects) {
		// The -1 resource id is never inflated, because getView builds its own row views.
		super(context, -1, objects);
		mImageLoader = imageLoader;
		mUserVerifiedUuid = userUuid;
		mData = objects;
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProtocol = twp;
	}
	
	public FollowUserListAdapter(Context context, RemoteImageLoader imageLoader, PelvaZoProtocol twp, 
			String userUuid, List<FollowUser> objects, OnItemClickListener onClickListener) {
		// Same setup as the shorter constructor, plus the click listener; without it
		// mOnItemClicker stays null.
		this(context, imageLoader, twp, userUuid, objects);
		mOnItemClicker = onClickListener;
	}
	
	public List<FollowUser> getData() {
		return mData;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so both callbacks report this position's user.
		final FollowUser item = getItem(position);
		
		ListenersUserItemView v;
		if (convertView == null) {
			v = new ListenersUserItemView(getContext());
		} else {
			v = (ListenersUserItemView)convertView;
		}
		
		// Callbacks are rebuilt on every call so a recycled view reports its current user, not a
		// previous one.
		v.setData(mImageLoader, mProtocol, item, mUserVerifiedUuid, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClicker != null)
					mOnItemClicker.onFollowUnfollow(FollowUserListAdapter.this, v, item);
			}
		});
		
		ViewUtil.setOnClickListener(v, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClicker != null)
					mOnItemClicker.onClick(FollowUserListAdapter.this, item);
			}
		});
		
		return v;
	}

	/**
	 * Scans the constructor's list in order and returns the first user whose uuid compares as 0
	 * with the argument, or null when none match or the list is empty.
	 */
	public FollowUser getItemByUUID(String uuid) {
		FollowUser ret;
		
		for (FollowUser item : mData) {
			if (StringUtils.compare(uuid, item.uuid) == 0) {
				ret = item;
				return ret;
			}
		}
		
		ret = null;
		return ret;
	}
	
}
