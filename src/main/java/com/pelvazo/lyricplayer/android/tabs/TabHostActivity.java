/*
 * TabHostActivity is an ActivityGroup that runs each tab as a child activity through
 * LocalActivityManager and shows that child's decor view inside a FrameLayout. Tab clicks, new
 * intents and goBack all lead into setCurrentTab(String, Bundle, Animation, Animation). That
 * method records the tab in the history, starts a fresh child under a versioned id and swaps the
 * views. It then saves the old child's state into mOutState under tag+index keys and destroys
 * older children. Children pull their one-shot extras and latest saved state back with getExtras
 * and getMostRecentState. The tab holder and content frame must be set before any tab is selected,
 * since setCurrentTab dereferences both.
 */
package com.pelvazo.lyricplayer.android.tabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;

import com.pelvazo.lyricplayer.android.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.views.TabHolder;
import com.pelvazo.lyricplayer.android.views.TabHolder.OnTabClickedListener;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

public class TabHostActivity extends ActivityGroup {
	/**
	 * Stored as true in the data bundle passed with a tab switch that came from a tab click.
	 */
	public static final String KEY_TAB_CLICKED = "tab_clicked";

	/**
	 * Intent extra naming the tag of the tab that onNewIntent should open.
	 */
	public static final String KEY_SET_TAB = "tab";
	private static final String SESSION_RUNNING_ACTIVITIES = "running_activities";
	private static final String SESSION_CURRENT_TAB = "current_tab";
	private static final String SESSION_EXTRAS = "extras_bundle";
	private static final String SESSION_TAB_STATES = "tab_states";
	private static final String SESSION_TAB_VERSIONS = "tab_vers";
	private static final String SESSION_TAB_HISTORY = "tab_history";
	/**
	 * cleanUpActivities destroys the oldest started children until no more than this many remain.
	 */
	private static final int MAX_ACTIVITIES = 1;
	/**
	 * Set only when setCurrentTab runs an in/out animation pair and cleared when the in animation
	 * ends. Tab clicks are ignored while it is true.
	 */
	private boolean mAnimationActive = false; // True when an animation is
												// running

	private String mCurTabTag;
	/**
	 * Index of the home tab; selecting its tag clears the history and saved states.
	 */
	private int mDefTab;
	private TabHolder mHolder;
	private Animation mDefOutAnim, mDefInAnim;
	private Animation mReverseOutAnim, mReverseInAnim;
	protected FrameLayout mFrame;
	private View mCurContent;
	// Bundle of extra data provided to activity
	private Bundle mExtras = new Bundle();
	// Bundle to persist the state of each activity in
	protected Bundle mOutState = new Bundle();
	
	// Bundle to keep track of the version number for each tab 
	// i.e. count the number of times a tab has been selected
	private Bundle mTagVersion = new Bundle();
	
	// keeps track of all running activities
	private ArrayList<String> mRunningActivities = new ArrayList<String>();
	// keeps track of which views are being viewed in which order
	private Stack<String> mTabHistory = new Stack<String>();
	// Used to skip saving the old tab's state during goBack
	private boolean mIsGoingBack = false;
	// Sets the default tab to be returned to
	public void setDefaultTab(int tab) {
		// The index is stored first so that setCurrentTab treats this tab as home. The tab holder
		// must already be set.
		mDefTab = tab;
		setCurrentTab(tab, null, null, null);
	}

	public void setTabHolder(int id) {
		setTabHolder((TabHolder) findViewById(id));
	}

	public void setTabHolder(TabHolder holder) {
		mHolder = holder;
		mHolder.setOnTabClickedListener(mTabClickListener);
	}

	public void setContent(int id) {
		mFrame = (FrameLayout) findViewById(id);
	}

	public void setContent(FrameLayout layout) {
		mFrame = layout;
	}

	public TabHolder getTabHolder() {
		return mHolder;
	}

	public void setDefaultOutAnimation(Animation outAnim) {
		mDefOutAnim = outAnim;
	}

	public void setDefaultInAnimation(Animation inAnim) {
		mDefInAnim = inAnim;
	}

	public void setReverseOutAnimation(Animation outAnim) {
		mReverseOutAnim = outAnim;
	}

	public void setReverseInAnimation(Animation inAnim) {
		mReverseInAnim = inAnim;
	}

