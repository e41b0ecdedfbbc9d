/*
 * Shows the My Music search box and hands each search to a MediaSearchActivity results screen
 * through the SearchManager.QUERY argument. On creation, a query in the arguments fills the box
 * and starts the search at once; otherwise saved state restores only the text. The typed text is
 * saved under "query" so it can be read back here.
 */
package com.pelvazo.lyricplayer.android.search;

import android.app.SearchManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics$TwAnalyticScreen;

public class MyMusicSearchActivity extends AbsSearchActivity {


	public MyMusicSearchActivity() {}

	@Override
	public final String getTitle(boolean useShortTitle) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Arguments take precedence over saved state; when both exist, the saved text is ignored.
		if (bundle != null) {
			String query = bundle.getString(SearchManager.QUERY);
			searchInput.setText(query);
			// Posting defers the search until the current message finishes, so creation completes
			// before the results screen is shown. An empty query only fills the box.
			if( StringUtils.isNotEmpty(query) ) {
				(new Handler()).post(new SearchQueryRunnable(MyMusicSearchActivity.this, query));
			}
		}
		else if (savedInstanceState != null) {
			searchInput.setText(savedInstanceState.getString("query"));
		}
	}

	@Override
	protected final void onSearch() {
		// Leading and trailing spaces are trimmed, and an empty string is still passed on.
		startSearch(searchInput.getText().toString().trim());
	}

	private void startSearch(String query) {
		// The query is handed to the results screen as an argument
		Bundle args = new Bundle();
		args.putString(SearchManager.QUERY, query);

		MediaSearchActivity activity = new MediaSearchActivity();
		activity.setArguments(args);
		getScreenNavigator().showFragment(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		String query = searchInput.getText().toString();
		// Empty text is not saved, so on restore the missing key reads as null.
		if( StringUtils.isNotEmpty(query) ) {
			outState.putString("query", query);
		}
	}

	@Override
	protected final void hideSearchHint() {
		((TextView)findView(R.id.search_hint_text_view)).setVisibility(View.GONE);
	}

	@Override
	public final PelvaZoAnalytics$TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics$TwAnalyticScreen.SEARCH_MY_MUSIC;
	}
}
