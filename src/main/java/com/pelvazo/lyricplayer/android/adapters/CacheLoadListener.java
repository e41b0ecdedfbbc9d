/*
 * Receives loader results for a LazySongAdapter, storing each song in its cache by id and
 * refreshing the list; null or empty results change nothing.
 */
package com.pelvazo.lyricplayer.android.adapters;

final class CacheLoadListener implements LoadListener {

	final LazySongAdapter owner;
	
	CacheLoadListener(LazySongAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(LoadResult result) {
		if (result != null && result.count > 0) {
			for (int i = 0; i < result.count; i++) {
				owner.cache.put(result.songs[i].id, result.songs[i]);
			}
			owner.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the owner's task reference, marking that no loader is running.
	 */
	@Override
	public final void onReset() {
		owner.loadTask = null;
		owner.notifyDataSetChanged();
	}

}
