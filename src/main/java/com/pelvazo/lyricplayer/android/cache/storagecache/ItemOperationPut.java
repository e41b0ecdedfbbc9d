/*
 * Writes a stream's bytes to a file in the cache directory and records it in the database. A null
 * stream URI rewrites the whole item head from the caller's item: it deletes any old stream files
 * first, then inserts or updates the item's row. A stream URI needs an existing item, which is
 * reset to NORMAL with a fresh access time. The stream head is then replaced or added, saved
 * through saveBytes and stored with updateItemStream. Finally the new head is published, and the
 * result is the file's absolute path.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.cache.GenericStorageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Puts an item's stream in the storage cache, this will add if new and replace if
 * a stream with the same uri already exists. 
 */
class ItemOperationPut extends ItemOperation {

	/**
	 * The caller's head. Only its expire time and extras are used, and only when no stream URI is
	 * given.
	 */
	private final GenericStorageCache.ItemHeadData mItem;
	private final String mStreamUri;
	private final byte[] mStreamBytes;
	
	public ItemOperationPut(StorageCacheImpl owner, GenericStorageCache.ItemHeadData item, String streamUri, byte[] streamBytes) {
		super(ItemOperationType.PUT, owner);
		mItem = item;
		mStreamUri = TextUtils.isEmpty(streamUri) ? null : streamUri;
		mStreamBytes = streamBytes;
	}

	public CallResult<String> execute() {
		CallResult<String> out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		try {
			CallResult<ItemHeadDataImpl> item = getItem(false);
			if (CallResult.isFailed(item)) {
				Log.d("ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] getItem failed: "+item);
				out = CallResult.forFailure(item);
				return out;
			}
			ItemHeadDataImpl newItem;
			CallResult<File> dir = mOwner.mDb.getDir();
			if (CallResult.isNoData(dir)) {
				Log.d("ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] getDir failed: "+dir);
				out = CallResult.forFailure(dir);
				return out;
			}
			if (mStreamUri == null) {
				boolean wasItem = !CallResult.isNoData(item);
				// if an item existed, we need to delete all of it's streams first
				if (wasItem) {
					deleteStreamsOnStorage(item.mData);
				}
				newItem = new ItemHeadDataImpl();
				newItem.mUri = mQueue.mUri;
				newItem.mTimeExpire = mItem.mTimeExpire;
				newItem.mTimeLastAccess = mOwner.getTimestamp();
				newItem.mExtras.putAll(mItem.mExtras);
				CompletionCode dbErr;
				if (wasItem) {
					// Reusing the old database id makes updateItem overwrite the existing row
					// instead of adding a new one.
					newItem.mDbItemId = item.mData.mDbItemId;
					dbErr = mOwner.mDb.updateItem(newItem);
					if (dbErr != CompletionCode.OK) {
						Log.d( "ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] updateItem failed: " + dbErr);
						out = CallResult.forFailure(dbErr);
						return out;
					}
				} else {
					dbErr = mOwner.mDb.insertItem(newItem);
					if (dbErr != CompletionCode.OK) {
						Log.d( "ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] insertItem failed: " + dbErr);
						out = CallResult.forFailure(dbErr);
						return out;
					}
				}
			} else {
				// A stream cannot be put before its item exists, so this returns ITEM_NOT_FOUND.
				if (CallResult.isNoData(item)) {
					Log.d("ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] item not found");
					out = CallResult.forCode(CompletionCode.ITEM_NOT_FOUND);
					return out;
				}
				newItem = new ItemHeadDataImpl( item.mData);
				newItem.mStatus = ItemHeadDataImpl.Status.NORMAL;
				newItem.mTimeLastAccess = mOwner.getTimestamp();
			}
			// In whole-item mode the head is new, so the stream is always created, and it is
			// stored under the null key.
			ItemHeadDataImpl.StreamHeadData stream = newItem.mStreamHeads.get(mStreamUri);
			if (stream != null) {
				// The old file of a replaced stream is removed before a new file name is generated
				// for it.
				deleteStreamOnStorage(dir.mData, stream);
			} else {
				stream = new ItemHeadDataImpl.StreamHeadData();
				stream.mUri = mStreamUri;
				newItem.mStreamHeads.put(mStreamUri, stream);
			}
			// A null byte array throws here and ends as GENERIC_FAILURE.
			stream.mSize = mStreamBytes.length;
			stream.mFileName = mOwner.generateFileName(newItem, mStreamUri);
			CallResult<String> path = saveBytes(dir.mData, stream.mFileName, mStreamBytes);
			if (CallResult.isNoData(path)) {
				Log.d( "ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] saveBytes["+stream.mFileName+"] failed: "+path);
				out = CallResult.forFailure(path);
				return out;
			}
			CompletionCode err = mOwner.mDb.updateItemStream(newItem.mDbItemId, stream);
			if (err != CompletionCode.OK) {
				Log.d( "ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] updateItemStream failed: "+err);
				out = CallResult.forFailure(err);
				return out;
			}
			// Only the stream mode sends the NORMAL status and new access time set above to the
			// database; whole-item mode relies on its updateItem or insertItem call.
			if (mStreamUri != null) {
				err = mOwner.mDb.updateItemStatusAndTimeLastAccess(newItem);
				if (err != CompletionCode.OK) {
					Log.d( "ItemOperationPut::execute: ["+mQueue.mUri+"] stream["+mStreamUri+"] updateItemStatusAndTimeLastAccess failed: "+err);
					out = CallResult.forFailure(err);
					return out;
				}
			} 
			mOwner.publishItem(this, CallResult.forData(newItem));
			out = CallResult.forData(path.mData);
		} catch (Exception ex) {
			Log.e("ItemOperationPut::execute: failed["+mQueue.mUri+"] stream["+mStreamUri+"]", ex);
			out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		}
		return out;
	}

	/**
	 * Writes the bytes to dir/filename, creating missing parent folders, and returns the absolute
	 * path. On any error it returns GENERIC_FAILURE and deletes whatever partial file was left.
	 */
	private CallResult<String> saveBytes(File dir, String filename, byte[] bytes) {
		CallResult<String> out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		OutputStream stream = null;
		try {
			File file = new File(dir, filename);
			File fileDir = file.getParentFile(); 
			// The mkdirs result is not checked; a folder that could not be made shows up as an
			// exception from FileOutputStream.
			fileDir.mkdirs();
			stream = new FileOutputStream(file);
			stream.write(bytes);
			out = CallResult.forData(file.getAbsolutePath());
		} catch (Exception ex) {
			Log.e("ItemOperationPut::saveBytes: failed["+mQueue.mUri+"] stream["+mStreamUri+"] file["+filename+"]", ex);
			out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
		} finally {
			if (stream != null) {
				// A failing close is ignored, so the result depends only on the write.
				try {
					stream.close();
				} catch (IOException ioError) {
				}
			}
		}
		if (CallResult.isFailed(out)) {
			File file = new File(dir, filename);
			file.delete();
		}
		return out;
	}

	
}
