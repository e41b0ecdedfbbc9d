package com.pelvazo.lyricplayer.android.cache.storagecache;

import com.pelvazo.common.Log;

import java.util.LinkedList;

class ItemOperationQueue {
	public final StorageCacheImpl mOwner;
	public final String mUri;
	public final LinkedList<ItemOperation> mOperations;
	public CallResult<ItemHeadDataImpl> mLoadedData;

	public ItemOperationQueue(StorageCacheImpl owner, String uri) {
		mOwner = owner;
		mUri = uri;
		mOperations = new LinkedList<ItemOperation>();
	}
	
	/**
	 * determines if the op is the first one in the queue, when it is active
	 */
	public boolean isOpActive(ItemOperation op) {
		// Only the head of the list counts as active; an empty queue has no active op.
		return mOperations.peek() == op;
	}
	
	/**
	 * checks whether all ops queued before the given op are read only
	 */
	public boolean isOnlyReadOpsBefore(ItemOperation op) {
		boolean out = false;
		First: {
			if (op != null) {
				for (ItemOperation cur : mOperations) {
					if (cur == op) {
						out = true;
						break;
					}
					if (ItemOperationType.isRead(cur.mType)) {
						continue;
					}
					break First;
				}
			} else {
				Log.d("ItemOperationQueue::isOnlyReadOpsBefore: no op");
			}
			break First;
		}
		return out;
	}

	/**
	 * Only a plain DELETE at the tail counts; conditional and stream deletes do not.
	 */
	public boolean isLastDelete() {
		return !mOperations.isEmpty() && (mOperations.getLast().mType == ItemOperationType.DELETE);
	}
}
