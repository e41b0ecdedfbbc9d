/*
 * Handles three kinds of delete on a cached item: full removal, removal only if the item was not
 * accessed after a given time, and removal of one stream. execute loads the item through getItem
 * as a writer and decides whether to drop the whole item or a single stream. It then deletes the
 * files and database rows and publishes the new state: an empty result after a full delete, or a
 * copy without the stream.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import android.text.TextUtils;

import com.pelvazo.common.Log;

import java.io.File;

final class ItemDeleteOperation extends ItemOperation {
  private final String streamName;
  private final long time;

  private ItemDeleteOperation(ItemOperationType theType, StorageCacheImpl theStore,
      String aStreamName, long aTime) {
    super(theType, theStore);
    // Empty stream names become null, so a DELETE_STREAM with no name falls through to deleting
    // the whole item.
    this.streamName = TextUtils.isEmpty(aStreamName) ? null : aStreamName;
    this.time = aTime;
  }

  public static ItemDeleteOperation deleteItem(StorageCacheImpl theStore) {
    return new ItemDeleteOperation(ItemOperationType.DELETE,
        theStore, null, 0);
  }

  public static ItemDeleteOperation deleteItemIfOlder(StorageCacheImpl theStore, long aTime) {
    return new ItemDeleteOperation(
        ItemOperationType.DELETE_CONDITIONAL, theStore, null, aTime);
  }

  public static ItemDeleteOperation deleteStream(StorageCacheImpl theStore, String aStreamName) {
    return new ItemDeleteOperation(
        ItemOperationType.DELETE_STREAM, theStore, aStreamName, 0);
  }

  public final CompletionCode execute ()
  {
    CacheResult<ItemHeadDataImpl> itemResult = null;
    CacheResult<File> theCacheDir = null;

    CompletionCode theResult = CompletionCode.GENERIC_FAILURE;
    try {
      do {
        itemResult = getItem(false);
        if ( CacheResult.isFailure(itemResult) ) {
          Log.debug("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
              + " stream["+streamName+"] time="+time+": getItem failed: "+itemResult);
          theResult = CacheResult.codeOf(itemResult);
          break;
        }

        // A missing item already satisfies every delete, so OK is returned without publishing
        // anything.
        if ( CacheResult.isEmpty(itemResult) ) {
          Log.debug("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
              + " stream["+streamName+"] time="+time+": item not found");
          theResult = CompletionCode.OK;
          break;
        }

        // data exists...
        boolean deletewholeitem = true;
        if ( operationType == ItemOperationType.DELETE_CONDITIONAL ) {
          // A NORMAL item survives when time is 0 or less, or when it was accessed after time; for
          // example, time 500 deletes an item last accessed at 400 but keeps one accessed at 600.
          if ( itemResult.data.isNormal() // items not in normal state are always deleted
              && (this.time <= 0 || this.time < itemResult.data.timeLastAccess) ) {
            Log.debug("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
                + " stream["+streamName+"] time="+time+": item not met condition: "+itemResult.data);
            theResult = CompletionCode.OK;
            break;
          }
        }
        else if ( operationType == ItemOperationType.DELETE_STREAM
            && itemResult.data.isNormal()
            && !TextUtils.isEmpty(this.streamName)  ) {
          // Reached only for a NORMAL item with a non-empty name; any other DELETE_STREAM removes
          // the whole item.
          deletewholeitem = false;
        }

        ItemHeadDataImpl itemCopy = null;
        if ( deletewholeitem == true ) {
          deleteStreams(itemResult.data);

          // A failed database delete is only logged, and OK is still returned.
          CompletionCode theDeleteCode = store.database.deleteItemById(itemResult.data.itemId);
          if ( theDeleteCode != CompletionCode.OK ) {
            Log.debug("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
                + ": deleteItemById failed: "+theDeleteCode);
          }
          // results in an empty object
        }
        else {
          StreamInfo stream = itemResult.data.streams.get(streamName);
          // Looked up by map key; a miss returns OK without publishing.
          if ( stream == null ) {
            Log.debug("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
                + " stream["+streamName+"]: stream not found");
            theResult = CompletionCode.OK;
            break;
          }

          theCacheDir = store.database.getDir();
          // A failed directory lookup ends with GENERIC_FAILURE, with nothing deleted or
          // published.
          if ( CacheResult.isEmpty(theCacheDir) ) {
            Log.debug("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
                + " stream["+streamName+"]: getDir failed: "+theCacheDir);
            break;
          }

          deleteStreamFile(theCacheDir.data, stream);

          CompletionCode theDeleteCode = store.database.deleteItemStream(itemResult.data.itemId, stream.uri);
          if ( theDeleteCode != CompletionCode.OK ) {
            Log.debug("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
                + " stream["+streamName+"]: deleteItemStream failed: "+theDeleteCode);
          }

          // The copy is changed and published, so the loaded item stays untouched.
          itemCopy = new ItemHeadDataImpl(itemResult.data);
          itemCopy.streams.remove(streamName);
        }

        store.publishItem(this, CacheResult.success(itemCopy));
        theResult = CompletionCode.OK;
      } while( false );
    }
    catch ( Exception theTripwire ) {
      Log.verboseWithThrowable("ItemOperationDelete::execute:["+operationType+"] uri["+queue.name+"]"
          + " stream["+streamName+"] time="+time+": failed"
          , theTripwire);
      theResult = CompletionCode.GENERIC_FAILURE;
    }
    return theResult;
  }
}
