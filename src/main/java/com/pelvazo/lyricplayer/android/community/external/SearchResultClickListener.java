/*
 * Handles taps in the song search results, first hiding the soft keyboard for the search field.
 * Row 0 is a search-all entry: it opens CatSearchResultsActivity for tracks and artist songs using
 * the fragment's pendingLyrics, then clears the field. Any other row reads the song adapter's
 * cursor at that position minus one. Its columns 2 and 1 become the title and artist of a new Song
 * passed to changeSong.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.search.CatSearchRequest.Category;
import com.pelvazo.lyricplayer.android.search.CatSearchResultsActivity;

import java.util.HashSet;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	final PostFragment fragment;

	SearchResultClickListener(PostFragment outerInst) {
		this.fragment = outerInst;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Close soft keyboard
		InputMethodManager mgr = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(fragment.searchField.getWindowToken(), 0);

		if (position == 0) {
			//search all; open search results activity
			CatSearchResultsActivity next = new CatSearchResultsActivity();
			HashSet cats = new HashSet();
			cats.add(Category.TRACKS);
			cats.add(Category.ARTISTSONGS);
			next.setRequest(fragment.pendingLyrics, cats);

			fragment.getViewPagerManager().startForResult(next, fragment, 5);
			fragment.searchField.setText(null);
		} else {
			//Set results			
			Cursor cursor = fragment.songAdapter.a();
			// Row 0 is the extra search-all row, so list position 3 reads cursor row 2.
			cursor.moveToPosition(position - 1);
			Song song = new Song();
			song.title = cursor.getString(2);
			song.artist = cursor.getString(1);

			fragment.changeSong(song);
		}
	}
}
