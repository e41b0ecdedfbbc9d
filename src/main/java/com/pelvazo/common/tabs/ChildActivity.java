/*
 * Lets a host save a child screen's state and retained object.
 */
package com.pelvazo.common.tabs;

import android.os.Bundle;

public interface ChildActivity {
	public void onChildSaveInstanceState(Bundle state);
	public Object onChildRetainObject();
}
