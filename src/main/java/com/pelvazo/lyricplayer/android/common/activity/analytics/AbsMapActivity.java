/*
 * Map-screen base with the same analytics and tip behaviour as the other screen bases. It reports
 * entering and leaving under getCodeName, registers with MemoryLeaksManager in onCreate, and after
 * each resume shows a tip dialog if prepareTipsList supplies one. The default list is null, so map
 * screens show no tips unless a subclass overrides it.
 */
package com.pelvazo.lyricplayer.android.common.activity.analytics;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.tabs.TabChildConfigHandler;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.cache.DataCacheLoaderProvider;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;
import com.pelvazo.lyricplayer.android.tips.AbsTip;
import com.pelvazo.lyricplayer.android.tips.TipsList;

public abstract class AbsMapActivity extends MapActivity implements TabChildConfigHandler, DataCacheLoaderProvider {
	
	private TipsList mTipsList;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MemoryLeaksManager.getInstance().monitorObject(this);
	}
	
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
		showNextScreenTipIfNeeded();
	}
	
	protected TipsList prepareTipsList() {
		return null;
	}
	
	protected void showNextScreenTipIfNeeded() {
		if (null == mTipsList) {
			// With the default null list, this is called again on every resume.
			mTipsList = prepareTipsList();
		}
		if (null != mTipsList) {
			AbsTip tip = mTipsList.getTipForDisplay(this);
			if (null != tip) {
				// The dialog is built and filled by onCreateDialog and onPrepareDialog below, both
				// of which delegate to mTipsList.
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
	public void onParentConfigChanged(Configuration newConfig) {
		
		if (null != mTipsList && mTipsList.isDialogActive()) {
			// Removing then showing forces onCreateDialog to run again, rebuilding an open tip
			// dialog after the parent's configuration change.
			removeDialog(R.id.dialog_tips);
			showDialog(R.id.dialog_tips);
		}
	}
}
