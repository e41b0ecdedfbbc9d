/*
 * Repeats a seek step every 200 ms in one direction until stopped. start posts a message whose
 * code is the direction, and each handled message moves the position and reposts itself. stop
 * removes pending messages of both directions, and start calls it first so only one direction
 * runs. Seeking also ends on its own once the Seekable is disabled or reports no positive
 * duration, because the message is then not reposted.
 */
package com.pelvazo.lyricplayer.android.player;

import android.os.Handler;
import android.os.Message;

import com.pelvazo.common.Assert;

public class Seeker {

	public interface Seekable {
		public boolean enabled();
		public void skipForward();
		public int getDuration();
		public int getPosition();
		public void seek(int pos);
	}
	
	public static final int FORWARD = 0;
	public static final int BACKWARD = 1;

	private final Handler mHandler;

	private static class SeekHandler extends Handler {

		private static final int SEEK_DELAY = 200;
		/**
		 * Step added to or taken from the Seekable's position on each message.
		 */
		private static final int SEEK_AMOUNT = 1000 * 10;

		private final Seekable mSeekable;

		public SeekHandler(final Seekable seekable) {
			super();
			mSeekable = seekable;
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			if (mSeekable.enabled() && mSeekable.getDuration() > 0) {
				switch (msg.what) {
				case FORWARD:
					int pos = mSeekable.getPosition() + SEEK_AMOUNT;
					// A step that would reach or pass the end skips forward instead, and seeking
					// carries on from there.
					if (pos < mSeekable.getDuration()) {
						mSeekable.seek(pos);
					}else{
						mSeekable.skipForward();
					}
					break;
				case BACKWARD:
					pos = mSeekable.getPosition() - SEEK_AMOUNT;
					// Example: at position 4,000 a backward step gives -6,000, which is clamped to
					// 0.
					if (pos < 0) {
						pos = 0;
					}
					mSeekable.seek(pos);
					break;
				default:
					// Only FORWARD and BACKWARD are ever posted by start; any other code asserts.
					Assert.ASSERT();
				}
				
				// keep seeking in the same direction until stopped
				sendEmptyMessageDelayed(msg.what, SEEK_DELAY);
			}
		}

	};

	public Seeker(final Seekable seekable) {
		mHandler = new SeekHandler(seekable);
	}

	public void start(final int direction) {
		stop();
		mHandler.sendEmptyMessage(direction);
	}

	public void stop() {
		mHandler.removeMessages(FORWARD);
		mHandler.removeMessages(BACKWARD);
	}

}
