/*
 * Removes one URI's entry from the ImageStore of a RemoteImageLoader, turning any Throwable into a
 * TaskResult instead of throwing it.
 */
package com.pelvazo.common.media.album;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.storage.ImageStore;

final class DeleteCacheTask extends android.support.v4.content.a {

    private RemoteImageLoader loader;
    /** cache to delete entry from */
    private final ImageStore storage;
    /** network key to delete */
    private final String uri;


    @Override protected final Object b() {
        return deleteFromCache();
    }

    @Override protected final void a(Object result_) {
        c();
        // don't care
    }
    
    public DeleteCacheTask(RemoteImageLoader loader, String uri) {
        this.loader = loader;
        // The store is taken from the loader once, when the task is constructed.
        storage = this.loader.storage;
        this.uri = uri;
    }

    private TaskResult<Void> deleteFromCache() {
        try {
            // deleteCache already rejects empty URIs; this check covers tasks built directly, and
            // returns a TaskResult holding null, the same as after a deletion.
            if(TextUtils.isEmpty(uri)) {
                Log.debug("RemoteImageLoader::TaskDeleteFromCache::doInBackground: no uri");
            } else {
                storage.delete(uri);
                Log.debug("RemoteImageLoader::TaskDeleteFromCache::doInBackground: deleted cache for["+uri+"]");
            }
        } catch(Throwable e) {
            // Failures are logged with the URI and returned, never thrown.
            Log.verboseWithThrowable("RemoteImageLoader::TaskDeleteFromCache::doInBackground: failed["+uri+"]", e);
            return new TaskResult<Void>(e);
        }
        return new TaskResult<Void>(null);
    }
}
