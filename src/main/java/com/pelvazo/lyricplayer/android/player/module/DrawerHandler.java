/*
 * Runs drawer animation steps on the handler's thread whenever a MSG_ANIMATE message arrives; any
 * other message code is ignored.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.os.Handler;
import android.os.Message;

/** Handles scheduled tasks. */
final class DrawerHandler extends Handler {
	final LyricsSlidingDrawer drawer;
	
	DrawerHandler(LyricsSlidingDrawer drawer) {
		this.drawer = drawer;
	}

    @Override public final void handleMessage(Message msg) {
        switch (msg.what){
        case LyricsSlidingDrawer.MSG_ANIMATE:
			drawer.doAnimation();
        	break;
        }
    }
}
