/*
 * Builds a text panel that is paged with buttons. A ScrollView holds a TextView, and beside it
 * sits a vertical column with an up button, a row of tick images and a down button. Dragging is
 * blocked, so the text moves only when a button scrolls it by one page. Styled attributes choose
 * the side of the column, the number of ticks and the background colour. After each page, each
 * layout and each setText, updateScrollProgress hides the controls when the text fits, or else
 * marks the tick that matches the scroll position.
 */
package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.library.R;

public class TextViewCustomScroll extends LinearLayout {

    /**
     * Horizontal position of the control buttons on the scroll bar (left or
     * right)
     * 
     */
    private enum ScrollBarPosition {
        /**
         * Left part of the screen
         */
        LEFT, 
        /**
         * Right part of the screen
         */
        RIGHT
    }
    
    /**
     * Tick count used when the styled attribute at index 1 is absent.
     */
    private static final int DEFAULT_PROGRESS_ELEMENTS_COUNT = 5;
    /**
     * Map from id value to the scroll bar position
     */
    private static final ScrollBarPosition[] sScrollBarPositionArray = new ScrollBarPosition[] {
        ScrollBarPosition.LEFT, ScrollBarPosition.RIGHT
    }; 
    
    /**
     * One tick per progress element; its length equals mScrollProgressElementsCount.
     */
    private ImageView[] mProgressMarks;
    /**
     * Padding that surrounds the TextView element
     */
    private int mTextViewPadding;
    /**
     * Stays null when the attribute is negative, and null takes the right-side branch when the
     * views are added.
     */
    private ScrollBarPosition mScrollPosition;
    private TextView mTextView;
    private int mScrollProgressElementsCount;
    private ScrollView mScrollView;
    private ImageView mBtnImageUp;
    private ImageView mBtnImageDown;

    public TextViewCustomScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attributes are read by position: 0 is the background colour, 1 the tick count, 2 the
        // side.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.TextViewCustomScroll);
        int index = ta.getInt(R.styleable.TextViewCustomScroll_scrollBarPosition, 0);
        if (index >= 0) {
            mScrollPosition = sScrollBarPositionArray[index];            
        }
        
