package com.pelvazo.lyricplayer.android.common;

import android.app.Activity;
import android.app.Dialog;

/**
 * Factory for managing the upgrade process for one-time events (i.e. first time your client
 * is run on a new major release of the Android client).
 * 
 */
abstract public class AbsUpgradeFactory
{
	/*
	 * Constants for Dialog IDs
	 */
	public static final int UPGRADE_DIALOG= 2763542;
	
	/**
	 * Singleton shared by every caller; holds no Activity of its own until init is called on it.
	 */
	private static AbsUpgradeFactory mInstance = null;
	private Activity mActivity = null;
	
	/**
	 * Get the upgrade factory instance
	 */
	public static AbsUpgradeFactory getInstance() {
		// Not synchronized, so two threads racing here could each create an instance and the last
		// assignment wins.
		if (mInstance == null) {
			try {
				// Loaded by name so this class compiles without the concrete subclass; if that
				// class is absent the lookup fails below.
				Class<?> factoryClass = Class.forName("com.pelvazo.lyricplayer.android.common.UpgradeFactory");
				mInstance = (AbsUpgradeFactory)factoryClass.newInstance();
			} catch (Exception e) {
				// Any lookup, instantiation or cast failure surfaces as an AssertionError with no
				// cause attached.
				throw new AssertionError();
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Initialize the instance with a reference to the Activity using it
	 */
	public void init(Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * Get the reference to the Activity
	 */
	protected Activity getActivity() {
		return mActivity;
	}
	
	/**
	 * Destroy the factory
	 */
	public void destroy()
	{
		mActivity = null;
		// Clearing the static makes the next getInstance build a fresh factory, which needs init
		// again before getActivity is non-null.
		mInstance = null;
	}
	
	/**
	 * Start the upgrade support in the inheriting implementation
	 */
	abstract public boolean performUpgrade();
	
	/**
	 * Get the created Dialog for performing the Preferences upgrade
	 */
	abstract public Dialog getUpgradeDialog();
	
	/**
	 * Clear the Dialog reference
	 */
	abstract public void endUpgrade();
}
