/*
 * Cycles a string array through a TextSwitcher, one entry every mDelay ms, by posting itself as a
 * Runnable on the view's message queue. run shows the current entry, moves the index on, wraps it
 * back to zero and posts itself again. Window focus starts and stops the cycle, and setText
 * restarts it from the first entry. makeView supplies the white, size-16 TextViews that the
 * switcher animates between.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 	Provides a TextView that will cyclicly display the strings in a string array
 */
public class TextArraySwitcher extends TextSwitcher implements Runnable, ViewSwitcher.ViewFactory  {

    private Context mCtx;
    private String[] mStrings;
    private int mIndex;
    /**
     * Pause in milliseconds between entries; setDelay takes effect from the next posting.
     */
    private long mDelay = 4500;
    private int mTextSize = 16;
    
    public TextArraySwitcher(Context context, AttributeSet attrs){
        super(context, attrs);
        mCtx = context;
        setFactory(this);
    }
    
    public void setText(String[] strings){
        stopUpdateThread();
        mStrings = strings;
        mIndex = 0;
        startUpdateThread();
    }
    
    public void setAnimations(int in_id, int out_id){
        setInAnimation(AnimationUtils.loadAnimation(mCtx, in_id));
        setOutAnimation(AnimationUtils.loadAnimation(mCtx, out_id));
    }
    
    public void setDelay(long d){
        mDelay = d;
    }
    private synchronized void stopUpdateThread(){
        removeCallbacks(this);
    }
    /**
     * Removing pending callbacks before posting keeps at most one run queued, so repeated starts
     * cannot make the cycle run faster.
     */
    private synchronized void startUpdateThread(){
        removeCallbacks(this);
        post(this);
    }
    
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
            startUpdateThread();
        else
            stopUpdateThread();
    }
    /**
     * A null or empty array ends the loop because run does not post itself again. With three
     * strings it shows indices 0, 1 and 2, and then index 3 resets to 0.
     */
    public void run(){
        if(mStrings != null && mStrings.length > 0){
            if(mIndex > mStrings.length-1)
                mIndex = 0;
            super.setText(mStrings[mIndex++]);
            postDelayed(this, mDelay);
        }
    }
    
    /**
     * ViewFactory Interface
     */
    public View makeView() {
        TextView tv = new TextView(mCtx);
        tv.setTextSize(mTextSize);
        tv.setTextColor(Color.WHITE);
        return tv;
    }
    
}
