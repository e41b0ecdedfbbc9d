/*
 * Completes a queued dialog show. It clears the flag set in showFromQueue, has the listener show
 * the dialog, flushes handler tasks and resumes the queue.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.support.v4.app.DialogFragment;

final class DialogShowRunnable implements Runnable {
	final ScreenNavigator navigator;
	private final DialogFragment fragment;
	
	DialogShowRunnable(ScreenNavigator navigator, DialogFragment fragment) {
		this.navigator = navigator;
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Cleared first, otherwise processTransactionQueue below would refuse to run the next
		// step.
		navigator.pendingTransaction = false;
		
		navigator.listener.showFragment(fragment, false, false);
		navigator.handler.runPending();			//call Runnable posted on top fragment now
		
		navigator.processTransactionQueue();
	}
}
