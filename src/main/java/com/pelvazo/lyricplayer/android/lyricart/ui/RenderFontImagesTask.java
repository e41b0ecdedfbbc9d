/*
 * Renders a sample image of the given text for every Font value at textSize pixels. It then calls
 * LyricArtComposer.onFontImagesRendered, unless c() is true or the composer was detached. A false
 * return for one font is only logged and the loop goes on. A thrown error ends the loop and is
 * wrapped in the TaskResult, but a(Object) ignores the result either way.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.lyricplayer.android.lyricart.Font;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

final class RenderFontImagesTask extends android.support.v4.content.a
{
	@Override
	protected final Object b()
	{
		return renderFontImages();
	}

	@Override
	protected final void a(final Object result)
	{
		if (!c()
			&& null != composer
			)
		{
			LyricArtComposer.onFontImagesRendered(composer);
		}
	}

	public RenderFontImagesTask(final LyricArtComposer composer, final RenderEngine renderer, final int textSizePx, final String text)
	{
		this.composer = composer;
		this.renderer = renderer;
		this.textSize = textSizePx;
		this.text = text;
		// lineWidth is set to -1 here and never changed, so every renderFontImage call receives
		// -1.
		this.lineWidth = -1;
	}

	final private TaskResult<Boolean> renderFontImages()
	{
		try
		{
			for (final Font font : Font.values())
			{
				if (!renderer.renderFontImage(font, textSize, text, lineWidth))
				{
					Log.debug("LyricArtComposer::TaskRenderFontImages::doInBackground: renderFontImage failed on [" + font + "]");
				}
			}
		}
		catch (Throwable ex)
		{
			Log.verboseWithThrowable("LyricArtComposer::TaskRenderFontImages::doInBackground: failed", ex);
			return new TaskResult<Boolean>(ex);
		}
		return new TaskResult<Boolean>(true);
	}

	public final void detach()
	{
		this.composer = null;
	}

	private LyricArtComposer composer;
	private RenderEngine renderer;
	private int lineWidth;
	private int textSize;
	private String text;
}
