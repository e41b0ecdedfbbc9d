/*
 * List-screen counterpart of the analytics base activity: it reports entering and leaving screens
 * under getCodeName, registers itself with MemoryLeaksManager on creation, counts each resume as a
 * screen use in UserSession, and then offers a tip dialog. Unlike the other bases, its default
 * tips list carries one tip gated by a LowMoreUsageCondition for this screen.
 */
package com.pelvazo.lyricplayer.android.common.activity.analytics;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.UserSession;
import com.pelvazo.common.activity.ListActivity;
import com.pelvazo.common.tabs.TabChildConfigHandler;
import com.pelvazo.lyricplayer.android.LyricPlayerLib;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.cache.DataCacheLoaderProvider;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.TipDialog;
import com.pelvazo.lyricplayer.android.tips.AbsTip;
import com.pelvazo.lyricplayer.android.tips.LowMoreUsageCondition;
import com.pelvazo.lyricplayer.android.tips.ResourceTip;
import com.pelvazo.lyricplayer.android.tips.TipsList;

public abstract class AbsListActivity extends ListActivity implements TabChildConfigHandler, DataCacheLoaderProvider {
	private TipsList mTipsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Usage is recorded before showNextScreenTipIfNeeded, so any tip condition checked there
		// runs after this resume has been counted.
		UserSession.incScreenUsage(this, getCodeName());
		showNextScreenTipIfNeeded();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void showNextScreenTipIfNeeded() {
		if (null == mTipsList) {
			// prepareTipsList here never returns null, so the list is built once and kept for the
			// life of the activity.
			mTipsList = prepareTipsList();	
		}
		if (null != mTipsList) {
			AbsTip tip = mTipsList.getTipForDisplay(this);
			if (null != tip) {
				showDialog(R.id.dialog_tips);
			}
    	}
	}
	
	protected TipsList prepareTipsList() {
		TipsList tips = new TipsList(getCodeName());
		// Any exception while building the tip is logged and the list is still returned, possibly
		// empty, so tips are not retried on later resumes.
		try {
			ResourceTip t = new ResourceTip("12", R.string.tip_12_header, R.string.tip_12_message, R.drawable.tips_find_more_albums);
			t.addCondition(new LowMoreUsageCondition(getCodeName()));
			tips.addTip(t);
		} catch (Exception e) {
			Log.w("TIP: could not add use-more tip to list activity [" + getCodeName() + "]");
		}
		return tips;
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
    		// Relies on mTipsList.onCreateDialog having produced a TipDialog for this id.
    		mTipsList.onPrepareDialog(this, (TipDialog)dialog);
    	} else {
    		super.onPrepareDialog(id, dialog);
    	}
    }
	
	@Override
	public void onParentConfigChanged(Configuration newConfig) {
		
		if (null != mTipsList && mTipsList.isDialogActive()) {
			// removeDialog drops the cached instance, so the following showDialog rebuilds it
			// through onCreateDialog.
			removeDialog(R.id.dialog_tips);
			showDialog(R.id.dialog_tips);
		}
	}
	
	protected abstract String getCodeName();

	/** The app's data cache; this screen's remote image views take their loaders from it. */
	@Override
	public DataCache getDataCache() {
		return ((LyricPlayerLib) getApplication()).getDataCache();
	}
}
