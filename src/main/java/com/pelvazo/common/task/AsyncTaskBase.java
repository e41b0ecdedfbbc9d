/*
 * An AbsAsyncTask for tasks that either do their work in runInBackground or only want to hear how
 * it ended: onSuccess when the work finished, onFailure when it threw or the task was cancelled.
 * publishResult hands intermediate results to onProgressUpdate.
 */
package com.pelvazo.common.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.AbsAsyncTask;

public abstract class AsyncTaskBase<Params, Progress, Result> extends AbsAsyncTask<Params, Progress, Result> {

    private volatile Throwable mFailure;

    @Override
    protected Result doInBackground(Params... params) {
        try {
            return runInBackground(params);
        } catch (RuntimeException e) {
            Log.e("AsyncTaskBase: task failed", e);
            mFailure = e;
            return null;
        }
    }

    /** The work of the task; the default does nothing. */
    protected Result runInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mFailure != null || isCancelled()) {
            onFailure();
        } else {
            onSuccess();
        }
    }

    protected final void publishResult(Progress... values) {
        publishProgress(values);
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
