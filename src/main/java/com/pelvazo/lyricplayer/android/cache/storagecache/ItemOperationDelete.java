/*
 * Removes a cached item, meaning its stream files and its database row, or just one of its
 * streams, and then publishes the result to the owning cache. The three factory methods choose the
 * mode: unconditional, conditional on status and last-access time, or a single stream. execute()
 * loads the item through getItem(false) and decides whether to drop the whole item or one stream.
 * It then hands publishItem null data if the whole item went, or a head without that stream
 * otherwise.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.File;

/**
 * Deletes an item, or a single stream of it, from the storage cache.
 */
class ItemOperationDelete extends ItemOperation {

	private final String mStreamUri;
	/**
	 * Expiration threshold, used only by DELETE_CONDITIONAL; the other two factories pass 0.
	 */
	private final long mTimeLastAccess;
	
	protected ItemOperationDelete(ItemOperationType type, StorageCacheImpl owner, String streamUri, long timeLastAccess) {
		super(type, owner);
		// An empty stream URI becomes null, so execute() treats "" and null alike as no stream.
		mStreamUri = TextUtils.isEmpty(streamUri) ? null : streamUri;
		mTimeLastAccess = timeLastAccess;
	}
	
	public static ItemOperationDelete obtainForDeleteUnconditional(
			StorageCacheImpl owner) {
		return new ItemOperationDelete(ItemOperationType.DELETE, owner, null, 0);
	}

	public static ItemOperationDelete obtainForDeleteInvalid(
			StorageCacheImpl owner, long expirationThresholdFinalTime) {
		return new ItemOperationDelete(ItemOperationType.DELETE_CONDITIONAL, owner, null, expirationThresholdFinalTime);
	}

	public static ItemOperationDelete obtainForDeleteStream(
			StorageCacheImpl owner, String streamUri) {
		return new ItemOperationDelete(ItemOperationType.DELETE_STREAM, owner, streamUri, 0);
	}
	
	public CompletionCode execute() {
		CompletionCode out = CompletionCode.GENERIC_FAILURE;
		boolean toDeleteItem;
		ItemHeadDataImpl adjustedItem;
		try {
			CallResult<ItemHeadDataImpl> item = getItem(false);
			if (CallResult.isFailed(item)) {
				Log.d("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"] stream["+mStreamUri+"] time="+mTimeLastAccess+": getItem failed: "+item);
				out = CallResult.getFailure(item);
				return out;
			}
			// An item that is not there counts as already deleted: the call returns OK and
			// publishes nothing.
			if (CallResult.isNoData(item)) {
				Log.d("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"] stream["+mStreamUri+"] time="+mTimeLastAccess+": item not found");
				out = CompletionCode.OK;
				return out;
			}
			adjustedItem = null;
			toDeleteItem = true;
			if (mType == ItemOperationType.DELETE_CONDITIONAL) {
				// A normal item survives unless a positive threshold is at or past its last
				// access. With threshold 1000, an access time of 900 deletes the item and 1200
				// keeps it. Threshold 0 deletes only items whose status is not normal.
				if (item.mData.isStatusNormal() && (mTimeLastAccess <= 0 || mTimeLastAccess < item.mData.mTimeLastAccess)) {
					Log.d("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"] stream["+mStreamUri+"] time="+mTimeLastAccess+": item not met condition: "+item.mData);
					out = CompletionCode.OK;
					return out;
				}
			} else if (mType == ItemOperationType.DELETE_STREAM && item.mData.isStatusNormal() && !TextUtils.isEmpty(mStreamUri)) {
				toDeleteItem = false;
			}
			if (toDeleteItem) {
				deleteStreamsOnStorage(item.mData);
				CompletionCode dbErr = mOwner.mDb.deleteItemById(item.mData.mDbItemId);
				// A database error is only logged; the item is still published as gone and OK is
				// returned.
				if (dbErr != CompletionCode.OK) {
					Log.d("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"]: deleteItemById failed: "+dbErr);
				}
			} else {
				ItemHeadDataImpl.StreamHeadData stream = item.mData.mStreamHeads.get(mStreamUri);
				if (stream == null) {
					Log.d("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"] stream["+mStreamUri+"]: stream not found");
					out = CompletionCode.OK;
					return out;
				}
				CallResult<File> dir = mOwner.mDb.getDir();
				if (CallResult.isNoData(dir)) {
					Log.d("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"] stream["+mStreamUri+"]: getDir failed: "+dir);
					// Returns the initial GENERIC_FAILURE before anything on disk or in the
					// database has been touched.
					return out;
				}
				deleteStreamOnStorage(dir.mData, stream);
				CompletionCode dbErr = mOwner.mDb.deleteItemStream(item.mData.mDbItemId, stream.mUri);
				if (dbErr != CompletionCode.OK) {
					Log.d("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"] stream["+mStreamUri+"]: deleteItemStream failed: "+dbErr);
				}
				adjustedItem = new ItemHeadDataImpl( item.mData);
				adjustedItem.mStreamHeads.remove(mStreamUri);
			}
			mOwner.publishItem(this, CallResult.forData(adjustedItem));
			out = CompletionCode.OK;
		} catch (Exception e) {
			Log.e("ItemOperationDelete::execute:["+mType+"] uri["+mQueue.mUri+"] stream["+mStreamUri+"] time="+mTimeLastAccess+": failed", e);
			out = CompletionCode.GENERIC_FAILURE;
		}
		return out;
	}

}
