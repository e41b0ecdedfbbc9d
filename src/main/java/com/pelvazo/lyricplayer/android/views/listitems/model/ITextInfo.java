/*
 * Contract for list item models that hold their display strings in a SparseArray keyed by the
 * platform's title, text1 and text2 view ids.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

import android.util.SparseArray;

public interface ITextInfo extends IBaseInfo {
	
	/** USE THIS ID FOR MAIN TITLE TEXT */
	public static final int ID_TITLE_TEXT = android.R.id.title;
	public static final int ID_SUB_TEXT_1 = android.R.id.text1;
	public static final int ID_SUB_TEXT_2 = android.R.id.text2;

	public SparseArray<String> getTextItems();

	void setTextItems(SparseArray<String> textItems);
}
