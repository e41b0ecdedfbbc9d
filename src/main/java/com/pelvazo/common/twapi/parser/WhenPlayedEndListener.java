/*
 * Records a user's when_played value twice: as raw text on the CommentUser, and as milliseconds on
 * the current item.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;

import com.pelvazo.common.Log;

final class WhenPlayedEndListener implements EndTextElementListener {
	final SongboxListParser parent;

	WhenPlayedEndListener(SongboxListParser songboxListParser) {
		this.parent = songboxListParser;
	}

	@Override
	public void end(String whenPlayedSeconds) {
	    parent.commentUser.setWhenPlayed(whenPlayedSeconds);
		try {
			// Seconds times 1000, so "12" gives 12000. Text that is not a number makes valueOf
			// throw, and the item's time falls back to the current clock.
			long whenPlayedMilliseconds = 1000 * Long.valueOf(whenPlayedSeconds);
			parent.item.setTime(whenPlayedMilliseconds);
		} catch (Exception e) {
			Log.verboseWithThrowable("Songbox Feed Parser: Could not parse timestamp "+whenPlayedSeconds, e);
			parent.item.setTime(System.currentTimeMillis());
		}

	}

}
