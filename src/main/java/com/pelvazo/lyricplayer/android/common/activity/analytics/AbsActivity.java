/*
 * Base activity that reports entering and leaving a screen to TwAnalytics under the subclass's
 * getCodeName, and after each resume offers a tip dialog from a lazily built TipsList. The dialog
 * is created and refreshed through the managed-dialog callbacks, which delegate to that list. It
 * is rebuilt when the hosting parent reports a configuration change. Menu, back and search keys
 * are first offered to a parent ActivityController.
 */
package com.pelvazo.lyricplayer.android.common.activity.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.pelvazo.common.Log;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.TabChildConfigHandler;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.cache.DataCacheLoaderProvider;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;
import com.pelvazo.lyricplayer.android.tips.AbsTip;
import com.pelvazo.lyricplayer.android.tips.TipsList;

public abstract class AbsActivity extends Activity implements TabChildConfigHandler, DataCacheLoaderProvider {
	
	/**
	 * Stays null until prepareTipsList returns a list; because this class's prepareTipsList
	 * returns null, subclasses that don't override it never show tips.
	 */
	private TipsList mTipsList;
	
	@Override
	protected void onPause() {
		Log.d("PelvaZo", "Analytics::leavingScreen " + getCodeName());
		
		TwAnalytics.getInstance().leavingScreen(this, getCodeName());
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d("PelvaZo", "Analytics::enteredScreen " + getCodeName());
		
		TwAnalytics.getInstance().enteredScreen(this, getCodeName());
		
		super.onResume();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after the resume has finished, so a tip dialog only appears once the activity is
		// fully resumed.
		showNextScreenTipIfNeeded();
	}
	
	protected TipsList prepareTipsList() {
		return null;
	}
	
	protected void showNextScreenTipIfNeeded() {
		if (null == mTipsList) {
			mTipsList = prepareTipsList();
		}
		if (null != mTipsList) {
			// The tip itself is not kept; showDialog leads to onCreateDialog and onPrepareDialog,
			// which both ask mTipsList to build and fill the dialog.
			AbsTip tip = mTipsList.getTipForDisplay(this);
			if (null != tip) {
				showDialog(R.id.dialog_tips);
			}
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
    	if (null != mTipsList && R.id.dialog_tips == id) {
    		return mTipsList.onCreateDialog(this);
    	} else {
    		return super.onCreateDialog(id);
    	}
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	if (null != mTipsList && R.id.dialog_tips == id) {
    		// The cast assumes mTipsList.onCreateDialog returned a TipDialog for this id.
    		mTipsList.onPrepareDialog(this, (TipDialog)dialog);
    	} else {
    		super.onPrepareDialog(id, dialog);
    	}
    }
	
	protected abstract String getCodeName();

	/** The app's data cache; this screen's remote image views take their loaders from it. */
	@Override
	public DataCache getDataCache() {
		return ((LyricPlayerLib) getApplication()).getDataCache();
	}
	
	@Override
	public boolean onSearchRequested() {
		Log.v("AbsActivity: onSearchRequested");
		Activity parent = getParent();
		// Search is only forwarded when the parent is an ActivityController; a standalone activity
		// refuses the request by returning false.
		if (null != parent && parent instanceof ActivityController)	{
			return ((ActivityController) parent).appSearch();
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_SEARCH:
				Log.v("AbsActivity: onKeyDown, key catched: " + keyCode);
				Activity parent = this.getParent();
				// A key the parent consumes stops here; otherwise the default handling runs. With
				// no parent at all, the search key is consumed and never reaches super.
				if (null != parent)
				{
					if (parent instanceof ActivityController)
					{
						 if (((ActivityController)parent).onKeyDown(keyCode, event))
							 return true;
					}
				}
				else
				{
					if (KeyEvent.KEYCODE_SEARCH == keyCode)
						return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onParentConfigChanged(Configuration newConfig) {
		
		if (null != mTipsList && mTipsList.isDialogActive()) {
			// Removing first discards the cached dialog, so showDialog calls onCreateDialog again
			// and the tip is rebuilt for the new configuration.
			removeDialog(R.id.dialog_tips);
			showDialog(R.id.dialog_tips);
		}
	}
}
