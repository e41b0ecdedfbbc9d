package com.pelvazo.lyricplayer.android.viewpager;

import android.support.v4.app.Fragment;

/**
 * Callbacks from the navigator into its host activity, covering lifecycle state, queued actions,
 * back and up handling, and titles.
 */
public interface ScreenNavigatorListener {
    /**
     * Checked before showing a service dialog; false keeps requests queued.
     */
    boolean isActivityUiShown();
    boolean isActivityResumed();
    
    /**
     * Enqueues action for ScreenNavigator to check state and execute it if it
     * makes sense.
     * @param immediate do not wait after onResume, show immediately.
     */
    void fragmentManagerEnqueueAction(Runnable action, boolean immediate);
    
    /**
     * Check currently shown fragments and gone ones and removes their indexes from
     * the stack to prevent adding reference from the new fragment to the fragment
     * that is not okay. 
     */
    void fragmentManagerCleanActiveIndexes();
    
    /**
     * Call ScreenNavigator home fragment creation code.
     * 
     * @return new Fragment representing looks of the home screen.
     */
    Fragment createHomeFragment();
    
    /**
     * Sets new title in the TitlePageView
     * @param title
     */
    void setTitle(String title);
   
    /**
     * Enqueues cleaning of the active indexes.
     */
    void fragmentManagerEnqueueCleanActiveIndexes();

    /**
     * Called after Fragment is visible on the screen.
     * 
     * @param isHomeFragment
     * @param animate indicates whether it's okay to use special effects like fade
     * image or not.
     */
    void onFragmentShown(Fragment fragment,
            boolean isActiveFragment, boolean isHomeFragment, boolean animate);

    /**
     * Initiates closing of the activity.
     */
    void finish();
    
    /**
     * Returns true if tag is the same as home fragment.
     */
    boolean isHomeFragment(String tag);
    
    /**
     * Result of processing back key action.
     */
    public static enum BackStackProcessKeyResult { NOTHING_TO_DO, EXIT, SHOW_HOME };
    
    /**
     * Process back key action when back stack is empty.
     * @param tag
     * @return 
     */
    BackStackProcessKeyResult onBackStackEmptyByBackKey(String tag);
    
    /**
     * Process home button action when back stack is empty.
     * @param tag
     * @return 
     */
    BackStackProcessKeyResult onBackStackEmptyByUpKey(String tag);
    
    /**
     * Allows to perform some action before deactivating fragment.
     * @return if handled.
     */
    boolean onBeforeProcessBackKey();
    
    /**
     * Handle a dialog being closed.
     * @param dialogFrag Dialog that has been closed
     */
    void onDialogClosed(Fragment dialogFrag);
}
