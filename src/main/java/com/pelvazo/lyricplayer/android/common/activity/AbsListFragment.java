/*
 * Base list fragment for screens hosted by MainTabbedActivity. It lets subclasses wrap their
 * content in a FrameLayout with the id rotate_container_wrapper, so a configuration change
 * rebuilds the content inside that wrapper instead of recreating the fragment. Across lifecycle
 * callbacks it keeps a scroll snapshot of the list view, a visibility manager, a FragmentResult
 * and a requested fragment, and writes them to the saved-state bundle. Menus, preferences, the
 * player service connection, navigation and analytics are all reached by casting getActivity() to
 * MainTabbedActivity, so every such call needs an attached host of that type.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.actionbar.OnCreateOptionsMenuListener;
import com.pelvazo.lyricplayer.android.actionbar.OnOptionsItemSelectedListener;
import com.pelvazo.lyricplayer.android.actionbar.OnPrepareOptionsMenuListener;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCommand;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceListener;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.FragmentStateVisibilityManager;
import com.pelvazo.lyricplayer.android.fragments.FragmentTitleProvider;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.viewpager.FragmentNavigation;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResult;
import com.pelvazo.lyricplayer.android.viewpager.IVisibilityListener;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.library.R;

import java.util.Map;

/**
 * Subclasses that build their view with createViewRotated, or that keep the wrapper across
 * rotation, must override onCreateViewRotated, because the default implementation throws.
 */
