/*
 * A base dialog fragment that puts each subclass's UI inside a FrameLayout wrapper, so that a
 * configuration change rebuilds the views in place instead of recreating the fragment. onCreate
 * sets the no-title style and restores the stored result, and onCreateDialog builds the dialog.
 * getLayoutInflater then binds that dialog to the fragment and installs the key listener.
 * onCreateView builds the wrapper and asks onCreateViewRotated for content, and onActivityCreated
 * runs onInitializeUiRotated. onConfigurationChanged empties the wrapper and runs both hooks again
 * with isCreatingView false. Closing goes through goBack or dismissDialogFragment, and results
 * pass to the target fragment as FragmentResult objects.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragmentAccess;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.activity.PlayerServiceCommand;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.FragmentKeyListener;
import com.pelvazo.lyricplayer.android.fragments.FragmentStateVisibilityManager;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.fragments.IAnalyticsProvider;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;
import com.pelvazo.lyricplayer.android.viewpager.FragmentNavigation;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResult;
import com.pelvazo.lyricplayer.android.viewpager.IVisibilityListener;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.library.R;

public abstract class AbsDialogFragment extends DialogFragmentAccess implements IAnalyticsProvider, IVisibilityListener, FragmentNavigation, DialogFragmentDismisser {

	/**
	 * Being true, logStageEvent logs every lifecycle stage at debug level; setting it to false
	 * silences them all.
	 */
	private static final boolean LOG_STAGE_EVENT = true;

	public static final int RESULT_CANCELED = 0;    // Standard activity result: operation canceled.
	public static final int RESULT_OK = -1;			// Standard activity result: operation succeeded. 
	public static final int RESULT_FIRST_USER = 1;  // Start of user-defined activity results. 


	/**
	 * Keys carry the class name as a prefix, so they stay apart from other keys in the same
	 * saved-state bundle.
	 */
	private static final String KEY_BASE = AbsDialogFragment.class.getSimpleName();
	private static final String KEY_RESULT = KEY_BASE + "KEY_RESULT"; 
	private static final String KEY_REQUESTED_FRAGMENT = KEY_BASE + "REQUESTED_FRAGMENT"; 

	/**
	 * Result handed to this fragment through setFragmentResult. It is saved and restored only when
	 * non-null, so null means no result.
	 */
	private FragmentResult mResult;


	/**
	 * Saved and restored through ScreenNavigator under KEY_REQUESTED_FRAGMENT. onDestroy reports
	 * it as an error if it is still set.
	 */
	private Fragment mRequestedFragment;

	/**
	 * Driven by onStart and onStop; isFragmentShown reads its state.
	 */
	private FragmentStateVisibilityManager mVisibilityStateManager = new FragmentStateVisibilityManager();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		logStageEvent("onCreateView");

		FrameLayout containerWrapper = new FrameLayout(getContext());
		containerWrapper.setId(R.id.rotate_container_wrapper);
		// The wrapper is passed as the parent, and true marks first creation; a rebuild from
		// onConfigurationChanged passes false.
		View view = onCreateViewRotated(inflater, containerWrapper, state, true);
		addToWrapperContainer(containerWrapper, view);

		return containerWrapper;
	}

	/**
	 * The view must be non-null, so a subclass that shows UI must override onCreateViewRotated.
	 * The wrapper takes over the root's own layout params so that it sits in the dialog as the
	 * layout asked, and the root then fills the wrapper.
	 */
	private void addToWrapperContainer(FrameLayout containerWrapper, View view) {
		// Apply layout params from the root to the top container
		ViewGroup.LayoutParams rootParams = view.getLayoutParams();
		if (rootParams != null) {
			containerWrapper.setLayoutParams(rootParams);
		}

		// Then fill the hole container
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);

		containerWrapper.addView(view);
	};

	/**
	 * Finds the wrapper container, either the fragment's root view or one of its direct children.
	 * 
	 * @return the wrapper container, or null if there is none
	 */
	private FrameLayout getWrapperContainer() {
		// Returns null before the view exists or after it is gone. Only the root and its direct
		// children are checked, so a wrapper nested any deeper is not found.
		View view = getView();
		if (view == null) {
			view = null;
		} else if (view.getId() == R.id.rotate_container_wrapper) {
			view = (FrameLayout)view;
		} else {
			boolean gotCon = false;
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int childCount = vg.getChildCount();
				for (int i = 0 ; i < childCount && !gotCon ; i++) {
					View child = vg.getChildAt(i);
					if (child.getId() == R.id.rotate_container_wrapper) {
						child = (FrameLayout) child;
						view = child;
						gotCon = true;
					}
				}
			}  
			if (!gotCon) {
				view = null;
			}
		}
		return (FrameLayout) view;
	}

	/**
	 * Same as onCreateView(...), but also called after a rotation. It means, that this method should recreate the
	 * view, based on current rotation.
	 * 
	 * @param savedInstanceState If non-null, this fragment is being re-constructed
	 *            from a previous saved state as given here.
	 * 
	 * @return Return the View for the fragment's UI, or null.
	 */
	protected View onCreateViewRotated (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean isCreatingView) {
		// The default supplies no view. Subclasses inflate their layout for the current
		// orientation here, on first creation and again after every configuration change.
		return null;
	}

	/**
	 * Runs after the views exist: from onActivityCreated with true, and from
	 * onConfigurationChanged with a null bundle and false. View lookups belong here because a
	 * rebuild replaces every view.
	 */
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean isCreatingView) {
		// Do nothing
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logStageEvent("onActivityCreated");

		if (savedInstanceState != null) {
			// Must use the same key that onSaveInstanceState writes under.
			mRequestedFragment = getScreenNavigator().restoreRequestedFragment(savedInstanceState, KEY_REQUESTED_FRAGMENT);
		}

		// The UI hook runs only when a wrapper is in the view tree, so it never runs without
		// views.
		if (getWrapperContainer() != null) {
			onInitializeUiRotated(savedInstanceState, true);
		}
	}

	public void dismiss() {
		// Any call to the standard dismiss throws here. Closing must go through goBack
		// (ScreenNavigator) or dismissDialogFragment.
		throw new IllegalStateException("Hey, don't call dismiss. Use goBack!");
	}

	/**
	 * Calls onDismiss, drops the dialog from the fragment, then dismisses the dialog.
	 * @return true if dismissed performed !
	 */
	public boolean dismissDialogFragment() {
		Dialog dialog = getDialog();
		boolean isDimissDone;
		// With no dialog, nothing is dismissed; the method logs the case and returns false.
		if (dialog == null) {
			isDimissDone = false;
			Log.e("AbsDialogFragment::dismissDialogFragment no dialog");
		} else {
			if (dialog instanceof DialogForFragmentController == false) {
				throw new IllegalStateException("Dialog must be DialogForFragmentController! " + dialog);
			}
			onDismiss(dialog);

			// Ensure the fragment is asked to drop the dialog after we call the Fragment's life cycle method
			dismissFromDialog();
			// Do NOT do this before previous call !
			((DialogForFragmentController)dialog).dismissFromFragment();
			isDimissDone = true;
		}
		return isDimissDone;
	}

	/**
	 * Calls onCancel, then follows the same path as dismissDialogFragment, so subclasses see
	 * onCancel before onDismiss. With no dialog, neither hook runs and false is returned.
	 */
	public boolean cancelDialogFragment() {
		Dialog dialog = getDialog();
		boolean isDimissDone;
		if (dialog == null) {
			isDimissDone = false;
			Log.e("AbsDialogFragment::cancelDialogFragment no dialog");
		} else {
			onCancel(dialog);
			isDimissDone = dismissDialogFragment();
		}
		return isDimissDone;
	}


	/**
	 * Only logs the stage. dismissDialogFragment calls it before the dialog is detached from the
	 * fragment.
	 */
	public void onDismiss(DialogInterface dialog) {
		logStageEvent("onDismiss");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		logStageEvent("onConfigurationChanged");
		// The views are rebuilt inside the same wrapper rather than by recreating the fragment.
		// For example, after a rotation the old views are removed and new ones are inflated with a
		// null bundle and isCreatingView false, so any state held only in the old views is lost.
		FrameLayout wrapper = getWrapperContainer();
		if (wrapper != null) {
			// Empty the container
			wrapper.removeAllViews();

			Dialog dialog = getDialog();
			LayoutInflater li;
			// The dialog's context carries the theme the dialog was built with, so new views are
			// styled like the first ones.
			if (dialog != null) {
				// First try to use a context from the dialog
				li = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} else {
				// Or from original implementation
				li = getLayoutInflater(null);
			}
			View view = onCreateViewRotated(li, wrapper, null, false);
			// Unlike onCreateView, this does no layout-param swap, so the wrapper keeps the params
			// it took at first creation.
			wrapper.addView(view);

			// Finally call the real creation
			onInitializeUiRotated(null, false);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logStageEvent("onCreate");
		// The fragment is registered with the activity's memory-leak monitor. setStyle must run
		// here, before onCreateDialog reads the style; theme 0 keeps the default.
		getFragmentActivity().getMemoryLeaksManager().monitorObject(this);
		// The dialog itself is a DialogForFragmentController, created without a title
		setStyle(STYLE_NO_TITLE, 0);

		if (savedInstanceState != null) {
			// The key is present only when a non-null result was saved.
			if (savedInstanceState.containsKey(KEY_RESULT)) {
				mResult = (FragmentResult) savedInstanceState.getParcelable(KEY_RESULT);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getLayoutInflater and dismissDialogFragment both insist that the dialog in use is a
		// DialogForFragmentController.
		return new DialogForFragment(getActivity(), getTheme());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logStageEvent("onSaveInstanceState");

		if (mResult != null) {
			outState.putParcelable(KEY_RESULT, mResult);
		}

		if (mRequestedFragment != null) {
			getScreenNavigator().saveRequestedFragment(outState, KEY_REQUESTED_FRAGMENT, mRequestedFragment);
		}
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		// In the support DialogFragment, the super call creates the dialog, so getDialog is read
		// only after it.
		LayoutInflater res = super.getLayoutInflater(savedInstanceState);
		logStageEvent("getLayoutInflater");
		Dialog dialog = getDialog();
		if (dialog != null) {
			if (dialog instanceof DialogForFragmentController == false) {
				throw new IllegalStateException("Hey, DialogForFrament should be used ! " + dialog);
			}
			((DialogForFragmentController)dialog).setFragment(this);
			// Each call installs a new listener that replaces the earlier one and routes keys to
			// onDialogKey.
			dialog.setOnKeyListener(new DialogKeyListener(this));
		}
		return res;
	}


	/**
	 * The dialog's key hook (DialogKeyListener): a key pressed while the dialog shows goes to this
	 * fragment as ScreenNavigator.onKeyDown hands keys to the top fragment; false lets the dialog
	 * handle it.
	 */
	boolean onDialogKey(int keyCode, KeyEvent event) {
		// Only key-down events are considered. A back press goes to handleBackButton when the
		// subclass implements IFragmentBackButtonListener; any other result is false, which leaves
		// the key to the dialog.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return this instanceof IFragmentBackButtonListener && ((IFragmentBackButtonListener) this).handleBackButton();
		}
		return this instanceof FragmentKeyListener && ((FragmentKeyListener) this).onKeyDown(keyCode, event);
	}

	@Override
	public boolean canShowNewFragmentAbove(Fragment newFragment) {
		// We prevent from showing the same dialog with the same arguments 
		if (AndroidUtils.bundleEquals(this.getArguments(), newFragment.getArguments())) {
			Log.d("AbsDialogFragment::canShowNewFragmentAbove true");
			return false;
		} else {
			Log.d("AbsDialogFragment::canShowNewFragmentAbove false");
			return true;
		}
	}


	@Override
	public Fragment getRequestedFragment() {
		return mRequestedFragment;
	}

	@Override
	public void setRequestedFragment(Fragment newFragment) {
		mRequestedFragment = newFragment;
	}


	protected Context getContext() {
		// Returns null once the fragment is detached from its activity.
		return getActivity();
	}


	protected Context getApplicationContext() {
		// Valid only while attached; getActivity is dereferenced without a null check.
		return getActivity().getApplicationContext();
	}

	protected ScreenNavigator getScreenNavigator() {
		return getFragmentActivity().getScreenNavigator();
	}

	protected void goBack() {
		// This is how the fragment closes itself; the navigator decides how it is removed.
		getScreenNavigator().goBack(this);
	}

	protected void setResult(int resultCode) {
		setResult(resultCode, null);
	}

	/**
	 * The target's request code is packed with the result. For example, with request code 7,
	 * setResult(RESULT_OK) delivers FragmentResult(7, -1, null). If the target does not implement
	 * FragmentNavigation, the result is dropped.
	 */
	protected void setResult(int resultCode, Bundle data) {
		Fragment target = getTargetFragment();
		if (target instanceof FragmentNavigation) {
			((FragmentNavigation)target).setFragmentResult(new FragmentResult(getTargetRequestCode(), resultCode, data));
		}
	}

	protected MainTabbedActivity getFragmentActivity() {
		// The host must be a MainTabbedActivity, or this cast throws; most helpers below depend on
		// it.
		return (MainTabbedActivity) getActivity();
	}

	protected PreferenceTools getPreferences() {
		return getFragmentActivity().getPreferences();
	}

	protected User getUser() {
		return getFragmentActivity().getUser_2();
	}

	protected void runOnUiThread(Runnable runnable) {
		// The activity might be null here
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}

	protected IPelvaZoMPD getPlayerServiceInterface() {
		return getFragmentActivity().getPlayerConnection().getPlayerServiceInterface();
	}

	protected void runPlayerServiceCommand(PlayerServiceCommand runnable) {
		getFragmentActivity().getPlayerConnection().runPlayerServiceCommand(runnable);
	}

	protected View findViewById(int id) {
		// Needs a created view. Because a rebuild replaces the views, look them up again after
		// onConfigurationChanged.
		return getView().findViewById(id);
	}

	public void onStop() {
		super.onStop();
		logStageEvent("onStop");

		// Visibility follows stop and start, not dialog show and dismiss.
		mVisibilityStateManager.handleHideInternal(this);
	}

	public void onStart() {
		super.onStart();
		logStageEvent("onStart");

		mVisibilityStateManager.handleShowInternal(this);
	}

	@Override
	public void onDestroy() {
		logStageEvent("onDestroy");
		super.onDestroy();
		// The requested fragment should be cleared before destruction; otherwise it is logged as
		// an error.
		if (mRequestedFragment != null) {
			Log.e("NON EMPTY REQUESTED FRAGMENT " + mRequestedFragment);
		}
	}


	public void onDestroyView() {
		logStageEvent("onDestroyView");
		super.onDestroyView();
	}


	@Override
	public void onFragmentShow() {
		Log.v(">>FV AbsFragment onFragmentShow() " + getAnalyticsScreenName() + " " + getClass().getSimpleName());
		// Each show is reported to analytics when a screen is defined.
		onFragmentShowAnalytics();
	}


	@Override
	public void onFragmentHide() {
		Log.v(">>FV AbsFragment onFragmentHide() " + getAnalyticsScreenName() + " " + getClass().getSimpleName());
	}

	protected PelvaZoAnalytics getAnalytics() {
		return getFragmentActivity().getAnalyticsWrapper();
	}

	protected void onFragmentShowAnalytics() {
		PelvaZoAnalytics.TwAnalyticScreen screen = getAnalyticsScreen();
		// Subclasses that return no screen are never tagged.
		if (screen != null) {
			getAnalytics().tagScreen(screen);
		}
	}

	protected void logSimpleEvent(String eventString) {
		PelvaZoAnalytics.TwAnalyticScreen screen = getAnalyticsScreen();
		if (screen != null) {
			// The screen name goes in the first argument, with a null third argument and -1 as the
			// value.
			getAnalytics().logEvent(screen.toString(), eventString, null, -1L);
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


	@Override
	public String getAnalyticsScreenName() {
		PelvaZoAnalytics.TwAnalyticScreen screen = getAnalyticsScreen();
		// Null when the subclass defines no analytics screen.
		return screen != null ? screen.toString() : null;
	}

	@Override
	public FragmentResult getFragmentResult() {
		return mResult;
	}

	@Override
	public void setFragmentResult(FragmentResult result) {
		mResult = result;
	}


	private void logStageEvent(String msg) {
		if (LOG_STAGE_EVENT) {
			Log.d(">>fragment_stages " + msg + " class=" + this.getClass().getSimpleName());
		}
	}

}
