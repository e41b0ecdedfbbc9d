/*
 * Runs the cache's service operation in b and afterwards tells the service that the current
 * operation is finished. Any Throwable from runServiceOperation is logged and wrapped in the
 * TaskResult, so it never escapes the task.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;

final class ServiceOperationTask extends StorageCacheTask<Void> {
    private StorageCacheImpl cache;

    public ServiceOperationTask(StorageCacheService service) {
        super(service);
        // The cache is taken once at construction, so it stays reachable after detach clears
        // service.
        this.cache = service.getCache();
    }

    @Override
    protected final void a(TaskResult<Void> result) {
        // After detach has nulled service, finishCurrentOperation is skipped, so a detached task
        // does not report back.
        if (!this.c() && this.service != null) {
            this.service.finishCurrentOperation();
        }
    }

    @Override
    protected final TaskResult<Void> b() {
        Throwable t = null;
        try {
            this.cache.runServiceOperation();
        } catch (Throwable tt) {
            t = tt;
            Log.debugWithThrowable("StorageCacheService::TaskServiceOperation::doInBackground: failed", t);
        }

        return new TaskResult<Void>(t);
    }
}
