/*
 * Delivers posted album art callbacks on the looper of the thread that created it. For
 * MSG_CALLBACK carrying an AlbumArtTaskKey, it calls the request's listener with the task type,
 * false, and null for the remaining arguments. AlbumArtCache posts these for requests it rejects.
 * Any other message code goes to the base Handler.
 */
package com.pelvazo.common.media.album;

import android.os.Handler;
import android.os.Message;

final class CacheHandler extends Handler {

    final AlbumArtCache cache;

    CacheHandler(AlbumArtCache cache) {
        super();
        this.cache = cache;
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean handled = true;

        switch (msg.what) {
            case MSG_CALLBACK:
                // A payload of another type, a null request or a null listener is ignored without
                // error.
                if (msg.obj instanceof AlbumArtTaskKey) {
                    AlbumArtTaskKey key = (AlbumArtTaskKey) msg.obj;
                    AlbumArtRequest request = key.request;
                    if (request != null) {
                        AlbumArtListener listener = request.listener;
                        if (listener != null) {
                            listener.onAlbumArtLoaded(request, key.taskType, false, null, null, null);
                        }
                    }
                }
                break;
            default:
                handled = false;
                break;
        }

        if (!handled) {
            super.handleMessage(msg);
        }
    }

    static final int MSG_CALLBACK = 1;
}
