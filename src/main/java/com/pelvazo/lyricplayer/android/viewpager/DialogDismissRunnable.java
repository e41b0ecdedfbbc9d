/*
 * Completes a dialog dismissal started in goBackFromQueue. It clears pendingTransaction, calls
 * listener.goHome, re-shows whatever dialog or screen remains, delivers the dismissed dialog's
 * result, passes the dialog to listener.pushFragment and resumes the queue.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.support.v4.app.Fragment;

import com.pelvazo.common.Log;

final class DialogDismissRunnable implements Runnable {
	final ScreenNavigator navigator;
	private final Fragment fragment;
	
	DialogDismissRunnable(ScreenNavigator navigator, Fragment fragment) {
		this.navigator = navigator;
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		navigator.pendingTransaction = false;
		
		navigator.listener.goHome();
		
		// A remaining fragment tagged dialog is preferred over the top screen; null means only the
		// dialog had been shown.
		Fragment fragmentToShow = ScreenNavigator.getCurrentOrTopFragment(navigator);
		if (fragmentToShow == null) {
			Log.verbose("ScreenNavigator::notifyDialogDismiss just dialog been shown");
		} else {
			navigator.listener.showFragment(fragmentToShow, false, false);
			navigator.handler.runPending();			//call Runnable posted on top fragment now
		}
		
		// The result is delivered before the queue resumes, so a request the target enqueues from
		// onFragmentResult can be picked up by the processTransactionQueue call below.
		ScreenNavigator.notifyFragmentResult(fragment);
		navigator.listener.pushFragment(fragment);
		
		navigator.processTransactionQueue();
	}
}
