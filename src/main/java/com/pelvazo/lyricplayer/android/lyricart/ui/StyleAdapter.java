/*
 * A ListAdapter that can also return its state as a Parcelable and refresh itself.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.os.Parcelable;
import android.widget.ListAdapter;

public interface StyleAdapter extends ListAdapter
{
	public Parcelable saveState();

	public void refresh();
}
