/*
 * Package-private base for artist screens embedded as tab children, following the same pattern as
 * the album base but built on this package's AbsActivity, so its analytics events come from that
 * class's onPause and onResume.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.tabs.TabChildActivityHandleBackButton;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;

abstract class AbsArtistActivity extends AbsActivity implements TabChildActivityHandleBackButton {
    
    protected int mLayoutResId;
    ArtistInfo mArtistInfo;
    protected String mTag;
    
    protected final String mPackageName = this.getClass().getPackage().getName();  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
        
        // mLayoutResId must be set by the subclass before super.onCreate runs.
        setContentView(mLayoutResId);
    }
    
    /**
     * Intercepts the back button pressed event
     * Returns true if the event was handled
     * 
     * It's embedded into a calling Activity.
     */
    public boolean handleBackButton() {
        // The parent must be an ArtistActivity, or the cast throws.
        ArtistActivity artistActivity = (ArtistActivity) getParent();
        return artistActivity.handleBackButton();
    }
    
    /**
     * Forwards the key event to the parent tabbed activity first
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The parent SmpTabbedActivity sees the key first; returning true there consumes it.
        if (((SmpTabbedActivity) getParent()).onKeyDown(keyCode, event)) {
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
