/*
 * Shows a list of external radio app rows, each tagged with a fixed ID, and turns a click on a row
 * into an action for that ID. onCreate asks ExternalRadioAppHelper once which apps are installed
 * and caches the answers in three boolean fields. Those flags pick each row's label and, later in
 * onListItemClick, decide between launching the app and searching for it. The RHAPSODY_ID and
 * SLACKER_ID rows are added only when VerizonUtils.isVerizonMode is true, while the MOG_ID row is
 * always added.
 */
package com.pelvazo.lyricplayer.android.radio;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.IconifiedListAdapter;
import com.pelvazo.lyricplayer.android.common.SkinUtils;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsListActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;

public class OnDemandListActivity extends AbsListActivity {
	
	@Override
	protected String getCodeName() {
		// Passed as the screen code to TwAnalytics.logSimpleEvent in onListItemClick.
		return "10";
	}
    
    /**
     * Set once in onCreate, so an app installed or removed while this activity is alive is not
     * noticed until the activity is created again.
     */
    private boolean mSlackerInstalled = false;
    private boolean mRhapsodyInstalled = false;
    private boolean mMogInstalled = false;
    
    private ExternalRadioAppHelper mRadioAppHelper;
     
	/**
	 * Given to each IconifiedListAdapter.ListItem and matched against the id argument in
	 * onListItemClick, so the three values must stay distinct and must match the case labels.
	 */
	private static final int SLACKER_ID = 1;
	private static final int RHAPSODY_ID = 2;
	private static final int MOG_ID = 3;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		SkinUtils.setupSkin(this);
        // Monitor this object for memory leaks
        MemoryLeaksManager.getInstance().monitorObject(this);
        
        setContentView(R.layout.list_activity);
        
        IconifiedListAdapter lla = new IconifiedListAdapter(this);
		
		mRadioAppHelper = new ExternalRadioAppHelper(this);
		mSlackerInstalled = mRadioAppHelper.isSlackerInstalled();
		mRhapsodyInstalled = mRadioAppHelper.isRhapsodyInstalled();
		mMogInstalled = mRadioAppHelper.isMogInstalled();
		        
        // In this mode the rows are RHAPSODY_ID, then SLACKER_ID, then MOG_ID; otherwise the list
        // holds only the MOG_ID row.
        if(VerizonUtils.isVerizonMode(this)){
        	if(mRhapsodyInstalled){
	    		lla.addItem(new IconifiedListAdapter.ListItem(this, R.drawable.icon_streaming_rhapsody, getString(R.string.rhapsody_app_name), RHAPSODY_ID));
	    	}else{
	    		lla.addItem(new IconifiedListAdapter.ListItem(this, R.drawable.icon_streaming_rhapsody, getString(R.string.rhapsody_not_installed_app_name), RHAPSODY_ID));
	    	}
	    	if(mSlackerInstalled){
	    		lla.addItem(new IconifiedListAdapter.ListItem(this, R.drawable.icon_streaming_slacker, getString(R.string.slacker_app_name), SLACKER_ID));
	    	}else{
	    		lla.addItem(new IconifiedListAdapter.ListItem(this, R.drawable.icon_streaming_slacker, getString(R.string.slacker_not_installed_app_name), SLACKER_ID));
	    	}
        }
    	// The icon is the same either way; only the label changes, between open_mog and
    	// register_for_mog.
    	if(mMogInstalled){
    		lla.addItem(new IconifiedListAdapter.ListItem(this, R.drawable.icon_streaming_mog, 
    				getString(R.string.open_mog), MOG_ID));
    	}else{
    		lla.addItem(new IconifiedListAdapter.ListItem(this, R.drawable.icon_streaming_mog, 
    				getString(R.string.register_for_mog), MOG_ID));
    	}
        setListAdapter(lla);        
    }
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        String actionName = null;
        // The long id is cast to int for the switch; an id other than the three constants matches
        // no case, so nothing runs and nothing is logged.
        switch((int)id){
        	case SLACKER_ID:
	    		if(mSlackerInstalled){
	    			mRadioAppHelper.startEmptyMakeRadioSlacker();
	    		}else{
	    			mRadioAppHelper.searchSlacker();
	    		}
        		break;
	    	case RHAPSODY_ID:
	    		if(mRhapsodyInstalled){
	    			mRadioAppHelper.startEmptyMakeRadioRhapsody();
	    		}else{
	    			mRadioAppHelper.searchRhapsody();
	    		}
        		break;
	    	case MOG_ID:
	    		if(mMogInstalled){
			    	actionName = "streaming_open_";
			    	mRadioAppHelper.startMog();
	    		}else{
	    			((ActivityController) getParent()).setCurActivity("mog");
	    			return;
	    		}
        		break;
        }
        // Only the branch for an installed MOG_ID app sets actionName, so that is the only click
        // that gets logged.
        if(actionName != null){
        	TwAnalytics.getInstance().logSimpleEvent(this, getCodeName(), actionName);
        }
    }
}
