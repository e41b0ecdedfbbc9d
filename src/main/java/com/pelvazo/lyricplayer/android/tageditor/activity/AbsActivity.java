/*
 * Base for tag-editor screens hosted in a tab layout: it places tab content above the tab holder
 * and reports every visit to analytics, entering on resume and leaving on pause, keyed by the
 * subclass's getCodeName. Subclasses inherit shared state fields and the click and media-scanner
 * callback roles.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvazo.common.Log;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.tageditor.common.ID3TagInfo;

/**
 * Reports screen enter/leave events to analytics
 */
public abstract class AbsActivity extends TabHostActivity 
    implements View.OnClickListener, MediaScannerConnection.MediaScannerConnectionClient {

    public static final String COMPONENT_PACKAGE = "com.pelvazo.lyricplayer.android";

    protected MediaScannerConnection mConnection;
    
    protected Bundle mBundle;
    /**
     * Resolved from the runtime class, not from AbsActivity, so it names the concrete subclass's
     * package.
     */
    protected final String mPackageName = this.getClass().getPackage().getName();
    protected int mHistoryType = -1;
    protected int mId;
    protected ID3TagInfo mTagInfo;
    
    /**
     * Places the tab content above the tab holder, filling the parent
     */
    @Override
    protected ViewGroup.LayoutParams getTabContentLayoutParams() {
        // Content fills the parent but is bounded below by the tab holder, so getTabHolder must
        // have a view id for the ABOVE rule to resolve.
        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.ABOVE, getTabHolder().getId());
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return p;
    }
    
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        // Leave and enter events are paired on pause and resume, so each subclass must return the
        // same code name every time.
        Log.d("PelvaZo", "Analytics::leavingScreen " + getCodeName());
        
        TwAnalytics.getInstance().leavingScreen(this, getCodeName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("PelvaZo", "Analytics::enteredScreen " + getCodeName());
        
        TwAnalytics.getInstance().enteredScreen(this, getCodeName());
        super.onResume();
    }   
    
    /**
     * Screen key sent with both analytics events; it is called on every pause and resume.
     */
    protected abstract String getCodeName();     
}
