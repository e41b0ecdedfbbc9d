/*
 * Handles a finished avatar load for ProfileAvatarDialog. It always clears the dialog's pending
 * imageRequest, and shows the bitmap only when one was returned, so a failed load leaves the
 * current image in place.
 */
package com.pelvazo.lyricplayer.android.profile;

import android.graphics.Bitmap;

import com.pelvazo.common.image.ImageLoadListener;
import com.pelvazo.common.image.ImageRequest;

final class AvatarLoadListener implements ImageLoadListener {
    final ProfileAvatarDialog dialog;

    AvatarLoadListener(ProfileAvatarDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void onAvatarLoaded(final ImageRequest r, final Bitmap b) {
        dialog.imageRequest=null;
        if (b!=null) {
            dialog.showImage(b);
        }
    }
}
