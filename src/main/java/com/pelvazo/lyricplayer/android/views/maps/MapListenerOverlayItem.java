/*
 * Wraps one MapListener as a map overlay item placed at the listener's point and titled with its
 * handle, and carries its own pin drawable; a null pin lets the owning overlay fall back to its
 * default marker.
 */
package com.pelvazo.lyricplayer.android.views.maps;

import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.discover.MapListener;

/**
 * A {@link com.google.android.maps.OverlayItem} that works with {@link MapListener}s
 */
public class MapListenerOverlayItem extends OverlayItem {
	private MapListener mListener;
	private Drawable mPin;

	public MapListenerOverlayItem(MapListener listener, Drawable pin) {
		// The point is read before any check, so listener.getLocation() must be non-null; a null
		// point is only logged and the item is still built.
		super(listener.getLocation().point, listener.handle, "");
		if (null == listener.getLocation().point) {
			Log.e("Listener [" + listener.handle + "] has null location!");
		}
		mListener = listener;
		mPin = pin;
	}

	@Override
    public Drawable getMarker(int stateBitset) {
		if (null != mPin) {
			setState(mPin, stateBitset);
		}
		return mPin;
	}

	/**
	 * Get the listener associated with this overlay item
	 * @return the {@link MapListener}
	 */
	public MapListener getListener() {
		return mListener;
	}
}
