/*
 * Activity whose onCreate only registers the new instance with the shared MemoryLeaksManager, and
 * whose static show entry points each take a Context and return without doing anything.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.pelvazo.common.MemoryLeaksManager;

public class LocationLookupActivity extends Activity {
	
    private final static String INTENT_COUNTRY = "country";
    private final static String INTENT_STATE = "state";
    private final static String INTENT_CITY = "city";
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
	}
    
    public static void showForCity(Context ctx) {
    	
    }

    public static void showForState(Context ctx) {
    	
    }
    
    public static void showForCounty(Context ctx) {
    	
    }
    
}
