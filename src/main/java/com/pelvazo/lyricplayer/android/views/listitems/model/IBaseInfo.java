/*
 * Contract for list item models that carry a free-form, string-keyed map of extra values.
 */
package com.pelvazo.lyricplayer.android.views.listitems.model;

import java.util.HashMap;

public interface IBaseInfo {

	public static final int DEFAULT_VALUE = 0;

	public HashMap<String, Object> getBaseInfo();

	void setBaseInfo(HashMap<String, Object> baseInfo);

}
