package com.pelvazo.common;

import java.util.ArrayList;

/**
 * An Activity that uses the custom popup menu will
 * make itself as the callback when the menu is clicked. 
 */
public interface TwMenuHandler
{

	/**
	 * Return the list of items to display on the menu. 
	 */
	ArrayList<PopupMenuItem> getTwMenuItems();
	
	/**
	 * Callback for when the user clicks a particluar {@link PopupMenuItem}.
	 */
	void onTwMenuItemClicked(int menuId);
}