	/**
	 * A clicked home tab switches with the reverse animations and any other tab with the default
	 * ones.
	 */
	public OnTabClickedListener mTabClickListener = new OnTabClickedListener() {
		public void OnTabClicked(View v, int tab) {
			if (!mAnimationActive) {
				Bundle b = new Bundle();
				b.putBoolean(KEY_TAB_CLICKED, true);
				if (tab == mDefTab) {
					setCurrentTab(tab, b, true);
				} else {
					setCurrentTab(tab, b, false);
				}
			}
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The whole extras bundle, including the KEY_SET_TAB entry, is stored under the tag. The
		// switch uses the default animations.
		Bundle b = intent.getExtras();
		if (b != null) {
			String tag = b.getString(KEY_SET_TAB);
			if (tag != null) {
				// Save the Bundle to be used in the intent
				mExtras.putBundle(tag, b);
				setCurrentTab(tag);
			}
		}
	}

	public Bundle getExtras(String tag) {
		// This is a one-shot read: the bundle is removed so a later start of the same tab does not
		// receive it again. It returns null when nothing is stored.
		Bundle tmp = mExtras.getBundle(tag);
		mExtras.remove(tag);
		return tmp;
	}

	// Retrieves and removes the latest saved state for the tag
	public Bundle getMostRecentState(String tag) {
		Bundle restoreState;
		int i = 0;
		// States are stacked under keys tag0, tag1, ... and the scan stops at the first missing
		// index. Example: with home0 and home1 present, i stops at 2 and drops to 1, so home1 is
		// returned and removed, and home0 comes next. With no keys, i becomes -1 and null is
		// returned.
		while (mOutState.containsKey(tag + i)) {
			i++;
		}
		i--;

		if (i >= 0) {
			restoreState = mOutState.getBundle(tag + i);
			mOutState.remove(tag + i);
		} else {
			restoreState = null;
		}
		return restoreState;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save the tab version name
		String versioned_tag = getVersionedTag(mCurTabTag, false);
		// The visible child's state goes into this copy only, so it is saved for the session
		// without being pushed onto the live mOutState.
		Bundle tmpOutStates = new Bundle(mOutState);
		// Save current activity to the bundle
		LocalActivityManager mgr = getLocalActivityManager();
		Activity act = mgr.getActivity(versioned_tag);
		if (act != null && act instanceof TabChildActivity) {
			Bundle b = new Bundle();
			((TabChildActivity) act).onTabSaveInstanceState(b);
			// The state is placed at the next free index, so getMostRecentState returns it first.
			int i = 0;
			while (tmpOutStates.containsKey(mCurTabTag + i)) {
				i++;
			}
			tmpOutStates.putBundle(mCurTabTag + i, b);
		}
		outState.putString(SESSION_CURRENT_TAB, mCurTabTag);
		outState.putBundle(SESSION_EXTRAS, mExtras);
		outState.putBundle(SESSION_TAB_STATES, tmpOutStates);
		outState.putBundle(SESSION_TAB_VERSIONS, mTagVersion);
		outState.putStringArrayList(SESSION_RUNNING_ACTIVITIES,
				mRunningActivities);
		// The history is saved bottom to top, in push order.
		outState.putStringArray(SESSION_TAB_HISTORY,
				mTabHistory.toArray(new String[0]));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String cur_tab = savedInstanceState.getString(SESSION_CURRENT_TAB);

			mExtras = savedInstanceState.getBundle(SESSION_EXTRAS);
			mOutState = savedInstanceState.getBundle(SESSION_TAB_STATES);
			mTagVersion = savedInstanceState.getBundle(SESSION_TAB_VERSIONS);
			mRunningActivities = savedInstanceState
					.getStringArrayList(SESSION_RUNNING_ACTIVITIES);
			String[] history = savedInstanceState
					.getStringArray(SESSION_TAB_HISTORY);
			
			// The saved order is rebuilt and then the top entry is dropped, because the
			// setCurrentTab call below pushes the current tab again.
			mTabHistory.clear();
			for (String h: history)
				mTabHistory.add(h);
			
			if (mTabHistory.size() > 0) 
			    mTabHistory.pop();
			
			// Missing keys come back as null, so they are replaced with empty containers before
			// later calls use them.
			if (mExtras == null)
				mExtras = new Bundle();

			if (mOutState == null)
				mOutState = new Bundle();
				
			if (mTagVersion == null)
				mTagVersion = new Bundle();

			if (mRunningActivities == null)
				mRunningActivities = new ArrayList<String>();

			// The saved tab is restarted without animation under its next version number.
			if (cur_tab != null) {
				setCurrentTab(cur_tab, null, null, null);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.v("PelvaZo",
				"TabHostActivity - onRetainNonConfigurationInstance() called");
		Object object = null;
		LocalActivityManager mgr = getLocalActivityManager();
		// Ask the current activity for its object to retain
		Activity act = mgr.getActivity(getVersionedTag(mCurTabTag, false));
		// instanceof is false for null, so a missing child simply yields null.
		if (act instanceof TabChildActivity) {
			object = ((TabChildActivity) act).onTabSaveObject();
			return object;
		}
		return null;
	}

	public Object getLastSavedObject() {
		return getLastNonConfigurationInstance();
	}

	public void goBack() {
		try {
			// The top of the stack is the current tab, so the second pop gives the previous tab,
			// which setCurrentTab pushes again. Example: with history [home, lyrics, search],
			// search and then lyrics are popped, and lyrics is reopened with the reverse
			// animations, leaving [home, lyrics]. With fewer than two entries, the
			// EmptyStackException finishes the activity.
			mIsGoingBack = true;
			mTabHistory.pop();
			String last_tag = mTabHistory.pop();
			setCurrentTab(last_tag, null, true);
		} catch (EmptyStackException e) {
			finish();
		   
		}
	}

	protected void clearHistoryStateData() {
		mTabHistory.clear();
		mOutState.clear();
	}

	public void setCurrentTab(int tab, Bundle data, Animation in, Animation out) {
		// The index is resolved to the first tag of that tab.
		setCurrentTab(mHolder.getTab(tab).getTags()[0], data, in, out);
	}

	/**
	 * A per-tag counter kept in mTagVersion, starting at 0 for an unseen tag. Example: "home" at
	 * version 2 returns "home_3" and stores 3 when incrementing, and returns "home_2" otherwise.
	 * The counter is written back in both cases.
	 */
	public String getVersionedTag(String tag, boolean shouldIncrement) {
		int ver = mTagVersion.getInt(tag, 0);
		if (shouldIncrement) {
			ver++;
		}
		mTagVersion.putInt(tag, ver);
		return tag + "_" + ver;
	}
	private void cleanUpActivities() {
		// Children are destroyed from the front, oldest first. destroyActivity removes each entry,
		// which is what moves the loop forward.
		while (mRunningActivities.size() > MAX_ACTIVITIES) {
			String destoryActivity = mRunningActivities.get(0);
			destroyActivity(destoryActivity);
		}
	}

	private void destroyAllActivities() {
		for (String tag: mRunningActivities) {
			destroyActivity(tag);
		}
	}
	
	private void destroyActivity(String tag) {
		LocalActivityManager mgr = getLocalActivityManager();
		Log.v("PelvaZo", "Tab Mgmt: Destroying " + tag);
		// With true, the child is finished as well as torn down; its entry is then dropped from
		// the running list.
		mgr.destroyActivity(tag, true);
		mRunningActivities.remove(tag);
	}

	private void saveState(String tag, String versioned_tag) {
		LocalActivityManager mgr = getLocalActivityManager();
		// Save current activity to the bundle
		Activity oldAct = mgr.getActivity(versioned_tag);
		
		// Only TabChildActivity children contribute state. It is filed under the plain tag plus
		// the next free index, so every version of one tab shares a single stack.
		if (oldAct != null && oldAct instanceof TabChildActivity) {
			Bundle b = new Bundle();
			((TabChildActivity) oldAct).onTabSaveInstanceState(b);

			int i = 0;
			while (mOutState.containsKey(tag + i))
				i++;
			mOutState.putBundle(tag + i, b);
		}
	}
	
	public synchronized void setCurrentTab(String tag, Bundle data, Animation in,
			Animation out) {
		// selecting the home tab clears the history and the state data
		AndroidUtils.hideIMEFor(this, getTabHolder());
		// A null tag means the home tab. Choosing home wipes the history and saved states before
		// this switch is recorded.
		if (tag == null)
			tag = mHolder.getTag(mDefTab);
		if (tag != null && tag.equals(mHolder.getTag(mDefTab))) {
			clearHistoryStateData();
		}

		// get the tag for the current tab
		String old_tag = null;
		String old_versioned_tag = null;
		if (mCurTabTag != null) {
			// The old ids are captured before mCurTabTag changes, so saveState can still find the
			// child being left.
			old_tag = new String(mCurTabTag);
			old_versioned_tag = new String(getVersionedTag(old_tag, false));
		}
		// get the tab that is to be opened
		Tab newTab = mHolder.getTab(tag);
		// The holder has no tab for this tag, so the switch fails before any state is changed.
		if (newTab == null) {
			Log.e("PelvaZo",
					"newTab is null in TabHostActivity.setCurrentTab(...), tag: "
							+ tag);
			throw new IllegalArgumentException(
					"newTab is null in TabHostActivity.setCurrentTab(...), tag: "
							+ tag);
		}
		// add the new tab to the history
		mTabHistory.push(tag);
		// set the new tags
		mCurTabTag = tag;

		// Get the requested intent
		Intent intent = newTab.getIntent(tag);
		if (data != null) {
			// The data is kept for the child to collect through getExtras; null data leaves any
			// earlier extras in place.
			mExtras.putBundle(tag, data);
		}
		mHolder.setSelectedTab(newTab);
		int old_position = mRunningActivities.indexOf(tag);
		
		// Incrementing gives every selection an id not used before, so each switch starts a new
		// child, which the running list then tracks.
		String versioned_tag = getVersionedTag(tag, true);
		
		mRunningActivities.add(versioned_tag);
		LocalActivityManager mgr = getLocalActivityManager();
		// The child's window is returned, and its decor view is what gets placed into mFrame.
		Window w = mgr.startActivity(versioned_tag, intent);
		View newView = w.getDecorView();		
		Log.v("PelvaZo", "Tab Mgmt: Starting " + versioned_tag);

		if (in != null && out != null) {
			// set AnimationListener for animation in
			mAnimationActive = true;
			final String oldTag = old_tag;
			final String oldVersionedTag = old_versioned_tag;
			in.setAnimationListener(new AnimationListener() {
				public void onAnimationEnd(Animation animation) {

					mAnimationActive = false;
					if (oldTag != null && oldVersionedTag != null && !mIsGoingBack) {
						// saveState must run before cleanUpActivities, since destroying the old
						// child first would leave nothing to read state from.
						saveState(oldTag, oldVersionedTag);
						
					} 
					cleanUpActivities();
					mIsGoingBack = false;
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {

				}
			});

			// Animate the content
			if (mCurContent != null) {
				mCurContent.startAnimation(out);
				mFrame.removeView(mCurContent);
			}
			if (mCurContent != null && mCurContent.getDrawingCache() != null) {
				Log.v("PelvaZo", "Cache != null");
			}
			mCurContent = null;

			// Start up new activity
			mCurContent = newView;
			mCurContent.setVisibility(View.INVISIBLE);
			mFrame.addView(mCurContent);
			mCurContent.startAnimation(in);
			mCurContent.setVisibility(View.VISIBLE);
		} else {
			if (mCurContent != null)
				mFrame.removeView(mCurContent);
			// start up new activity
			mCurContent = newView;
			mFrame.addView(mCurContent);
			// Without animation the swap, the save and the trim happen at once. The state is again
			// saved before cleanUpActivities destroys the old child.
			if (old_tag != null && old_versioned_tag != null && !mIsGoingBack) {
				saveState(old_tag, old_versioned_tag);
			}
			cleanUpActivities();
			mIsGoingBack = false;

		}

	}

	/**
	 * The index is mapped to the tab's first tag before choosing an animation pair.
	 */
	public synchronized void setCurrentTab(int tag, Bundle data,
			boolean reverseAnim) {
		if (reverseAnim)
			setCurrentTab(getTabHolder().getTab(tag).getTags()[0], data,
					reverseAnim);
		else
			setCurrentTab(getTabHolder().getTab(tag).getTags()[0], data,
					reverseAnim);
	}

	public synchronized void setCurrentTab(String tag, Bundle data,
			boolean reverseAnim) {
		// The reverse pair is used for home clicks and goBack, the default pair otherwise. If
		// either animation of a pair is null, the switch is not animated.
		if (reverseAnim)
			setCurrentTab(tag, data, mReverseInAnim, mReverseOutAnim);
		else
			setCurrentTab(tag, data, mDefInAnim, mDefOutAnim);
	}

	public synchronized void setCurrentTab(int tag) {
		setCurrentTab(tag, null, false);
	}

	public synchronized void setCurrentTab(String tag) {
		setCurrentTab(tag, null, false);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from the visible child each time it is shown. Returning false when
		// no items were added keeps the menu from opening.
		menu.clear();
		if (getCurrentActivity() instanceof TabExtraOptionsMenu)
			((TabExtraOptionsMenu) getCurrentActivity())
					.appendMenuItems(menu);
		else
			super.onPrepareOptionsMenu(menu);

		return (menu.size() > 0);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The child's handler alone decides whether the item was handled.
		if (getCurrentActivity() instanceof TabExtraOptionsMenu)
			return ((TabExtraOptionsMenu) getCurrentActivity())
					.onMenuOptionSelected(item);
		return super.onOptionsItemSelected(item);
	}
}
