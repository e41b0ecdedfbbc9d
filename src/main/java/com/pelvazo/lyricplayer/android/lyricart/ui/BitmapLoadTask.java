/*
 * Loads an image through RenderEngine from the path given at construction and hands it back to the
 * owning LyricArtComposer. b() delegates to loadBitmap, which wraps the optional original size and
 * the bitmap in a TaskResult, or wraps the thrown error instead. a(Object) unpacks that result and
 * forwards it to LyricArtComposer.onBitmapLoaded, unless c() is true or detach() has cleared the
 * composer.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.TaskResult;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

final class BitmapLoadTask extends android.support.v4.content.a
{
	@Override
	protected final Object b()
	{
		return loadBitmap();
	}

	@Override
	protected final void a(final Object result)
	{
		// On the error path res.result is null, so initialSize and bitmap stay null and the
		// composer is still called, with nulls.
		@SuppressWarnings("unchecked") final TaskResult<Pair<Point,Bitmap>> res = (TaskResult<Pair<Point,Bitmap>>) result;
		if (!c()
		   )
		{
			Point initialSize = null;
			Bitmap bitmap = null;
			if (null != res
				&& null != res.result
			   )
			{
				initialSize = res.result.getKey();
				bitmap = res.result.getValue();
			}

			if (null != composer)
			{
				LyricArtComposer.onBitmapLoaded(composer, path, initialSize, bitmap);
			}
		}
	}

	public BitmapLoadTask(final LyricArtComposer composer, final RenderEngine renderer, final String path, final boolean getInitialSize, final int sampleSize, final Bitmap mutableImage)
	{
		this.composer = composer;
		this.renderer = renderer;
		this.path = path;
		this.needsSize = getInitialSize;
		this.sampleSize = sampleSize;
		this.target = mutableImage;
	}

	private TaskResult<Pair<Point,Bitmap>> loadBitmap()
	{
		Pair<Point,Bitmap> result;
		try
		{
			// forceGarbageCollection runs before the load and again after it, on both the success
			// and the failure path.
			renderer.forceGarbageCollection();
			Point size = null;
			// A non-null Point is passed only when the size was requested; with needsSize false,
			// prepareImageForShow gets null and the pair's key stays null.
			if (needsSize)
			{
				size = new Point();
			}

			final Bitmap bmp = renderer.prepareImageForShow(path, sampleSize, size, target);
			result = new Pair<Point,Bitmap>(size, bmp);
		}
		catch (Throwable ex)
		{
			Log.verboseWithThrowable("LyricArtTest2Dialog::TaskParquetInfo::doInBackground: failed", ex);
			renderer.forceGarbageCollection();
			return new TaskResult<Pair<Point,Bitmap>>(ex);
		}

		renderer.forceGarbageCollection();
		return new TaskResult<Pair<Point,Bitmap>>(result);
	}

	public final void detach()
	{
		this.composer = null;
	}

	private LyricArtComposer composer;
	private RenderEngine renderer;
	private String path;
	private boolean needsSize;
	private int sampleSize;
	private Bitmap target;
}
