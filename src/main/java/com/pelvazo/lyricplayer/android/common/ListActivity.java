/*
 * List screen base class that sends the back key to the hosting parent activity instead of letting
 * the platform finish this screen.
 */
package com.pelvazo.lyricplayer.android.common;

import android.view.KeyEvent;

import com.pelvazo.lyricplayer.android.AbsMainActivity;

/** 
 * Extended list activity that enables going back to the parent instead of
 * finishing itself. 
 * 
 */
public abstract class ListActivity extends android.app.ListActivity
{	
	/**
	 * The activity must be hosted inside an AbsMainActivity parent, because the cast fails
	 * otherwise.
	 */
	protected void goBack()
	{
		((AbsMainActivity) getParent()).goBack();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean retval = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// this is overridding the behavior of the activity to call the parent class
        	goBack();
        	// Returning true marks the key as consumed, so the default back handling never runs.
        	retval = true;
        }
        else
        {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }	
}
