package com.pelvazo.lyricplayer.android.views.listitems.model;

/**
 * This interface is to be attached to a View Row Element to hold relevant information regarding the icon associated with the view row element.
 * 
 *
 */
public interface IIconInfo extends IBaseInfo {

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl();

	/**
	 * @param url the iconUrl to set
	 */
	public void setIconUrl(String url);

	/**
	 * @return int representing resource Id
	 */
	public int getIconResId();
	
	/**
	 * @param resId the iconResId to set
	 */
	public void setIconResId(int resId);
}
