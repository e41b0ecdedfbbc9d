/*
 * Shows tab content by running each tab's page as an embedded child activity inside this
 * ActivityGroup. The TabHolder reports clicks, and every setCurrentTab overload ends in the
 * six-argument version. That version starts a fresh, versioned child through the
 * LocalActivityManager, swaps its decor view into the RelativeLayout frame (animated or not),
 * pushes the tag onto a history stack, and trims older children. Child state is captured through
 * TabChildActivity into numbered bundles per tag, and launch extras wait per tag until read once.
 * All of this bookkeeping is written to the instance-state bundle and read back on restore.
 * Subclasses must call setTabHolder and setContent before any tab is selected.
 */
package com.pelvazo.common.tabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.TabHolder;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Subclasses supply the layout params for child views; they also choose the default tab and the
 * animations through the public setters.
 */
public abstract class TabHostActivity extends ActivityGroup {
    /**
     * The number of activities to keep running
     */
    protected static final int MAX_ACTIVITIES = 1;
    
    /**
     * Intent parameters
     */
    public static final String KEY_SET_TAB = "tab";
    
    /**
     * Tab change animations
     */
    protected Animation mDefInAnim;
    protected Animation mDefOutAnim;
    protected Animation mReverseInAnim;
    protected Animation mReverseOutAnim;
    /**
     * True from the start of an animated switch until the incoming animation ends; tab clicks are
     * ignored while it is set.
     */
    private boolean mAnimationActive = false;
    
    /**
     * TabHolder displays tabs and handles clicks
     */
    private TabHolder mHolder;
    /**
     * Decor view of the child activity currently attached to mFrame, or null before the first
     * switch.
     */
    private View mCurContent;
    private RelativeLayout mFrame;
    /**
     * Index and tag of the selected tab; both are written only after the target tab has been found
     * in the holder.
     */
    private int mCurTabInt;
    private String mCurTabTag;
    
    /**
     * Keys for saving session data over configuration change and orientation
     * change
     */
    protected static final String SESSION_EXTRAS = "extras_bundle";
    /**
     * Each key below holds one of the fields read back in onRestoreInstanceState.
     */
    protected static final String SESSION_TAB_STATES = "tab_states";
    protected static final String SESSION_SELECTED_TAB = "current_tab";
    protected static final String SESSION_TAB_VERSIONS = "tab_vers";
    protected static final String SESSION_RUNNING_ACTIVITIES = "running_activities";
    protected static final String SESSION_TAB_HISTORY = "tab_history";

    /**
     * Tab launch arguments (i.e. intent extras)
     */
    private Bundle mExtras = new Bundle();

    /**
     * Contains saved states not restored yet
     */
    private Bundle mOutState = new Bundle();

    /**
     * Each spawn of a tab's activity gets a unique tag
     */
    private Bundle mTagVersion = new Bundle();

    /**
     * Keeps track of running activities
     */
    private ArrayList<String> mRunningActivities = new ArrayList<String>();

    /**
     * Keeps track of tab changes
     */
    private final Stack<String> mTabHistory = new Stack<String>();

    /**
     * Set while going back through the tab history
     */
    private boolean mIsGoingBack = false;

    /**
     * Tab index used when setCurrentTab receives a null tag; clicks on this tab use the reverse
     * animations.
     */
    private int mDefTab;

    /**
     * Finish on next tab selection
     */
    private boolean mFinishOnNextTab = false;

    /**
     * Looked up lazily on the first hideIME call and then reused.
     */
    private InputMethodManager mInputMgr;

    protected Bundle getOutState() {
        return mOutState;
    }

    protected RelativeLayout getFrame() {
        return mFrame;
    }

    protected View getCurrentContent() {
        return mCurContent;
    }

    protected void setCurrentContent(View content) {
        mCurContent = content;
    }

    protected boolean isAnimationActive() {
        return mAnimationActive;
    }

