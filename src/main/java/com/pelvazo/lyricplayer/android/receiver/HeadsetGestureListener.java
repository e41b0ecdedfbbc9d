/*
 * Maps GestureDetector callbacks onto HeadsetButtonProcessor events: a confirmed single tap
 * becomes CLICK, a double tap DOUBLE_CLICK and a long press LONG_PRESS.
 */
package com.pelvazo.lyricplayer.android.receiver;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelvazo.common.Log;

final class HeadsetGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final HeadsetButtonProcessor processor;
	HeadsetGestureListener(HeadsetButtonProcessor p)
	{
		processor=p;
	}

	@Override  
	public final boolean onDoubleTap(MotionEvent e) {
		Log.info("HeadsetButtonProcessor::HeadsetButtonProcessor::onDoubleTap: headset Double click");
		processor.onHeadsetEvent(HeadsetButtonProcessor.HeadsetEvent.DOUBLE_CLICK);
		return true;
	}

	@Override  
	public final void onLongPress(MotionEvent e) {
		Log.info("HeadsetButtonProcessor::HeadsetButtonProcessor::onLongPress: headset long press");
		processor.onHeadsetEvent(HeadsetButtonProcessor.HeadsetEvent.LONG_PRESS);
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		Log.info("HeadsetButtonProcessor::HeadsetButtonProcessor::onSingleTapConfirmed: headset click");
		processor.onHeadsetEvent(HeadsetButtonProcessor.HeadsetEvent.CLICK);
		return true;
	}
}
