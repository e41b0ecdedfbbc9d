/*
 * Supplies the view SectionedAdapter shows for header rows.
 */
package com.pelvazo.lyricplayer.android.adapters;

import android.view.View;

public interface HeaderProvider {

	public View getHeaderView();

}
