/*
 * Base for background tasks that hold a StorageCacheService; detach clears that reference so the
 * service is no longer called back.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import com.pelvazo.common.TaskResult;

abstract class StorageCacheTask<Result> extends android.support.v4.content.a<Void, Void, TaskResult<Result>> {
    protected StorageCacheService service;

    public StorageCacheTask(StorageCacheService service) {
        this.service = service;
    }

    public final void detach() {
        this.service = null;
    }
}
