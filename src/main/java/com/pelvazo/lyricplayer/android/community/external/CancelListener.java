/*
 * Dialog cancel listener that stops in-flight work: it cancels the upload task whenever one
 * exists, and the post task only when one exists and is not already cancelled.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final PostFragment fragment;

    CancelListener(PostFragment outerInst) {
        this.fragment = outerInst;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (fragment.uploadTask != null) {
            fragment.uploadTask.cancel();
        }
        if (fragment.postTask != null && !fragment.postTask.isCancelled()) {
            fragment.postTask.cancel();
        }										
    }
}
