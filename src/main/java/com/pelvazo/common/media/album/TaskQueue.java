/*
 * Serializes album art work for one artist and album key, so at most one AlbumArtCacheTask runs at
 * a time. New tasks are merged into the running operation when it accepts them and are queued
 * otherwise. drain starts the next live task, merges compatible tasks that directly follow it, and
 * launches it on the shared executor. onOperationDone clears the finished operation and drains
 * again. Once idle and empty, the queue removes itself from the cache's map, so the next request
 * builds a fresh queue.
 */
package com.pelvazo.common.media.album;

import java.util.LinkedList;

final class TaskQueue {

    public final AlbumArtCache cache;
    public final CacheKey key;
    public final LinkedList<AlbumArtTaskKey> tasks;
    private AlbumArtCacheTask<?> operation;

    public TaskQueue(AlbumArtCache cache, CacheKey key) {
        this.cache = cache;
        this.key = key;
        this.tasks = new LinkedList<AlbumArtTaskKey>();
    }
    
    public final boolean enqueue(AlbumArtTaskKey task) {
        // A task that merges into the running operation is never queued. The method always returns
        // true.
        if (this.operation == null || !this.operation.mergeWith(task)) {
        	this.tasks.offer(task);
        	// While an operation is running, drain does nothing, so the offered task waits for
        	// onOperationDone.
        	this.drain();
        }

        return true;
    }
    
    private void drain() {
        AlbumArtTaskKey next;

        AlbumArtCacheTask<?> newOperation;

        if (this.operation == null) {
            next = null;

            // get first non-detached operation
            while (true) {
                // Detached requests at the head are dropped; the loop stops at the first live task
                // or at an empty queue.
                AlbumArtTaskKey candidate  = this.tasks.poll();
                if (candidate != null) {
                    if (candidate.request.isDetached()) {
                        continue;
                    } else {
                        next = candidate;
                    }
                }
                break;
            }
            
            if (next != null) {
                newOperation = null;
                switch (next.taskType) {
                    case GET:
                        newOperation = new AlbumArtGetTask(this, next.request, false);
                        break;
                    case EXPORT:
                        newOperation = new AlbumArtGetTask(this, next.request, true);
                        break;
                    case PUT_CUSTOM:
                        newOperation = new AlbumArtPutCustomTask(this, next.request, next.bitmap);
                        break;
                }

                this.operation = newOperation;

                // Only consecutive head tasks are merged. With queued tasks X, Y and Z, where Y
                // does not merge, Z waits even if it could merge.
                while (true) {
                    // try to extract more operations of the same type
                    next = this.tasks.peek();
                    if (next != null) {
                        if (next.request.isDetached()) {
                            this.tasks.poll();
                            continue;
                        } else if (newOperation.mergeWith(next)) {
                            this.tasks.poll();
                            continue;
                        }
                    }

                    // execute the operation
                    newOperation.executeOnExecutor(AlbumArtCache.EXECUTOR, new Void[0]);

                    break;
                }
            }
        }

        // The map entry is removed only when no operation is running and no tasks remain.
        if (this.operation == null) {
            // all done
            if (this.tasks.isEmpty()) {
            	this.cache.tasksByKey.remove(this.key);
            }
        }
    }

    public final void onOperationDone(AlbumArtCacheTask<?> completed) {
        // A completion from an operation that is not the current one leaves operation set, but a
        // drain still runs.
        if (completed != null && this.operation == completed) {
            this.operation = null;
        }
        this.drain();
    }
}
