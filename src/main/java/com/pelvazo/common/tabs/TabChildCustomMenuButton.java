/*
 * Lets a tab child supply its own View for a menu button.
 */
package com.pelvazo.common.tabs;

import android.view.View;

public interface TabChildCustomMenuButton {
	public View getCustomMenuButton();
}
