/*
 * Settings read by MediaSearchTask; the defaults are three attempts and only source bit 1, the bit
 * that calls MediaSearchLoader.
 */
package com.pelvazo.common.media.search;

import android.content.Context;

public abstract class MediaSearchParams {
	/** Context. */
	public Context context = null;
	/** Attempts. */
	public int attempts = 3;
	/** Bit mask of sources to search. */
	public int sources = 1;
	/** Search listener */
	public MediaSearchListener listener = null;
}
