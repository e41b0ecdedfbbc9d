/*
 * A tabbed shell that opens directly on the customization section. Tab header taps and search
 * start the main activity, with the header id or a search intent, and then finish this shell, so
 * it does not stay behind them on the back stack.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.SkinUtils;

public class PreferenceTabsActivity extends SmpTabbedActivity {

	/**
	 * Carries the section name prefs_customize under set_tab, the same section this shell opens
	 * itself.
	 */
	public static Intent getLaunchIntent(final Context context) {
		final Intent intent = new Intent(context, AbsMainActivity.getMainActivityClass());
		intent.putExtra("set_tab", "prefs_customize");
		return intent;
	}

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Applied before the layout is set, so the views it inflates use the skin.
        SkinUtils.setupSkin(this);
        
        setContentView(R.layout.tabbed);

        initLayout();
        
		// show the customization tab
		this.switchMinorSection("prefs_customize");
    }

	@Override
	protected void onTabHeaderClicked(View view) { 
		final Intent intent = new Intent(this, AbsMainActivity.getMainActivityClass());
		final Bundle args = new Bundle();
		// The id of the tapped header view is passed as major_id for the main activity to pick the
		// tab.
		args.putInt("major_id", view.getId());
		
		startActivity(intent.putExtras(args));
		finish();
	}

	@Override
	protected void onTabMenuItemSelected(long menuItemId) { }

	@Override
	protected void initSearch(Bundle args) {
		startActivity(AbsMainActivity.getSearchIntent(this));
		finish();
	}
}
