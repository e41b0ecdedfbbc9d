/*
 * Saves a given bitmap through RenderEngine and describes it as an ImageDesc: a file URI built
 * from the saved path, plus the bitmap's width and height. saveImage yields null for a null bitmap
 * or an empty path. a(Object) reports the ImageDesc and isArt to
 * LyricArtComposer.onSongImageSaved, with success meaning a non-null description. When the
 * composer was detached, a saved image's URI is stored on the renderer's art instead, and a
 * failure does nothing.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.lyricplayer.android.lyricart.ImageDesc;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

import java.io.File;

final class SaveSongImageTask extends android.support.v4.content.a
{
	@Override
	protected final Object b()
	{
		return saveImage();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void a(final Object result)
	{
		final TaskResult<ImageDesc> res = (TaskResult<ImageDesc>) result;
		if (!c()
		   )
		{
			ImageDesc desc = null;
			if (null != res)
			{
				desc = res.result;
			}

			if (null == composer)
			{
				if (null != desc)
				{
					// Unlike the path in ProduceResultTask, a null result is not stored here.
					renderer.getArt().setResultImage(desc.getUri());
				}
			}
			else
			{
				LyricArtComposer.onSongImageSaved(composer, null != desc, desc, isArt);
			}
		}
	}

	public SaveSongImageTask(final LyricArtComposer composer, final RenderEngine renderer, final Bitmap image, final boolean isArt)
	{
		this.composer = composer;
		this.renderer = renderer;
		this.image = image;
		// isArt does not change how the image is saved; it only appears in log text and is passed
		// back to onSongImageSaved.
		this.isArt = isArt;
	}

	private TaskResult<ImageDesc> saveImage()
	{
		ImageDesc ret = null;
		try
		{
			if (null == image)
			{
				Log.debug("LyricArtComposer::TaskSaveSongImage::doInBackground: no image");
			}
			else
			{
				// save image
				final String path = renderer.saveImage(image);
				if (TextUtils.isEmpty(path)
					)
				{
					Log.debug("LyricArtComposer::TaskSaveSongImage::doInBackground: saveImage failed[art=" + isArt + "]");
				}
				else
				{
					ret = new ImageDesc();
					ret.setUri(Uri.fromFile(new File(path)).toString());
					ret.getSize().set(image.getWidth(), image.getHeight());
				}
			}
		}
		catch (Throwable ex)
		{
			Log.verboseWithThrowable("LyricArtComposer::TaskSaveSongImage::doInBackground: failed[art=" + isArt + "]", ex);
			return new TaskResult<ImageDesc>(ex);
		}

		return new TaskResult<ImageDesc>(ret);
	}

	public final void detach()
	{
		this.composer = null;
	}

	private LyricArtComposer composer;
	private RenderEngine renderer;
	private Bitmap image;
	private boolean isArt;
}