    protected void setAnimationActive(boolean value) {
        mAnimationActive = value;
    }

    protected void setFinishOnNextTab(boolean value) {
        mFinishOnNextTab = value;
    }

    protected boolean finishOnNextTab() {
        return mFinishOnNextTab;
    }

    protected boolean isGoingBack() {
        return mIsGoingBack;
    }

    protected int getDefaultTabIndex() {
        return mDefTab;
    }

    protected void setIsGoingBack(boolean flag) {
        mIsGoingBack = flag;
    }

    protected ArrayList<String> getRunningActivities() {
        return mRunningActivities;
    }

    protected Bundle getTagVersion() {
        return mTagVersion;
    }

    protected Bundle getExtras() {
        return mExtras;
    }

    protected void setCurrentTabIndex(int id) {
        mCurTabInt = id;
    }

    protected int getCurrentTabIndex() {
        return mCurTabInt;
    }

    protected void setCurrentTabTag(String tag) {
        mCurTabTag = tag;
    }

    public String getCurrentTabTag() {
        return mCurTabTag;
    }

    public void setDefaultTab(int def) {
        mDefTab = def;
    }

    /**
     * findViewById only finds the holder once the content view has been set, and the click
     * listener is registered here.
     */
    public void setTabHolder(int res_id) {
        setTabHolder((TabHolder) findViewById(res_id));
    }

    public void setTabHolder(TabHolder holder) {
        mHolder = holder;
        mHolder.setOnTabClickedListener(mTabClickListener);
    }

    /**
     * The frame receives every child view, so it must be set before the first setCurrentTab.
     */
    public void setContent(int res_id) {
        mFrame = (RelativeLayout) findViewById(res_id);
    }

    public void setContent(RelativeLayout fl) {
        mFrame = fl;
    }

    public View getContentFrame() {
        return mFrame;
    }

    public TabHolder getTabHolder() {
        return mHolder;
    }

    /**
     * Called each time a child view is added to mFrame, in both the animated and the plain branch.
     */
    protected abstract ViewGroup.LayoutParams getTabContentLayoutParams();


    public void setDefaultOutAnimation(Animation anim) {
        mDefOutAnim = anim;
    }

    public void setDefaultInAnimation(Animation anim) {
        mDefInAnim = anim;
    }

    public void setReverseOutAnimation(Animation anim) {
        mReverseOutAnim = anim;
    }

    public void setReverseInAnimation(Animation anim) {
        mReverseInAnim = anim;
    }

    /**
     * Fails fast with IllegalStateException if no holder has been set yet.
     */
    protected void addTab(Tab t) {
        if (getTabHolder() == null) {
            throw new IllegalStateException("must have tab holder to add tab");
        }
        getTabHolder().addTab(t);
    }

    public Tab getCurrentTab() {
        return getTabHolder().getTab(mCurTabInt);
    }

