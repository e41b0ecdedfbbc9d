/*
 * Base class for fragments that show one ModuleData item, which is carried as a Serializable in
 * the bundle built by makeArguments. onCreate takes the module from saved state when there is any,
 * and otherwise from the arguments. onSaveInstanceState writes the current module back under the
 * same key, so a module swapped in by reuseWithModuleData survives recreation. Notification reads
 * and clears go to the held module and do nothing when there is none.
 */
package com.pelvazo.lyricplayer.android.player.module;

import android.os.Bundle;

import com.pelvazo.common.twapi.model.ModuleData;
import com.pelvazo.lyricplayer.android.common.activity.AbsFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.NotificationProvider;

public abstract class ModuleFragment extends AbsFragment implements NotificationProvider {
	
	private static final String ARG_MODULE_DATA = "moduleData";

	private ModuleData mModule;
	
	public static Bundle makeArguments(ModuleData module) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_MODULE_DATA, module);
		return bundle;
	}
	
	public static ModuleData getModuleDataFromArguments(Bundle arguments) {
		return (ModuleData)arguments.getSerializable(ARG_MODULE_DATA);
	}
	
	/**
	 * Returns false here, so a fragment is not reused unless a subclass overrides this.
	 */
	public boolean canReuseWithModuleData(ModuleData next) {
		return false;
	}
	
	/**
	 * Throws IllegalStateException when the fragment is not attached; only the field changes here
	 * and no view is redrawn.
	 */
	public void reuseWithModuleData(ModuleData module) {
		if (!isAdded()) {
			throw new IllegalStateException();
		}
		
		mModule = module;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mModule = (ModuleData)savedInstanceState.getSerializable(ARG_MODULE_DATA);
		} else {
			Bundle arguments = getArguments();
			if (arguments != null) {
				mModule = (ModuleData)arguments.getSerializable(ARG_MODULE_DATA);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ARG_MODULE_DATA, mModule);
	}
	
	protected ModuleData getModuleData() {
		return mModule;
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return null;
	}

	@Override
	public String getNotification() {
		String notification = null;
		if (mModule != null) {
			notification = mModule.getNotification();
		}
		return notification;
	}

	@Override
	public void clearNotification() {
		if (mModule != null) {
			mModule.clearNotification();
		}
	}
}
