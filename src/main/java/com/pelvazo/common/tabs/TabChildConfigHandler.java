/*
 * Lets a tab child receive the parent's new Configuration object.
 */
package com.pelvazo.common.tabs;

import android.content.res.Configuration;

public interface TabChildConfigHandler {

	void onParentConfigChanged(Configuration newConfig);

}
