/*
 * Loads the image picked from the parquet into the composer, first cancelling any image requests
 * in flight.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;

import com.pelvazo.common.media.album.RemoteImageLoader;

/**
 * Captures raw parquet image picks.
 */
final class ParquetImageListener implements ComposerCallback {
	final LyricArtComposer composer;

	ParquetImageListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final void onSaved(String filePath, boolean download) {
		composer.cancelImageRequests();

		// Local files go straight to a BitmapLoadTask using the caller's download flag and
		// composer.imageSize.
		if (composer.imageRenderer.isLocalFile(filePath)) {
			composer.imageLoadTask = new BitmapLoadTask(composer,
					composer.imageRenderer, filePath, download,
					composer.imageSize, null);
			composer.imageLoadTask
					.a(LyricArtComposer.executor, new Void[0]);
		} else {
			// Remote files go through the media manager's remote loader. The new
			// RemoteImageRequest is kept on the composer, targets PARQUET and uses
			// getImageSize(false).
			RemoteImageLoader loader = LyricArtComposer.access$2400(composer)
					.getMediaManager().getRemoteImageLoader();

			composer.remoteImageRequest = composer.new RemoteImageRequest(
					filePath,
					LyricArtComposer.RemoteImageRequest.Target.PARQUET,
					composer.imageRenderer.getImageSize(false));

			Bitmap bitmap = loader.getBitmap(composer.remoteImageRequest
					.getImageRequest());
			// Only a bitmap the loader returns at once starts a BitmapLoadTask here, with download
			// false; when the bitmap is null, no task starts in this method.
			if (null != bitmap) {
				composer.imageLoadTask = new BitmapLoadTask(composer,
						composer.imageRenderer, filePath, false,
						composer.imageSize, bitmap);
				composer.imageLoadTask.a(
						LyricArtComposer.executor, new Void[0]);
			}
		}
	}

	@Override
	public final void onReset() {
		composer.cancelImageRequests();
	}
}
