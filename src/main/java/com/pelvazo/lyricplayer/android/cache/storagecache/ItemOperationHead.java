/*
 * Returns the item head from getItem(true) as is, including failure and no-data results.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

class ItemOperationHead extends ItemOperation {

	public ItemOperationHead(StorageCacheImpl owner) {
		super(ItemOperationType.HEAD, owner);
	}
	
	public CallResult<ItemHeadDataImpl> execute() {
		return getItem(true);
	}

}
