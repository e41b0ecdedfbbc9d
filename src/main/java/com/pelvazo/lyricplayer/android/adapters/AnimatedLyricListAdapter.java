/*
 * Supplies one centered, shadowed TextView per lyric line. The line whose position equals the
 * active index gets the current-line appearance and up to three lines, and every other line gets
 * the next-line appearance and up to two. setLyrics notifies the list. setActiveLine and the
 * appearance setters do not, so the caller must refresh the list for those changes to show.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

/**
 * Adapter that manages a list of lyric lines and ensures that the active line
 * has proper formatting and hilighting
 * 
 */
public class AnimatedLyricListAdapter extends BaseAdapter {	
	private Context mContext;
	
	/**
	 * -1 matches no position, so nothing is highlighted until setActiveLine is called.
	 */
	private int mActiveLine = -1;
	private List<LyricLine> mLyrics;
	private int mCurLineStyle = R.style.textLyricCur;
	private int mNextLineStyle = R.style.textLyricNext;
	
	private int mLinePadding;

	public AnimatedLyricListAdapter(Context context) {
		mContext = context;
		
		mLinePadding = context.getResources().getDimensionPixelSize(R.dimen.lyric_spacing);
	}

	public void setLyrics(List<LyricLine> lyrics) {
		mLyrics = lyrics;
		notifyDataSetChanged();
	}

	public void setCurrentLineAppearance(int appearanceResId) {
		mCurLineStyle = appearanceResId;
	}

	public void setNextLineAppearance(int appearanceResId) {
		mNextLineStyle = appearanceResId;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return mLyrics == null ? 0 : mLyrics.size();
	}

	@Override
	public Object getItem(int position) {
		return mLyrics == null ? null : mLyrics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView lyricLine = (TextView)convertView;
		if (convertView == null) {
			lyricLine = new TextView(mContext);
			lyricLine.setGravity(Gravity.CENTER);
			lyricLine.setMaxLines(2);
			lyricLine.setEllipsize(TextUtils.TruncateAt.END);
			
			int l = lyricLine.getPaddingLeft();
			int r = lyricLine.getPaddingRight();
			// Only vertical padding is set, and only on creation, because a reused view already
			// carries it.
			lyricLine.setPadding(l, mLinePadding, r, mLinePadding);
		}
		
		int appearanceResId;
		int maxLines;
		if (position == mActiveLine) {
			appearanceResId = mCurLineStyle;
			maxLines = 3;
		} else {
			appearanceResId = mNextLineStyle;
			maxLines = 2;
		}

		lyricLine.setTextAppearance(mContext, appearanceResId);
		lyricLine.setMaxLines(maxLines);
		
		// always draw a black drop shadow behind the text
		lyricLine.setShadowLayer(5f, 0, 0, Color.BLACK);

		LyricLine currentLyric = mLyrics.get(position);
		lyricLine.setText(currentLyric.getLyricString());
		// An alpha of 00 makes the background fully transparent.
		lyricLine.setBackgroundColor(Color.parseColor("#00ffffff"));
		
		return lyricLine;
	}

	/**
	 * Does not notify the adapter; the caller must trigger a redraw.
	 */
	public void setActiveLine(int line) {
		mActiveLine = line;
	}

	public int getActiveLine() {
		return mActiveLine;
	}
	
}
