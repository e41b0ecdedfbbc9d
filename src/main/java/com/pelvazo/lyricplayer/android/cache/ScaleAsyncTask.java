/*
 * Performs one ScaleJob and reports the result to the scaler that created it. createScaledBitmap
 * does the drawing and b() returns its TaskResult. a(Object) unpacks that result and calls
 * onScalingCompleted, unless detachScaler has cleared the scaler.
 */
package com.pelvazo.lyricplayer.android.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.a;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.image.ImageScaler;

final class ScaleAsyncTask extends a {
    private ScaleJob job;
    private GenericImageScalerImpl scaler;

    public ScaleAsyncTask(final GenericImageScalerImpl scaler, final ScaleJob job) {
        this.scaler = scaler;
        this.job = job;
    }

    /**
     * ImageScaler.computeRects fills the source and destination rectangles for the job's type. The
     * output bitmap takes its size from the destination rectangle's right and bottom edges, and
     * the source region is drawn into it with dithering.
     */
    private TaskResult<Bitmap> createScaledBitmap() {
        Bitmap result = null;
        try {
        	Rect fromRect = new Rect();
        	Rect toRect = new Rect();
        	ImageScaler.computeRects(this.job.sourceBitmap.getWidth(), this.job.sourceBitmap.getHeight(), this.job.targetWidth, this.job.targetHeight, this.job.scaleType, fromRect, toRect, false);
            result = Bitmap.createBitmap(toRect.right, toRect.bottom, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.DITHER_FLAG);
            canvas.drawBitmap(this.job.sourceBitmap, fromRect, toRect, paint);
        } catch (final Throwable err) {
            Log.verboseWithThrowable("GenericImageScalerImpl::Task::doInBackground: failed on " + job, err);
            if (result != null) {
                result.recycle();
                result = null;
            }
            return new TaskResult<Bitmap>(err);
        }
        return new TaskResult<Bitmap>(result);
    }

    public final ScaleJob getJob() {
        return this.job;
    }

    public final void detachScaler() {
        this.scaler = null;
    }

    @Override
    protected final Object b() {
        return this.createScaledBitmap();
    }

    @Override
    protected final void a(final Object result) {
        final TaskResult<Bitmap> taskResult = (TaskResult<Bitmap>) result;
        if (c()) {
            return;
        }

        // A null TaskResult becomes a null bitmap, which onScalingCompleted still delivers to
        // every listener as a failed scale.
        final Bitmap bitmap = taskResult != null ? (Bitmap) taskResult.result : null;
        // The scaler is null after removeCallback detached this task; then nobody is told and
        // currentTask is left alone.
        if (this.scaler != null) {
            this.scaler.onScalingCompleted(this.job, bitmap);
        }
    }
}
