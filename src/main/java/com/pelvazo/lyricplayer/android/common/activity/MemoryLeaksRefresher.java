/*
 * Refresh step for MemoryLeaksActivity. It requests garbage collection, shows a memory summary as
 * the title, and lists the application data store's entries. It then reposts the activity's
 * mUpdateRunnable, the activity's own refresh step, five seconds later.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.widget.ArrayAdapter;

import com.pelvazo.common.MemoryLeakTracker;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;

final class MemoryLeaksRefresher implements Runnable {
	final MemoryLeaksActivity activity;
	
	MemoryLeaksRefresher(MemoryLeaksActivity _owner) {
		activity = _owner;
	}

	@Override
	public void run() {
		// Collection is requested first so the memory summary counts less unreachable garbage.
		System.gc();

		activity.setTitle(MemoryLeakTracker.describeMemory());

		String[] outs = ((LyricPlayerLib) activity.getApplication())
				.getDataStore().getInstanceCounts();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, outs);
		activity.setListAdapter(adapter);

		activity.mHandler.postDelayed(activity.mUpdateRunnable, 5000);
	}	
}
