/*
 * Mutable holder for a text block's render state: text, size, bounds, alignment (centred by
 * default), flip flag, bitmap and aspect ratio.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;

final class RenderState
{
	public RenderState(final String text, final int w, final int h)
	{
		this.text = text;
		size = new Point();
		bounds = new Rect();
		aspect = 1.0f;
		alignment = Layout.Alignment.ALIGN_CENTER;
		setSize(w, h);
	}

	/**
	 * Returns true only when w or h differs from the stored size. aspect is recomputed only when
	 * both sides exceed 1: 1920 by 1080 gives about 1.78, while 1 by 500 keeps the previous
	 * aspect. The constructor's call with 0 by 0 returns false and leaves aspect at 1.0.
	 */
	public final boolean setSize(final int w, final int h)
	{
		boolean ret = false;
		if (size.x != w
			|| size.y != h
		   )
		{
			ret = true;
			size.x = w;
			size.y = h;

			if (hasSize())
			{
				aspect = (float) size.x / size.y;
			}
		}
		return ret;
	}

	public final boolean hasSize()
	{
		return (size.x > 1 && size.y > 1);
	}

	public String text;
	public boolean flipped;
	public Point size;
	public boolean autoSized;
	public Bitmap bitmap;
	public Rect bounds;
	public Layout.Alignment alignment;
	public float aspect;
}
