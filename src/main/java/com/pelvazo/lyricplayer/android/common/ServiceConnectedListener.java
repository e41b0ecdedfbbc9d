/*
 * Player service callback with the same effect: when the player connects it calls the owning
 * IntentHandler's handleIncomingIntent again and ignores the supplied IPelvaZoMPD.
 */
package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.lyricplayer.android.activity.PlayerServiceCallback;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

final class ServiceConnectedListener implements PlayerServiceCallback {
 
        final IntentHandler owner;

        ServiceConnectedListener(IntentHandler owner) {
                this.owner = owner;
        }

        @Override
        public final void onPlayerConnected(IPelvaZoMPD mpdInterface) {
                owner.handleIncomingIntent();
        }
}
