/*
 * Handler that turns numbered messages into control actions on the controls fragment. Messages are
 * dropped while the fragment is detached or not resumed.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;
import android.os.Message;

import com.pelvazo.lyricplayer.android.MainTabbedActivity;

final class ControlsMessageHandler extends Handler { // begin class
														// ControlsMessageHandler

	final MusicPlayerControlsFragment fragment;
	ControlsMessageHandler(MusicPlayerControlsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!fragment.isAdded() || !fragment.isResumed()) {
			return;
		}

		switch (msg.what) {
		case 1:
			fragment.togglePause();
			break;
		case 2:
			fragment.skipForwardQuietly();
			break;
		case 3:
			fragment.skipBack();
			break;
		// Codes 4 and 5 reach the menu builder through the hosting activity, which must be a
		// MainTabbedActivity or the cast throws.
		case 4:
			((MainTabbedActivity)fragment.getActivity()).getMenuBuilder().onLongPause();
			break;
		case 5:
			((MainTabbedActivity)fragment.getActivity()).getMenuBuilder().onLongSkipForward();
			break;
		// Unknown codes are ignored.
		default:
			return;
		}
	} // end handleMessage
} // end class ControlsMessageHandler
