/*
 * Handler that performs repeated seeks on a SeekTarget. Each forward or reverse message moves the
 * position by 10000 and re-sends itself after 200 ms, as long as the target is playing and its
 * duration is positive.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;
import android.os.Message;

import com.pelvazo.common.AssertUtils;

final class SeekHandler extends Handler { // begin SeekHandler

	public static final int MSG_START_SEEK_FWD = 0;
	public static final int MSG_START_SEEK_REV = 1;
	private final int SEEK_INTEVAL_MS = 200;
	private final int SEEK_STEP_MS = 10000;
	private final SeekTarget target;
	public SeekHandler(SeekTarget target) {
		super();
		this.target = target;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (this.target.isPlaying()) {

			int duration = this.target.getDuration();
			if (duration > 0) {
				switch (msg.what) {
				case MSG_START_SEEK_FWD: {
					int time = this.target.getPosition() + SEEK_STEP_MS;
					// Example: position 52000 and duration 60000 give 62000, which is not below
					// the end, so onSeekFinished runs instead of a seek. The message is still
					// re-sent.
					if (time < this.target.getDuration()) {
						this.target.seekTo(time);
					} else {
						this.target.onSeekFinished();
					}
				}
					break;
				case MSG_START_SEEK_REV: {
					int time = this.target.getPosition() - SEEK_STEP_MS;
					if (time < 0)
						time = 0;
					this.target.seekTo(time);
				}
					break;
				default: {
					AssertUtils.fail();
				}
					break;
				}

				// Always call again
				sendEmptyMessageDelayed(msg.what, SEEK_INTEVAL_MS);
			}
		}
	}

}
