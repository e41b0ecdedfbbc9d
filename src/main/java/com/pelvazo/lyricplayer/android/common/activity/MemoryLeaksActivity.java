/*
 * Debug list screen that, while resumed, requests a garbage collection every five seconds, shows
 * memory info in the title and lists the objects MemoryLeaksManager reports as leaked.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;

import com.pelvazo.common.MemoryLeaksManager;

public class MemoryLeaksActivity extends ListActivity {
	/**
	 * Refresh interval in milliseconds.
	 */
	private static final int UPDATE_PERIOD = 5000;

	final Handler mHandler = new Handler();
	final Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// A collection is requested before the check so that objects that are only unreachable
			// are less likely to be listed.
			System.gc();
			final String[] leakedObjects;
			setTitle(MemoryLeaksManager.getMemInfoString());
			leakedObjects = MemoryLeaksManager.getInstance().checkLeaks();
			setListAdapter(new ArrayAdapter<String>(MemoryLeaksActivity.this, android.R.layout.simple_list_item_1, leakedObjects));
			// Reschedules itself, so the loop runs until onPause removes it.
			mHandler.postDelayed(mUpdateRunnable, UPDATE_PERIOD);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MemoryLeaksManager.getMemInfoString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending run stops the loop while the screen is not in front.
		mHandler.removeCallbacks(mUpdateRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted at once, so the first refresh does not wait five seconds.
		mHandler.post(mUpdateRunnable);
	}

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, MemoryLeaksActivity.class);
	}
}
