/*
 * Checkbox preference with a single CheckBox that is moved into each bound row's widget frame. The
 * box is kept in sync with the preference manager's boolean for this preference's key.
 */
package com.pelvazo.lyricplayer.android.preferences.v11compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelvazo.lyricplayer.library.R;

public class TWCheckBoxPreference extends TWPreference {

	private transient CheckBox mBox;
	
	public TWCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created once and reused for every bind, so its checked state survives row recycling.
		mBox = new CheckBox(context, attrs);
	}
	
	public void setChecked(boolean isChecked) 
	{
	    mBox.setChecked(isChecked);
	}
	
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        mBox.setEnabled(isEnabled);
    }
	
    @Override
    public View bindView(View convertView, ViewGroup parent) {
        View bindView = super.bindView(convertView, parent);
        
        LinearLayout widgetLayout = (LinearLayout)bindView.findViewById(R.id.widget_frame);
        widgetLayout.removeAllViews();
        // A view can have only one parent, so the box is detached from any earlier row before
        // being added here.
        if (mBox.getParent() != null) {
            ((ViewGroup)mBox.getParent()).removeView(mBox);
        }
        
        widgetLayout.addView(mBox);
        return bindView;
    }
    
    @Override
    public void setPrefsManager(TWPreferenceManager p) {
        super.setPrefsManager(p);
        // The stored value is loaded before the listener is attached, so loading does not write
        // the value back. After that, every change, including calls to setChecked, is saved under
        // the key.
        mBox.setChecked(p.getBoolean(getKey()));
        mBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                getPrefsManager().setBoolean(getKey(), isChecked);
            }});
    
        
    }
}