        mScrollProgressElementsCount = ta.getInt(R.styleable.TextViewCustomScroll_progressElementsCount, DEFAULT_PROGRESS_ELEMENTS_COUNT);
        
        
        mScrollView = new ScrollView(context);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);
        
        // A colour value of 0 counts as unset, so the ScrollView keeps its default background.
        int color = ta.getColor(R.styleable.TextViewCustomScroll_scrollBackground, 0);
        ta.recycle();
        if (color != 0) {
            mScrollView.setBackgroundColor(color);
        }
        
        // Consume touch events so the text is scrolled only with the buttons
          mScrollView.setOnTouchListener(new OnTouchListener() {

              // Returning true consumes every touch, so the ScrollView never gets a drag gesture.
              public boolean onTouch(View v, MotionEvent event) {
                  return true;
              }
          });
      
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mTextView = new TextView(context);
        mTextView.setTextAppearance(context, com.pelvazo.lyricplayer.android.R.style.textLyricSmall);
        // Stored because each page step takes this padding off twice, once at the top and once at
        // the bottom.
        mTextViewPadding = AndroidUtils.getScaledPixels(context, 10);
        mTextView.setPadding(mTextViewPadding, mTextViewPadding, mTextViewPadding, mTextViewPadding);
        mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        mScrollView.addView(mTextView, params);
        
        
        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Btn icon
        mBtnImageUp = new ImageView(context);
        mBtnImageUp.setFocusable(false);
        mBtnImageUp.setClickable(true);
        int padding = AndroidUtils.getScaledPixels(context, 10);
        mBtnImageUp.setPadding(padding, 0, padding, padding/2);
        mBtnImageUp.setImageResource(com.pelvazo.lyricplayer.android.R.drawable.btn_scroll_up);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBtnImageUp.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // Scrolls up by the visible height less both paddings. Example: height 400 and
                // padding 15 give scrollBy(0, -370).
                mScrollView.scrollBy(0, -(mScrollView.getHeight() - mTextViewPadding*2));
                updateScrollProgress();
            }
        });
        buttonsLayout.addView(mBtnImageUp, params);

        // Progress elements 
        mProgressMarks = new ImageView[mScrollProgressElementsCount];
        // Each tick sits centred in a FrameLayout with weight 1, so the ticks share the column
        // height between the two buttons evenly.
        for (int i = 0; i < mScrollProgressElementsCount; i++) {
            FrameLayout frame = new FrameLayout(context);
            
            
            mProgressMarks[i] = new ImageView(context);
            mProgressMarks[i].setImageResource(com.pelvazo.lyricplayer.android.R.drawable.icon_scroll_tick_normal);
            FrameLayout.LayoutParams tickParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            frame.addView(mProgressMarks[i], tickParams);
            buttonsLayout.addView(frame, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
         
        }
        
        // Btn icon
        mBtnImageDown = new ImageView(context);
        mBtnImageDown.setFocusable(false);
        mBtnImageDown.setClickable(true);
        mBtnImageDown.setPadding(padding, padding/2, padding, 0);
        mBtnImageDown.setImageResource(com.pelvazo.lyricplayer.android.R.drawable.btn_scroll_down);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBtnImageDown.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // This is the mirror of the up step: a positive offset of the same size.
                mScrollView.scrollBy(0, mScrollView.getHeight() - mTextViewPadding*2);
                updateScrollProgress();
            }
        });
        buttonsLayout.addView(mBtnImageDown, params);
        
        // Add the controls to the layout
        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams paramsButtons = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0);
        if (ScrollBarPosition.LEFT == mScrollPosition) {
            addView(buttonsLayout, paramsButtons);
            addView(mScrollView, params);
        } else {
            addView(mScrollView, params);
            addView(buttonsLayout, paramsButtons);
        }
    }
        
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("TextViewCustonScroll", "onLayout() called");
        // Runs after super so the ScrollView and TextView heights are current. It is also the
        // retry point for the early return in updateScrollProgress.
        updateScrollProgress();
    }

    public void setText(CharSequence text) {
        Log.d("TextViewCustonScroll", "setText() called, num chars: " + (text == null? 0 : text.length()));
        mTextView.setText(text);
        // Returns to the top so the ticks reflect the start of the new text.
        mScrollView.scrollTo(0, 0); // Scroll again to the top of the screen
        updateScrollProgress();
    }

    
    /**
     * Calculate where the user is and select the proper progress mark
     * Also deal with an extreme case when there is no scroll bar at all
     * 
     * Must be called after the layout
     */
    private void updateScrollProgress() {
        boolean hideScrollBar = false;
        // The first child is mTextView, the only view added to the ScrollView.
        int scrollableHeight = mScrollView.getChildAt(0).getHeight();
        int height = mScrollView.getHeight();
        // Both heights are 0 before the first layout, so the method returns and waits for onLayout
        // to call it again.
        if (scrollableHeight == 0 || height == 0) {
            Log.d("TextViewCustomScroll", "Can't update scroll progress, heights are not setup");
            return; // We did not calculate this stuff yet, log and exit  
        }
        
        // When the text fits, the controls become INVISIBLE rather than GONE, so the column keeps
        // its width.
        if (scrollableHeight <= mScrollView.getHeight()) {
            hideScrollBar = true;   
            mBtnImageDown.setVisibility(View.INVISIBLE);
            mBtnImageUp.setVisibility(View.INVISIBLE);
        } else {
            mBtnImageDown.setVisibility(View.VISIBLE);
            mBtnImageUp.setVisibility(View.VISIBLE);
        }
        Log.d("TextViewCustomScroll", "Scrollbar hidden: " + String.valueOf(hideScrollBar));
        // The middle of the visible window decides the tick. Example: scrollY 600, height 400, 5
        // ticks and text height 2000 give (600+200)*5/2000 = 2.
        int percentScrolledDown = (mScrollView.getScrollY() + height/2)*mScrollProgressElementsCount / scrollableHeight;
        // Clamps the index to the last tick in case the computed value reaches the tick count.
        percentScrolledDown = percentScrolledDown > mProgressMarks.length -1? mProgressMarks.length - 1 : percentScrolledDown;
        
        // Select the progress mark
        mProgressMarks[percentScrolledDown].setImageResource(com.pelvazo.lyricplayer.android.R.drawable.icon_scroll_tick_selected);
        // The chosen tick is set to the selected image before this loop, and the loop resets every
        // other tick to normal, so only one tick shows as selected. Every tick's visibility
        // follows hideScrollBar.
        for (int i=0; i < mScrollProgressElementsCount; i++) {
            if (hideScrollBar) {
                mProgressMarks[i].setVisibility(View.INVISIBLE);
            } else {
                mProgressMarks[i].setVisibility(View.VISIBLE);
            }
            if (percentScrolledDown != i) {
                mProgressMarks[i].setImageResource(com.pelvazo.lyricplayer.android.R.drawable.icon_scroll_tick_normal);   
            }

        }
    }
}
