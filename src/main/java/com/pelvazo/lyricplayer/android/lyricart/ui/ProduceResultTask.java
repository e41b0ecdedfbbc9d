/*
 * Renders the composition through RenderEngine, saves the rendered bitmap and reports the saved
 * file path. produceResult returns a TaskResult that holds either a path or the thrown error. The
 * path is null when render gave no bitmap or saveImage returned an empty path. a(Object) passes
 * the path to LyricArtComposer.onResultProduced, with success meaning a non-null path. When
 * detach() has cleared the composer, it stores the path on the renderer's art instead.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

final class ProduceResultTask extends android.support.v4.content.a
{
	@Override
	protected final Object b()
	{
		return produceResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void a(final Object result)
	{
		final TaskResult<String> res = (TaskResult<String>) result;
		if (!c()
		   )
		{
			String path = null;
			if (null != res)
			{
				path = res.result;
			}

			// path can be null here, both after a failed render and after an error result, and it
			// is stored as it is.
			if (null == composer)
			{
				// gone away - but we have the file
				renderer.getArt().setResultImage(path);
			}
			else
			{
				LyricArtComposer.onResultProduced(composer, null != path, path);
			}
		}
	}

	public ProduceResultTask(final LyricArtComposer composer, final RenderEngine renderer)
	{
		this.composer = composer;
		this.renderer = renderer;
	}

	private TaskResult<String> produceResult()
	{
		// render view contents to an image
		String path = null;	// return a valid path, or null on error
		try
		{
			renderer.forceGarbageCollection();
			renderer.render();
			Bitmap bmp = renderer.getRenderedImage();
			if (null == bmp)
			{
				Log.debug("LyricArtComposer::TaskProduceResult::doInBackground: render failed");
			}
			else
			{
				// save it
				path = renderer.saveImage(bmp);
				// An empty string from saveImage is turned into null, so null is the only failure
				// value callers need to test.
				if (TextUtils.isEmpty(path)
					)
				{
					Log.debug("LyricArtComposer::TaskProduceResult::doInBackground: saveImage failed");
					path = null;
				}
			}
		}
		catch (Throwable ex)
		{
			Log.verboseWithThrowable("LyricArtComposer::TaskProduceResult::doInBackground: failed", ex);
			renderer.forceGarbageCollection();
			return new TaskResult<String>(ex);
		}

		renderer.forceGarbageCollection();
		return new TaskResult<String>(path);
	}

	public final void detach()
	{
		this.composer = null;
	}

	private LyricArtComposer composer;
	private RenderEngine renderer;
}
