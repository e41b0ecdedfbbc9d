/*
 * Prepares one image through RenderEngine.prepareImage at a fixed size and reports to the
 * ListImageLoader that started it. On completion it caches the bitmap under its uri, binds it to
 * the view unless the view was cleared, resets loader.currentTask and calls loader.startNext.
 * detach drops both loader and view so a cancelled task has no effect; clearView drops only the
 * view.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

final class ListLoadTask extends android.support.v4.content.a {
	private ListImageLoader loader;

	private RenderEngine source;
	private String uri;
	private int size;

	private ImageView view;

	public ListLoadTask(ListImageLoader loader, RenderEngine source,
			String uri, ImageView view, int size) {
		super();

		this.loader = loader;
		this.source = source;
		this.uri = uri;
		this.view = view;
		this.size = size;
	}

	@Override
	protected final TaskResult<Bitmap> b() {
		Bitmap bm = null;

		try {
			// Any Throwable is returned inside a TaskResult rather than thrown.
			bm = source.prepareImage(uri, size);
		} catch (Throwable e) {
			Log.verboseWithThrowable(
					"ListImageLoader::TaskLoader::doInBackground: failed", e);
			return new TaskResult<Bitmap>(e);
		}

		return new TaskResult<Bitmap>(bm);
	}

	@Override
	protected final void a(Object result) {
		@SuppressWarnings("unchecked")
		TaskResult<Bitmap> dt = (TaskResult<Bitmap>) result;
		if (!c()) {
			// loader is null only after detach; then nothing is cached, bound or started.
			if (null != loader) {
				// capture the rendered image and display it
				Bitmap bm = null;
				if (null != dt) {
					bm = (Bitmap) dt.result;
				}

				Log.debug("ListImageLoader::onLoadingCompleted: succ="
						+ (null != bm) + " uri[" + uri + "]");

				// Cleared before startNext whether or not a bitmap arrived, so a failed load does
				// not block the remaining requests.
				loader.currentTask = null;
				if (null != bm) {
					loader.cache.put(BitmapCache.BitmapType.LYRICART_UI, uri,
							bm);

					// may have been cleared in the meantime
					if (null != view) {
						view.setImageBitmap(bm);
					}
				}

				loader.startNext();
			}
		}
	}

	/**
	 * Signals that this task should not continue updating the UI.
	 */
	public final void detach() {
		loader = null;
		view = null;
	}

	/**
	 * Signals that the UI update should be skipped.
	 */
	public final void clearView() {
		// loader is kept, so the result is still cached and the queue still advances.
		view = null;
	}

	/**
	 * Accesses the associated UI element.
	 */
	public final ImageView getView() {
		return view;
	}
}
