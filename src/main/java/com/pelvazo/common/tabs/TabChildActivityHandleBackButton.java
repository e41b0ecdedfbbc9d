/*
 * Callback contract for a tab child that wants first say over back presses.
 */
package com.pelvazo.common.tabs;

public interface TabChildActivityHandleBackButton {
	
	/**
	 * Override this method to handle the back button on your own.  Return
	 * true if you handled it (e.g. canceling a query) and don't want the parent
	 * to continue to try to handle it.  else return false.
	 */
	boolean handleBackButton();

}
