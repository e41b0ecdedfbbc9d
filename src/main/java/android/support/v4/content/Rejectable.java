package android.support.v4.content;

/**
 * Allows a class to handle cases where it's rejected- expecting that onRejected events will be implemented by most classes
 * that use it. 
 * @see AsyncTaskCompat
 */
interface Rejectable {
    /**
     * Called in place of running the task when it was pushed out of the executor's queue.
     */
    public void onRejected();
}
