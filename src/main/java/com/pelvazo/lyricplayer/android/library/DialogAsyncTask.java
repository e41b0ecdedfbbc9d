/*
 * Base for tasks started from DialogExportAndAttachAlbumArt. It keeps the dialog and a Context
 * taken from that dialog when the task is built.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;

import com.pelvazo.common.TaskResult;

abstract class DialogAsyncTask<Result> extends android.support.v4.content.a<Void, Void, TaskResult<Result>>
{
    protected Context context;
    protected DialogExportAndAttachAlbumArt dialog;

    public DialogAsyncTask(DialogExportAndAttachAlbumArt dialog)
    {
        this.dialog = dialog;
        context = DialogExportAndAttachAlbumArt.access$2100(this.dialog);
    }

    /**
     * Only the dialog is cleared, and context stays set. AlbumInfoTask checks dialog for null, so
     * after this call its result is dropped.
     */
    public final void detach()
    {
        dialog = null;
    }
}
