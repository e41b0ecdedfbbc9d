/*
 * A deferred task that logs a free-form action name, reading the helper's current session at run
 * time rather than when the task is created.
 */
package com.pelvazo.lyricplayer.android.obvefen;

final class LogStringTask implements Runnable {
    final ObveFenHelper helper;
    private final String text;

    LogStringTask(ObveFenHelper helper, String text) {
        this.helper = helper;
        this.text = text;
    }
    @Override
    public final void run() {
        helper.obveFen.logAction(text);
    }

}
