/*
 * Prepares an image for a saved art URI off the UI thread and delivers it to LyricArtTest2Dialog.
 * doInBackground calls RenderEngine.prepareImageForShow and wraps either a size-and-bitmap pair or
 * the thrown exception in a TaskResult. onPostExecute unpacks that result and passes the URI, size
 * and bitmap to the dialog, unless the task was cancelled or detached.
 */
package com.pelvazo.lyricplayer.android.lyricart.unittest;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.pelvazo.common.Log;
import com.pelvazo.common.Pair;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.task.AsyncTaskBase;
import com.pelvazo.lyricplayer.android.lyricart.RenderEngine;

final class ParquetInfoTask extends AsyncTaskBase {

    private LyricArtTest2Dialog dialog;
    private RenderEngine renderer;
    private String uri;
    private boolean wantsSize;
    private int size;

    @Override
    protected final void onPostExecute(Object tr) {
        if (!isCancelled()) {
            Point sz = null;
            Bitmap bmp = null;
            TaskResult taskResult = (TaskResult)tr;
            // On failure the result is null, so both size and bitmap reach the dialog as null.
            if (taskResult.result != null) {
                sz = (Point) ((Pair)taskResult.result).getKey();
                bmp = (Bitmap) ((Pair)taskResult.result).getValue();
            }
            if (dialog != null) {
                dialog.onGettingParquetInfoCompleted(uri, sz, bmp);
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return loadParquetInfo();
    }

    public ParquetInfoTask(LyricArtTest2Dialog dialog, RenderEngine renderer, String uri, boolean wantsSize, int size) {
        this.dialog = dialog;
        this.renderer = renderer;
        this.uri = uri;
        this.wantsSize = wantsSize;
        this.size = size;
    }

    private TaskResult<Pair<Point, Bitmap>> loadParquetInfo() {
        Pair<Point, Bitmap> ret;
        try {
            // The Point works as an out-parameter filled by prepareImageForShow; when wantsSize is
            // false null is passed and the pair's key stays null.
            Point sz = wantsSize ? new Point() : null;
            Bitmap bmp = renderer.prepareImageForShow(uri, size, sz, null);
            ret = new Pair<Point, Bitmap>(sz, bmp);
        } catch (Exception e) {
            Log.verboseWithThrowable("LyricArtTest2Dialog::TaskParquetInfo::doInBackground: failed", e);
            return new TaskResult<Pair<Point, Bitmap>>(e);
        }
        return new TaskResult<Pair<Point, Bitmap>>(ret);
    }

    /**
     * Clearing the dialog makes onPostExecute skip its callback and drops the task's reference to
     * the dialog.
     */
    public final void detach() {
        this.dialog = null;
    }

}
