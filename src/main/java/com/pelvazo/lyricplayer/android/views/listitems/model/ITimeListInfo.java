/*
 * Declares a row model with a raw long time and a text form of that time.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

public interface ITimeListInfo extends IBaseInfo {

	/**
	 * @return the time
	 */
	long getTime();

	/**
	 * @return the formatted Time
	 */
	String getFormattedTime();
	
	/**
	 * @param time the time to set
	 */
	void setTime(long time);
}
