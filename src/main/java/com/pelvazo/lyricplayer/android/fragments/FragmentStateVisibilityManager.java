package com.pelvazo.lyricplayer.android.fragments;

import android.os.Bundle;

import com.pelvazo.lyricplayer.android.viewpager.IVisibilityListener;

/**
 * Tracks the visibility state of a Fragment so that show/hide callbacks are
 * only delivered on actual changes. Visibility can be forced from outside, in
 * which case internal show calls are ignored.
 */
public class FragmentStateVisibilityManager {

	private static final String KEY_VISIBILITY_MANAGER_HANDLED = "fragment_state_visibility_manager_handled";
	/**
	 * NOT_INITIALIZED differs from HIDDEN: the first hide still fires onFragmentHide.
	 */
	private enum VisibleState {NOT_INITIALIZED, SHOWN, HIDDEN}

	private boolean mHandleVisibilityOutside = false;
	private VisibleState mCurrentState = VisibleState.NOT_INITIALIZED;
	
	public boolean isHandleVisibilityOutside() {
		return mHandleVisibilityOutside;
	}
	public void setHandleVisibilityOutside(boolean handleVisibilityOutside) {
		this.mHandleVisibilityOutside = handleVisibilityOutside;
	}
	
	/**
	 * Show fires only on a change from a non-shown state; while forced from outside, internal
	 * shows are ignored.
	 */
	private void handleShow(IVisibilityListener fragment, boolean internal)
	{
		if (!isShown()) {
			if (internal && mHandleVisibilityOutside) {
				// only handle outside force visibility
				return;
			}
			// if the stuff before didn't exit we got a go for being shown
			mCurrentState = VisibleState.SHOWN;
			fragment.onFragmentShow();
		} 
	}
	
	public void handleShowInternal(IVisibilityListener fragment)
	{
		handleShow(fragment, true);
	}
	public void handleShowExternal(IVisibilityListener fragment)
	{
		handleShow(fragment, false);
	}
	
	public boolean isShown(){
		return VisibleState.SHOWN == mCurrentState;
	}
	
	
	/**
	 * Hide fires at most once per change; an internal hide is ignored while forced from outside
	 * unless the fragment is currently shown.
	 */
	private void handleHide(IVisibilityListener fragment, boolean internal)
	{
		if (VisibleState.HIDDEN == mCurrentState) {
			return;
		}
		if (internal && mHandleVisibilityOutside && !isShown()) {
			// only handle outside force visibility, unless previously shown
			return;
		}
		fragment.onFragmentHide();
		mCurrentState = VisibleState.HIDDEN;
	}
	
	public void handleHideExternal(IVisibilityListener fragment)
	{
		handleHide(fragment, false);
	}

	public void handleHideInternal(IVisibilityListener fragment)
	{
		handleHide(fragment, true);
	}
	

	/**
	 * Only the outside-handling flag is persisted; after restore, visibility begins as
	 * NOT_INITIALIZED again.
	 */
	public void saveState(Bundle outState) {
		if (outState != null) {
			outState.putBoolean(KEY_VISIBILITY_MANAGER_HANDLED, isHandleVisibilityOutside());
		}
	}
	public void restoreState(Bundle savedInstanceState) {
		// Keeps the current flag when the key is absent.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_VISIBILITY_MANAGER_HANDLED)) {
			setHandleVisibilityOutside(savedInstanceState.getBoolean(KEY_VISIBILITY_MANAGER_HANDLED));
		}
	}
}
