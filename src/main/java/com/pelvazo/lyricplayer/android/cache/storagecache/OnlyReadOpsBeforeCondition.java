/*
 * Serves as the condition passed to waitOnQueue for read-only operations. It reports cancelled
 * when every operation ahead of this one in queue.pending is HEAD or GET and the queue already
 * holds a result.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

import com.pelvazo.common.Log;

final class OnlyReadOpsBeforeCondition implements Cancelable {
  final ItemOperation operation;

  OnlyReadOpsBeforeCondition(ItemOperation operation) {
    this.operation = operation;
  }

  @Override
  public final boolean isCancelled() {
    OperationQueue queue = operation.queue;
    boolean isOnlyReadsBefore = false;
    if ( operation != null ) {
      // Scans from the head of the queue; the first non-read operation before this one ends the
      // scan with false.
      for ( ItemOperation o : queue.pending ) {
        if ( o == operation ) {
          isOnlyReadsBefore = true;
          break;
        }
        if ( ItemOperationType.isReadOnly(o.operationType) ) {
          continue;
        }
        break;
      }
    }
    else {
      Log.debug("ItemOperationQueue::isOnlyReadOpsBefore: no op");
    }
    return ( isOnlyReadsBefore && operation.queue.result != null );
  }
}
