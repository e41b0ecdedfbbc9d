/*
 * Performs one FilterRenderRequest and reports the result to the FilterImageRenderer that queued
 * it. b looks up the filter in the engine's registry and chooses its input: the provided bitmap, a
 * default drawable rasterized at request.size, or the filter's own generated thumbnail. a(Object)
 * caches the result under request.uri, binds it if a view is still attached, clears
 * renderer.currentTask and calls startNext. detach and clearView let the renderer drop this task's
 * effects on the UI.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;
import com.pelvazo.lyricplayer.android.lyricart.filters.ImageFilter;

final class FilterRenderTask extends android.support.v4.content.a {
	private FilterImageRenderer renderer;

	private Context context;
	private RenderEngine source;
	private BitmapCache cache;

	private FilterRenderRequest request;

	public FilterRenderTask(FilterImageRenderer renderer,
			FilterRenderRequest request) {
		super();

		this.renderer = renderer;
		// Copies the shared engine and cache so b never reads renderer, which detach may set to
		// null.
		context = renderer.context;
		source = renderer.source;
		cache = renderer.cache;

		this.request = request;
	}

	@Override
	protected final TaskResult<Bitmap> b() {
		Bitmap thumb = null;

		try {
			ImageFilter filter = source.getFilterRegistry().getFilter(
					request.filterType);
			if (null == filter) {
				Log
						.debug("FilterImageRenderer::TaskRender::doInBackground: req["
								+ request + "] no filter");
			} else {
				// Inputs are tried in order: the bitmap first, then the default resource when
				// defaultImageId > 0, otherwise generateThumbnail(size).
				if (null != request.bitmap) {
					thumb = filter.applyFilter(request.bitmap);
				} else if (request.defaultImageId > 0) {
					Drawable d;

					// Reuses the unfiltered rasterization cached under defaultImageUri, so the
					// same resource at size 96 is drawn once and shared by every filter.
					Bitmap img = cache.get(
							BitmapCache.BitmapType.LYRICART_UI,
							request.defaultImageUri);
					if (null == img) {
						// Creates a square ARGB_8888 bitmap of size by size; the drawable's bounds
						// stretch it to fill the whole square.
						img = Bitmap.createBitmap(request.size, request.size,
								Bitmap.Config.ARGB_8888);
						d = context.getResources().getDrawable(
								request.defaultImageId);

						d.setBounds(0, 0, request.size, request.size);
						d.setDither(true);
						d.setFilterBitmap(true);
						d.draw(new Canvas(img));

						// Caches the unfiltered drawable separately from filtered results so that
						// other filters can reuse it.
						cache.put(BitmapCache.BitmapType.LYRICART_UI,
								request.defaultImageUri, img);
					}

					thumb = filter.applyFilter(img);
				} else {
					thumb = filter.generateThumbnail(request.size);
				}

				if (null == thumb) {
					Log
							.debug("FilterImageRenderer::TaskRender::doInBackground: req["
									+ request + "] no image generated");
				}
			}
		} catch (Throwable e) {
			// Any Throwable is wrapped in the returned TaskResult instead of propagating out of b.
			Log
					.verboseWithThrowable(
							"FilterImageRenderer::TaskRender::doInBackground: req["
									+ request + "] failed", e);
			return new TaskResult<Bitmap>(e);
		}

		return new TaskResult<Bitmap>(thumb);
	}

	@Override
	protected final void a(Object result) {
		@SuppressWarnings("unchecked")
		TaskResult<Bitmap> dt = (TaskResult<Bitmap>) result;
		if (!c()) {
			// renderer is null only after detach; in that case the result is neither cached nor
			// bound, and the queue is left to the renderer.
			if (null != renderer) {
				// capture the rendered image and display it
				Bitmap thumb = null;
				if (null != dt) {
					thumb = (Bitmap) dt.result;
				}

				Log.debug("FilterImageRenderer::onRenderingCompleted: req["
						+ request + "] succ=" + (null != thumb));

				// Cleared before startNext, even when no image was produced, so a failed render
				// does not stall the queue.
				renderer.currentTask = null;
				if (null != thumb) {
					// Storing the result under request.uri makes later render calls and queued
					// duplicates with the same key hit the cache.
					renderer.cache.put(BitmapCache.BitmapType.LYRICART_UI,
							request.uri, thumb);

					// the view may have been cleared in the meantime
					if (null != request.view) {
						request.view.setImageBitmap(thumb);
					}
				}

				renderer.startNext();
			}
		}
	}

	/**
	 * Signals that this task should not continue updating the UI.
	 */
	public final void detach() {
		renderer = null;
		// Clearing both makes a later completion do nothing at all.
		request.view = null;
	}

	/**
	 * Signals that the UI update should be skipped.
	 */
	public final void clearView() {
		// renderer is kept, so completion still caches the result and advances the queue.
		request.view = null;
	}

	/**
	 * Accesses the associated UI element.
	 */
	public final ImageView getView() {
		return request.view;
	}
}
