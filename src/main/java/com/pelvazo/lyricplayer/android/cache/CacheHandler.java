/*
 * Turns message 1, posted by CacheComponents.refreshIfStale, into a CacheCleanupTask on the shared
 * executor; all other message codes are ignored.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that hands the cache cleanup task to the background executor.
 */
final class CacheHandler extends Handler {
	final CacheComponents	cacheManager;

	CacheHandler (CacheComponents dataManager) {
		cacheManager = dataManager;
	}

	@Override
	public void handleMessage (Message msg) {
		switch (msg.what) {
			case 1:
				cacheManager.execute(new CacheCleanupTask (cacheManager));
				break;
		}
	}
}
