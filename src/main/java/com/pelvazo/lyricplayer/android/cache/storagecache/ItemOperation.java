/*
 * Serves as the base for operations queued per item uri in a StorageCacheImpl. getItem waits for
 * the operation's turn on its queue, then takes the header already loaded for it, or reads it from
 * the owner's L2 and then the DB, marks it expired when its time has passed, and publishes the
 * result to the owner. Helper methods delete an item's stream files under the DB directory.
 * Subclasses define what execute does and returns.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.File;

abstract class ItemOperation {    
    public final ItemOperationType mType;
    public final StorageCacheImpl mOwner;
    public boolean mActive;
    public ItemOperationQueue mQueue;
    /**
     * Result published to this operation by an earlier one; when set, getItem returns it instead
     * of reading again.
     */
    protected CallResult<ItemHeadDataImpl> mLoadedData;
    
    protected ItemOperation(ItemOperationType type, StorageCacheImpl owner) {
        mType = type;
        mOwner = owner;
    }

    /** Runs the operation; each kind returns its own result type. */
    public abstract Object execute();

    protected CallResult<ItemHeadDataImpl> getItem(boolean earlyRead) {
        CallResult<ItemHeadDataImpl> out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
        try {
            WaitCondition condition = null;
            // With earlyRead the operation may go ahead once every earlier operation in its queue
            // is a read and the queue already has loaded data.
            if (earlyRead) {
                condition = new WaitCondition() {
                    @Override
                    public boolean toContinue() {
                        return mQueue.isOnlyReadOpsBefore(ItemOperation.this) 
                                && mQueue.mLoadedData != null;
                    }
                };
            }
            // waitOnQueue gives only a code, so the result carries no data at this point.
            out = CallResult.forCode(mOwner.waitOnQueue(this, condition));
            if (CallResult.isFailed(out)) {
                Log.d("ItemOperation::getItem:[" + mType + "] waitOnQueue failed[" 
                        + mQueue.mUri + "]:" + out);
                out = CallResult.forFailure(out);
            } else if (mLoadedData != null) {
                // An earlier result is reused as is, even a failure, which is logged and passed
                // on.
                out = mLoadedData;
                if (CallResult.isFailed(out)) {
                    Log.d("ItemOperation::getItem:[" + mType + "] replicate failure["
                            + mQueue.mUri + "]:" + out);
                }
            } else {
                // The owner's L2 is tried first; the DB is read only when L2 has no data.
                out = CallResult.forData(mOwner.getItemFromL2(mQueue.mUri));
                if (CallResult.isNoData(out)) {
                    out = mOwner.mDb.getItemByUri(mQueue.mUri);
                }
                if (CallResult.isFailed(out)) {
                    Log.d("ItemOperation::getItem:[" + mType + "] loading failed["
                            + mQueue.mUri + "]:" + out);
                    out = CallResult.forFailure(out);
                } else if (CallResult.isNoData(out)) {
                    if (mType == ItemOperationType.HEAD) {
                        Log.d("ItemOperation::getItem:[" + mType + "] not found["
                                + mQueue.mUri + "]");
                    }
                } else if (out.mData.isStatusNormal() 
                        && out.mData.mTimeExpire > 0
                        && out.mData.mTimeExpire <= mOwner.getTimestamp()) {
                    // Expired means normal status, an expiry time above 0 and not after the
                    // owner's timestamp: expiry 1000 at timestamp 1000 is expired, and 0 never
                    // expires. A copy is changed so the L2 or DB instance stays as it was.
                    out = CallResult.forData(new ItemHeadDataImpl(out.mData));
                    out.mData.mStatus = ItemHeadDataImpl.Status.EXPIRED;
                    // A failed status write is only logged; the caller still gets the EXPIRED
                    // copy.
                    CompletionCode dbErr = mOwner.mDb.updateItemStatus(out.mData);
                    if (dbErr != CompletionCode.OK) {
                        Log.d("ItemOperation::getItem:[" + mType + "] updateItemStatus["
                                + mQueue.mUri + "]:" + dbErr);
                    }
                }
                // Every outcome of a fresh read, including failure and not found, is published so
                // queued operations can reuse it.
                mOwner.publishItem(this, out);
            }
        } catch (Exception exception) {
            Log.e("ItemOperation::getItem:[" + mType + "] failed["
                    + mQueue.mUri + "]", exception);
            // Any exception becomes GENERIC_FAILURE instead of leaving the call.
            out = CallResult.forCode(CompletionCode.GENERIC_FAILURE);
        }
        return out;
    }

    protected void deleteStreamsOnStorage(ItemHeadDataImpl item) {
        try {
            if (item == null) {
                Log.d("ItemOperation::execute:[" + mType + "] uri["
                        + mQueue.mUri + "]: no item");
            } else if (!item.mStreamHeads.isEmpty()) {
                // Stream files live under the DB directory; without it no file is deleted.
                CallResult<File> dir = mOwner.mDb.getDir();
                if (CallResult.isNoData(dir)) {
                    Log.d("ItemOperation::execute:[" + mType + "] uri["
                            + mQueue.mUri + "]: getDir failed: " + dir);
                } else {
                    for (ItemHeadDataImpl.StreamHeadData stream :
                            item.mStreamHeads.values()) {
                        // An exception from one stream ends the loop and is caught below.
                        deleteStreamOnStorage(dir.mData, stream);
                    }
                }
            }
        } catch (Exception exception) {
            Log.e("ItemOperation::execute:[" + mType + "] uri["
                    + mQueue.mUri + "]: deleting streams failed", exception);
        }
    }
    
    protected void deleteStreamOnStorage(File dir, ItemHeadDataImpl.StreamHeadData stream) {
        // A stream with no file name is skipped.
        if (TextUtils.isEmpty(stream.mFileName)) {
            Log.d("ItemOperation::deleteStreamOnStorage:[" + mType + "] uri["
                    + mQueue.mUri + "]: no filename for uri[" + stream.mUri + "]");
        } else {
            final File file = new File(dir, stream.mFileName);
            // A missing file is only logged, not treated as an error.
            if (!file.exists()) {
                Log.d("ItemOperation::deleteStreamOnStorage:[" + mType + "] uri["
                        + mQueue.mUri + "]: file not found[" 
                        + file.getAbsolutePath() + "]");
            } else if (!file.isFile()) {
                Log.d("ItemOperation::deleteStreamOnStorage:[" + mType + "] uri["
                    + mQueue.mUri + "]: not a file[" 
                    + file.getAbsolutePath() + "]");
                try {
                    // A path that exists but is not a file, such as a directory, is removed with
                    // "rm -r" in an external process; the call waits for it to finish and does not
                    // check its exit status.
                    Process rm = Runtime.getRuntime().exec(
                            new String[] {"rm", "-r", file.getAbsolutePath()});
                    rm.waitFor();
                } catch (Exception exception) {
                    Log.e("ItemOperation::deleteStreamOnStorage:[" + mType + "] uri["
                            + mQueue.mUri + "]: delete path[" 
                            + file.getAbsolutePath() + "] failed", exception);
                }
            } else if (!file.delete()) {
                Log.d("ItemOperation::deleteStreamOnStorage:[" + mType + "] uri["
                        + mQueue.mUri + "]: delete failed on[" 
                        + file.getAbsolutePath() + "]");
            }
        }        
    }
}
