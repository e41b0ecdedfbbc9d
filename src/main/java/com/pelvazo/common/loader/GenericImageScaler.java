package com.pelvazo.common.loader;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

/**
 * Given an in memory image specifies the logic to scale it according to an URL
 */

public interface GenericImageScaler {

	public interface DataHandler {
		public void onScalingCompleted(Bitmap scaledImage);
	}

	public interface Handler {
		public void cancel();
	}

	public static class Result {

		public final Bitmap mImage;
		public final Handler mHandler;

		/**
		 * When mImage is null, scaling is pending and mHandler can cancel it.
		 */
		public Result(Bitmap image, Handler handler) {
			mImage = image;
			mHandler = handler;
		}
	}

	/**
	 * Returns the scaled image now if possible, otherwise delivers it later through dataHandler.
	 */
	public Result scaleImage(Bitmap image, int targetW, int targetH, ScaleType scaleType,
			String url, DataHandler dataHandler);

}
