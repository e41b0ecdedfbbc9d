/*
 * Writes a byte array as one stream of a cached item, records it in the cache database, and
 * returns the absolute path of the written file. A null stream name replaces the whole item:
 * existing streams are deleted, and a new head built from itemInfo is inserted, or updated under
 * the old itemId. A named stream needs an existing item, whose status is set back to NORMAL.
 * Either way, the stream's old file is removed, a new file name is generated, the bytes are saved,
 * the stream row is updated, and the head is published.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.text.TextUtils;

import com.pelvazo.common.Log;
import com.pelvazo.common.cache.ImageStoreEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ItemPutOperation extends ItemOperation {
    private final ImageStoreEntry itemInfo;
    private final String streamName;
    private final byte[] data;

    public ItemPutOperation(StorageCacheImpl storageCache, ImageStoreEntry itemInfo, String streamName, byte[] data) {
        super(ItemOperationType.PUT, storageCache);
        this.itemInfo = itemInfo;
        // Empty names become null, which selects the whole-item path in execute and is also the
        // map key for that stream.
        this.streamName = TextUtils.isEmpty(streamName) ? null : streamName;
        this.data = data;
    }

    @Override
    public final CacheResult<String> execute() {
        CacheResult<String> result = CacheResult.failure(CompletionCode.GENERIC_FAILURE);

        try {
            // Only a hard lookup failure stops the put; an absent item is handled separately by
            // each branch below.
            CacheResult<ItemHeadDataImpl> getItemRet = getItem(false);
            if (CacheResult.isFailure(getItemRet)) {
                Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] getItem failed: " + getItemRet);
                result = CacheResult.propagateFailure(getItemRet);
                return result;
            }

            CacheResult<File> getDirRet = store.database.getDirectory();
            if (CacheResult.isEmpty(getDirRet)) {
                Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] getDir failed: " + getDirRet);
                result = CacheResult.propagateFailure(getDirRet);
                return result;
            }

            ItemHeadDataImpl item;

            if (streamName == null) {
                boolean itemExists = !CacheResult.isEmpty(getItemRet);
                if (itemExists) {
                    // The existing item's streams are deleted before a fresh head takes its place.
                    deleteStreams(getItemRet.data);
                }

                // itemInfo is read only on this whole-item path; a named-stream put ignores it.
                item = new ItemHeadDataImpl();
                item.name = queue.name;
                item.contentType = itemInfo.contentType;
                item.timeLastAccess = System.currentTimeMillis();
                item.headers.putAll(itemInfo.headers);

                if (itemExists) {
                    // The old itemId is carried over because updateItem and the updateItemStream
                    // call below both use item.itemId.
                    item.itemId = getItemRet.data.itemId;
                    CompletionCode completionCode = store.database.updateItem(item);
                    if (completionCode != CompletionCode.OK) {
                        Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] updateItem failed: " + completionCode);
                        result = CacheResult.failureOrGeneric(completionCode);
                        return result;
                    }
                } else {
                    CompletionCode completionCode = store.database.insertItem(item);
                    if (completionCode != CompletionCode.OK) {
                        Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] insertItem failed: " + completionCode);
                        result = CacheResult.failureOrGeneric(completionCode);
                        return result;
                    }
                }
            } else {
                // A named stream cannot be added to a missing item; this returns ITEM_NOT_FOUND
                // and does not create one.
                if (CacheResult.isEmpty(getItemRet)) {
                    Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] item not found");
                    result = CacheResult.failure(CompletionCode.ITEM_NOT_FOUND);
                    return result;
                }
                item = new ItemHeadDataImpl(getItemRet.data);
                // Setting NORMAL lets an item that a failed read marked TO_DELETE become readable
                // again once the status is saved below.
                item.mStatus = ItemHeadDataImpl.Status.NORMAL;
                item.timeLastAccess = System.currentTimeMillis();
            }

            // On the whole-item path, this looks up the null key in the fresh head.
            StreamInfo streamInfo = item.streams.get(streamName);
            if (streamInfo != null) {
                // The old file is removed first because a new file name is generated below, so it
                // would otherwise stay on disk.
                deleteStreamFile(getDirRet.data, streamInfo);
            } else {
                streamInfo = new StreamInfo();
                streamInfo.uri = streamName;
                item.streams.put(streamName, streamInfo);
            }

            // This size is what the get operation later compares with the file length; null data
            // throws here and ends as GENERIC_FAILURE.
            streamInfo.size = data.length;
            streamInfo.file = store.generateFileName(item, streamName);

            // The file is written before the stream row is updated, so a failed write never
            // records this stream in the database.
            CacheResult<String> saveBytesRet = saveBytes(getDirRet.data, streamInfo.file, data);
            if (CacheResult.isEmpty(saveBytesRet)) {
                Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] saveBytes[" + streamInfo.file + "] failed: " + saveBytesRet);
                result = CacheResult.propagateFailure(saveBytesRet);
                return result;
            }

            CompletionCode completionCode = store.database.updateItemStream(item.itemId, streamInfo);
            if (completionCode != CompletionCode.OK) {
                Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] updateItemStream failed: " + completionCode);
                result = CacheResult.failureOrGeneric(completionCode);
                return result;
            }

            // Only a named-stream put needs this step to save NORMAL and the new access time; on
            // the whole-item path these fields were already set before insertItem or updateItem.
            if (streamName != null) {
                completionCode = store.database.updateItemStatusAndTimeLastAccess(item);
                if (completionCode != CompletionCode.OK) {
                    Log.debug("ItemOperationPut::execute: [" + queue.name + "] stream[" + streamName + "] updateItemStatusAndTimeLastAccess failed: " + completionCode);
                    result = CacheResult.failureOrGeneric(completionCode);
                    return result;
                }
            }

            // Publishing happens only after every database step has succeeded.
            store.publishItem(this, CacheResult.success(item));

            // The result data is the file path from saveBytes, not the bytes.
            result = CacheResult.success(saveBytesRet.data);

        } catch (Exception e) {
            Log.verboseWithThrowable("ItemOperationPut::execute: failed[" + queue.name + "] stream[" + streamName + "]", e);
            result = CacheResult.failure(CompletionCode.GENERIC_FAILURE);
        }

        return result;
    }

    /**
     * Writes data to fileName under dir and returns the file's absolute path; on any exception it
     * deletes the partly written file and returns GENERIC_FAILURE.
     */
    private CacheResult<String> saveBytes(File dir, String fileName, byte[] data) {
        CacheResult<String> result = CacheResult.failure(CompletionCode.GENERIC_FAILURE);
        OutputStream out = null;

        try {
            File f = new File(dir, fileName);
            // The result of mkdirs is ignored; if the directory is still missing, opening the
            // stream throws and is caught below.
            f.getParentFile().mkdirs();
            out = new FileOutputStream(f);
            out.write(data);

            result = CacheResult.success(f.getAbsolutePath());

        } catch (Exception e) {
            Log.verboseWithThrowable("ItemOperationPut::saveBytes: failed[" + queue.name + "] stream[" + streamName + "] file[" + fileName + "]", e);
            result = CacheResult.failure(CompletionCode.GENERIC_FAILURE);
        } finally {
            // Close errors are swallowed so they cannot override the result already set.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }

        // Deleting on failure keeps a half-written file from lingering for a stream the caller
        // will not record.
        if (CacheResult.isFailure(result)) {
            File f = new File(dir, fileName);
            f.delete();
        }

        return result;
    }
}
