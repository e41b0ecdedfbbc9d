/*
 * Edit-text preference whose dialog always opens with the soft keyboard shown and the window
 * panned so the field stays visible; the constructors only pass through so the class can be
 * inflated from XML.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.WindowManager;

/**
 * 
 * Standard preference edit text
 * 
 *
 */
public class TwEditTextPreference extends EditTextPreference {

	/**
	 * Make sure the soft keyboard is shown when the dialog is shown.
	 */
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		// Must come after super.showDialog, because the dialog only exists once the base class has
		// created it.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	public TwEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TwEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwEditTextPreference(Context context) {
		super(context);		
	}

}
