/*
 * Callback that receives search results, or null when every attempt failed.
 */
package com.pelvazo.common.media.search;

import com.pelvazo.common.media.search.MediaSearchItems.AbsItem;

public interface MediaSearchListener {
	/** Callback for search notification */
	public void onSearchResults(final AbsItem[] media);
}
