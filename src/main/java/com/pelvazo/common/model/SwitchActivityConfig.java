/*
 * Collects the options for one screen switch in a fluent builder. Each setter stores a tag, bundle
 * or flag and returns this so that calls can be chained, and each getter reads the value back
 * unchanged. By default history is cleared and the animation is shown, every other flag is off,
 * and the tags and bundle are null. The restoring-state and close-same-previous setters return
 * nothing, so they cannot sit inside a chain.
 */
package com.pelvazo.common.model;

import android.os.Bundle;

public class SwitchActivityConfig {
	private String mTabTag = null;
	private String mActivityTag = null;
	private Bundle mBundle = null;
	private boolean mGoingBack = false;
	/**
	 * Defaults to true, so a switch clears history unless a caller passes false.
	 */
	private boolean mClearHistory = true;
	private boolean mShowAnimation = true;
	private boolean mFinishOnLeave = false;
	private boolean mSingleInstance = false;
	private boolean mRestoringState = false;
	private boolean mCloseSamePrevious = false;
	// when unset, the going-back animation follows mGoingBack
	private boolean mGoingBackAnim = false;
	
	public SwitchActivityConfig setTabTag(String tag) {
		mTabTag = tag;
		return this;
	}
	
	public String getTabTag() {
		return mTabTag;
	}
	
	public SwitchActivityConfig setActivityTag(String tag) {
		mActivityTag = tag;
		return this;
	}
	
	public String getActivityTag() {
		return mActivityTag;
	}
	
	public SwitchActivityConfig setBundle(Bundle bundle) {
		mBundle = bundle;
		return this;
	}
	
	public Bundle getBundle() {
		return mBundle;
	}
	
	public SwitchActivityConfig setGoingBack(boolean value) {
		mGoingBack = value;
		return this;
	}
	
	public boolean isGoingBack() {
		return mGoingBack;
	}
	
	public SwitchActivityConfig setClearHistory(boolean value) {
		mClearHistory = value;
		return this;
	}
	
	public boolean isClearHistory() {
		return mClearHistory;
	}
	
	public SwitchActivityConfig setShowAnimation(boolean value) {
		mShowAnimation = value;
		return this;
	}
	
	public boolean isShowAnimation() {
		return mShowAnimation;
	}
	
	public SwitchActivityConfig setGoingBackAnimation(boolean value) {
		mGoingBackAnim = value;
		return this;
	}
	
	public boolean isGoingBackAnimation() {
		// Returns true when either the explicit animation flag or mGoingBack is set, so passing
		// false to setGoingBackAnimation cannot turn the animation off for a going-back switch:
		// goingBack=true with goingBackAnim=false still yields true.
		return (mGoingBackAnim ? mGoingBackAnim : mGoingBack);
	}
	
	/**
	 * When leaving this activity, should it be finished? 
	 */
	public SwitchActivityConfig setFinishOnLeave(boolean value) {
		mFinishOnLeave = value;
		return this;
	}
	
	public boolean isFinishOnLeave() {
		return mFinishOnLeave;
	}
	
	/**
	 * When launching this activity, should it launch as a singleton?
	 */
	public SwitchActivityConfig setSingleInstance(boolean value) {
		mSingleInstance = value;
		return this;
	}
	
	public boolean isSingleInstance() {
		return mSingleInstance;
	}
	
	/**
	 * Marks this request as part of an ongoing state restore.
	 * @param value
	 */
	public void setRestoringState(boolean value) {
		mRestoringState = value;
	}
	
	public boolean isRestoringState() {
		return mRestoringState;
	}
	
	public void setCloseSamePrevious(boolean value) {
		mCloseSamePrevious = value;
	}
	
	public boolean isCloseSamePrevious() {
		return mCloseSamePrevious;
	}
}