public abstract class AbsListFragment extends ListFragment
	implements IAnalyticsProvider, IVisibilityListener, FragmentTitleProvider, FragmentNavigation,
	OnCreateOptionsMenuListener, OnPrepareOptionsMenuListener, OnOptionsItemSelectedListener {

    /**
     * Compile-time switch read by logStageEvent; while it is true, every lifecycle stage logs a
     * debug line.
     */
    private static final boolean LOG_STAGE_EVENT = true;
    
    // Key of the list view state saved to and restored from the bundle
    public static final String STATEBUNDLE_KEY_LISTVIEW = "AbsListFragment.list_view";

    
    /**
     * Prefix for this class's own bundle keys, taken from the simple class name, so the keys do
     * not change when a subclass saves state.
     */
    private static final String KEY_BASE = AbsListFragment.class.getSimpleName();
    
    private static final String KEY_RESULT = KEY_BASE + ".KEY_RESULT";
    private static final String KEY_REQUESTED_FRAGMENT = KEY_BASE + "REQUESTED_FRAGMENT";
    
	/**
	 * Scroll snapshot of the list view, taken in onDestroyView, cleared in onActivityCreated, and
	 * written by onSaveInstanceState only while it is non-null.
	 */
	private Parcelable mListViewState;
	
	/**
	 * Result delivered by another fragment through setFragmentResult; it is saved under KEY_RESULT
	 * and read back in onCreate.
	 */
	private FragmentResult mResult;

	/**
	 * Fragment this one has asked to show; it is saved and restored through the ScreenNavigator,
	 * and onDestroy logs an error if it is still set.
	 */
	private Fragment mRequestedFragment;


	/**
	 * Restored in onCreate, saved in onSaveInstanceState, and told about show and hide from
	 * onStart and onStop.
	 */
	private FragmentStateVisibilityManager mVisibilityStateManager = new FragmentStateVisibilityManager();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		logStageEvent("onCreate: has.st=" + (savedInstanceState != null));

		super.onCreate(savedInstanceState);
		
		// Registers the fragment with the host's memory leak manager; this cast fails unless the
		// host is a MainTabbedActivity.
		getFragmentActivity().getMemoryLeaksManager().monitorObject (this);
		
		// The manager receives the bundle even when it is null, i.e. on a first creation.
		mVisibilityStateManager.restoreState(savedInstanceState);
		// The result is read only when the key is present, so a fresh fragment starts with mResult
		// null.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_RESULT)) {
			mResult = savedInstanceState.getParcelable(KEY_RESULT);
		}
	}	
	
	/**
	 * Result codes for setResult, numerically the same as Activity's OK (-1), canceled (0) and
	 * first user code (1).
	 */
	public static final int RESULT_OK = -1;
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_FIRST_USER = 1;

	
	/**
	 * Builds the subclass content. lookForTuneBar is true when called from createViewRotated and
	 * false when called after a configuration change.
	 */
	protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, boolean lookForTuneBar) {
		throw new IllegalStateException("forgot to overwrite onCreateViewRotated");
	}

	/**
	 * This is called only when children are ready to initialize their UI.
	 * Called for restoring state and any time after rotation
	 * @param isFirstTime true if called from onActivityCreated, false if called by onConfigurationChanged
	 */
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean isFirstTime) {}

    /**
     * Subclasses return this from onCreateView to wrap their content. The wrapper id is what
     * getWrapperContainer later searches for to decide whether a rotation rebuild and
     * onInitializeUiRotated apply.
     */
    protected View createViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	FrameLayout rotateContainer = new FrameLayout(getContext());
    	rotateContainer.setId(R.id.rotate_container_wrapper);
    	
    	View v = onCreateViewRotated(inflater, rotateContainer, savedInstanceState, true);
    	
    	addToWrapperContainer(rotateContainer, v);
    	
    	return rotateContainer;
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		// A null wrapper means the subclass did not use createViewRotated, so nothing is rebuilt.
		// getWrapperContainer dereferences getView(), so this path needs a live view.
		final FrameLayout rotateContainer = getWrapperContainer();
		if (rotateContainer != null) {
			
			// Old children are removed first so that the wrapper holds only the view inflated for
			// the new configuration.
			rotateContainer.removeAllViews();
			
			// Will look for the view for the correct layout
			View v = onCreateViewRotated(getLayoutInflater(null), rotateContainer, null, false);

			addToWrapperContainer(rotateContainer, v);
			
			// A null bundle and false tell the subclass to rebind its UI to the new views, with no
			// saved state to restore.
			onInitializeUiRotated(null, false);
			
		}
		
	}

	/**
	 * The wrapper takes over the child's layout params, so it sits in its own parent exactly where
	 * the child would have. The child is then reset to match_parent and fills the wrapper; e.g. a
	 * child declared 200dp by wrap_content makes the wrapper 200dp by wrap_content.
	 */
	private void addToWrapperContainer(FrameLayout rotateContainer, View v) {
		// Copy layout params from rootview
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			rotateContainer.setLayoutParams(lp);
		}

		// Add the root view to the wrapper container but set it to fill its parent
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);

		rotateContainer.addView(v);
	}

	/**
	 * Looks for the wrapper id on the root view itself and then on the root's direct children
	 * only; a deeper wrapper is not found and the method returns null.
	 */
	private FrameLayout getWrapperContainer() {
		View v = getView();
		
		if (v.getId() == R.id.rotate_container_wrapper) {
			v = (FrameLayout)v;
		} else if (v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup)v;
			v = null;
			int sz = parent.getChildCount();
			for (int i = 0; i < sz; i++) {
				View child = parent.getChildAt(i);
				if (child.getId() == R.id.rotate_container_wrapper) {
					v = (FrameLayout)child;
					break;
				}
			}
		} else {
			v = null;
		}
		return (FrameLayout)v;
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	logStageEvent ("onDestroy");
    	// A requested fragment still held at destruction is reported, not cleared or handled.
    	if (mRequestedFragment != null) {
    		Log.e("NON EMPTY REQUESTED FRAGMENT " + mRequestedFragment );
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        logStageEvent ("onPause");
    }
    

    @Override
    public void onResume() {
    	super.onResume();
        logStageEvent ("onResume");
        
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	logStageEvent ("onActivityCreated: has.st=" + (savedInstanceState != null));
        super.onActivityCreated(savedInstanceState);
        
        if (savedInstanceState != null) {
        	// Uses the same key that onSaveInstanceState passes to saveRequestedFragment.
        	mRequestedFragment = getScreenNavigator().restoreRequestedFragment(savedInstanceState, KEY_REQUESTED_FRAGMENT);
        }
        // The view is live again and keeps its own state, so the one taken at onDestroyView is dropped.
        mListViewState = null;

        // onInitializeUiRotated runs here only for subclasses whose view contains the wrapper,
        // with isFirstTime true and the saved bundle.
        if (getWrapperContainer() != null) {
        	onInitializeUiRotated(savedInstanceState, true); // isFirstTime - set to true because this is  onActivityCreated
        }

    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		
		// Every list screen shares the activity's common menu; subclasses override these three
		// methods to add their own items.
		getFragmentActivity().getCommonMenu().onCreateOptionsMenu(menu, menuInflater);
		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns whatever the common menu returns, so an unhandled item reports false.
		return getFragmentActivity().getCommonMenu().onOptionsItemSelected(item);
	}
    
    @Override
    public void onDestroyView() {
    	logStageEvent ("onDestroyView");
    	
    	// Save listview
    	ListView lv = getListView();
    	if (lv != null) {
    		mListViewState = lv.onSaveInstanceState();
	    	lv.setAdapter(null);
	    }
    	
    	super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
    	logStageEvent ("onSaveInstanceState");
    	
	    super.onSaveInstanceState(outState);
	    
    	// The snapshot exists only between onDestroyView and the next onActivityCreated, e.g.
    	// while the fragment sits in the back stack without a view.
    	if (mListViewState != null) {

    		outState.putParcelable(STATEBUNDLE_KEY_LISTVIEW, mListViewState);
    		// The saved state is kept, so a later save without a new onDestroyView stores it
    		// again.
    	}
    	
    	mVisibilityStateManager.saveState(outState);
    	
    	if (mResult != null) {
    		outState.putParcelable(KEY_RESULT, mResult);
    	}
    	
    	if (mRequestedFragment != null) {
    		// The fragment is stored through the ScreenNavigator and not as a Parcelable;
    		// onActivityCreated reads it back with the same key.
    		getScreenNavigator().saveRequestedFragment(outState, KEY_REQUESTED_FRAGMENT, mRequestedFragment);
    	}

    }
    

    /**
     * Returns true only when AndroidUtils.bundleEquals reports the two argument bundles as
     * different. The fragment classes are not compared, so another fragment with equal arguments
     * is refused.
     */
    @Override
    public boolean canShowNewFragmentAbove (Fragment otherFragment) {
    	
    	boolean can = false;
    	
		Bundle ownArgs = getArguments();
		Bundle otherArgs = otherFragment.getArguments();
    	
    	if (!AndroidUtils.bundleEquals(ownArgs, otherArgs)) {
    		can = true;
    	}
    	
    	Log.d("AbsListFragment::canShowNewFragmentAbove " + can);
    	
    	return can;

    }
    
    @Override
    public Fragment getRequestedFragment() {
    	return mRequestedFragment;
    }

    @Override
    public void setRequestedFragment(Fragment fragment) {
    	mRequestedFragment = fragment;
    }
    
    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    protected Context getContext() {
    	return getActivity();
    }
    
    protected Context getApplicationContext() {
    	return getActivity().getApplicationContext();
    }

    protected ScreenNavigator getScreenNavigator() {
    	return getFragmentActivity().getScreenNavigator();
    }
    
    protected void goBack() {
        getScreenNavigator().goBack(this);
    }

    protected void setResult(int resultCode) {
    	setResult(resultCode, null);
    }
    
    /**
     * The result reaches the target only if the target implements FragmentNavigation, and it
     * carries the target request code; e.g. setResult(RESULT_OK) delivers
     * FragmentResult(requestCode, -1, null). With any other target, or none, the result is
     * dropped.
     */
    protected void setResult(int resultCode, Bundle resultData) {
		Fragment targ = getTargetFragment();
		if (targ instanceof FragmentNavigation) {
			((FragmentNavigation)targ).setFragmentResult(
				new FragmentResult(getTargetRequestCode(), resultCode, resultData));
		}
    	
    }
    
    /**
     * Throws ClassCastException when the host activity is not a MainTabbedActivity.
     */
    protected MainTabbedActivity getFragmentActivity() {
    	return (MainTabbedActivity)getActivity();
    }

    protected PreferenceTools getPreferences() {
    	return ((MainTabbedActivity)getActivity()).getPreferences();
    }

    protected void showContextMenuForView (TwMenuHandler contextMenuHandler, View v) {
    	((MainTabbedActivity)getActivity()).getContextMenuHandler().showContextMenuForView(contextMenuHandler, v);
    }
    
    protected User getUser() {
    	return ((MainTabbedActivity)getActivity()).getUser_2();
    }
    
    protected void runOnUiThread (Runnable r) {
    	getActivity().runOnUiThread(r);
    }
    
    
    /**
     * The player service helpers below all go through the host's player connection, so listeners
     * added here must be removed through removePlayerServiceListener.
     */
    protected void addPlayerServiceListener (PlayerServiceListener listener) {
    	((MainTabbedActivity)getActivity()).getPlayerConnection().addServiceListener(listener);    	
    }
    protected void removePlayerServiceListener (PlayerServiceListener listener) {
    	((MainTabbedActivity)getActivity()).getPlayerConnection().removeServiceListener(listener);    	
    }
    
    protected IPelvaZoMPD getPlayerServiceInterface() {
    	return ((MainTabbedActivity)getActivity()).getPlayerConnection().getPlayerServiceInterface();
    }
    
    protected void runPlayerServiceCommand (PlayerServiceCommand command) {
    	((MainTabbedActivity)getActivity()).getPlayerConnection().runPlayerServiceCommand(command);
    }

    /**
     * Searches only within this fragment's root view, which must already exist.
     */
    protected View findViewById (int id) {
    	View v = getView();
    	return v.findViewById(id);
    }
    
    /**
     * Restores only the list view state saved in the bundle
     */
    protected void restoreListViewState(Bundle savedInstanceState) {
    	
    	// Does nothing when the bundle is null or lacks STATEBUNDLE_KEY_LISTVIEW.
    	Parcelable listViewState = getListViewStateFromBundle(savedInstanceState);
    	
    	if (listViewState != null) {
    		getListView().onRestoreInstanceState(listViewState);
    	}
    }
    
    protected static Parcelable getListViewStateFromBundle (Bundle savedInstanceState) {
    	return savedInstanceState != null ?
        		savedInstanceState.getParcelable(STATEBUNDLE_KEY_LISTVIEW) :
        			null;
    }
    
	@Override
	public void onStop() {
		super.onStop();
        logStageEvent ("onStop");
		// Stop and start are reported to the visibility manager as hide and show, and this
		// fragment is passed in as the listener.
		mVisibilityStateManager.handleHideInternal(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();

        logStageEvent ("onStart");

        mVisibilityStateManager.handleShowInternal(this);
	}
    
    @Override
    public void onFragmentShow() {
        Log.v ( ">>FV AbsListFragment onFragmentShow() " + getAnalyticsScreenName() + " " + getClass().getSimpleName());
        onFragmentShowAnalytics();
    }
    @Override
    public void onFragmentHide() {
        Log.v(">>FV AbsListFragment onFragmentHide() " + getAnalyticsScreenName() + " " + getClass().getSimpleName());
    }
    
    

    protected PelvaZoAnalytics getAnalytics() {
    	return getFragmentActivity().getAnalyticsWrapper();
    }
    
    /**
     * Fragments with no analytics screen are never tagged.
     */
    protected void onFragmentShowAnalytics() {
    	PelvaZoAnalytics.TwAnalyticScreen analyticsScreen = getAnalyticsScreen();
    	if (analyticsScreen != null) {
    		getAnalytics().tagScreen(analyticsScreen);
    	}
    }

    /**
     * Logs with a null label and value 0, under the current analytics screen name as category.
     */
    public void logSimpleEvent(String action) {
    	logEvent(action, null, 0);
    }
    
    public void logEvent(String action, String label) {
    	logEvent(action, label, 0);
    }
    
    /**
     * When the fragment has no analytics screen, the event is not sent and an error is logged.
     */
    public void logEvent(String action, String label, long value) {
    	PelvaZoAnalytics.TwAnalyticScreen screen = getAnalyticsScreen();
    	if (screen != null) {
    		getAnalytics().logEvent(getAnalyticsScreen().toString(), action, label, value);
    	} else {
    		Log.e("Tried logging a simple event but analytics screen was null");
    	}
    }
    
    /**
     * Sends free-form parameters under the screen name, with the same null-screen guard as the
     * other logEvent overloads.
     */
    protected void logEvent(Map<String, String> params) {
    	PelvaZoAnalytics.TwAnalyticScreen screen = getAnalyticsScreen();
    	if (screen != null) {
    		getAnalytics().logEvent(screen.toString(), params);
    	} else {
    		Log.e("Tried logging an event but analytics screen was null");
    	}
    }
    
    
    
	@Override
	public FragmentStateVisibilityManager getFragmentVisibilityManager() {
		return mVisibilityStateManager;
	}
	
	public boolean isFragmentShown() {
		return mVisibilityStateManager.isShown();
	}
	
    private void logStageEvent (String message) {
    	if (LOG_STAGE_EVENT) {
			Log.d(">>fragment_stages " + message + " class=" + getClass().getSimpleName());
    	}
    }
    
    /**
     * Null when the subclass provides no analytics screen.
     */
    @Override
    public String getAnalyticsScreenName() {
    	PelvaZoAnalytics.TwAnalyticScreen analyticsScreen = getAnalyticsScreen();
    	return analyticsScreen != null ? analyticsScreen.toString() : null;
    }
    
    
    
    /**
     * Scroll position of a list, with header rows excluded. The defaults, position -1 and offset
     * 0, mean that no position is recorded.
     */
    public static class ListScrolledState implements Parcelable {
    	public int mTopItemPos = -1;
    	public int mTopItemOffset = 0;
    	
    	public ListScrolledState() {}
    	
        /**
         * Reads the two ints in the same order that writeToParcel writes them: position first,
         * then offset.
         */
        public ListScrolledState(Parcel p) { 
        	mTopItemPos = p.readInt();
        	mTopItemOffset = p.readInt();
		}

		@Override
        public String toString() {
        	return "mTopItemPos = " + mTopItemPos + ", mTopItemOffset = " + mTopItemOffset;
        }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mTopItemPos);
			dest.writeInt(mTopItemOffset);
		}

        /**
         * Lets the platform rebuild instances from a parcel, which ListScrolledState needs to be
         * stored in a Bundle.
         */
        public static final Parcelable.Creator<ListScrolledState> CREATOR
		        = new Parcelable.Creator<ListScrolledState>() {
		    @Override
		    public ListScrolledState createFromParcel(Parcel in) {
		        return new ListScrolledState(in);
		    }
		
		    @Override
		    public ListScrolledState[] newArray(int size) {
		        return new ListScrolledState[size];
		    }
		};
		
    }
    
    /**
     * Never returns null: with no adapter, no items, no child views, or a position outside
     * 1..count-1, the default state (-1, 0) is returned. The top of the list, position 0,
     * therefore also yields the default.
     */
    public ListScrolledState getListScrolledState() {
    	
    	ListScrolledState state = new ListScrolledState();
    	
		// getListView requires the fragment's view to exist.
		ListView lv = getListView();
		
		ListAdapter adapter = lv.getAdapter();
		if (adapter != null) {
			int cnt = adapter.getCount();
    		if (cnt > 0) {
				View v = lv.getChildAt(0);
				if (v != null) {
					
					// If there are headerviews, "subtract them"
    				state.mTopItemPos = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
    				
        			if (state.mTopItemPos > 0 && state.mTopItemPos < cnt) {
        				// The offset is the first child's top measured from the content start,
        				// e.g. top -20 with list padding 8 gives -28.
        				state.mTopItemOffset = v.getTop() - lv.getListPaddingTop();
    				} else {
    					state = null;
    				}
				} else {
					state = null;
				}
			} else {
				state = null;
			}
		} else {
			state = null;
		}
    	
    	if (state == null) {
    		state = new ListScrolledState();
    	}
    	
    	return state;
    }
    
    
    /**
     * Restores only a position in 1..count-1 and adds the header count back; e.g. position 4 with
     * one header and offset -28 calls setSelectionFromTop(5, -28). Null, default or out-of-range
     * states are ignored, and only the last three cases are logged.
     */
    public void setListScrolledState(ListScrolledState state) {

		if (state != null && state.mTopItemPos > 0) {
			ListView lv = getListView();
			ListAdapter adapter = lv.getAdapter();
			if (adapter == null) {
				Log.v(getClass().getSimpleName()
						+ "AbsListFragment::setListScrolledState, state not restored, adapter is null");
			} else {
				int cnt = adapter.getCount();
				if (cnt <= 0) {
					Log.v(getClass().getSimpleName()
							+ "AbsListFragment::setListScrolledState, state not restored, no items");
				} else if (state.mTopItemPos >= cnt) {
					Log.v(getClass().getSimpleName()
							+ "AbsListFragment::setListScrolledState, state not restored, position is more than count of items");
				} else {
					lv.setSelectionFromTop(state.mTopItemPos + lv.getHeaderViewsCount(), state.mTopItemOffset);
				}
			}
    	}
    	
    }
    

	/**
	 * Reading the result does not clear it, so it stays saved until setFragmentResult replaces it.
	 */
	@Override
	public FragmentResult getFragmentResult() {
		return mResult;
	}

	@Override
	public void setFragmentResult(FragmentResult result) {
		mResult = result;
	}
    
}
