/*
 * Payload for the PLAYING state. kind is DETAIL_PLAYING for normal playback or DETAIL_BUFFERING
 * for buffering, and percent is set only for buffering. Two details are equal when both kind and
 * percent match.
 */
package com.pelvazo.lyricplayer.android.common;

/**
 * State data object for the playing state 
 */
public final class PlaybackDetail extends StateData {

	public static final int DETAIL_PLAYING = 0;
	public static final int DETAIL_BUFFERING = 1;
	
	private int kind = 0;
	private int percent = 0;
	
	public PlaybackDetail(int kind) {
		this.kind = kind;
	}
	
	public final int getKind() {
		return kind;
	}

	/**
	 * Protected, so only this package and subclasses can set the percent; the controller sets it
	 * from onBufferingUpdate.
	 */
	protected final void setPercent(int percent) {
		this.percent = percent;
	}

	@Override
	public final boolean equals(Object o) {
		boolean result = false;
		if (o instanceof PlaybackDetail) {
			PlaybackDetail other = (PlaybackDetail)o;

			result = this.kind == other.kind && this.percent == other.percent;
		}
		return result;
	}

	@Override
	public final String toString() {
		String result = kind + ", " + percent;
		
		return result;
	}	
}
