/*
 * Deferred call that holds a response key and its extras bundle until it runs, then passes both to
 * the owning IntentHandler's deliverResult.
 */
package com.pelvazo.lyricplayer.android.common;

import android.os.Bundle;

final class DeliverResultTask implements Runnable {
 
        final IntentHandler owner;
	    private final String responseKey;
	    private final Bundle extras;

        DeliverResultTask(IntentHandler owner, String responseKey, Bundle extras) {
                this.owner = owner;
                this.responseKey = responseKey;
                this.extras = extras;
        }

        @Override
        public final void run() {
                owner.playByPath(responseKey, extras);
        }
}
