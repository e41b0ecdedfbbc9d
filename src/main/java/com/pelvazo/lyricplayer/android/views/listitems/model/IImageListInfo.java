/*
 * Declares a row model that holds a list of image URL strings, read and replaced as a whole.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

import java.util.ArrayList;

public interface IImageListInfo extends IBaseInfo {

	/**
	 * @return The list of image urls
	 */
	public ArrayList<String> getImageList();

	/**
	 * @param imageList list of image urls to set
	 */
	public void setImageList(ArrayList<String> imageList);
}
