/*
 * Base for tasks started from DialogRemoveSongsFromStorage. It keeps the dialog and a Context
 * taken from that dialog when the task is built.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;

import com.pelvazo.common.TaskResult;

abstract class DialogRemoveTask<Result> extends android.support.v4.content.a<Void, Void, TaskResult<Result>>
{
    protected Context context;
    protected DialogRemoveSongsFromStorage dialog;

    public DialogRemoveTask(DialogRemoveSongsFromStorage dialog)
    {
        this.dialog = dialog;
        context = DialogRemoveSongsFromStorage.access$2100(this.dialog);
    }

    /**
     * Only the dialog is cleared. LoadItemsTask and RemoveFileTask check dialog for null, so after
     * this call their results are dropped.
     */
    public final void detach()
    {
        dialog = null;
    }
}
