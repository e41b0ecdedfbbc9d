/*
 * Per-line layout record holding an index, start point, offset, result and selected flag. start is
 * the caller's own Point, not a copy, and end stays null until it is assigned.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.graphics.Point;

final class LineLayout
{
	public LineLayout(final int index, final Point start)
	{
		this.index = index;
		this.start = start;
		this.offset = new Point();
		this.result = new LineResult();
	}

	public boolean selected;
	public int index;
	public Point start;
	public Point end;
	public Point offset;
	public LineResult result;

}
