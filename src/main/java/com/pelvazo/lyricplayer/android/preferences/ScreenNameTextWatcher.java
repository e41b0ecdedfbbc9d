/*
 * Debounces screen name edits: each change notifies the activity, stores the new text and restarts
 * the check timer.
 */
package com.pelvazo.lyricplayer.android.preferences;

import com.pelvazo.lyricplayer.android.views.TextChangeListener;

final class ScreenNameTextWatcher implements TextChangeListener {
	final ChangeScreenNameActivity activity;

	ScreenNameTextWatcher(ChangeScreenNameActivity changeScreenNameActivity) {
		this.activity = changeScreenNameActivity;
	}

	@Override
	public final void onTextChanged(CharSequence s) {
		ChangeScreenNameActivity.onHandleEdited(this.activity);
		this.activity.handle = s.toString();
		this.activity.handler.removeCallbacks(this.activity.checkRunnable);
		// With the 750 ms delay, typing "ab" and then "abc" 300 ms apart runs only one check, 750
		// ms after the last keystroke.
		this.activity.handler.postDelayed(this.activity.checkRunnable, 750);
	}
}
