/*
 * Shows a progress panel in place of another view and restores that view afterwards. The panel
 * starts GONE with its optional text set; show brings it to the front and hides the replaced view,
 * and hide reverses both steps.
 */
package com.pelvazo.lyricplayer.android.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.lyricplayer.library.R;

public class ProgressZone {

    ViewGroup mDisplay; 
    private TextView mText;
    private View mInsteadView;
    
    public ProgressZone(ViewGroup display, String text) {
        mDisplay = display;
        // Hidden from construction, so the panel appears only after show.
        mDisplay.setVisibility(View.GONE);
        mText = (TextView)mDisplay.findViewById(R.id.progress_text);
        if(mText != null) {
            mText.setText(text);
        }
    }
    
    /**
     * The view is remembered so hide can restore it; passing null only shows the panel.
     */
    public void show(View view) {
        mInsteadView = view;
        mDisplay.setVisibility(View.VISIBLE);
        mDisplay.bringToFront();
        if (mInsteadView != null) {
            mInsteadView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Restores the view from the last show call; a second hide just sets the views visible and
     * gone again.
     */
    public void hide() {
        if (mInsteadView != null) {
            mInsteadView.setVisibility(View.VISIBLE);
        }
        mDisplay.setVisibility(View.GONE);
    }

    /**
     * Reads the panel's real visibility instead of a stored flag, so outside changes to it are
     * reflected.
     */
    public boolean isVisible() { 
        return mDisplay.getVisibility() == View.VISIBLE;
    }
    
}
