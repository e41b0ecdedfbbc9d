/*
 * Video results of a top-50 chart (the community chart screens): the video rows of
 * VideoResultsAdapter with the artist on the second line and, for a chart, the rank before the
 * title. Written from its callers (AbsTop50VideosActivity, video/Top50VideosActivity).
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvazo.common.model.YouTubeVideo;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;

public class Top50ResultsAdapter extends VideoResultsAdapter {

	private final boolean mShowRank;

	public Top50ResultsAdapter(Context context, YouTubeVideo[] videos) {
		this(context, videos, true);
	}

	public Top50ResultsAdapter(Context context, YouTubeVideo[] videos, boolean showRank) {
		super(((LyricPlayerLib) context.getApplicationContext()).getDataCache().getRemoteImageLoader(),
				LayoutInflater.from(context), videos, true, null);
		mShowRank = showRank;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (mShowRank) {
			((ViewHolder) view.getTag()).text1.setText((position + 1) + ". " + mVideos[position].video_title);
		}
		return view;
	}
}
