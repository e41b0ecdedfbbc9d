/*
 * Callbacks for user search results: one for a click on a result, one that also passes the row
 * view showing it.
 */
package com.pelvazo.lyricplayer.android.listeners;

import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.lyricplayer.android.views.EmailSearchItemView;

public interface EmailSearchListener {
	public void onResultClick(EmailSearchResult el);
	public void onItemResultClick(EmailSearchItemView emailView,
			EmailSearchResult el);
}
