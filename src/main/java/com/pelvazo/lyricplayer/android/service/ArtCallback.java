/*
 * Image-load callback for a ServicePlaybackDataGetter. It stores the loaded art, which may be
 * null, into the getter's playback data and then re-runs the getter's state processing.
 */
package com.pelvazo.lyricplayer.android.service;

import android.graphics.Bitmap;

import com.pelvazo.common.Log;
import com.pelvazo.common.image.ImageLoadListener;
import com.pelvazo.common.image.ImageRequest;

final class ArtCallback implements ImageLoadListener {
	final ServicePlaybackDataGetter getter;

	ArtCallback(ServicePlaybackDataGetter getter) {
		this.getter = getter;
	}
	
    @Override
    public final void onImageLoaded(ImageRequest imageRequest,
            Bitmap bitmap) {
        Log.debug("ServicePlaybackDataGetter::processState::onRequestComplete: has.art="
                + (bitmap != null));
        // The request is released before the art is stored and processState runs again.
        ServicePlaybackDataGetter.releaseArtRequest(getter);
        getter.playbackData.art = bitmap;
        getter.processState();
    }
}
