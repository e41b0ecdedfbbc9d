/*
 * Tells its listeners when the device is put into a desk or car dock or taken out of it.
 */
package com.pelvazo.common.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives dock broadcasts, once registered with the filter from createIntentFilter, and hands
 * each state change to every listener added, in the order they were added.
 */
public class DockEventReceiver extends BroadcastReceiver {

	public interface DockEventListener {
		void onDeskDockInserted();

		void onCarDockInserted();

		void onRemovedFromDock();
	}

	private final List<DockEventListener> mListeners = new ArrayList<DockEventListener>();

	public static IntentFilter createIntentFilter() {
		return new IntentFilter(Intent.ACTION_DOCK_EVENT);
	}

	public void addListener(DockEventListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_DOCK_EVENT.equals(intent.getAction())) {
			return;
		}
		// A missing extra is read as undocked, so it reaches onRemovedFromDock.
		int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
		for (DockEventListener l : mListeners) {
			if (state == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
				l.onRemovedFromDock();
			} else if (state == Intent.EXTRA_DOCK_STATE_CAR) {
				l.onCarDockInserted();
			} else {
				l.onDeskDockInserted();
			}
		}
	}
}
