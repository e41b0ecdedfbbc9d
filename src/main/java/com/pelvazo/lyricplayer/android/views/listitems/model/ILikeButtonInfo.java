package com.pelvazo.lyricplayer.android.views.listitems.model;

/**
 * This interface is to be used by Row Elements to retrieve information regarding like button state
 * 
 *
 */
public interface ILikeButtonInfo extends IBaseInfo {

	/**
	 * @return the like
	 */
	boolean isLiked();

	/**
	 * @param like the like to set
	 */
	void setLiked(boolean like);
}
