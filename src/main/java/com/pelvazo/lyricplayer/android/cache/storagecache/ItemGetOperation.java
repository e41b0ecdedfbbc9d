/*
 * Reads one named stream of a cached item from disk and returns its bytes. When the item, the
 * stream or its file is absent or unusable, it returns success with null. It fetches the item head
 * with getItem, finds the stream's file under the database directory, and compares the file length
 * with the recorded size before reading. It then waits on the store's queue if it is not already
 * queued. Finally it either records a fresh access time or marks the item TO_DELETE, and publishes
 * the resulting head to the store.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.File;
import java.io.FileInputStream;

final class ItemGetOperation extends ItemOperation {
    private final String streamName;

    public ItemGetOperation(StorageCacheImpl storageCache, String streamName) {
        super(ItemOperationType.GET, storageCache);
        // An empty stream name is stored as null, so it matches the null key that ItemPutOperation
        // uses when no name is given, and later isEmpty checks treat both cases alike.
        this.streamName = TextUtils.isEmpty(streamName) ? null : streamName;
    }

    @Override
    public final CacheResult<byte[]> execute() {
        CacheResult<byte[]> result = CacheResult.failure(CompletionCode.GENERIC_FAILURE);

        try {
            // Only a hard failure of the lookup is passed on as a failure; every "nothing to
            // return" case below is a success with null bytes.
            CacheResult<ItemHeadDataImpl> getItemRet = getItem(true);
            if (CacheResult.isFailure(getItemRet)) {
                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] getItem failed: " + getItemRet);
                result = CacheResult.propagateFailure(getItemRet);
                return result;
            }

            if (CacheResult.isEmpty(getItemRet)) {
                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] item not found");
                result = CacheResult.success((byte[])null);
                return result;
            }

            // An item that is not in the normal state counts as a miss, not an error.
            if (!getItemRet.data.isNormal()) {
                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] invalid item");
                result = CacheResult.success((byte[])null);
                return result;
            }

            // With a null streamName, this finds the entry stored under the null key.
            StreamInfo streamInfo = getItemRet.data.streams.get(streamName);
            if (streamInfo == null) {
                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] stream not found");
                result = CacheResult.success((byte[])null);
                return result;
            }

            if (TextUtils.isEmpty(streamInfo.file)) {
                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] no filename");
                result = CacheResult.success((byte[])null);
                return result;
            }

            // Only an empty directory result is checked, and its failure code is passed on
            // unchanged.
            CacheResult<File> getDirRet = store.database.getDirectory();
            if (CacheResult.isEmpty(getDirRet)) {
                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] getDir failed: " + getDirRet);
                result = CacheResult.propagateFailure(getDirRet);
                return result;
            }

            // invalidStream means the file is there but unusable (not a file, wrong length,
            // allocation failure or short read), and it later marks the whole item TO_DELETE; a
            // read exception leaves it false, so the item is kept.
            boolean invalidStream = false;
            byte[] bytes = null;
            FileInputStream in = null;

            try {
                File streamFile = new File(getDirRet.data, streamInfo.file);
                if (!streamFile.exists()) {
                    Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] file not found[" + streamFile.getAbsolutePath() + "]");
                } else if (!streamFile.isFile()) {
                    Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] not a file[" + streamFile.getAbsolutePath() + "]");
                    invalidStream = true;
                } else if (streamFile.length() != streamInfo.size) {
                    Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] file size doesn't match[" + streamFile.getAbsolutePath() + "], my=" + streamInfo.size + " real=" + streamFile.length());
                    invalidStream = true;
                } else {
                    // A recorded size of zero leaves bytes null, so an empty stream comes back as
                    // a miss; the item is marked for deletion only if streamName is empty.
                    if (streamInfo.size > 0) {
                        try {
                            // The long size is cast to int, and any Throwable during allocation,
                            // including OutOfMemoryError, marks the stream invalid instead of
                            // failing the call.
                            bytes = new byte[(int)streamInfo.size];
                        } catch (Throwable e) {
                            Log.verboseWithThrowable("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] allocation failed: sz=" + streamInfo.size, e);
                            invalidStream = true;
                            bytes = null;
                        }

                        if (bytes != null) {
                            in = new FileInputStream(streamFile);
                            // One read must fill the whole buffer; any other count discards the
                            // bytes and flags the stream invalid.
                            int nread = in.read(bytes);
                            if (nread != streamInfo.size) {
                                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] read failed: cnt=" + nread + " sz=" + streamInfo.size);
                                bytes = null;
                                invalidStream = true;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.verboseWithThrowable("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] file read error", e);
                bytes = null;
            } finally {
                if (in != null) {
                    // An exception from close is not caught here, so the outer handler turns the
                    // whole call into a generic failure, even after a successful read.
                    in.close();
                }
            }

            CompletionCode waitCode;
            // If the operation is not yet queued, it first waits on the store's queue; if that
            // wait fails, the bytes are still returned, but no access time or status is written.
            if (!queued && (waitCode = store.waitOnQueue(this, null)) != CompletionCode.OK) {
                Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] adj - waitOnQueue failed: " + waitCode);
            } else if (!CacheResult.isEmpty(cachedResult) && cachedResult.data.isNormal()) {
                ItemHeadDataImpl item = new ItemHeadDataImpl(cachedResult.data);

                // A successful read refreshes timeLastAccess in the head and in the database; a
                // database error is only logged.
                if (bytes != null) {
                    item.timeLastAccess = System.currentTimeMillis();
                    CompletionCode completionCode = store.database.updateItemTimeLastAccess(item);
                    if (completionCode != CompletionCode.OK) {
                        Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] updateItemTimeLastAccess failed: " + completionCode);
                    }
                } else if (TextUtils.isEmpty(streamName) || invalidStream) {
                    item.mStatus = ItemHeadDataImpl.Status.TO_DELETE;
                    CompletionCode completionCode = store.database.updateItemStatus(item);
                    if (completionCode != CompletionCode.OK) {
                        Log.debug("ItemOperationGet::execute: [" + queue.name + "] stream[" + streamName + "] updateItemStatus failed: " + completionCode);
                    }
                }

                // The head is published whether or not a field changed.
                store.publishItem(this, CacheResult.success(item));
            }

            // Every path that reaches this point succeeds, so null bytes here still mean success.
            result = CacheResult.success(bytes);

        } catch (Exception e) {
            Log.verboseWithThrowable("ItemOperationGet::execute: failed[" + queue.name + "] stream[" + streamName + "]", e);
            result = CacheResult.failure(CompletionCode.GENERIC_FAILURE);
        }

        return result;
    }
}
