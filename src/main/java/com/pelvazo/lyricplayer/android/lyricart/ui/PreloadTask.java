/*
 * Warms up RenderEngine resources in one pass: the typeface, the source image, a thumbnail of
 * thumbSize and the filter, then calls LyricArtComposer.onPreloadFinished. Each step has its own
 * try block, so a failure is only logged and the next step still runs. c() is checked before the
 * typeface and again before the image steps, and once it is true the remaining work is skipped.
 * preloadAll always returns true, whatever failed.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

final class PreloadTask extends android.support.v4.content.a
{

	@Override
	protected final Object b()
	{
		return preloadAll();
	}

	@Override
	protected final void a(final Object result)
	{
		// After detach() has set composer to null, no callback is made.
		if (!c()
			&& null != composer
		   )
		{
			LyricArtComposer.onPreloadFinished(composer);
		}
	}

	public PreloadTask(final LyricArtComposer composer, final RenderEngine renderer, final int thumbSize)
	{
		this.composer = composer;
		this.renderer = renderer;
		this.thumbSize = thumbSize;
	}

	private Boolean preloadAll()
	{
		if (!c()
			)
		{
			try
			{
				renderer.preloadTypeface();
			}
			catch (Throwable ex)
			{
				Log.verboseWithThrowable("LyricArtComposer::TaskPreload::doInBackground: preloadTypeface failed", ex);
			}
			if (!c()
				)
			{
				try
				{
					// The image and the thumbnail are prepared only when the renderer has none
					// yet, so running the task again skips work already done.
					if (null == renderer.getSourceImage())
					{
						renderer.forceGarbageCollection();
						renderer.preloadImage();
						renderer.forceGarbageCollection();
					}
				}
				catch (Throwable ex)
				{
					Log.verboseWithThrowable("LyricArtComposer::TaskPreload::doInBackground: preloadImage failed", ex);
				}
				try
				{
					if (null == renderer.getThumbnail())
					{
						renderer.forceGarbageCollection();
						renderer.prepareImageThumbnail(thumbSize);
						renderer.forceGarbageCollection();
					}
				}
				catch (Throwable ex)
				{
					Log.verboseWithThrowable("LyricArtComposer::TaskPreload::doInBackground: prepareImageThumbnail failed", ex);
				}
				try
				{
					renderer.prepareFilter();
				}
				catch (Throwable ex)
				{
					Log.verboseWithThrowable("LyricArtComposer::TaskPreload::doInBackground: prepareFilter failed", ex);
				}
			}
		}
		return true;
	}

	public final void detach()
	{
		this.composer = null;
	}

	private LyricArtComposer composer;
	private RenderEngine renderer;
	private int thumbSize;
}
