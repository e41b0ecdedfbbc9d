/*
 * Turns flyscreen event broadcasts into player service commands, one started service intent per
 * event, but only while FlyScreenHelper reports installed state 3. Package added, removed or
 * replaced broadcasts reset that state, in a check separate from the event mapping.
 */
package com.pelvazo.lyricplayer.android.flyscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvazo.common.Log;
import com.pelvazo.common.flyscreen.FlyScreenHelper;
import com.pelvazo.lyricplayer.android.service.PelvaZoMPD;

/**
 * Forwards received flyscreen events to the player service as service actions
 */
public class Receiver extends BroadcastReceiver {

    private static final String LOG_TAG = "TwikiReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(LOG_TAG, "action: " + action);
        // Events that arrive in any other installed state are dropped without sending a command.
        if (3 == FlyScreenHelper.getInstalledState(context)) {
            // PLAY maps to party shuffle and PAUSE maps to the play/pause toggle, rather than to
            // separate play and pause commands.
            if ("com.pelvazo.lyricplayer.android.event.STATUS_Q".equals(action)) {
                runAction("pelvazo.intent.action.BROADCAST_STATUS", context);
            } else if ("com.pelvazo.lyricplayer.android.event.PLAY".equals(action)) {
                runAction("pelvazo.intent.action.PARTY_SHUFFLE", context);
            } else if ("com.pelvazo.lyricplayer.android.event.PAUSE".equals(action)) {
                runAction("pelvazo.intent.action.PLAY_PAUSE", context);
            } else if ("com.pelvazo.lyricplayer.android.event.NEXT".equals(action)) {
                runAction("pelvazo.intent.action.SKIP_NEXT", context);
            } else if ("com.pelvazo.lyricplayer.android.event.PREVIOUS".equals(action)) {
                runAction("pelvazo.intent.action.SKIP_PREV", context);
            } else if ("com.pelvazo.lyricplayer.android.event.SKIP".equals(action)) {
                // A missing skip-length extra defaults to 10; the value is passed on unchanged as
                // the long seek_len extra.
                runActionSkip(context, intent.getLongExtra("com.pelvazo.lyricplayer.android.key.SKIPLEN", 10));
            }
        }
        // Checked for every broadcast, independent of the installed state test above.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
            || Intent.ACTION_PACKAGE_REMOVED.equals(action)
            || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // regardless of whether ok or new installed we have to refresh the flyscreen state
            FlyScreenHelper.resetInstalled(context);
        }
    }

    private void runActionSkip(Context context, long length) {
        Intent i = new Intent(context, PelvaZoMPD.class);
        i.setAction("pelvazo.intent.action.SKIP_SECONDS");
        i.putExtra("seek_len", length);
        context.startService(i);
    }

    /**
     * Explicit intent to PelvaZoMPD with the action as the command; startService creates the
     * service first if it is not running.
     */
    private void runAction(String action, Context context) {
        Intent i = new Intent(context, PelvaZoMPD.class);
        i.setAction(action);
        context.startService(i);
    }
}
