/*
 * Binds SongboxListItemInfo rows to list views and adds one footer view type on top of the types
 * from StandardListAdapter. Regular rows take their base view from the superclass, then get their
 * lyrics, play, like, comment, menu, album art, avatar and elapsed-time controls filled in. Each
 * control is looked up by id and skipped if the layout lacks it. The owner supplies click
 * listeners through setters, and all rows share them. Each control's tag holds the row's item so a
 * listener can tell which row was used.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.StandardListAdapter;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.RemoteImageView;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.ILikeButtonInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.ISongInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.ITimeListInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;

import java.util.List;

public class SongboxListAdapter extends StandardListAdapter {

	/**
	 * When this is null, getView hides the like toggle on every row.
	 */
	protected CompoundButton.OnCheckedChangeListener mLikeButtonListener;
	protected View.OnClickListener mCommentButtonListener;
	protected View.OnClickListener mMenuButtonListener;
	
	protected View.OnClickListener mFooterClickListener;
	protected View.OnClickListener mPlayButtonListener;
	private View.OnClickListener mLikeCountListener;

	
	public SongboxListAdapter(Context context, List<? extends IBaseInfo> items) {
		super((Activity) context, items);
	}

	public void setLikeButtonListener(CompoundButton.OnCheckedChangeListener lis) {
		mLikeButtonListener = lis;
	}
	
	// Listener assumes that the button contains a tag pointing to SongboxListItemInfo.
	public void setLikeCountButtonListener(View.OnClickListener lis) {
		mLikeCountListener = lis;
	}
	
	public void setCommentButtonListener(View.OnClickListener lis) {
		mCommentButtonListener = lis;
	}
	
	public void setMenuButtonListener(View.OnClickListener lis) {
		mMenuButtonListener = lis;
	}
	
	public void setFooterClickListener(View.OnClickListener lis) {
		mFooterClickListener = lis;
	}
	
	/**
	 * The extra type is the footer. Example: if the base reports 2 types (0 and 1), footers use
	 * type 2 and the count becomes 3.
	 */
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	/**
	 * Every item must be a SongboxListItemInfo. The constructor accepts any IBaseInfo list, but
	 * this cast throws ClassCastException for other types.
	 */
	public int getItemViewType(int position) {
		SongboxListItemInfo info = (SongboxListItemInfo) getItem(position);
	    
		if (info.isFooter()) {
	    	// Last one.
	    	return super.getViewTypeCount();
	    }
	    
	    return super.getItemViewType(position);
	}
	
	/**
	 * A footer row inflates its own layout only when there is no view to recycle. The separate
	 * footer view type means ListView only offers a recycled footer view back for another footer.
	 */
	public View getView(int pos, View convertView, ViewGroup parent) {
		SongboxListItemInfo info = (SongboxListItemInfo) getItem(pos);
		
	    if (info.isFooter()) {
	    	if (convertView == null) {
	    		convertView = getInflater().inflate(R.layout.list_section_footer, parent, false);
	    	} 
	    	TextView text = (TextView)convertView.findViewById(R.id.header_caption);
	    	
	    	if (text!= null) {
	    		text.setText(info.getTextItems().get(android.R.id.title));
	    	}

	    	convertView.setTag(info);
	    } else {
	    	convertView = super.getView(pos, convertView, parent);
	    	
	    	TextView lyrics = (TextView)convertView.findViewById(R.id.lyrics_text_view);
	    	if (lyrics != null) {
		    	if (!info.isFooter() && StringUtils.hasNonSpaceChars(info.getLyrics())) {
		    		
		    		lyrics.setText(info.getLyrics());
		    		convertView.findViewById(R.id.lyrics_container).setVisibility(View.VISIBLE);
		    	} else {
		    		convertView.findViewById(R.id.lyrics_container).setVisibility(View.GONE);
		    	}
	    	}
	    	
	    	 View playButton = convertView.findViewById(R.id.play);
	    	 if (playButton != null) {
		    	if (mPlayButtonListener != null)
		    	{
		    		playButton.setOnClickListener(mPlayButtonListener);
		    	}
		    	playButton.setTag(getItem(pos)); 
	    	 }
	    	
	    	ToggleButton likeButton = (ToggleButton) convertView.findViewById(R.id.like);
	    	
	    	if (likeButton != null) {
		    	likeButton.setTag(getItem(pos));
		    	
		    	// The old listener is removed before setChecked. Otherwise, restoring a recycled
		    	// row's state would call mLikeButtonListener as if the user had tapped it.
		    	likeButton.setOnCheckedChangeListener(null);
		    	likeButton.setChecked(((ILikeButtonInfo) getItem(pos)).isLiked());
		    	
		    	if (mLikeButtonListener != null)
		    	{
		    		likeButton.setOnCheckedChangeListener(mLikeButtonListener);
		    		likeButton.setVisibility(View.VISIBLE);
		    
		    	} else {
		    		likeButton.setVisibility(View.GONE);
		    	}
	    	}

	    	Button likesCountButton = (Button) convertView.findViewById(R.id.btn_likes_count);
	    	if (likesCountButton != null) {
		    	// Shown only when there is at least one like, with the count as its text; 3 likes
		    	// show "3".
		    	if (info.getLikeCount() > 0)
		    	{
		    		likesCountButton.setVisibility(View.VISIBLE);
		    		likesCountButton.setTag(getItem(pos));
		    		likesCountButton.setOnClickListener(mLikeCountListener);
		    		likesCountButton.setText(String.valueOf(info.getLikeCount()));

		    	} else {
		    		likesCountButton.setVisibility(View.GONE);
		    	}
	    	}
	    	
	    	
	    	Button commentButton = (Button) convertView.findViewById(R.id.btn_comment);
	    	if (commentButton != null) {
		    	commentButton.setTag(getItem(pos));
		    	if (mCommentButtonListener != null) {
		    		commentButton.setOnClickListener(mCommentButtonListener);
		    		commentButton.setVisibility(View.VISIBLE);
		    	} else {
		    		commentButton.setVisibility(View.GONE);
		    	}
	    	}
	    	
	    	Button commentsCountButton = (Button) convertView.findViewById(R.id.btn_comments_count);
	    	if (commentsCountButton != null) {
		    	// The comments count uses the same listener as the comment button and is hidden
		    	// when the comment list is empty.
		    	if (!info.getComments().isEmpty()) {
		    		commentsCountButton.setVisibility(View.VISIBLE);
		    		commentsCountButton.setTag(getItem(pos));
		    		commentsCountButton.setOnClickListener(mCommentButtonListener);
		    		commentsCountButton.setText(String.valueOf(info.getComments().size()));

		    	} else {
		    		commentsCountButton.setVisibility(View.GONE);
		    	}
	    	}
	    	
	    	AlbumArtView albumArtView = (AlbumArtView)convertView.findViewById(R.id.art);
	    	if (albumArtView != null) {
		    	Song song = ((ISongInfo)getItem(pos)).getSong();
	    	
		    	if (song != null) {
		    		albumArtView.setSong(song);
		    		albumArtView.setVisibility(View.VISIBLE);
		    	} else {
		    		albumArtView.setVisibility(View.GONE);
		    	}
	    	}

	    	// The avatar is set only when the item has a URL; otherwise the view is hidden.
	    	RemoteImageView avatar = (RemoteImageView)convertView.findViewById(R.id.user_avatar);
	    	
	    	if (avatar != null) {
	    		if (info.getAvatarUrl() != null) {
	    			avatar.setImageUrl(info.getAvatarUrl(), true);
	    			avatar.setVisibility(View.VISIBLE);
	    		} else {
	    			avatar.setVisibility(View.GONE);
	    		}
	    	}
	    	
	    	TextView time = (TextView)convertView.findViewById(R.id.elapsed_time);
	    	if (time != null) {
		    	// Time is shown only when it is positive. If the formatted string is empty, the
		    	// text view keeps its previous text but stays visible along with the clock icon.
		    	if (!info.isFooter() && info.getTime() > 0) {
		    		String elapsedTime = ((ITimeListInfo)getItem(pos)).getFormattedTime();
		    		if (StringUtils.hasChars(elapsedTime)){
		    			 time.setText(elapsedTime);
		    		}
		    		time.setVisibility(View.VISIBLE);
		    		convertView.findViewById(R.id.clock).setVisibility(View.VISIBLE);
		    	} else {
		    		time.setVisibility(View.GONE);
		    		convertView.findViewById(R.id.clock).setVisibility(View.GONE);
		    	}
	    	}
	    	
	    	// The menu button's tag is set even when the button is hidden.
	    	ImageView menuButton = (ImageView)convertView.findViewById(R.id.menu_button);
	    	if (menuButton != null) {
		    	if (mMenuButtonListener != null) {
		    		menuButton.setOnClickListener(mMenuButtonListener);
		    		menuButton.setVisibility(View.VISIBLE);
		    	} else {
		    		menuButton.setVisibility(View.GONE);
		    	}
		    	menuButton.setTag(getItem(pos));
	    	}
	    }
	    return convertView;
	}

	public void setPlayButtonListener(View.OnClickListener lis) {
		mPlayButtonListener = lis;
	}

}
