/*
 * Shows every lyric line of a song at once in a plain list whose items cannot be selected. Status
 * changes from the base view drive it: ready lyrics are copied into a string array and bound
 * through the adapter, and a search in progress leaves the view as it is. Any other status
 * replaces the loading text with a no-lyrics message. Moving between lines changes nothing here.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.model.SongLyrics;
import com.pelvazo.lyricplayer.android.R;

/**
 * Shows all lyrics at once in a plain list.
 */
public class SimpleLyricListView extends AbsLyricView {
	private ListView mList;
	private View mEmpty;
	private View mProgress;
	private TextView mMsg;

	public SimpleLyricListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.simple_lyric_list_view,
				this, true);
		mList = (ListView) findViewById(android.R.id.list);
		mEmpty = findViewById(android.R.id.empty);
		mProgress = findViewById(R.id.progress);
		mMsg = (TextView) findViewById(R.id.text_loading);
		// The list shows this empty view while it has no adapter or no items, which covers the
		// time before lyrics arrive and the time after clearLyrics.
		mList.setEmptyView(mEmpty);
	}

	@Override
	protected void clearLyrics() {
		mList.setAdapter(null);
	}

	@Override
	protected void moveLyrics(int from, int to) {
	}

	@Override
	protected boolean restoreState(com.pelvazo.common.view.AbsLyricView.AbsLyricViewState state) {
		return true;
	}

	@Override
	protected void onLyricsStatusChanged(SongLyrics lyrics) {
		super.onLyricsStatusChanged(lyrics);
		int status = lyrics.getStatus();
		switch (status) {
		case SongLyrics.STATUS_OK:
		case SongLyrics.STATUS_LYRICS_OK_NO_TIMING:
			initList();
			break;
		case SongLyrics.STATUS_SEARCHING:
			break;
		default:
			showError();
			break;
		}
	}

	private void initList() {
		// Each line is stored in its toString form. An empty lyrics list yields an empty adapter,
		// so the empty view stays visible.
		String[] lyric = new String[getLyrics().getAllLyrics().size()];
		for (int i = 0; i < lyric.length; i++) {
			lyric[i] = getLyrics().getAllLyrics().get(i).toString();
		}
		SimpleLyricAdapter adapter = new SimpleLyricAdapter(getContext(),
				R.layout.lyric_list_line, R.id.text1, lyric);

		mList.setAdapter(adapter);
	}

	private void showError() {
		mMsg.setText(R.string.no_lyrics_found);
		mProgress.setVisibility(View.GONE);
	}

	public class SimpleLyricAdapter extends ArrayAdapter<String> {
		public SimpleLyricAdapter(Context context, int resource,
				int textViewResourceId, Object[] objects) {
			super(context, resource, textViewResourceId, (String[]) objects);
		}

		/**
		 * Reporting every item as disabled keeps the lines from being clicked or highlighted as
		 * selected.
		 */
		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public boolean isEnabled(int position) {

			return false;
		}
	}

}
