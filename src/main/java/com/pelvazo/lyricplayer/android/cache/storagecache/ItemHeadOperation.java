/*
 * Returns the item head from getItem(true) as a HEAD-type operation, without reading any stream
 * file.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

final class ItemHeadOperation extends ItemOperation {
    public ItemHeadOperation(StorageCacheImpl storageCache) {
        super(ItemOperationType.HEAD, storageCache);
    }

    @Override
    public final CallResult<ItemHeadDataImpl> execute() {
        return getItem(true);
    }
}
