/*
 * Immutable pair of a state code and an optional StateData payload, passed to listeners as the old
 * and new states. The controller compares only codes when deciding whether to notify; equals and
 * toString exist for callers and for logging.
 */
package com.pelvazo.lyricplayer.android.common;

public final class PlayerState<T extends StateData> implements Cloneable {
	
	public static final int STATE_STOPPED = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED  = 3;

	private int code = STATE_STOPPED;
	private T payload = null;
	
	public PlayerState(int code) {
		this.code = code;
	}
	
	public PlayerState(int code, T payload) {
		this.code = code;
		this.payload = payload;
	}
	
	public final int getCode() {
		return code;
	}

	public final T getPayload() {
		return payload;
	}
	
	@Override
	public final boolean equals(Object o) {
		boolean result = false;

		if (o instanceof PlayerState<?>)  {
			PlayerState<?> ps = (PlayerState<?>)o;
			// Equal when the codes match and, if this side has a payload, the payloads are equal;
			// a state with no payload therefore equals any state with the same code, whatever that
			// state's payload is.
			result = this.code == ps.code && 
					(payload == null || 
					 payload.equals(ps.payload)); 
		}
		
		return result;
	}	
	
	@Override
	public final String toString() {
		String codeStr = null;
		switch (code) {
			case PlayerState.STATE_STOPPED:
				codeStr = "STOPPED";
				break;

			case PlayerState.STATE_PLAYING:
				codeStr = "PLAYING";
				break;

			case PlayerState.STATE_LOADING:
				codeStr = "LOADING";
				break;

			case PlayerState.STATE_PAUSED:
				codeStr = "PAUSED";
				break;

			default:
				codeStr = "UNKNOWN";
				break;
		}
		
		// For example, a stop with StopInfo(0) prints as "STOPPED [0]", and a state built without
		// a payload prints "[null]".
		String result = codeStr + " [" + payload + "]";
		
		return result;
	}	

}
