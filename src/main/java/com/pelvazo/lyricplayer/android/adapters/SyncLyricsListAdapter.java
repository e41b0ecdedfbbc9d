/*
 * Shows lyric lines as rows, styling each one relative to the current line read from the shared
 * LyricExtraInfo. The current line gets the selection icon and the "current" style, earlier lines
 * the "previous" style and later lines the "next" style. The current line is read on each bind, so
 * the styling only moves when rows are rebound.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.twapi.model.LyricLine;
import com.pelvazo.common.view.AbsLyricListView;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public class SyncLyricsListAdapter extends BaseAdapter {

    /**
     * Held as given; getCount and getView read it directly on every call.
     */
    private final List<LyricLine> mLyric;
    private final AbsLyricListView.LyricExtraInfo mLyricExtraInfo;
    private final LayoutInflater mInflater;
    
    public SyncLyricsListAdapter(LayoutInflater inflater, List<LyricLine> lyric, AbsLyricListView.LyricExtraInfo lyricExtraInfo) {
        super();
        mLyric = lyric;
        mLyricExtraInfo = lyricExtraInfo;
        mInflater = inflater;
    }
    
    
    @Override
    public int getCount() {
        return mLyric.size();
    }

    @Override
    public Object getItem(int i) {
        return mLyric.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null)
            rowView = mInflater.inflate(R.layout.lyric_fullscreen_item, parent, false); 
        
        final LyricLine lyricLine = mLyric.get(position);
        
        final TextView text = (TextView) rowView.findViewById(R.id.text);
        final View selectionIcon = rowView.findViewById(R.id.sync_selection);
        // Hidden first so a recycled row that was the current line does not keep its icon.
        selectionIcon.setVisibility(View.GONE);
        final int currentLine = mLyricExtraInfo.getCurrentLine();
        final Context ctx = mInflater.getContext();
        if (currentLine == position) {
            selectionIcon.setVisibility(View.VISIBLE);
            text.setTextAppearance(ctx, R.style.textFullLyricsSyncCurrent);
        }
        else if (currentLine > position) {
            text.setTextAppearance(ctx, R.style.textFullLyricsSyncPrev);
        }
        else {
            text.setTextAppearance(ctx, R.style.textFullLyricsSyncNext);
        }
        
        text.setText(lyricLine.getLyricString());
        
        return rowView;
    }


	protected LayoutInflater getInflator() {
		return mInflater;
	}

}
