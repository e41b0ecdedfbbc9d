/*
 * Hosts child screens inside one ActivityGroup and keeps a back stack of TabHistoryAction entries,
 * one per visited screen tag. A forward switch saves the leaving child's state into its entry,
 * pushes a new entry, and starts a fresh child under a versioned id. Older children are destroyed
 * once the subclass transition ends. goBack pops the top entry and asks the subclass to show the
 * one beneath, finishing the host when none is left. The stack, tag versions and running ids go
 * into the saved instance state and are read back on restore.
 */
package com.pelvazo.common.tabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.model.SwitchActivityConfig;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public abstract class HostActivity extends ActivityGroup implements ActivityController{


	/**
	 * Saved-state keys for the running ids, tag versions and history; the orientation flag is
	 * always written as true on save.
	 */
	protected static final String SESSION_RUNNING_ACTIVITIES = "running_activities";
	protected static final String TAG_CHANGE_ORIENTATION = "orientation_changed";

	protected static final String SESSION_TAB_VERSIONS = "tab_vers";
	protected static final String SESSION_TAB_HISTORY = "tab_history";
	public static final String KEY_SET_TAB = "tab";

	/*
	 * Current Tab State
	 */
	private TabHistoryAction mCurActivityAction = null;

	// current state minor section versions
	private Bundle mTagVersion = new Bundle();

	/*
	 * History State
	 */
	private ArrayList<String> mRunningActivities = new ArrayList<String>();
	/**
	 * Back stack of visited screens, with the showing screen on top; saved bottom-first as an
	 * array and refilled in the same order.
	 */
	private final Stack<TabHistoryAction> mHistory = new Stack<TabHistoryAction>();

	/*
	 * Config
	 */
	private final HashMap<String, Intent> mActivities = new HashMap<String, Intent>();
	/**
	 * Taken from the last forward switch's finish-on-leave flag; when true, the next forward
	 * switch pops that entry so back navigation skips it.
	 */
	private boolean mFinishOnNextTab = false;


	public HostActivity() {
		super();
	}


	/**
	 * A later call with the same tag replaces the earlier Intent.
	 */
	public void registerActivity(String tag, Intent activityIntent) {
		mActivities.put(tag, activityIntent);
	}


	/**
	 * Get the Intent registered for the given tag.
	 */
	public Intent getTagIntent(String tag) {
		// An unregistered tag fails with IllegalArgumentException rather than returning null.
		if (!mActivities.containsKey(tag)) {
			throw new IllegalArgumentException(
					"No Activity configured for " + tag + " in TabConfiguration");
		}
		return mActivities.get(tag);
	}


	/**
	 * Hands the current entry's start bundle to the child once: it is cleared after reading, so a
	 * second call returns null. The tag is only logged.
	 */
	public Bundle getExtras(String tag) {
		Bundle b = null;

		Log.d("NAV getExtras() for "+ tag);
		if (mCurActivityAction == null) {
			b = null;
		}
		else {
			Log.d("NAV getExtras() mCurActivityAction: " + mCurActivityAction);
			b = mCurActivityAction.getActivityBundle();
			mCurActivityAction.setActivityBundle(null);
			//attach class loader for unparcelling
			if (b != null)
				b.setClassLoader(Thread.currentThread().getContextClassLoader());
		}

		return b;
	}


	/**
	 * The tag is only logged; the state always comes from the current entry.
	 */
	public Bundle getMostRecentState(String tag) {
		Log.d("NAV getMostRecentState() for: "+ tag);

		return getMostRecentState();
	}


	/**
	 * Returns the child state that saveState or onSaveInstanceState stored in the current entry,
	 * then clears it so a second call returns null.
	 */
	private Bundle getMostRecentState() {
		Bundle b = null;

		if (mCurActivityAction == null) {
			b = null;
		}
		else {
			Log.d("NAV getMostRecentState() mCurActivityAction: " + mCurActivityAction);
			b = mCurActivityAction.getActivitySaveStateBundle();
			mCurActivityAction.setActivitySaveStateBundle(null);
			//attach class loader for unparcelling
			if (b != null)
				b.setClassLoader(Thread.currentThread().getContextClassLoader());
		}

		return b;
	}


	/**
	 * Uses the newest history entry for this tag, not necessarily the top, and hands its external
	 * data out once; null when the tag is not in the history.
	 */
	public Bundle getExternalDataBundleFor(String tabTag) {
		TabHistoryAction action = getLastHistoryActionWithTag(tabTag);
		Bundle b;

		if (action == null) {
			b = null;
		}
		else {
			Log.d("NAV getExternalDataBundleFor() action: " + action);
			b = action.getExternalDataBundle();
			action.setExternalDataBundle(null);
		}

		return b;	
	}


	/**
	 * Attaches data to the newest entry for the tag for a later getExternalDataBundleFor; does
	 * nothing when the tag is absent.
	 */
	public void setExternalDataBundleFor(String tabTag, Bundle data) {
		TabHistoryAction action = getLastHistoryActionWithTag(tabTag);
		if (action != null) {
			Log.d("NAV setExternalDataBundleFor() action: " + action);
			action.setExternalDataBundle(data);
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);

		// The showing child's state is captured first so it is parcelled inside its history entry
		// along with the rest of the stack.
		if (getLastHistoryAction() != null) {
			String versioned_tag = getVersionedTag(mCurActivityAction.getActivityTag(), false);
			Activity cur = getLocalActivityManager().getActivity(versioned_tag);
			if (cur instanceof ChildActivity) {
				Bundle childState = new Bundle();
				ChildActivity child = (ChildActivity)cur;
				child.onChildSaveInstanceState(childState);
				mCurActivityAction.setActivitySaveStateBundle(childState);
			}
		}

		icicle.putBundle(SESSION_TAB_VERSIONS, mTagVersion);
		icicle.putStringArrayList(SESSION_RUNNING_ACTIVITIES, mRunningActivities);
		icicle.putParcelableArray(SESSION_TAB_HISTORY, getHistoryArray());
		icicle.putBoolean(TAG_CHANGE_ORIENTATION, true);
	}


	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		if (icicle != null) {
			mTagVersion = icicle.getBundle(SESSION_TAB_VERSIONS);
			mRunningActivities = icicle.getStringArrayList(SESSION_RUNNING_ACTIVITIES);
			// The saved stack replaces any existing history, and its top entry becomes current
			// before the last screen is shown again.
			clearHistory();
			if (icicle.containsKey(SESSION_TAB_HISTORY)) {
				Parcelable[] hist = icicle.getParcelableArray(SESSION_TAB_HISTORY);
				fillHistoryFromArray(hist);
				mCurActivityAction = getLastHistoryAction();
			}

			// A bundle without these keys yields null; the empty defaults keep later
			// getVersionedTag and list calls from failing.
			if (mTagVersion == null)
				mTagVersion = new Bundle();
			if (mRunningActivities == null)
				mRunningActivities = new ArrayList<String>();

			restoreLastTab();
		}
	}


	private void restoreLastTab() {
		if (mHistory != null && !mHistory.isEmpty()) {
			TabHistoryAction lastAction = getLastHistoryAction();
			// Nothing is restored when the history is empty; otherwise the subclass re-shows the
			// top entry, passing false and true as its two flags.
			switchMinorSectionFromHistory(lastAction, false, true);
		}
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.v("PelvaZo", "TabHostActivity - onRetainNonConfigurationInstance() called");
		LocalActivityManager mgr = getLocalActivityManager();
		String lastActivityTag = getVersionedTag(getLastHistoryAction().getActivityTag(), false);
		Activity cur = mgr.getActivity(lastActivityTag);
		Object ret_obj = null;
		if (cur instanceof ChildActivity) {
			ChildActivity child = (ChildActivity)cur;
			ret_obj = child.onChildRetainObject();
		}
		return ret_obj;
	}


	/**
	 * Hook for subclasses to rebuild their own views; it runs on each configuration change before
	 * the child is told.
	 */
	protected void initializeUI(){};
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initializeUI();
		//Pass the configuration change on to the current child activity
		if((mCurActivityAction != null) && (mCurActivityAction.getActivityTag() != null)){
			String versioned_tag = getVersionedTag(mCurActivityAction.getActivityTag(), false);
			Activity cur = getLocalActivityManager().getActivity(versioned_tag);
			if (cur instanceof TabChildConfigHandler) 
				((TabChildConfigHandler)cur).onParentConfigChanged(newConfig);
		}
	}


	/**
	 * Stores the showing child's state in mCurActivityAction. It must run before
	 * mCurActivityAction moves to the new entry, or the state lands in the wrong entry. Children
	 * that do not implement ChildActivity save nothing.
	 */
	private void saveState() {
		String versioned_tag = getVersionedTag(mCurActivityAction.getActivityTag(), false);
		Activity currentActivity =
			getLocalActivityManager().getActivity(versioned_tag);
		if (currentActivity instanceof ChildActivity) {
			Bundle childState = new Bundle();
			ChildActivity child = (ChildActivity)currentActivity;
			child.onChildSaveInstanceState(childState);
			mCurActivityAction.setActivitySaveStateBundle(childState);
		}
	}


	protected void clearHistory() {
		mHistory.clear();
	}


	/**
	 * Pushes in array order, so element 0 ends up at the bottom, matching the bottom-first output
	 * of getHistoryArray.
	 */
	private void fillHistoryFromArray(Parcelable[] list) {
		for (Parcelable h : list) {
			mHistory.add((TabHistoryAction) h);
		}
	}


	private TabHistoryAction[] getHistoryArray() {
		return mHistory.toArray(new TabHistoryAction[] {});
	}

	/**
	 * Removes all history actions with the given activity tag.
	 */
	private void removeHistoryActionsWithActivityTag(String activityTag) {
		int historySize = mHistory.size();

		// Walks from the top down so that removing an element does not shift indices still to be
		// visited. Example: tags [A, B, A] remove index 2, then index 0, leaving [B].
		for (int a=historySize-1; a >= 0; a -= 1) {
			if (mHistory.elementAt(a).getActivityTag().equals(activityTag))
				mHistory.removeElementAt(a);
		}
	}


	private TabHistoryAction popHistoryAction() {
		// Returns null instead of throwing when the stack is empty.
		return (mHistory.empty()) ? null : mHistory.pop();
	}


	private void pushHistoryAction(TabHistoryAction historyAction) {
		mHistory.push(historyAction);
	}


	protected void addTabTagToLastHistoryAction(String tabTag) {
		TabHistoryAction lastAction = getLastHistoryAction();

		if (lastAction != null)
			lastAction.setTabTag(tabTag);
	}


	protected TabHistoryAction getLastHistoryAction() {
		// Peeks without removing; null on an empty stack.
		return (mHistory != null && !mHistory.isEmpty()) ? mHistory.elementAt(mHistory.size()-1) : null;
	}


	private TabHistoryAction getLastHistoryActionWithTag(String tag) {
		TabHistoryAction action = null;

		if (mHistory != null && !mHistory.isEmpty()) {
			int historySize = mHistory.size();


			// Searches from the top so the newest matching entry wins.
			for (int a=historySize-1; a >= 0; a -= 1) {
				if (mHistory.elementAt(a).getActivityTag().equals(tag)) {
					action = mHistory.elementAt(a);
					break;
				}
			}
		}

		return action;
	}


	/**
	 * Generate a versioned tag for the given tag and update the internally tracked version
	 */
	private String getVersionedTag(String tag, boolean increment) {
		// The per-tag counter starts at 0 for an unseen tag and is written back either way.
		// Example: with 1 stored, "home" gives "home_1" without increment; with increment it gives
		// "home_2" and stores 2.
		int ver = mTagVersion.getInt(tag, 0);
		if (increment)
			ver = ver + 1;
		mTagVersion.putInt(tag, ver);
		return tag + "_" + ver;
	}

	private void cleanUpActivities() {
		// Destroys running children oldest first until only the last one started is left. Example:
		// [A_1, B_1, A_2] destroys A_1, then B_1.
		while (mRunningActivities.size() > 1) {			
			String runningTag = mRunningActivities.get(0);
			destroyActivity(runningTag);
		}
	}


	private void destroyActivity(String tag) {
		LocalActivityManager mgr = getLocalActivityManager();
		Log.v("PelvaZo", "Tab Mgmt: Destroying " + tag);
		mgr.destroyActivity(tag, true);
		// Removing the id from the list is what lets the loop in cleanUpActivities advance.
		mRunningActivities.remove(tag);
	}


	@Override
	public void goBack() {
		try {
			/* 
			 * Pop the current action off the history and switch to the one below it.
			 * If there is none, finish the entire activity group.
			 */
			Log.v("HostActivity goBack()");
			// Example: history [A, B] pops B and shows A; with [A] or an empty stack there is
			// nothing below, so the host finishes.
			TabHistoryAction currentAction = popHistoryAction();
			Log.v("HostActivity goBack(), current action from history " + currentAction);
			TabHistoryAction lastAction = getLastHistoryAction();
			
			// The exception only routes this case to the catch that finishes.
			if (lastAction == null)
				throw new EmptyStackException();
			
			Log.v("HostActivity goBack(), last action from history " + lastAction);

			switchMinorSectionFromHistory(lastAction, true, false);

		} catch (EmptyStackException e) {
			Log.v("HostActivity goBack(), history is empty. Finishing.");
			finish();
		}
	}


	/**
	 * Passed to startActivityTransition; the callback given here destroys the older children.
	 */
	public interface ActivityTransitionFinished {
		public void onActivityTransitionFinished();
	}


	/**
	 * Shows the given history entry again. goBack passes true, false and a restore passes false,
	 * true.
	 */
	protected abstract void switchMinorSectionFromHistory(TabHistoryAction lastAction,
			boolean b, boolean c);


	protected abstract void clearActivityMenuItems();


	/**
	 * These overloads each build a SwitchActivityConfig from their arguments and pass it to
	 * setCurActivity(SwitchActivityConfig); unset options keep the config's defaults. This one
	 * also turns animation off.
	 */
	public void setCurActivityNoAnimation(String tag, Bundle b, boolean goingBack) {	
		SwitchActivityConfig config = new SwitchActivityConfig();
		config.setActivityTag(tag);
		config.setBundle(b);
		config.setGoingBackAnimation(goingBack);
		config.setShowAnimation(false);
		setCurActivity(config);
	}


	public void setCurActivity(String tag, Bundle b, boolean goingBack) {
		SwitchActivityConfig config = new SwitchActivityConfig();
		config.setActivityTag(tag);
		config.setBundle(b);
		config.setGoingBackAnimation(goingBack);
		setCurActivity(config);
	}


	public void setCurActivity(String tag, Bundle b, boolean goingBack, boolean finishOnLeave) {
		SwitchActivityConfig config = new SwitchActivityConfig();
		config.setActivityTag(tag);
		config.setBundle(b);
		config.setGoingBackAnimation(goingBack);
		config.setFinishOnLeave(finishOnLeave);
		setCurActivity(config);
	}


	public void setCurActivity(String tag, Bundle b, boolean goingBack, boolean finishOnLeave,
			boolean singleInstance) {
		SwitchActivityConfig config = new SwitchActivityConfig();
		config.setActivityTag(tag);
		config.setBundle(b);
		config.setGoingBackAnimation(goingBack);
		config.setFinishOnLeave(finishOnLeave);
		config.setSingleInstance(singleInstance);
		setCurActivity(config);
	}


	public void setCurActivity(String tag){
		SwitchActivityConfig config = new SwitchActivityConfig();
		config.setActivityTag(tag);
		setCurActivity(config);
	}


	protected abstract void setCurActivity(SwitchActivityConfig config);


	/**
	 * Animates from the child with the old tag (null on the first switch) to newView; the callback
	 * is what destroys the older children.
	 */
	protected abstract void startActivityTransition(String tag, View newView,
			SwitchActivityConfig config, ActivityTransitionFinished activityTransitionFinished);


	/**
	 * Performs a switch in a fixed order: UI reset, history edits, saving the leaving child,
	 * pushing the new entry, starting the child under a new versioned id, then the transition.
	 */
	protected void setCurActivityUnmanaged(SwitchActivityConfig config) {
		TabHistoryAction lastAction = null;

		Log.d("NAV setting current tab to: " + config.getActivityTag());

		AndroidUtils.hideIME(this);

		//Let's Close the Options Menu at the highest level
		closeOptionsMenu();

		//First some UI Settings
		setProgressBarIndeterminateVisibility(false);
		clearActivityMenuItems();

		// config checks
		if (config.getActivityTag() == null)
			throw new IllegalArgumentException("Must supply a tag to change activities");

		boolean lastActionAlreadyRemoved = false;

		/*
		 * Replace the previous history entry if it is for the same tag.
		 */
		if (config.isCloseSamePrevious()) {
			// Pops the top entry so a repeated switch to the same screen can replace it rather
			// than stack a copy.
			lastAction = popHistoryAction();

			if (lastAction != null && !config.getActivityTag().equals(lastAction.getActivityTag()))
				pushHistoryAction(lastAction);
			else {
				// Also reached when the history was empty; the flag stops the finish-on-leave step
				// from popping a second entry.
				lastActionAlreadyRemoved = true;
			}
		}

		/*
		 * Drop the previous entry if it asked to be finished when left.
		 */
		if (mFinishOnNextTab && !config.isGoingBack() && !lastActionAlreadyRemoved) {
			// Drops the entry that asked to finish when left. Going back skips this because goBack
			// has already popped the top.
			popHistoryAction();
		}
		mFinishOnNextTab = config.isFinishOnLeave();


		/*
		 * Single-instance activities keep only one entry in the history.
		 */
		if (config.isSingleInstance()) {
			// Runs before the new entry is pushed, so afterwards the stack holds exactly one entry
			// for this tag.
			removeHistoryActionsWithActivityTag(config.getActivityTag());
		}

		String old_tag = null;
		if (mCurActivityAction != null) {
			old_tag = mCurActivityAction.getActivityTag();

			// save the current child's state
			if (!config.isGoingBack()) {
				// Only forward switches save state; when going back, the leaving entry has already
				// been popped.
				saveState();
			}
		}

		// to add a new tab to the stack
		if (!config.isGoingBack()) {
			// The new entry carries the start bundle that the child reads once through getExtras.
			TabHistoryAction historyAction = new TabHistoryAction(config.getActivityTag(), config.getBundle());
			pushHistoryAction(historyAction);
		}

		// When going back, this is the entry goBack left on top, so its saved state and bundles
		// are what the new child reads.
		mCurActivityAction = getLastHistoryAction();

		Intent intent = getTagIntent(config.getActivityTag());

		// create the new activity
		String versioned_tag = getVersionedTag(config.getActivityTag(), true);
		mRunningActivities.add(versioned_tag);

		LocalActivityManager mgr = getLocalActivityManager();
		// The new child's window view goes to the transition while the previous child keeps
		// running until cleanup.
		View newView = mgr.startActivity(versioned_tag, intent).getDecorView();
		
		// Start the animation from the old attached view to the new view
		startActivityTransition(old_tag, newView, config, new ActivityTransitionFinished() {
			@Override
			public void onActivityTransitionFinished() {
				// Cleanup waits for the transition so the old child is not destroyed while its
				// view is still animating.
				cleanUpActivities();
			}
		});
	}


	/**
	 * If a TabActivity implements TabExtraOptionsMenu, we append the items
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on each prepare; returning false when it is empty keeps an empty
		// menu from showing.
		menu.clear();
		if (getCurrentActivity() instanceof TabExtraOptionsMenu) {
			TabExtraOptionsMenu activity = (TabExtraOptionsMenu)this.getCurrentActivity();
			activity.appendMenuItems(menu);
		}
		return menu.size() > 0;
	}


	/**
	 * If an implemented TabExtraOptionsMenu doesn't handle the menu event, we pass it on to the parent
	 * ActivityGroup.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (getCurrentActivity() instanceof TabExtraOptionsMenu) {
			TabExtraOptionsMenu activity = (TabExtraOptionsMenu)this.getCurrentActivity();
			consumed = activity.onMenuOptionSelected(item);
		}
		// The host's own handling runs only when the child did not consume the item.
		if (!consumed) consumed = super.onOptionsItemSelected(item);
		return consumed;
	}

}
