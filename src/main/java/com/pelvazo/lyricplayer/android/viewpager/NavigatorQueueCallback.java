/*
 * Connects the queue's processQueue callback to ScreenNavigator.processTransactionQueue so the
 * queue can start the next step itself.
 */
package com.pelvazo.lyricplayer.android.viewpager;

final class NavigatorQueueCallback implements QueueCallback {
	final ScreenNavigator navigator;
	
	NavigatorQueueCallback(ScreenNavigator navigator) {
		this.navigator = navigator;
	}
	
	@Override
	public void processQueue() {
		navigator.processTransactionQueue();
	}
}
