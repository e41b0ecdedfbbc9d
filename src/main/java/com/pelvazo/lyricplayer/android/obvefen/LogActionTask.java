/*
 * A deferred task that logs a ObveFenAction under its label. It reads helper.obveFen only when
 * run, so it relies on runWhenReady having checked that the session exists.
 */
package com.pelvazo.lyricplayer.android.obvefen;

final class LogActionTask implements Runnable {
    final ObveFenHelper helper;
    private final ObveFenAction action;

    LogActionTask(ObveFenHelper helper, ObveFenAction action) {
        this.helper = helper;
        this.action = action;
    }

    @Override
    public final void run() {
        helper.obveFen.logAction(action.toString());
    }
}
