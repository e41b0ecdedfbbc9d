/*
 * Loads drawables by resource id asynchronously; results arrive through DataHandler, and the
 * returned Handler cancels delivery.
 */
package com.pelvazo.common.loader;

import android.graphics.drawable.Drawable;

public interface DrawableLoader {

	public interface Handler {
		public void cancel();
	}

	public interface DataHandler {
		public void onCompleted(Drawable image);
	}

	public Handler load(int id, DataHandler handler);

}
