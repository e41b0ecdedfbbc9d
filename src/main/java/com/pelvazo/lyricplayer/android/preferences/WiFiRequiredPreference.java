/*
 * A checkbox preference that forces itself checked whenever the preference it depends on disables
 * it, so a disabled box is left checked.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class WiFiRequiredPreference extends CheckBoxPreference {

	public WiFiRequiredPreference( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
	
	@Override
	public void onDependencyChanged( Preference dependency, boolean disabled ) {
		// The value is set before super applies the disabled state.
		if ( disabled ) {
			//automatically check the dependent preference
			setChecked( true );
		}
		
		super.onDependencyChanged( dependency, disabled );
	}
}
