/*
 * The rows of the community friends list (FriendsListActivity): each friend's avatar, handle and
 * the song the friend plays. The screen starts the avatars of the visible rows itself, through the
 * row's ViewHolder. Written from its caller.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.community.Friend;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.views.RemoteImageView;

public class FriendsListAdapter extends ArrayAdapter<Friend> {

	public static class ViewHolder {
		public RemoteImageView avatar;
		public TextView handle;
		public TextView song;
	}

	private final LayoutInflater mInflater;

	public FriendsListAdapter(Context context, Friend[] friends) {
		super(context, 0, friends);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friends_list_row, parent, false);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView.findViewById(R.id.avatar);
			holder.handle = (TextView) convertView.findViewById(R.id.text1);
			holder.song = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friend friend = getItem(position);
		holder.handle.setText(friend.handle);
		holder.song.setText(friend.cur_playing && StringUtils.hasChars(friend.cur_title)
				? friend.cur_artist + " - " + friend.cur_title : "");
		holder.avatar.setImageUrl(friend.thumbnail_url, false);
		return convertView;
	}
}
