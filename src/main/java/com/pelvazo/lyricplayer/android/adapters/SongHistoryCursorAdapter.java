/*
 * Binds rows of a song-history cursor into feed items with play, comment, like, reshare and menu
 * controls, plus an optional load-more row at a position the caller sets. getCount,
 * getItemViewType and getView work together to insert that extra row and to shift later positions
 * back by one into the cursor. getLoadMoreView shows it as "load more" or "loading" text depending
 * on mLoadMoreState. bindView refills a ResponseHolder kept on each row from the cursor and builds
 * a Song from it. It puts the song or the holder on each control's tag, so the caller's listeners
 * can read them. Listeners are read at bind time, so rows already bound keep the listener they
 * had.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.parser.RecentPlayCountParser.ResponseHolder;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.SongHistoryDb;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.library.R;

public class SongHistoryCursorAdapter extends CursorAdapter {

	private View.OnClickListener mLikeCountClickListener;
	
	private android.view.View.OnClickListener mPlayClickListener;
	
	private User mUser;
	
	private View.OnClickListener mCommentCountClickListener;
	
	private CompoundButton.OnCheckedChangeListener mLikeListener;

	private View.OnClickListener mCommentClickListener;

	private View.OnClickListener mMenuButtonListener;

	private View.OnClickListener mReshareClickListener;
	
	
	public enum LoadMoreItemState {
		LOADING,
		LOAD_MORE
	}
	
	private LoadMoreItemState mLoadMoreState;
	/**
	 * -1 means there is no load-more row. getCount and getView treat any negative value the same
	 * way.
	 */
	private int mLoadMoreItemPos = -1;
	private Context mContext;
	
	private static final boolean COUNT_BUBLES_ENABLED = false;

	public SongHistoryCursorAdapter(Context context, Cursor c, User user, boolean autoRequery) {
		super(context, c, autoRequery);
		mContext = context;
		// A newly made adapter shows the "load more" text until setLoadMoreItemState changes it.
		mLoadMoreState = LoadMoreItemState.LOAD_MORE;
		mUser = user;
	}

	public android.view.View.OnClickListener getLikeCountClickListener() {
		return mLikeCountClickListener;
	}

	public void setLikeCountClickListener(android.view.View.OnClickListener likeCountClickListener) {
		mLikeCountClickListener = likeCountClickListener;
	}

	public void setPlayButtonListener(View.OnClickListener playClickListener) {
		mPlayClickListener = playClickListener;
	}

	public android.view.View.OnClickListener getCommentCountClickListener() {
		return mCommentCountClickListener;
	}

	public void setCommentCountClickListener(
			android.view.View.OnClickListener commentCountClickListener) {
		mCommentCountClickListener = commentCountClickListener;
	}

	public void setOnLikeChangeListener(
			CompoundButton.OnCheckedChangeListener lis) {
		mLikeListener = lis;
	}

	public void setCommentClickListener(View.OnClickListener lis) {
		mCommentClickListener  = lis;
	}

	public void setReshareClickListener(View.OnClickListener lis) {
		mReshareClickListener = lis;
	}

	public void setLoadMoreItemState(LoadMoreItemState state) {
		mLoadMoreState = state;
	}
	
	public LoadMoreItemState getLoadMoreItemsState() {
		return mLoadMoreState;
	}

	public int getLoadMoreItemPos() {
		return mLoadMoreItemPos;
	}

	public void setLoadMoreItemPos(int pos) {
		mLoadMoreItemPos  = pos;
	}
	
	public void setMenuButtonListener(View.OnClickListener lis) {
		mMenuButtonListener = lis;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View result;
		// Positions after the load-more row are shifted back by one into the cursor; with the row
		// at 5, position 6 binds cursor row 5. A row at position 0 shifts every later position.
		if (pos == mLoadMoreItemPos) {
			return getLoadMoreView(convertView, parent);
		} else {
			result = super.getView(pos >= mLoadMoreItemPos && mLoadMoreItemPos >= 0 ? pos-1 : pos, convertView, parent);
		}
		
		return result;
	}
	
	/**
	 * The load-more row counts only while its position is within the cursor's rows or right after
	 * them; a row placed further on is not shown, so no position past the cursor is bound.
	 */
	@Override
	public int getCount() {
		int count = super.getCount();
		return count + (mLoadMoreItemPos >= 0 && mLoadMoreItemPos <= count ? 1 : 0);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Giving the load-more row its own view type means ListView hands recycled TextViews only
		// to getLoadMoreView, and feed rows only to the cursor path. This matches the count of 2
		// returned below.
		return position == mLoadMoreItemPos ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.songbox_feed_list_item_old, null, false);
		// Each row owns one ResponseHolder under R.id.root. bindView refills it from the cursor
		// instead of allocating a new one.
		v.setTag(R.id.root, new ResponseHolder());
		bindView(v, context, cursor);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Resets the background, so a recycled row starts transparent.
		view.setBackgroundColor(context.
				getResources().
				getColor(android.R.color.transparent));
		
		ResponseHolder resp = (ResponseHolder) view.getTag(R.id.root);
		
		SongHistoryDb.fillResponceHolder(resp, cursor);
		
		// The Song carries the history id as extern_song_id. The same object is placed on the play
		// button, the comment button, the menu button, the art view and the row.
		Song song = new Song();
		song.album = resp.album;
		song.artist = resp.artist;
		song.title = resp.title;
		song.extern_song_id = resp.historyId;

	    View f = view.findViewById(R.id.play);
	    
	    // The play button is hidden when no play listener has been set.
	    if (mPlayClickListener != null) {
	    	f.setTag(song);
			ViewUtil.setOnClickListener(f, mPlayClickListener);
	    } else {
	    	f.setVisibility(View.GONE);
	    }

		Button b = (Button) view.findViewById(R.id.btn_comment);
		b.setTag(song);
		b.setTag(R.id.root, resp);
		ViewUtil.setOnClickListener(b, mCommentClickListener);
			
		ToggleButton t = (ToggleButton) view.findViewById(R.id.like);
		// unregister the old listener
		t.setOnCheckedChangeListener(null);
		
		// Any isLiked above 0 counts as liked: 0 leaves the toggle unchecked and 1 checks it.
		t.setChecked(resp.isLiked>0);
		t.setOnCheckedChangeListener(mLikeListener);
		t.setTag(resp);
		
		b = (Button) view.findViewById(R.id.reshare);
		// The reshare button may be absent from the layout, so every step is skipped when it is
		// null.
		if(b != null){
			b.setTag(resp);
			// The button is shown only when a listener is set and the item has a share id. It is
			// disabled when the current user's uuid is already among the resharers.
			if (mReshareClickListener != null 
					&& resp.getResharesInfo().hasShareId()) {
				ViewUtil.setOnClickListener(b, mReshareClickListener);
				b.setVisibility(View.VISIBLE);
				if(resp.getResharesInfo().hasReshareBy(mUser.getUuid())){
					b.setEnabled(false);
				}else {
					b.setEnabled(true);
				}
			} else {
				b.setVisibility(View.GONE);
			}
		}
		
		AlbumArtView art = (AlbumArtView)view.findViewById(R.id.art);
		art.setSong(song);
		
		TextView text1 = (TextView)view.findViewById(R.id.title);
		text1.setText(resp.title);
		text1.setVisibility(View.VISIBLE);
		
		text1 = (TextView)view.findViewById(R.id.text1);
		text1.setText(resp.artist);
		text1.setVisibility(View.VISIBLE);

		TextView elapsedTime = (TextView)view.findViewById(R.id.elapsed_time);
		// dateTime is in seconds and is scaled to milliseconds before it is compared with the
		// clock. A dateTime 90 seconds in the past gives a relTime of 90000.
		long relTime = System.currentTimeMillis() - resp.dateTime*1000L;
		String relTimeStr = TwUtils.getCompactRelativeTimeString(context, relTime);
		elapsedTime.setText(relTimeStr);
		elapsedTime.setVisibility(View.VISIBLE);

		ImageView menubutton = (ImageView) view.findViewById(R.id.menu_button);
		ViewUtil.setOnClickListener(menubutton, mMenuButtonListener);
		menubutton.setTag(song);

		// Row-level tags let item click handlers read the song and the history id without using
		// the cursor.
		view.setTag(R.id.song, song);
		view.setTag(R.id.twobble_id, resp.historyId);
	}
	
	private View getLoadMoreView(View convertView, ViewGroup parent) {
		// Only new views are styled as a centered TextView. Recycled views of this type keep that
		// styling and get only their text updated.
		if (convertView == null) {
			convertView = new TextView(mContext);
			((TextView)convertView).setTextAppearance(mContext, R.style.textListMajor);
			((TextView)convertView).setGravity(Gravity.CENTER);
		}
		if (LoadMoreItemState.LOAD_MORE == mLoadMoreState) {
			((TextView)convertView).setText(R.string.load_more);
		} else {
			((TextView)convertView).setText(R.string.loading_list);
		}
		return convertView;
	}
}
