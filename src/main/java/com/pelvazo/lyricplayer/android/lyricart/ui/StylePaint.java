/*
 * Anti-aliased TextPaint whose text size is derived as (baseSize + extra) * scale. setFont,
 * setBaseSize and setScale report whether anything changed and, if so, mark the size dirty. The
 * new size reaches the paint only when applyTextSize runs.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

final class StylePaint extends TextPaint
{
	public StylePaint()
	{
		super(Paint.ANTI_ALIAS_FLAG);
	}

	public final void copyFrom(final StylePaint src)
	{
		if (src != this
			&& null != src
		   )
		{
			// super.set copies the underlying paint settings, and the three size inputs are copied
			// here. dirty stays set if either this object or the source is dirty, and a null or
			// identical source is ignored.
			super.set(src);
			extra = src.extra;
			baseSize = src.baseSize;
			flipTextSize = src.flipTextSize;
			dirty |= src.dirty;
		}
	}

	public final void applyTextSize()
	{
		if (dirty)
		{
			// For example, base 48, extra 4 and scale 0.5 give (48 + 4) * 0.5 = 26.
			final float size = (baseSize + extra) * flipTextSize;
			if (super.getTextSize() != size)
			{
				super.setTextSize(size);
			}
			dirty = false;
		}
	}

	public final boolean setFont(final Typeface typeface, final int extraSize)
	{
		boolean ret = false;
		if (super.getTypeface() != typeface)
		{
			super.setTypeface(typeface);
			ret = true;
		}
		if (extra != extraSize)
		{
			extra = extraSize;
			ret = true;
		}
		if (ret
		   )
		{
			dirty = true;
		}
		return ret;
	}

	public final boolean setBaseSize(final int size)
	{
		boolean ret = (baseSize != size);
		if (ret
		   )
		{
			baseSize = size;
			dirty = true;
		}
		return ret;
	}

	public final int getBaseSize()
	{
		return baseSize;
	}

	public final boolean setScale(final float scale)
	{
		boolean ret = (flipTextSize != scale);
		if (ret
		   )
		{
			flipTextSize = scale;
			dirty = true;
		}
		return ret;
	}

	public final float getScale()
	{
		return flipTextSize;
	}

	/**
	 * Defaults are base 48, extra 0 and scale 1, and dirty starts true, so the first applyTextSize
	 * sets the size to 48.
	 */
	private int baseSize = 48;
	private int extra;
	private boolean dirty = true;
	private float flipTextSize = 1;
}
