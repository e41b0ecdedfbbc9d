/*
 * Binds hashtag search results into grid cells. createGridItemView inflates a trending item layout
 * and keeps its child views in a ViewHolder set as the view tag. bindGridItemView fills those
 * views from the hashtag at a position and sends clicks on the cell to the grid's item click
 * listener with that position, item and view.
 */
package com.pelvazo.lyricplayer.android.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.lyricplayer.android.adapters.GridAdapter;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public class HashtagGridAdapter extends GridAdapter<CatSearchResult.Hashtag> 
{

	public HashtagGridAdapter(List<CatSearchResult.Hashtag> backingData, int columnCount, LayoutInflater inflater,
			OnItemClickListener<CatSearchResult.Hashtag> itemClickListener) 
	{
		super(backingData, columnCount, inflater, itemClickListener);
	}

	@Override
	public void bindGridItemView(final int itemPos, final View convertView) 
	{
		final CatSearchResult.Hashtag ht = getItem(itemPos);
		// The holder is set by createGridItemView, so the view must have been created there.
		ViewHolder holder = (ViewHolder)convertView.getTag();
		// A CommentUser is built from the commenter's handle and uuid only to get the user name
		// shown below.
		CommentUser userInfo = new CommentUser(ht.getCommenterHandle(), ht.getCommenterUuid(), null);
		holder.artist.setText(ht.getArtist());
		holder.title.setText(ht.getSongTitle());
		holder.imgUrl.setUrl(ht.getArt());
		
		// Counts are turned into strings, since setText with an int would look up a resource id.
		holder.likeCount.setText(Integer.toString(ht.getLikeCount()));
		holder.commentCount.setText(Integer.toString(ht.getCommentCount()));
		holder.userHandle.setText(userInfo.getUserName());
		
		// A new listener is set on each bind, capturing this position and item, so a reused view
		// reports the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getItemClickListener().onItemClick(itemPos, ht, convertView);
			}
		});
	}

	@Override
	public View createGridItemView(ViewGroup parent) 
	{
		View out = getInflater().inflate(R.layout.trending_item, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.artist = (TextView)out.findViewById(R.id.artist_name);
		holder.title = (TextView)out.findViewById(R.id.song_name);
		holder.imgUrl = (RemoteImageView3)out.findViewById(R.id.shared_pic);
		holder.commentCount = (TextView)out.findViewById(R.id.comment_counter);
		holder.likeCount = (TextView)out.findViewById(R.id.like_counter);
		holder.userHandle = (TextView)out.findViewById(R.id.user_handle);
		
		out.setTag(holder);
		
		return out;
	}

	// Inner types
	
	private static class ViewHolder
	{
		public TextView artist;
		public TextView title;
		public RemoteImageView3 imgUrl;
		
		public TextView commentCount; 
		public TextView likeCount;
		
		public TextView userHandle;
	}
}
