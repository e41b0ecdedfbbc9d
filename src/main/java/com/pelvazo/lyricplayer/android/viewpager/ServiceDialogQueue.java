package com.pelvazo.lyricplayer.android.viewpager;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * Stores indexes of created service dialogs as well as their priority in the queue.
 * Performs scanning of the queue and execute asked dialog providers when the UI
 * becomes visible again.
 * 
 */
class ServiceDialogQueue {
    /**
     * The head is the lowest priority value; ties go to the lowest generation, so older items come
     * out first.
     */
    private PriorityQueue<Item> mRawQueue;
    private ScreenNavigator mScreenNavigator;

    public ServiceDialogQueue(ScreenNavigator screenNavigator) {
        mScreenNavigator = screenNavigator;
        // Initial capacity 1 only sizes the heap; it grows as items are added.
        mRawQueue = new PriorityQueue<Item>(1, new Comparator<Item>() {
            public int compare(Item lhs, Item rhs) {
                int out = 0;
                if (lhs != rhs) {
                    // A null sorts first, although offer never inserts null providers.
                    if (lhs == null) {
                        out = -1;
                    } else if (rhs == null) {
                        out = 1;
                    } else {
                        if (lhs.mPriority != rhs.mPriority) {
                            // Subtraction assumes priorities are small; values far apart could
                            // overflow int and invert the order.
                            out = lhs.mPriority - rhs.mPriority;
                        } else {
                        	// Otherwise we prefer items that are older to stay
                            // closer to the head
                            out = lhs.mGeneration - rhs.mGeneration;
                        }
                    }
                }
                return out;
            };
        });
    }
    
    public boolean isEmpty() {
        return mRawQueue.isEmpty();
    }
    
    /**
     * One entry per provider identity; compared with ==, not equals.
     */
    public void offer(Runnable provider, int priority) {
        if (provider == null) {
            return;
        }
        // Ends up one above the largest generation seen, so new items sort after older ones of the
        // same priority.
        int generation = 0;
        Iterator<Item> itr = mRawQueue.iterator();
        Item foundItem = null;
        while (itr.hasNext()) {
            Item curItem = itr.next();
            // The scan stops at a match, so the maximum is taken only over the items before it;
            // that is fine here because the matched item keeps its own generation.
            if (generation < curItem.mGeneration) {
                generation = curItem.mGeneration;
            }
            if (curItem.mProvider == provider) {
                foundItem = curItem;
                break;
            }
        }
        // Re-offering with a new priority removes the old entry and keeps its generation, so its
        // age among equal priorities is kept.
        if (foundItem != null) {
            if (foundItem.mPriority == priority) {
                // It's already in the queue and nothing has changed, return
                return;
            } else {
                // Remove old element first and keep right generation
                itr.remove();
                generation = foundItem.mGeneration;
            }
        } else {
            // For an empty queue this yields generation 1.
            ++generation;
        }
        // Create new element
        Item item = new Item();
        item.mProvider = provider;
        item.mPriority = priority;
        item.mGeneration = generation;
        // Put into queue
        mRawQueue.offer(item);
    }
    
    /**
     * Removes an element from the queue.
     * 
     * @return provider extracted from the head of the queue.
     */
    public Runnable poll() {
        // Returns null when the queue is empty.
        Item item = mRawQueue.poll();
        return item != null ? item.mProvider : null; 
    }
    
    /**
     * Traverses the queue and removes the first occurrence of the provider.
     * 
     * @param provider element to remove
     */
    public void remove(Runnable provider) {
        if (provider == null) {
            return;
        }
        // The iterator of a PriorityQueue has no set order, but each provider appears at most
        // once.
        Iterator<Item> itr = mRawQueue.iterator();
        while (itr.hasNext()) {
            Item curItem = itr.next();
            if (curItem.mProvider == provider) {
                itr.remove();
                break;
            }
        }
    }
    
    /**
     * Checks whether a service dialog may be shown now: the UI must be shown,
     * nothing may be pending and, unless lightWeight is set, no dialog may be
     * currently shown.
     * 
     * @param lightWeight skip the check for a currently shown dialog
     * @return true if a service dialog is allowed
     */
    private boolean isServiceDialogAllowed(boolean lightWeight) {
        // With lightWeight set, a dialog already showing does not block, which lets queued
        // providers run one after another.
        return mScreenNavigator.isActivityUiShown()
            && mScreenNavigator.isNoPending()
            && (lightWeight || mScreenNavigator.getCurrentDialog() == null);
    }
    
    /**
     * Display service dialogs awaiting user attention.
     * Called by ScreenNavigator periodically or after onResume is called.
     * 
     * TODO: avoid this polling in order to save some CPU cycles and battery!
     */
    void processServiceDialogProviders() {
        // The first check is strict and needs no dialog to be showing before the queue starts
        // draining.
        if (isEmpty() || !isServiceDialogAllowed(false)) {
            return;
        }
        // Keep poll while something is in the queue 
        while (isServiceDialogAllowed(true)) {
            Runnable provider = poll();
            if (provider == null) {
                return;
            }
            provider.run();
        }                
    }

    /**
     * Cancel dialog if a provider is still waiting in the queue.
     * 
     * @param provider
     */
    public void cancelServiceDialogProvider(Runnable provider) {
        if (provider == null) {
            return;
        }
        remove(provider);
    }

    /**
     * Allows fragments to request something is shown via FragmentManager.
     * If showing is allowed now the provider is run directly, otherwise
     * it is held in the queue.
     * This queue drops events with same provider pointer value.
     * If an item in the queue has different priority it will be updated.
     * 
     * @param provider component that implements Runnable
     * @return true if request was accepted, not shown yet false if delayed
     */
    public boolean requestServiceDialog(Runnable provider, int priority) {
        if (provider == null) {
            // A null provider counts as accepted and does nothing.
            return true;
        } else if (isServiceDialogAllowed(false)) {
            // We do not enqueue item and continue with direct show request
            remove(provider);
            // Request service dialog event now!
            provider.run();
            return true;
        } else {
            // Adds the provider or updates its priority; it runs later from
            // processServiceDialogProviders.
            offer(provider, priority);
            return false;
        }
    }
    
    private static class Item {
        public Runnable mProvider;
        public int mPriority;
        /**
         * Increasing helps to maintain fair order inside of queue,
         * older items will come first.
         */
        public int mGeneration;
    }
}
