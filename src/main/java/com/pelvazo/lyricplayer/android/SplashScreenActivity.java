/*
 * Shows the first-run splash screen. A map from prepareMap fills a placeholder behind the layout,
 * and the progress view and the zoom and my-location buttons are handed to the superclass. Get
 * started simply finishes, while learn more opens InformationActivity and then finishes, so the
 * splash never stays in the back stack.
 */
package com.pelvazo.lyricplayer.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.lyricplayer.android.listeners.AbsListenerMapActivitywPopup;
import com.pelvazo.lyricplayer.android.views.maps.MusicMapPopupView;
import com.pelvazo.lyricplayer.android.views.maps.MusicMapView;

public class SplashScreenActivity extends AbsListenerMapActivitywPopup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before setMap, because the setMap override looks up the map
		// placeholder in it.
		setContentView(R.layout.splash_screen);
		
		setProgressIndicator(findViewById(R.id.progress));
		
		setNavigationButtons(findViewById(R.id.zoom_in), findViewById(R.id.zoom_out), 
				findViewById(R.id.btn_mylocation));

		setMap(prepareMap());

		MemoryLeaksManager.getInstance().monitorObject(this);
		
		((Button) findViewById(R.id.btn_get_started)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		((Button) findViewById(R.id.btn_learn_more)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SplashScreenActivity.this, InformationActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
	}

	@Override
	protected void setMap(MusicMapView map) {
		// After the superclass takes the map, the map is added at index 0 of the placeholder,
		// stretched to fill it, so the placeholder's other children draw over it.
		super.setMap(map);
		//get a reference to the main layout container
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.map_placeholder);
		
		//fill the whole container
		
		RelativeLayout.LayoutParams params = 
		  new RelativeLayout.LayoutParams(
		      RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		//add the map to the layout
		
		mainLayout.addView(map, 0, params);

	}

	/**
	 * Returns null, so this screen supplies no user popup view.
	 */
	protected MusicMapPopupView prepareUserPopup() {
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen only when handleBackButton returns true; otherwise the
			// event goes to the superclass.
			if (handleBackButton()){
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSearchRequested() {
		// disallow user from entering a search at this point
		return false;
	}

	@Override
	protected String getActivityTag() {
		return "notag";
	}

	@Override
	protected String getCodeName() {
		return null;
	}
	
}
