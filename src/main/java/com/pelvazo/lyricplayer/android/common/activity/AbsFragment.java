/*
 * A base fragment that wraps each subclass view in a FrameLayout, so the view can be torn down and
 * rebuilt on a configuration change while the fragment itself stays alive. Subclasses build views
 * in onCreateViewRotated and hook into onInitializeUiRotated, onPauseRotated, onResumeRotated and
 * onDestroyViewRotated. The normal lifecycle calls these hooks, and onConfigurationChanged replays
 * pause, destroy, create, initialize and resume against the same wrapper. A fragment result and a
 * requested fragment are kept in the instance Bundle, and onStart and onStop feed a visibility
 * manager. Most helpers forward to the hosting activity, which must be a MainTabbedActivity for
 * the casts to succeed.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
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

public abstract class AbsFragment extends Fragment implements IAnalyticsProvider, IVisibilityListener,
				FragmentTitleProvider, FragmentNavigation, OnCreateOptionsMenuListener, OnPrepareOptionsMenuListener,
				OnOptionsItemSelectedListener {

	/**
	 * When true, logStageEvent writes each lifecycle step it is called from at debug level, tagged
	 * with the concrete subclass name.
	 */
	private final static boolean LOG_STAGE_EVENT = true;

	/**
	 * These values equal the platform Activity result codes; setResult passes them on inside a
	 * FragmentResult.
	 */
	public final static int RESULT_CANCELED = 0;
	public final static int RESULT_FIRST_USER = 1;
	public static final int RESULT_OK = -1;

	public static int LOGIN_STATE_LOGGING_IN = 0;
	public static int LOGIN_STATE_LOGGED_IN = 1;
	public static int LOGIN_STATE_ERROR = 2;
	public static int LOGIN_STATE_ERROR_IO = 3;

	/**
	 * The prefix is always "AbsFragment" whatever the subclass, so KEY_RESULT becomes
	 * "AbsFragmentKEY_RESULT"; this keeps these entries apart from keys a subclass writes into the
	 * same Bundle.
	 */
	private static final String KEY_BASE = AbsFragment.class.getSimpleName();
	private static final String KEY_RESULT = KEY_BASE + "KEY_RESULT";
	private static final String KEY_REQUESTED_FRAGMENT = KEY_BASE + "REQUESTED_FRAGMENT";

	/**
	 * It is created in the constructor so it already exists when onCreate restores saved state
	 * into it.
	 */
	private FragmentStateVisibilityManager mVisibilityStateManager;
	private FragmentResult mResult;
	/**
	 * Holds the fragment this one asked to show above it; it is saved and restored through the
	 * screen navigator rather than stored directly in the Bundle.
	 */
	private Fragment mRequestedFragment;

	public AbsFragment() {
		super();
		mVisibilityStateManager = new FragmentStateVisibilityManager();
	}

	/** Wraps the view from onCreateViewRotated in a container so it can be rebuilt on rotation. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fixed id is what lets getWrapperContainer find the wrapper again; without it
		// onActivityCreated and onConfigurationChanged skip all rotation handling.
		FrameLayout containerWrapper = new FrameLayout(getContext());
		containerWrapper.setId(R.id.rotate_container_wrapper);

		// instanceIsNew is true here, even when savedInstanceState is non-null; only the rebuild
		// in onConfigurationChanged passes false.
		View view = onCreateViewRotated(inflater, containerWrapper, savedInstanceState, true);
		addToWrapperContainer(containerWrapper, view);
		return containerWrapper;
	}

	private void addToWrapperContainer(FrameLayout containerWrapper, View view) {
		// The wrapper takes over the subclass view's own layout params so the parent sizes it as
		// that view asked, then the view is reset to fill the wrapper.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			containerWrapper.setLayoutParams(lp);
		}
		lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		containerWrapper.addView(view);
	}

	private FrameLayout getWrapperContainer() {
		FrameLayout container = null;

		// the container wrapper is either the root or one of its direct children
		View root = getView();

		// Returns null when neither the root nor any direct child carries the wrapper id, for
		// example when a subclass replaced the view that onCreateView returned.
		if (root.getId() == R.id.rotate_container_wrapper) {
			// root IS the wrapper
			container = (FrameLayout) root;
		} else if (root instanceof ViewGroup) {
			// find child
			ViewGroup rootViewGroup = (ViewGroup) root;
			int childCount = rootViewGroup.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				View child = rootViewGroup.getChildAt(i);
				if (child.getId() == R.id.rotate_container_wrapper) {
					container = (FrameLayout) child;
					break;
				}
			}
		}
		return container;
	}

	/** the user of this class is expected to overwrite this and return the root view */
	protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
					boolean instanceIsNew) {
		// The base version throws, so a subclass that does not override it fails on its first view
		// creation.
		throw new IllegalStateException("forgot to overwrite onCreateViewRotated");
	}

	/**
	 * the user of this class can initialize stuff. it is called in onActivityCreated and in onConfigurationChanged
	 */
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean instanceIsNew) {

	}

	protected void onPauseRotated() {

	}

	protected void onResumeRotated() {

	}

	protected void onDestroyViewRotated() {

	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// Menu creation and item handling are delegated to the activity's shared menu; subclasses
		// override these to add their own items.
		getFragmentActivity().getCommonMenu().onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		return getFragmentActivity().getCommonMenu().onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		logStageEvent("onActivityCreated");

		// The requested fragment is restored only when there is saved state; on a first launch the
		// field stays null.
		if (savedInstanceState != null) {
			mRequestedFragment = getScreenNavigator().restoreRequestedFragment(savedInstanceState, KEY_REQUESTED_FRAGMENT);
		}

		// UI initialization runs only when the wrapper built in onCreateView is found.
		if (getWrapperContainer() != null) {
			onInitializeUiRotated(savedInstanceState, true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		FrameLayout containerWrapper = getWrapperContainer();
		if (containerWrapper != null) {
			// The resumed flag is read before teardown, so onPauseRotated and onResumeRotated are
			// called as a pair, and only when the fragment was resumed.
			boolean resumed = isResumed();

			Log.v(">>AbsFragment onConfigurationChanged " + resumed);
			if (resumed) {
				onPauseRotated();
			}

			onDestroyViewRotated();

			// The old view tree is removed before the new one is built, so the wrapper never holds
			// both.
			containerWrapper.removeAllViews();

			// No saved state is passed and instanceIsNew is false, so a subclass must keep in
			// fields whatever it needs to rebuild its view.
			View view = onCreateViewRotated(getLayoutInflater(null), containerWrapper, null, false);
			addToWrapperContainer(containerWrapper, view);

			onInitializeUiRotated(null, false);

			if (resumed) {
				onResumeRotated();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call reaches the activity, so onCreate requires the fragment to already be attached
		// to a MainTabbedActivity.
		getFragmentActivity().getMemoryLeaksManager().monitorObject(this);
		logStageEvent("onCreate");

		// restoreState receives null on a first creation as well as a Bundle on re-creation.
		mVisibilityStateManager.restoreState(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_RESULT)) {
			mResult = savedInstanceState.getParcelable(KEY_RESULT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logStageEvent("onSaveInstanceState");

		mVisibilityStateManager.saveState(outState);

		if (mResult != null) {
			outState.putParcelable(KEY_RESULT, mResult);
		}

		if (mRequestedFragment != null) {
			// Saving goes through the navigator with the same key that onActivityCreated reads
			// back.
			getScreenNavigator().saveRequestedFragment(outState, KEY_REQUESTED_FRAGMENT, mRequestedFragment);
		}
	}

	@Override
	public boolean canShowNewFragmentAbove(Fragment newFragment) {
		boolean canShowNewFragmentAbove = false;

		// check if the fragments are not the same by comparing their arguments
		boolean bundleEquals = AndroidUtils.bundleEquals(getArguments(), newFragment.getArguments());
		Log.d("AbsFragment::canShowNewFragmentAbove " + bundleEquals);
		canShowNewFragmentAbove = !bundleEquals;

		return canShowNewFragmentAbove;
	}

	@Override
	public Fragment getRequestedFragment() {
		return mRequestedFragment;
	}

	/** fragment requests another fragment to be shown above it */
	@Override
	public void setRequestedFragment(Fragment fragment) {
		mRequestedFragment = fragment;
	}

	protected Context getContext() {
		return getActivity();
	}

	protected ScreenNavigator getScreenNavigator() {
		return getFragmentActivity().getScreenNavigator();
	}

	/** Notifies the screen navigator that this fragment's title changed */
	protected void notifyTitleChanged() {
		getScreenNavigator().notifyFragmentTitleChanged(this);
	}

	/** Builds a song title string that is used as song/screen title */
	protected String makeSongTitle(String songName, String artistName) {
		// If songName has characters and artistName does not, the result is songName. If only
		// artistName has characters, the result is artistName. If both have characters, they go
		// into the by_preposition_song string resource. If neither has characters, the result is
		// null.
		String title = null;
		boolean hasSong = StringUtils.hasChars(songName);
		boolean hasArtist = StringUtils.hasChars(artistName);

		if (hasSong) {
			if (hasArtist == true) {
				title = this.getString(R.string.by_preposition_song, songName, artistName);
			} else {
				title = songName;
			}
		} else if (hasArtist) {
			title = artistName;
		}

		return title;
	}

	protected Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	/** goes back via the screen navigator */
	protected void goBack() {
		getScreenNavigator().goBack(this);
	}

	protected void setResult(int resultCode) {
		setResult(resultCode, null);
	}

	protected void setResult(int resultCode, Bundle data) {
		// The result reaches only a target fragment that implements FragmentNavigation; with no
		// target or another type it is silently dropped. The request code is the one given with
		// setTargetFragment.
		Fragment target = getTargetFragment();
		if (target instanceof FragmentNavigation) {
			FragmentResult result = new FragmentResult(getTargetRequestCode(), resultCode, data);
			((FragmentNavigation) target).setFragmentResult(result);
		}
	}

	protected void addPlayerServiceListener(PlayerServiceListener serviceListener) {
		getFragmentActivity().getPlayerConnection().addServiceListener(serviceListener);
	}

	protected void removePlayerServiceListener(PlayerServiceListener serviceListener) {
		getFragmentActivity().getPlayerConnection().removeServiceListener(serviceListener);
	}

	protected IPelvaZoMPD getPlayerServiceInterface() {
		return getFragmentActivity().getPlayerConnection().getPlayerServiceInterface();
	}

	protected void runPlayerServiceCommand(PlayerServiceCommand command) {
		getFragmentActivity().getPlayerConnection().runPlayerServiceCommand(command);
	}

	protected MainTabbedActivity getFragmentActivity() {
		// The cast throws if the fragment is detached to a different activity type; getActivity()
		// returns null when detached, and every getFragmentActivity() caller then fails.
		return ((MainTabbedActivity) getActivity());
	}

	protected PreferenceTools getPreferences() {
		return getFragmentActivity().getPreferences();
	}

	protected void showContextMenuForView(TwMenuHandler menuHandler, View view) {
		getFragmentActivity().getContextMenuHandler().showContextMenuForView(menuHandler, view);
	}

	protected User getUser() {
		return getFragmentActivity().getUser_2();
	}

	protected void runOnUiThread(Runnable runnable) {
		getActivity().runOnUiThread(runnable);
	}

	protected View findViewById(int id) {
		View view = null;
		View root = getView();
		// getView() is null before onCreateView and after the view is destroyed, so this returns
		// null then instead of throwing.
		if (root != null) {
			view = root.findViewById(id);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logStageEvent("onDestroy");

		// A request still pending at destroy is only logged as an error; it is not cleared or
		// handed on.
		if (mRequestedFragment != null) {
			Log.e("NON EMPTY REQUEST FRAGMENT " + mRequestedFragment);
		}
	}

	@Override
	public void onDestroyView() {
		logStageEvent("onDestroyView");

		// Subclass cleanup runs before super.onDestroyView so the subclass still sees its views.
		onDestroyViewRotated();

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		logStageEvent("onPause");

		// The same pause and resume hooks are replayed by onConfigurationChanged around a view
		// rebuild.
		onPauseRotated();
	}

	@Override
	public void onResume() {
		super.onResume();
		logStageEvent("onResume");

		onResumeRotated();
	}

	@Override
	public void onStop() {
		super.onStop();
		logStageEvent("onStop");
		// onStop and onStart drive the visibility manager's hidden and shown state, which
		// isFragmentShown reports.
		mVisibilityStateManager.handleHideInternal(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		logStageEvent("onStart");
		mVisibilityStateManager.handleShowInternal(this);
	}

	@Override
	public void onFragmentShow() {

		Log.v(">>FV AbsFragment onFragmentShow() " + getAnalyticsScreenName() + " " + this.getClass().getSimpleName());
		onFragmentShowAnalytics();
	}

	@Override
	public void onFragmentHide() {
		Log.v(">>FV AbsFragment onFragmentHide() " + getAnalyticsScreenName() + " " + this.getClass().getSimpleName());
	}

	protected PelvaZoAnalytics getAnalytics() {
		return getFragmentActivity().getAnalyticsWrapper();
	}

	protected void onFragmentShowAnalytics() {
		String screenName = getAnalyticsScreenName();
		// Screens whose subclass returns no analytics screen are not tagged.
		if (screenName != null) {
			getAnalytics().tagScreen(screenName);
		}
	}

	protected void logSimpleEvent(String simpleEventLabel) {
		PelvaZoAnalytics.TwAnalyticScreen screen = getAnalyticsScreen();
		if (screen != null) {
			// The event is sent with the screen name as the category, the given label, no extra
			// label and a value of 0.
			getAnalytics().logEvent(screen.toString(), simpleEventLabel, null, 0L);
		} else {
			Log.e("Tried logging a simple event but analytics screen was null");
		}
	}

	@Override
	public FragmentStateVisibilityManager getFragmentVisibilityManager() {
		return mVisibilityStateManager;
	}

	public boolean isFragmentShown() {
		return mVisibilityStateManager.isShown();
	}

	private void logStageEvent(String event) {
		if (LOG_STAGE_EVENT) {
			Log.d(">>fragment_stages " + event + " class=" + this.getClass().getSimpleName());
		}
	}

	@Override
	public String getAnalyticsScreenName() {
		PelvaZoAnalytics.TwAnalyticScreen screen = getAnalyticsScreen();
		// A null screen gives a null name, which onFragmentShowAnalytics uses to skip tagging.
		return (screen != null) ? screen.toString() : null;
	}

	@Override
	public FragmentResult getFragmentResult() {
		return mResult;
	}

	@Override
	public void setFragmentResult(FragmentResult result) {
		// Set by another fragment's setResult when this fragment is its target;
		// onSaveInstanceState keeps it across re-creation.
		mResult = result;
	}
}
