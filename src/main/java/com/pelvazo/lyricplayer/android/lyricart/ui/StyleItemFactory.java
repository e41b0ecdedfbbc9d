package com.pelvazo.lyricplayer.android.lyricart.ui;

import android.view.View;
import android.view.ViewGroup;

/** Interface for the creation of content items in the styles tab.
 *
 */
public interface StyleItemFactory
{
	/** Create the view for an item at the specified position.
	 */
	public View createView(final int position, final ViewGroup strip);

	/** Bind the application model to a MatrixView.
	 */
	public void bind(MatrixView contentFrame);
}
