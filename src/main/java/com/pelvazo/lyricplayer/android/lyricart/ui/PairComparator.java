/*
 * Orders integer pairs by key first, and by value when the keys are equal. For example, (2,5)
 * sorts before (2,7), and both sort before (3,0).
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import com.pelvazo.common.Pair;

import java.util.Comparator;

final class PairComparator implements Comparator<Pair<Integer,Integer>>
{
	PairComparator(final ComposerView view)
	{
		this.view = view;
	}

	@Override
	public final int compare(final Pair<Integer,Integer> a, final Pair<Integer,Integer> b)
	{
		// sort keys first, vals second
		final int keyCmp = a.getKey().intValue() - b.getKey().intValue();
		if (0 == keyCmp)
		{
			return a.getValue().intValue() - b.getValue().intValue();
		}
		return keyCmp;
	}

	final ComposerView view;
}
