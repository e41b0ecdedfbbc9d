/*
 * Keeps per-name state for the storage cache: the owning cache, the item name, a list of pending
 * operations that starts empty, and a mutable item-head result.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import java.util.LinkedList;

final class OperationQueue {
    public final StorageCacheImpl owner;
    public final String name;
    public final LinkedList<ItemOperation> pending;
    public CacheResult<ItemHeadDataImpl> result;

    public OperationQueue(StorageCacheImpl owner, String name) {
        this.owner = owner;
        this.name = name;
        this.pending = new LinkedList<ItemOperation>();
    }
}
