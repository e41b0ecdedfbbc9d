/*
 * Lets a tab child save its state into a bundle and hand over one retained object.
 */
package com.pelvazo.lyricplayer.android.tabs;

import android.os.Bundle;

public interface TabChildActivity {

	public abstract void onTabSaveInstanceState(Bundle oStateBundle);

	public abstract Object onTabSaveObject();
}
