package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvazo.common.twapi.model.LyricLine;

import java.util.ArrayList;

/**
 * List adapter for the lyrics tab of the lyric art composer: one row per lyric line, showing its
 * text. A click on a row adds the line to the art (LyricArtComposer.onListItemClick).
 */
public class AdapterLyrics extends BaseAdapter implements ComposerAdapter {

	private final LayoutInflater mLayoutInflater;
	private final ArrayList<LyricLine> mLines;

	public AdapterLyrics(LayoutInflater inflater, ArrayList<LyricLine> lines, Parcelable state) {
		mLayoutInflater = inflater;
		mLines = lines;
	}

	@Override
	public int getCount() {
		return mLines.size();
	}

	@Override
	public LyricLine getItem(int position) {
		return mLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: mLayoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(getItem(position).getLyricString());
		return view;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return null;
	}

	@Override
	public void onDataChanged() {
		notifyDataSetChanged();
	}
}
