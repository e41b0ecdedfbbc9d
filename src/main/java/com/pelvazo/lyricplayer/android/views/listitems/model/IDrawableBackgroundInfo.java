/*
 * Declares a row model that provides a background resource id.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

public interface IDrawableBackgroundInfo extends IBaseInfo {

	/**
	 * @return the backgroundResId
	 */
	int getBackgroundResId();
}
