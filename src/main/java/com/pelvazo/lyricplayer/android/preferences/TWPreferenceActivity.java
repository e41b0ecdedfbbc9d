/*
 * Base for preference screens shown inside the app's tab host: each one registers with the leak
 * monitor and uses the shared list_activity layout. Back, menu and search keys go to the parent
 * ActivityController first.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsPreferenceActivity;

/**
 * 
 * Intended to be an abstract super class for all preference activity that are part of the 
 * app tab structure.
 * 
 * This is used to catch back, menu and search key presses so we can send them to the parent 
 * activity (tab activity)  
 * 
 *
 */

public abstract class TWPreferenceActivity extends AbsPreferenceActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
		// Called after super.onCreate, so every subclass gets this layout before it adds its
		// preferences.
		setContentView(R.layout.list_activity); 
	}
	
    /**
     * Back, menu and search keys are offered to the parent {@link ActivityController} first;
     * if it does not handle them they are processed as normal.
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
        	Log.v("TWPreferenceActivity: onKeyDown, key catched: " + keyCode);
        	Activity p = getParent(); 
        	// Without an ActivityController parent, for example when started on its own, the key
        	// goes straight to the normal handling.
        	if ( p != null && p instanceof ActivityController) {
	        	ActivityController ac = (ActivityController)p;
	        	rv = ac.onKeyDown(keyCode, event);
	        	
	        	// If the parent handled the key, stop here; otherwise control falls through into
	        	// default on purpose, and rv is replaced by the normal result.
	        	if (rv) {
	        		break;
	        	}
        	}
			
		default:
			//all keys that we do not handle are forwarded as normal 
			rv = super.onKeyDown(keyCode, event);
			break;
		}
		return rv;
	}    
}
