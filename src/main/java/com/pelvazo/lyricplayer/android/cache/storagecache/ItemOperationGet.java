/*
 * Reads one stream of a cached item into a byte array. It first checks the item's status, the
 * stream record and its file name, then checks that the file exists, is a regular file and has the
 * recorded size. Every miss returns data null rather than a failure code. After the read, unless
 * the op is inactive and waitOnQueue fails, a normal loaded item is adjusted and published. A
 * successful read refreshes its last-access time; a bad file or a missing stream URI marks it
 * TO_DELETE.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Gets an item's stream from the cache. Errors here may result from the data
 * not matching what's in our database and/or an unexpected disk error.
 */
class ItemOperationGet extends ItemOperation {
	
	private final String mStreamUri;
	
	public ItemOperationGet(StorageCacheImpl owner, String streamUri) {
		super(ItemOperationType.GET, owner);
		mStreamUri = TextUtils.isEmpty(streamUri) ? null : streamUri;
	}
	
	public CallResult<byte[]> execute() {
		CallResult<byte[]> out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		try {
			ItemHeadDataImpl.StreamHeadData stream;
			ItemHeadDataImpl adjustedItem;
			CompletionCode waitCode;
			boolean badFile;
			File file;
			long fileLen;
			CallResult<ItemHeadDataImpl> item = getItem(true);
			if (CallResult.isFailed(item)) {
				Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] getItem failed: "+item);
				out = CallResult.forFailure(item);
				return out;
			}
			if (CallResult.isNoData(item)) {
				Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] item not found");
				// A missing item is a cache miss: the result is data null, not a failure code.
				out = CallResult.forData(null);
				return out;
			}
			if (!item.mData.isStatusNormal()) {
				Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] invalid item");
				// we'll return no data as the item is going to be removed once it's loaded
				out = CallResult.forData(null);
				return out;
			}
			stream = item.mData.mStreamHeads.get(mStreamUri);
			if (stream == null) {
				Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] stream not found");
				out = CallResult.forData(null);
				return out;
			}
			if (TextUtils.isEmpty(stream.mFileName)) {
				Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] no filename");
				out = CallResult.forData(null);
				return out;
			}
			CallResult<File> dir = mOwner.mDb.getDir();
			if (CallResult.isNoData(dir)) {
				Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] getDir failed: "+dir);
				out = CallResult.forFailure(dir);
				return out;
			}
			badFile = false;
			byte[] data = null;
			InputStream input = null;
			// Each break leaves the block with data still null but carries on to the status update
			// below, so a bad file still gets the item flagged.
			AlreadyRead: {
				try {
					file = new File(dir.mData, stream.mFileName);
					// A missing file is only a miss; a path that is there but not a file is bad.
					if (!file.exists()) {
						Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] file not found["+file.getAbsolutePath()+"]");
						break AlreadyRead;
					}
					if (!file.isFile()) {
						Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] not a file["+file.getAbsolutePath()+"]");
						badFile = true;
						break AlreadyRead;
					}
					fileLen = file.length();
					// A length mismatch marks the file bad: a record of 500 bytes against a
					// 480-byte file leads to TO_DELETE.
					if (fileLen != stream.mSize) {
						Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] file size doesn't match["+file.getAbsolutePath()+"], my="+stream.mSize+" real="+fileLen);
						badFile = true;
						break AlreadyRead;
					}
					// A zero-size stream reads nothing: data stays null, but badFile stays false.
					if (stream.mSize <= 0) {
						break AlreadyRead;
					}
					try {
						// The recorded size is cast to int. Any Throwable from the allocation,
						// such as running out of memory, marks the file bad.
						data = new byte[(int) stream.mSize];
					} catch (Throwable x) {
						Log.e("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] allocation failed: sz="+stream.mSize, x);
						badFile = true;
						break AlreadyRead;
					}
					input = new FileInputStream(file);
					// A single read call must fill the whole buffer; a short count is treated as a
					// bad file.
					int cntRead = input.read(data);
					if (cntRead != stream.mSize) {
						Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] read failed: cnt="+cntRead+" sz="+stream.mSize);
						data = null;
						badFile = true;
						break AlreadyRead;
					}
				} catch (Exception e) {
					Log.e( "ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] file read error", e);
					data = null;
				} finally {
					if (input != null ) {
						// An IOException from close reaches the outer catch, and the call returns
						// GENERIC_FAILURE.
						input.close();
					}
				}
			}
			if (!mActive && (waitCode = mOwner.waitOnQueue(this, null)) != CompletionCode.OK) {
				Log.d( "ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] adj - waitOnQueue failed: " + waitCode);
			} else if (!CallResult.isNoData(mLoadedData) && mLoadedData.mData.isStatusNormal()) {
				adjustedItem = new ItemHeadDataImpl( mLoadedData.mData);
				if (data != null) {
					// Only a successful read refreshes the last-access time, which conditional
					// deletes compare against their threshold.
					adjustedItem.mTimeLastAccess = mOwner.getTimestamp();
					waitCode = mOwner.mDb.updateItemTimeLastAccess(adjustedItem);
					if (waitCode != CompletionCode.OK) {
						Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] updateItemTimeLastAccess failed: "+waitCode);
					}
				} else {
					if (TextUtils.isEmpty(mStreamUri) || badFile) {
						adjustedItem.mStatus = ItemHeadDataImpl.Status.TO_DELETE;
						waitCode = mOwner.mDb.updateItemStatus(adjustedItem);
						if (waitCode != CompletionCode.OK) {
							Log.d("ItemOperationGet::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] updateItemStatus failed: "+waitCode);
						}
					}
				}
				mOwner.publishItem(this, CallResult.forData(adjustedItem));
			}
			out = CallResult.forData(data);
		} catch (Exception ex) {
			Log.e( "ItemOperationGet::execute: failed["+mQueue.mUri+"] stream["+mStreamUri+"]", ex);
			out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		} 
		return out;
	}

}
