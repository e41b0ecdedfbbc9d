/*
 * Immutable triple of task type, request and bitmap. AlbumArtCacheTask.mergeWith reads taskType
 * and request to decide whether a request can join a running task.
 */
package com.pelvazo.common.media.album;

import android.graphics.Bitmap;

final class AlbumArtTaskKey {
	public final AlbumArtCacheTaskType taskType;
	public final AlbumArtRequest request;
	public final Bitmap bitmap;
	public AlbumArtTaskKey(final AlbumArtCacheTaskType taskType,
			final AlbumArtRequest request,
			final Bitmap bitmap) {
		this.taskType = taskType;
		this.request = request;
		this.bitmap = bitmap;
	}
}
