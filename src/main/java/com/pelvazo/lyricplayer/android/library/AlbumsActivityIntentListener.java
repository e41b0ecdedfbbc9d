/*
 * Receives broadcasts for an albums list and reloads that list on every intent it gets.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Intent;

import com.pelvazo.common.listener.BaseBroadcastReceiver;

final class AlbumsActivityIntentListener extends BaseBroadcastReceiver {
        final AbsAlbumsListActivity activity;
        AlbumsActivityIntentListener(AbsAlbumsListActivity activity) {
                this.activity = activity;
        }
        @Override
        public final void onIntentReceived(final Intent intent) {
                // The intent is never inspected; any broadcast reaching this receiver causes a
                // full reload.
                activity.reloadData();
        }       
}
