/*
 * Minimal activity that registers itself with MemoryLeaksManager and shows the dummy_activity
 * layout, with no other behaviour.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.lyricplayer.android.R;

public class DummyActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		MemoryLeaksManager.getInstance().monitorObject(this);

        setContentView(R.layout.dummy_activity);

    }
}
