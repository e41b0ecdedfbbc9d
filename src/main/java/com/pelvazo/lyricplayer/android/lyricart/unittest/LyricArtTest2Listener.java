/*
 * Bridges ParquetView composer events to LyricArtTest2Dialog. A save starts a new ParquetInfoTask
 * after stopping any running one, and a reset only stops the running task. Both keep the rule that
 * the dialog holds at most one task.
 */
package com.pelvazo.lyricplayer.android.lyricart.unittest;

import com.pelvazo.lyricplayer.android.lyricart.ui.ComposerCallback;

final class LyricArtTest2Listener implements ComposerCallback {

    final LyricArtTest2Dialog dialog;

    LyricArtTest2Listener(LyricArtTest2Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onSaved(String artUri, boolean needOverlay) {
        // Cancel plus detach means the old task neither keeps working nor calls back into the
        // dialog with a stale URI.
        if (dialog.parquetTask != null) {
            dialog.parquetTask.cancel();
            dialog.parquetTask.detach();
            dialog.parquetTask = null;
        }

        dialog.parquetTask = new ParquetInfoTask(
            dialog,
            dialog.artRenderer,
            artUri,
            needOverlay,
            dialog.parquetSize);
        // needOverlay is passed as the task's wantsSize flag, which decides whether a size Point
        // is filled in.
        dialog.parquetTask.execute();
    }

    @Override
    public final void onReset() {
        if (dialog.parquetTask != null) {
            dialog.parquetTask.cancel();
            dialog.parquetTask.detach();
            dialog.parquetTask = null;
        }
    }

}
