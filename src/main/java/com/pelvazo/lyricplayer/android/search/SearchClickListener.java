/*
 * Forwards a click on the view it is attached to, to the search screen's performSearch.
 */
package com.pelvazo.lyricplayer.android.search;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final AbsSearchActivity activity;

	SearchClickListener(AbsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.performSearch();
	}
}
