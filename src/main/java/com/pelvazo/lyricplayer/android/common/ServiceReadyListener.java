/*
 * Player service callback that reruns the owning IntentHandler's handleIncomingIntent once the
 * player connects; the IPelvaZoMPD argument is ignored.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class ServiceReadyListener implements PlayerServiceCallback {
 
        final IntentHandler owner;

        ServiceReadyListener(IntentHandler owner) {
                this.owner = owner;
        }

        @Override
        public final void onPlayerConnected(IPelvaZoMPD mpdInterface) {
                owner.handleIncomingIntent();
        }
}