    /**
     * Stores the whole intent extras under the target tag, so the child can read them with
     * getExtras(tag), and then switches with the default animations.
     */
    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        Bundle b = i.getExtras();
        if (b != null) {
            String gotoTab = b.getString(KEY_SET_TAB);
            if (gotoTab != null) {
                mExtras.putBundle(gotoTab, b);
                setCurrentTab(gotoTab);
            }
        }
    }

    /**
     * The extras are consumed: a second call for the same tag returns null until new extras are
     * stored.
     */
    public Bundle getExtras(String tag) {
        Bundle b = mExtras.getBundle(tag);
        mExtras.remove(tag);
        return b;
    }

    /**
     * States are stored as tag+0, tag+1, and so on. The loop finds the first missing suffix and
     * steps back one. With "news0" and "news1" present, i stops at 2 and becomes 1, so "news1" is
     * returned and removed. The next call returns "news0", and after that i becomes -1 and null is
     * returned.
     */
    public Bundle getMostRecentState(String tag) {
        int i = 0;
        while (mOutState.containsKey(tag + i))
            ++i;

        --i; /* i is 1 over */

        Bundle b = null;
        if (i >= 0) {
            b = mOutState.getBundle(tag + i);
            mOutState.remove(tag + i);
        }
        return b;
    }

    /**
     * The snapshot of the current child is added to a copy of mOutState, so it reaches only the
     * saved bundle and not the live pending states.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Passing false keeps the version number, so this names the child that is running now.
        String versioned_tag = getVersionedTag(mCurTabTag, false);

        Bundle tmpOutStates = new Bundle(mOutState);
        Activity act = getLocalActivityManager().getActivity(versioned_tag);

        if (act instanceof TabChildActivity) {
            Bundle b = new Bundle();
            ((TabChildActivity) act).onTabSaveInstanceState(b);
            int i = 0;
            while (tmpOutStates.containsKey(mCurTabTag + i))
                ++i;
            tmpOutStates.putBundle(mCurTabTag + i, b);
        }

        outState.putString(SESSION_SELECTED_TAB, mCurTabTag);
        outState.putBundle(SESSION_EXTRAS, mExtras);
        outState.putBundle(SESSION_TAB_STATES, tmpOutStates);
        outState.putBundle(SESSION_TAB_VERSIONS, mTagVersion);
        outState.putStringArrayList(SESSION_RUNNING_ACTIVITIES, mRunningActivities);
        // Stack keeps the bottom of the history first, and restore adds the entries back in that
        // same order.
        outState.putStringArray(SESSION_TAB_HISTORY, getTabHistory().toArray(new String[0]));

    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        if (b != null) {
            String currentTab = b.getString(SESSION_SELECTED_TAB);
            mExtras = b.getBundle(SESSION_EXTRAS);
            mOutState = b.getBundle(SESSION_TAB_STATES);
            mTagVersion = b.getBundle(SESSION_TAB_VERSIONS);
            mRunningActivities = b.getStringArrayList(SESSION_RUNNING_ACTIVITIES);
            // Each saved bundle may lack a key, so null results are replaced with empty containers
            // below.
            mTabHistory.clear();
            if (b.containsKey(SESSION_TAB_HISTORY)) {
                String[] hist = b.getStringArray(SESSION_TAB_HISTORY);
                for (String h : hist) {
                    mTabHistory.add(h);
                }
            }
            if (mExtras == null) {
                mExtras = new Bundle();
            }
            if (mOutState == null) {
                mOutState = new Bundle();
            }
            if (mTagVersion == null) {
                mTagVersion = new Bundle();
            }
            if (mRunningActivities == null) {
                mRunningActivities = new ArrayList<String>();
            }

            restoreLastTab(currentTab);
        }
    }

    /**
     * This method is called when the instance state is restored. It restores the
     * last tab the user was on. Overriders should still call this method.
     */
    protected void restoreLastTab(String currentTab) {
        // Show last tab as well
        if (currentTab != null && !mTabHistory.isEmpty()) {
            // The pop is needed because setCurrentTab pushes the tag again. With null animations
            // the tab is rebuilt without animation, as a new version of its activity.
            getTabHistory().pop(); /*
                                    * Pop off the current tab so it gets added
                                    * to the stack again
                                    */
            setCurrentTab(currentTab, null, null, null, false);
        }
    }

    /**
     * Hands back whatever the current child returns from onTabSaveObject; this is null when the
     * child does not implement TabChildActivity.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        Log.v("PelvaZo", "TabHostActivity - onRetainNonConfigurationInstance() called");
        LocalActivityManager mgr = getLocalActivityManager();
        Activity act = mgr.getActivity(getVersionedTag(mCurTabTag, false));

        Object o = null;
        if (act instanceof TabChildActivity) {
            o = ((TabChildActivity) act).onTabSaveObject();
        }

        return o;
    }

    public Object getLastSavedObject() {
        return getLastNonConfigurationInstance();
    }



    /**
     * The first pop drops the current tab and the second gets the previous one, which
     * setCurrentTab pushes back. With fewer than two entries EmptyStackException finishes the
     * host. mIsGoingBack stops the tab being left from saving its state, and the reverse
     * animations are used.
     */
    public void goBack() {
        try {
            mIsGoingBack = true;
            Stack<String> tabHistory = getTabHistory();
            tabHistory.pop();
            String last_tag = tabHistory.pop();
            setCurrentTab(last_tag, null, true);
        } catch (EmptyStackException e) {
            finish();
        }
    }

    /**
     * Called when a tab is clicked, but before the selection occurs.
     * 
     * @return true if tab change should occur, false otherwise
     */
    protected boolean onTabClicked(int tab) {
        // Subclasses can veto a click by returning false; the default always allows it.
        return true;
    }

    /**
     * A tab is addressed by its first tag, and this switch never marks the tab as finish-on-leave.
     */
    public void setCurrentTab(int tab, Bundle extras, Animation animIn, Animation animOut) {
        setCurrentTab(mHolder.getTab(tab).getTags()[0], extras, animIn, animOut, false);
    }

    /**
     * Versions start at 0 and are stored back on every call. With no stored version, "home" with
     * inc gives "home_1". Later calls without inc also give "home_1", and the next inc gives
     * "home_2".
     */
    public String getVersionedTag(String tag, boolean inc) {
        int ver = mTagVersion.getInt(tag, 0);
        if (inc) {
            ++ver;
        }
        mTagVersion.putInt(tag, ver);
        return tag + "_" + ver;
    }

    private Stack<String> getTabHistory() {
        return mTabHistory;
    }

    /**
     * Destroys the oldest entries at the front of the list until at most MAX_ACTIVITIES remain;
     * with 1, only the child started last survives. destroyActivity removes the tag from the list,
     * which is what moves the loop forward.
     */
    protected void cleanUpActivities() {
        while (mRunningActivities.size() > MAX_ACTIVITIES) {
            String oldActivity = mRunningActivities.get(0);
            destroyActivity(oldActivity);
        }
    }

    private void destroyActivity(String tag) {
        LocalActivityManager mgr = getLocalActivityManager();
        Log.v("PelvaZo", "Tab Mgmt: Destroying " + tag);
        // Passing true also finishes the activity, not only its window.
        mgr.destroyActivity(tag, true);
        mRunningActivities.remove(tag);
    }

    /**
     * Appends the child's snapshot at the next free numeric suffix for the tag, so
     * getMostRecentState returns saved states newest first.
     */
    protected void saveState(String tag, String versioned_tag) {
        Activity act = getLocalActivityManager().getActivity(versioned_tag);
        if (act instanceof TabChildActivity) {
            Bundle b = new Bundle();
            ((TabChildActivity) act).onTabSaveInstanceState(b);
            int i = 0;
            while (mOutState.containsKey(tag + i))
                ++i;
            mOutState.putBundle(tag + i, b);
        }
    }

    public void saveCurrentState() {
        saveState(mCurTabTag, getVersionedTag(mCurTabTag, false));
    }

    /**
     * Uses the tab holder's window token, so the holder must already be attached to a window.
     */
    protected void hideIME() {
        if (mInputMgr == null) {
            mInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        mInputMgr.hideSoftInputFromWindow(getTabHolder().getWindowToken(), 0); /* Hide keyboard */
    }

    public void setCurrentTab(String tag, Bundle extras, Animation animIn, Animation animOut,
            boolean finish_on_leave) {
        setCurrentTab(tag, extras, animIn, animOut, finish_on_leave, false);
    }

    /**
     * Every other setCurrentTab overload ends here, and synchronized keeps overlapping switches
     * from interleaving their history and frame changes.
     */
    public synchronized void setCurrentTab(String tag, Bundle extras, Animation animIn,
            Animation animOut, boolean finish_on_leave, boolean singleInstance) {

        hideIME();
        closeOptionsMenu();
        setProgressBarIndeterminateVisibility(false);

        // A null tag falls back to the default tab's tag.
        if (tag == null) {
            tag = mHolder.getTag(mDefTab);
        }

        int tab_index = getTabHolder().getTabIndex(tag);
        Stack<String> tab_history = getTabHistory();

        // remove the previous current tab if we were just on the activity that wants to finish
        // don't do this if we're going back, already did it
        if (mFinishOnNextTab && !mIsGoingBack) {
            tab_history.pop();
        }

        mFinishOnNextTab = finish_on_leave;

        // Walks the history backwards so that removing an element never shifts an index not yet
        // visited; every earlier occurrence of the tag goes.
        if (singleInstance) {
            for (int i = tab_history.size() - 1; i >= 0; --i) {
                if (tab_history.elementAt(i).equals(tag)) {
                    tab_history.removeElementAt(i);
                }
            }
            mExtras.remove(tag); /* we don't want to restore previous state */
        }

        String old_tag;
        String old_versioned_tag;
        // Copies of the outgoing tag and its versioned tag, taken before mCurTabTag and the
        // version change, so saveState later addresses the child being left.
        if (mCurTabTag != null) {
            old_tag = new String(mCurTabTag);
            old_versioned_tag = new String(getVersionedTag(old_tag, false));
        } else {
            old_tag = null;
            old_versioned_tag = null;
        }

        Tab newTab = mHolder.getTab(tag);

        // An unknown tag is rejected before the current tab, frame or running list change.
        if (newTab == null) {
            Log.e("PelvaZo", "newTab is null in TabHostActivity.setCurrentTab(...), tag: " + tag);
            throw new IllegalArgumentException(
                    "newTab is null in TabHostActivity.setCurrentTab(...), tag: " + tag);
        }

        mCurTabTag = tag;
        mCurTabInt = tab_index;
        // The newly selected tab decides whether the history is cleared before its tag is pushed.
        if (getCurrentTab().willClearHistory(tag)) {
            tab_history.clear();
        }
        tab_history.push(tag);

        Intent intent = newTab.getIntent(tag);

        // Extras are stored before startActivity so the new child can read them during creation.
        if (extras != null) {
            mExtras.putBundle(tag, extras);
        }

        mHolder.setSelectedTab(newTab);

        // The version is bumped on every switch, so each visit starts a new child under a fresh id
        // instead of resuming the old one.
        String versioned_tag = getVersionedTag(tag, true);
        mRunningActivities.add(versioned_tag);

        LocalActivityManager mgr = getLocalActivityManager();
        View newView = mgr.startActivity(versioned_tag, intent).getDecorView();
        Log.v("PelvaZo", "Tab Mgmt: Starting " + versioned_tag);

        // Animates only when both animations are set; otherwise the swap happens at once in the
        // else branch.
        if (animIn != null && animOut != null) {
            mAnimationActive = true;
            // Cleanup and clearing mIsGoingBack are deferred to the end of the incoming animation,
            // so the outgoing child is not destroyed while the switch is animating.
            animIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    mAnimationActive = false;
                    cleanUpActivities();
                    mIsGoingBack = false;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });

            // The outgoing state is saved here, before cleanUpActivities can destroy that child.
            if (old_tag != null && old_versioned_tag != null) {
                if (!mIsGoingBack) { // don't save the state of the tab we're coming from if the new one is just going back
                    saveState(old_tag, old_versioned_tag);
                }

            }

            if (mCurContent != null) {
                mCurContent.startAnimation(animOut);
                mFrame.removeView(mCurContent);
                if (mCurContent.getDrawingCache() != null) {
                    Log.v("PelvaZo", "Cache != null");
                }

            }
            mCurContent = null;

            mCurContent = newView;
            // The view is added invisible and made visible once its in-animation has started.
            mCurContent.setVisibility(View.INVISIBLE);
            mFrame.addView(mCurContent, getTabContentLayoutParams());
            mCurContent.requestFocus();
            
            mCurContent.startAnimation(animIn);
            mCurContent.setVisibility(View.VISIBLE);

        } else {
            // Here the switch finishes at once: the old state is saved, then older children are
            // destroyed and the back flag is reset.
            if (mCurContent != null) {
                mFrame.removeView(mCurContent);
            }

            
            mCurContent = newView;
            mFrame.addView(mCurContent, getTabContentLayoutParams());
            mCurContent.requestFocus();

            if (old_tag != null && old_versioned_tag != null) {
                if (!mIsGoingBack) { // don't save the state of the tab we're coming from if the new one is just going back
                    saveState(old_tag, old_versioned_tag);
                }
            }

            cleanUpActivities();
            mIsGoingBack = false;
        }
    }

    /**
     * Does nothing when the index resolves to the tab already shown.
     */
    public synchronized void setCurrentTab(int tab, Bundle b, boolean reverseAnim) {

        String tag = getTabHolder().getTab(tab).getTags()[0];

        /* Don't show the current tab again */
        if (tag != null && !tag.equals(mCurTabTag)) {
            setCurrentTab(tag, b, reverseAnim, false);
        }
    }

    public synchronized void setCurrentTab(String tag, Bundle b, boolean reverseAnim) {
        setCurrentTab(tag, b, reverseAnim, false);
    }

    public synchronized void setCurrentTab(String tag, Bundle b, boolean reverseAnim,
            boolean finish_on_leave) {
        setCurrentTab(tag, b, reverseAnim, finish_on_leave, false);
    }

    /**
     * Chooses between the reverse and default animation pairs; if that pair was never set, the
     * switch runs without animation.
     */
    public synchronized void setCurrentTab(String tag, Bundle b, boolean reverseAnim,
            boolean finish_on_leave, boolean singleInstance) {
        if (reverseAnim) {
            setCurrentTab(tag, b, mReverseInAnim, mReverseOutAnim, finish_on_leave, singleInstance);
        } else {
            setCurrentTab(tag, b, mDefInAnim, mDefOutAnim, finish_on_leave, singleInstance);
        }
    }

    public synchronized void setCurrentTab(int tab) {
        setCurrentTab(tab, null, false);
    }

    public synchronized void setCurrentTab(String tag) {
        setCurrentTab(tag, null, false);
    }

    /**
     * Clicking on a tab sets the current tab, unless an animation is running.
     * The default tab is shown with the reverse animation.
     */
    public TabHolder.OnTabClickedListener mTabClickListener = new TabHolder.OnTabClickedListener() {
        // Clicks are ignored during an animation and also when onTabClicked returns false.
        public void OnTabClicked(View v, int tab) {
            if (!mAnimationActive) {
                if (onTabClicked(tab)) {
                    if (tab == mDefTab) {
                        setCurrentTab(tab, null, true);
                    } else {
                        setCurrentTab(tab, null, false);
                    }
                }
            }
        }
    };


    /**
     * Final, so that menus are built only through onPrepareOptionsMenu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu is cleared and rebuilt by the current child on every opening; returning false when
     * the child added nothing keeps an empty menu from showing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        menu.clear();
        if (getCurrentActivity() instanceof TabExtraOptionsMenu) {
            ((TabExtraOptionsMenu) getCurrentActivity()).appendMenuItems(menu);
        }
        return menu.size() > 0;
    }

    /**
     * Item handling goes to the current child when it supplies menu items, and otherwise to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getCurrentActivity() instanceof TabExtraOptionsMenu) {
            return ((TabExtraOptionsMenu) getCurrentActivity()).onMenuOptionSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
