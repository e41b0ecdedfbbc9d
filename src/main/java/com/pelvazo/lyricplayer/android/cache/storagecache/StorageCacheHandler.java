/*
 * Routes messages on this Handler's looper to StorageCacheImpl by their what code: 1 runs periodic
 * eviction, 2 runs the service operation, and 3 and 4 complete the eject and close guards. For
 * code 1, a nonzero arg1 is passed on as true. Any other code falls through to the base Handler.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.os.Handler;
import android.os.Message;

final class StorageCacheHandler extends Handler {
    final StorageCacheImpl cache;

    StorageCacheHandler(StorageCacheImpl cache) {
        this.cache = cache;
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
        case 1:
            // obj may carry the delay; default is two hours
            cache.runPeriodicEviction(msg.obj instanceof Long ? 
                    (Long)msg.obj : 7200000L, msg.arg1 != 0 ? true : false);
            handled = true;
            break;
        case 2:
            cache.runServiceOperationOnService();
            handled = true;
            break;
        case 3:
            cache.completeEjectGuard();
            handled = true;
            break;
        case 4:
            cache.completeCloseGuard();
            handled = true;
            break;
        }

        if (!handled) {
            super.handleMessage(msg);
        }
    }
}
