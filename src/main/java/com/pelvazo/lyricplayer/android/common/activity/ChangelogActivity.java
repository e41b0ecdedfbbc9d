/*
 * Displays the changelog string resource in a text view and registers itself with
 * MemoryLeaksManager on creation. The onStart and onStop overrides only call the superclass.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.lyricplayer.android.R;

public class ChangelogActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changelog);
		MemoryLeaksManager.getInstance().monitorObject(this);
        
		TextView tv = (TextView)findViewById(R.id.changes);
		tv.setText(R.string.changelog);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
