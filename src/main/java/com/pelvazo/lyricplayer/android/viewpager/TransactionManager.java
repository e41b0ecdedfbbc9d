/*
 * Queues navigation operations (show a fragment, go home, back, up, update pager pages) as
 * Transaction objects to run later against a ScreenNavigator. addTransaction appends to a
 * first-in-first-out list and notifies the listener, while addTransactionExclusive first drops
 * every queued transaction of the same concrete class. A consumer takes items in order with
 * getTransaction and calls execute, which hands the stored arguments to the matching
 * ScreenNavigator FromQueue method.
 */
package com.pelvazo.lyricplayer.android.viewpager;

import android.support.v4.app.Fragment;

import com.pelvazo.common.Log;

import java.util.LinkedList;
import java.util.ListIterator;

public class TransactionManager {

    /**
     * add appends at the tail and poll takes from the head, so transactions run in the order they
     * were added.
     */
    private LinkedList<Transaction> mQueue = new LinkedList<Transaction>();
    /**
     * May be null, in which case adds happen without notification.
     */
    private TransactionListener mListener;

    public TransactionManager(TransactionListener listener){
        mListener = listener;
    }

    public interface TransactionListener{
        /**
         * Called after each add, when the transaction is already in the queue.
         */
        void onTransactionAdded();
    }

    public static abstract class Transaction{

        /**
         * Each subclass forwards its stored arguments, unchanged, to one ScreenNavigator method.
         */
        public abstract void execute(ScreenNavigator manager);
        /**
         * Used here only for the verbose log line written when a transaction is queued.
         */
        public abstract String getReadableName();
    }

    public static class FragmentTransaction extends Transaction{
        private Fragment mNewFragment;
        private Fragment mFromFragment;
        private boolean mReplace;
        private int mRequestCode;

        public FragmentTransaction(Fragment newFragment,
                                   Fragment fromFragment,
                                   boolean replace,
                                   int requestCode){
            mNewFragment = newFragment;
            mFromFragment = fromFragment;
            mReplace = replace;
            mRequestCode = requestCode;
        }

        @Override
        public String getReadableName() {
            // newFragment must be non-null, since both add methods call this for logging.
            return "FragmentTransaction " + mNewFragment.getClass().getName() + " " + mReplace;
        }

        @Override
        public void execute(ScreenNavigator manager) {
            manager.showFromQueue(mNewFragment, mFromFragment, mReplace, mRequestCode);
        }
    }

    public static class GoHomeTransaction extends Transaction{
        @Override
        public String getReadableName() {
            return "GoHomeTransaction";
        }

        @Override
        public void execute(ScreenNavigator manager) {
            manager.goHomeFromQueue();
        }
    }

    public static class GoBackTransaction extends Transaction{
        private Fragment mFragment;
        private boolean mByUser;

        /**
         * The fragment given here is passed as the first argument of goBackFromQueue.
         */
        public GoBackTransaction(Fragment newFragment, boolean byUser){
            mFragment = newFragment;
            mByUser = byUser;
        }


        @Override
        public String getReadableName() {
            return "GoBackTransaction";
        }

        @Override
        public void execute(ScreenNavigator manager) {
            manager.goBackFromQueue(mFragment, mByUser);
        }
    }

    public static class GoUpTransaction extends Transaction{

        @Override
        public String getReadableName() {
            return "GoUpTransaction";
        }

        @Override
        public void execute(ScreenNavigator manager) {
            manager.goUpFromQueue();
        }
    }

    public static class UpdateViewPagerTransaction extends Transaction{

        private ViewPagerFragment mPager;
        private ViewPagerState mPages;
        private int mKeepPagesCount;

        public UpdateViewPagerTransaction(ViewPagerFragment pager, ViewPagerState pages, int keepPagesCount){
            mPager = pager;
            mPages = pages;
            mKeepPagesCount = keepPagesCount;
        }

        @Override
        public String getReadableName() {
            // mPages must be non-null when queued, since the add methods log this name.
            return "UpdateViewPagerTransaction mNewPageIndex " + mPages.getCurrentPageIndex();
        }

        @Override
        public void execute(ScreenNavigator manager) {
            manager.updateViewPagesFromQueue(mPager, mPages, mKeepPagesCount);
        }
    }

    public void addTransaction(Transaction transaction){
        mQueue.add(transaction);
        Log.v(">>TR added transaction to queue: " + transaction.getReadableName());
        if(mListener != null){
            mListener.onTransactionAdded();
        }
    }
    
    public void addTransactionExclusive(Transaction transaction){
        // Matches by fully qualified class name: a queue of GoBack, GoHome, GoBack becomes GoHome,
        // then the new GoBack, when a GoBackTransaction is added this way; other types keep their
        // order.
        removeTransactionsByName(transaction.getClass().getName());
        mQueue.add(transaction);
        Log.v(">>TR added transaction to queue: " + transaction.getReadableName());
        if(mListener != null){
            mListener.onTransactionAdded();
        }
    }

    
    /**
     * Uses the iterator's remove so the list can shrink during the walk; every match is removed,
     * not just the first.
     */
    private void removeTransactionsByName(String name) {
        ListIterator<Transaction> iterator = mQueue.listIterator();
        while (iterator.hasNext()) {
            Transaction transaction = iterator.next();
            if(transaction.getClass().getName().equals(name)){
                iterator.remove();
            }
        }
    }

    public boolean hasNoTransactions(){
        return mQueue.isEmpty();
    }

    /**
     * Removes and returns the oldest transaction, or null when the queue is empty.
     */
    public Transaction getTransaction(){
        return mQueue.poll();
    }

    /**
     * Gives the same answer as hasNoTransactions.
     */
    public boolean isQueueEmpty(){
        return mQueue.isEmpty();
    }
}
