/*
 * Base for background album-art tasks that serve one lead request plus any identical requests
 * merged in later. mergeWith adds a matching GET request to pendingRequests while the task is
 * unfinished. isComplete reports the task as done once every merged request is detached and none
 * carries the 0x100 mode flag. After that, finished stays true and merges are refused. Both
 * methods synchronize on the task, so a merge and a completion check never interleave.
 */
package com.pelvazo.common.media.album;

import android.text.TextUtils;

import com.pelvazo.common.TaskResult;
import com.pelvazo.common.view.BitmapCache;

import java.util.ArrayList;

abstract class AlbumArtCacheTask<T> extends android.support.v4.content.a<Void, Void, TaskResult<T>> {
	public final AlbumArtRequestInfo requestInfo;
	public final AlbumArtCache cacheConfig;
	protected final BitmapCache bitmapCache;
	
	protected final AlbumArtCacheTaskType taskType;

	// the task manager
	protected final TaskQueue manager;

	protected final ArrayList<AlbumArtRequest> pendingRequests;
	/**
	 * Latches to true: from then on, isComplete returns true without scanning and mergeWith
	 * rejects every key.
	 */
	private boolean finished;

	public AlbumArtCacheTask(final TaskQueue manager,
			final AlbumArtCacheTaskType taskType,
			final AlbumArtRequest request) {
		this.manager = manager;
		this.cacheConfig = this.manager.cache;
		this.taskType = taskType;
		bitmapCache = cacheConfig.bitmapCache;
		requestInfo = new AlbumArtRequestInfo(request);
		pendingRequests = new ArrayList<AlbumArtRequest>();
		// The lead request is always the first pending entry, and requestInfo is built from it
		// alone.
		pendingRequests.add(request);
	}

	// true once every merged request is detached and none has the 0x100 data mode flag
	public final synchronized boolean isComplete() {
		if (!finished) {
			boolean allDone = true;
			for (final AlbumArtRequest pending : pendingRequests) {
				if (!pending.isDetached() || (pending.dataMode & 0x100) != 0) {
					// not done
					allDone = false;
					break;
				}
			}
			if (allDone) {
				finished = true;
			}
			return allDone;
		}
		return true;
	}

	public final synchronized boolean mergeWith(final AlbumArtTaskKey key) {
		// Only GET tasks merge, and only with the same request object or one equal in every field
		// compared here. For example, the same artist, album and title at width 300 versus 200
		// stays a separate task.
		if (!finished && taskType == key.taskType &&
				taskType == AlbumArtCacheTaskType.GET &&
				(key.request == requestInfo.request ||
						(key.request != null && requestInfo.request != null &&
						TextUtils.equals(key.request.artist, requestInfo.request.artist) &&
						TextUtils.equals(key.request.album, requestInfo.request.album) &&
						TextUtils.equals(key.request.title, requestInfo.request.title) &&
						key.request.albumId == requestInfo.request.albumId &&
						key.request.width == requestInfo.request.width &&
						key.request.height == requestInfo.request.height &&
						key.request.reflect == requestInfo.request.reflect &&
						key.request.dataMode == requestInfo.request.dataMode))) {
			pendingRequests.add(key.request);
			return true;
		}
		return false;
	}
}
