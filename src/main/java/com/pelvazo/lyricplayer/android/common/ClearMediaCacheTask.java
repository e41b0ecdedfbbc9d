/*
 * Deferred action that shuts the MediaScanner down when run; run never uses the stored owner.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.media.MediaScanner;

final class ClearMediaCacheTask implements Runnable {
 
        final IntentHandler owner;

        ClearMediaCacheTask(IntentHandler owner) {
                this.owner = owner;
        }

        @Override
        public final void run() {
                MediaScanner.shutdown();
        }
}
