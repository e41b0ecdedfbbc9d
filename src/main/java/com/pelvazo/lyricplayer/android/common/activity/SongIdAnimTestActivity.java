/*
 * Displays a single RockinPelvaZoView, scaled to 130 by 135 units, inside a full-screen
 * RelativeLayout, with no other views, state or input handling.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.lyricplayer.android.views.RockinPelvaZoView;

public class SongIdAnimTestActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        RelativeLayout main = new RelativeLayout(this);

        main.setLayoutParams(new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT));
        
 		RockinPelvaZoView head = new RockinPelvaZoView(this);
		// Both sizes go through getScaledPixels, so the view keeps its on-screen size across
		// screen densities.
		main.addView(head, 
				new ViewGroup.LayoutParams(
						AndroidUtils.getScaledPixels(this, 130),
						AndroidUtils.getScaledPixels(this, 135)));
		
		setContentView(main);
		
	}

}
