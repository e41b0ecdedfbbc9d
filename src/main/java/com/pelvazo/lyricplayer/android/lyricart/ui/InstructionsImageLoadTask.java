/*
 * Prepares an instructions image at a given size. On completion it passes the bitmap, possibly
 * null, to LyricArtComposer.access$5700 unless the task was detached.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

final class InstructionsImageLoadTask extends android.support.v4.content.a {
	private LyricArtComposer composer;
	private RenderEngine source;
	private String uri;
	private int size;

	public InstructionsImageLoadTask(LyricArtComposer composer,
			RenderEngine source, int size) {
		super();

		this.composer = composer;
		this.source = source;
		this.uri = null;
		this.size = size;
	}

	@Override
	protected final TaskResult<Bitmap> b() {
		Bitmap bm = null;

		try {
			// A non-empty uri selects prepareImage; otherwise the engine prepares its instructions
			// image.
			if (!TextUtils.isEmpty(uri)) {
				bm = source.prepareImage(uri, size);
				if (null == bm) {
					Log
							.debug("LyricArtComposer::TaskLoadInstructions::doInBackground: prepareImage failed");
				}
			} else {
				bm = source.prepareImageInstructions(size);
				if (null == bm) {
					Log
							.debug("LyricArtComposer::TaskLoadInstructions::doInBackground: prepareImageInstructions failed");
				}
			}
		} catch (Throwable e) {
			// Any Throwable is returned inside a TaskResult rather than thrown.
			Log.verboseWithThrowable(
					"LyricArtComposer::TaskProduceResult::doInBackground: failed", e);
			return new TaskResult<Bitmap>(e);
		}

		return new TaskResult<Bitmap>(bm);
	}

	@Override
	protected final void a(Object result) {
		@SuppressWarnings("unchecked")
		TaskResult<Bitmap> dt = (TaskResult<Bitmap>) result;
		if (!c()) {
			// capture the rendered image and display it
			Bitmap bm = null;
			if (null != dt) {
				bm = (Bitmap) dt.result;
			}

			// The composer is informed even when no bitmap was produced, as long as the task was
			// not detached.
			if (null != composer) {
				LyricArtComposer.access$5700(composer, bm);
			}
		}
	}

	/**
	 * Signals that this task should not continue updating the UI.
	 */
	public final void detach() {
		// Only the composer reference is dropped; the work itself still runs, but its result is no
		// longer delivered.
		composer = null;
	}
}
