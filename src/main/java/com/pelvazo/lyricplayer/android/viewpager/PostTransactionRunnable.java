/*
 * Finishes a navigation step. It clears pendingTransaction, shows and titles the new top fragment
 * unless a dialog is open, delivers the stored fragment's result when one was given, and then
 * resumes the queue.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.support.v4.app.Fragment;

final class PostTransactionRunnable implements Runnable {
	final ScreenNavigator navigator;
	private final Fragment fragment;
	
	PostTransactionRunnable(ScreenNavigator navigator, Fragment fragment) {
		this.navigator = navigator;
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		//ready for next transaction
		navigator.pendingTransaction = false;
	
		// A null fragment means the step had no result to deliver.
		boolean callResult = (fragment != null);
		
		Fragment topFragment = navigator.getTopFragment();
		if (topFragment != null) {
			if (navigator.getDialogFragment() == null) {
				navigator.listener.showFragment(topFragment, true, false);
				// Handler tasks are flushed only after the top fragment has been shown.
				navigator.handler.runPending();			//call Runnable posted on top fragment now
			}
			
			navigator.updateTitle(topFragment);
		}
		
		if (callResult) {
			ScreenNavigator.notifyFragmentResult(fragment);
		}
		
		// This must come last: the flag cleared above is what lets the next step run.
		navigator.processTransactionQueue();
	}
}
