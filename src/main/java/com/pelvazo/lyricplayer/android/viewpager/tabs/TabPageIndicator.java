/*
 * Shows one tab per adapter page in a horizontally scrolling strip and keeps the strip centred on
 * the selected page. setViewPager makes this view the pager's page-change listener and builds the
 * tabs through notifyDataSetChanged. Page selections then reach setCurrentItem, which marks the
 * selected tab, requests a layout and posts a runnable that smooth-scrolls that tab to the centre.
 * The inner Scroller calls back into layoutTabs while measuring, so tab widths and margins depend
 * on the selected index. It also reports finished touches, so a strip the user dragged away is
 * scrolled back after a delay.
 */
package com.pelvazo.lyricplayer.android.viewpager.tabs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.library.R;

public class TabPageIndicator extends RelativeLayout implements PageIndicator {
	
	/**
	 * Delay in milliseconds before a strip the user scrolled away is brought back to centre the
	 * selected tab.
	 */
	private static final int TIMEOUT_RESTORE_IDEAL = 5000;
		
	/**
	 * Selected page index, shared with layoutTabs, which uses it to choose margins.
	 */
	private int mSelectedTabIndex;
	private ViewPager mViewPager;
    private Scroller mScroller = null;
	private LayoutInflater mInflater;

	/**
	 * Pending centring runnable; the runnable sets this to null after it scrolls, and
	 * handleTouchCompleted treats null as nothing waiting.
	 */
	private Runnable mTabSelector;	
	private ViewPager.OnPageChangeListener mListener;	
	/**
	 * Delay of the last scheduled scroll; 0 means an immediate post, and values of
	 * TIMEOUT_RESTORE_IDEAL or more let a new touch restart the delay.
	 */
	private int mScrollTimeout;

	/**
	 * A click moves the pager to the tab's index; the onPageSelected callback that follows updates
	 * the tab selection.
	 */
	private OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			final Tab tabView = (Tab)view;
			if (null != tabView) {
				if ((null != tabView.mParent) && (null != tabView.mParent.mViewPager)) {				
					tabView.mParent.mViewPager.setCurrentItem(tabView.getIndex());
				}
			}
		}
	};

	public static class Tab extends RelativeLayout {
		private TextView mTextViewTitle;
		private int mIndex;
		private TabPageIndicator mParent;

		public Tab(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Must be called after inflation, because the title TextView is looked up among the
		 * inflated children by id.
		 */
		public void init(TabPageIndicator parent, String text, int index) {
			mParent=parent;
			mIndex=index;
			mTextViewTitle=(TextView)findViewById(R.id.text);
			mTextViewTitle.setText(text);
		}

		public int getIndex() {
			return mIndex;
		}
	}

	/**
	 * This is needed so that the underlying LinearLayout of tabs can be easily extended to be scroll-able 
	 */
	public static class Scroller extends HorizontalScrollView {		
		/**
		 * Set by onFinishInflate; while null, the tab row is measured normally and finished
		 * touches are not reported.
		 */
		public TabPageIndicator mOwner = null;
		public LinearLayout mTabLayout = null;
	
		public Scroller(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			setHorizontalScrollBarEnabled(false);
			setFillViewport(false);
			
			// The tab row is built here rather than inflated, and addTab adds tabs to it in code.
			mTabLayout = new LinearLayout(getContext());
			addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}	
		
		public Scroller(Context context) {
			this(context, null);
		}	
		
		/**
		 * Only the tab row's measurement is intercepted. Its WRAP_CONTENT width gives an AT_MOST
		 * spec when the scroller's width is bounded, so the owner's layoutTabs sizes the tabs and
		 * measures the row itself.
		 */
		protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
			if (child==mTabLayout) {
				final MarginLayoutParams lp = (MarginLayoutParams)mTabLayout.getLayoutParams();
				
		        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
		        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);

				final int widthMode = MeasureSpec.getMode(childWidthMeasureSpec);				
				if ( ((widthMode==MeasureSpec.EXACTLY) || (widthMode==MeasureSpec.AT_MOST)) && (null!=mOwner) ) {
					// We have been given a measuring mode we want to handle
					mOwner.layoutTabs(MeasureSpec.getSize(childWidthMeasureSpec), childHeightMeasureSpec);
				} else {
					child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				}
			} else {
				super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);				
			}
		}
						
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
	        boolean retval = super.onTouchEvent(ev);
			
			// Check for touch completions			
	        final int action = ev.getAction();
	        // Masking removes the pointer-index bits, so ACTION_POINTER_UP matches whichever
	        // pointer lifts.
	        final int actionMasked = action & MotionEvent.ACTION_MASK;	        
	        switch (actionMasked) {
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		        case MotionEvent.ACTION_POINTER_UP:		        
					if (null!=mOwner) {
						mOwner.handleTouchCompleted();						
					}
		        break;
	        }	        
	        
			return retval;
		}
		
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater=LayoutInflater.from(context);
	}

	public TabPageIndicator(Context context) {
		this(context, null);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // notifyDataSetChanged and addTab use mScroller without a null check, so the layout needs
        // a Scroller with this id.
        mScroller = (Scroller)findViewById(R.id.scroller);
        if (null != mScroller) {
        	mScroller.mOwner = this;        	
        }
    }
    
    private int getTabCount() {
    	if ((null==mScroller) || (null==mScroller.mTabLayout)) {
    		return 0;
    	} else {
    		return mScroller.mTabLayout.getChildCount();
    	}
    }
    
	private Tab getTab(int position) {
		return (isValidIndex(position)) ? (Tab)mScroller.mTabLayout.getChildAt(position) : null;
	}

	private boolean isValidIndex(int position) {
		return ((position>=0) && (position<getTabCount()));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posts again a scroll that was still pending, since detaching removed its callback.
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unscheduleScrollToIdealPosition();
	}

	private void addTab(String text, int index) {
		final Tab tabView = (Tab)mInflater.inflate(R.layout.vpi__tab, null);
		tabView.init(this, text, index);
		tabView.setFocusable(true);
		ViewUtil.setOnClickListener(tabView, mTabClickListener);
		// Zero width with weight 1 is only a starting value; layoutTabs later replaces these
		// params with measured widths and margins.
		mScroller.mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		// Updates the tabs for swipes before forwarding the event to the client listener.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void setViewPager(ViewPager view) throws IllegalStateException {
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (!(adapter instanceof TitleProvider)) {
			throw new IllegalStateException("ViewPager adapter must implement TitleProvider to be used with TitlePageIndicator.");
		}
		mViewPager = view;
		// This takes the pager's page-change listener slot, so other code gets events through
		// setOnPageChangeListener.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Tabs are rebuilt with indices 0 to count-1, matching the pager positions.
		mScroller.mTabLayout.removeAllViews();
		final TitleProvider adapter = (TitleProvider)mViewPager.getAdapter();
		final int count=((PagerAdapter)adapter).getCount();
		for (int i = 0; i < count; i++) {
			addTab(adapter.getTitle(i), i);
		}
		
		// A shrunk adapter clamps the selection: index 4 with 3 pages becomes 2.
		if (mSelectedTabIndex>=count) {
			mSelectedTabIndex = count - 1;
		}
		
		// TODO: Figure out if we should trigger a setCurrentItem in here.
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	public void setViewPager(ViewPager view, int initialPosition) throws IllegalStateException {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);

		int tabCount = getTabCount();
		
		// Only a change of selection changes the margins in layoutTabs, so only then is a new
		// layout requested.
		boolean need_layout = (mSelectedTabIndex != item);

		mSelectedTabIndex = item;

		for (int idx = 0; idx < tabCount; idx++) {
			Tab child = getTab(idx);
			boolean isSelected = (idx == mSelectedTabIndex);
			child.setSelected(isSelected);
		}
		
		if (need_layout) {
			requestLayout();
		}
		
		// Centring is posted so it runs after layout has placed the tabs.
		scheduleScrollToIdealPosition(0);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {		
		super.onLayout(changed, l, t, r, b);
		
		// Changed bounds move the tabs, so the centring scroll is computed again.
		if (changed) {
			// Alter current scroll position
			scheduleScrollToIdealPosition(0);
		}
	}

	/**
	 * Sizes each tab to its title, sets margins from the selected index and measures the row at
	 * the summed width. containerHeight is a measure spec, not pixels.
	 */
	private void layoutTabs(int containerWidth, int containerHeight) {
		final int MAX_TAB_WIDTH_PCT = 75;
		final int MIN_TAB_WIDTH_PCT = 20;
		final int MIN_TAB_WIDTH_DP = 16;

		int MAX_TAB_WIDTH_PX = (int)(containerWidth * (MAX_TAB_WIDTH_PCT / 100.0));
		// With a 1000 px container, titles are capped at 750 px and tabs padded to at least 200
		// px; the floor of 16 only takes effect below 80 px.
		int MIN_TAB_WIDTH_PX = Math.max( (int)(containerWidth * (MIN_TAB_WIDTH_PCT / 100.0)), MIN_TAB_WIDTH_DP);
						
		int prevWidth = 0;			// width of the previous tab as it was laid out		
		int totalWidth = 0;	
		int tabCount = getTabCount();
		for (int idx = 0; idx < tabCount; idx++) {
			final Tab child = getTab(idx);
			
			child.mTextViewTitle.measure(MeasureSpec.makeMeasureSpec(MAX_TAB_WIDTH_PX, MeasureSpec.AT_MOST), containerHeight);
				
			final int curWidth = Math.max(MIN_TAB_WIDTH_PX, 
					child.mTextViewTitle.getMeasuredWidth() +
					child.getPaddingLeft() + child.getPaddingRight());
			
			final LinearLayout.LayoutParams childLP = new LinearLayout.LayoutParams(curWidth, LayoutParams.MATCH_PARENT, 1.0f);
					
				
			// Margin that would centre this tab; a 200 px tab in 1000 px gives 400.
			int offset = (containerWidth - curWidth) / 2;
			
			int leftMargin, rightMargin;
			
			// At least calculate we should have margins so that the first and last ones are on the left and right
			if (0==tabCount) {
				leftMargin = offset;
				rightMargin = containerWidth - offset - curWidth;
			} else {			
				if (0==idx) {
					// This lets the first tab sit centred at scroll 0.
					leftMargin = offset;
				} else {
					// The selected tab and the one after it get gaps that push their neighbours to
					// the edges. With 1000 px and three 200 px tabs, tab 1 selected: the left
					// margins are 400, 200 and 200, tab 2's right margin is 400, and the total is
					// 1800. Tab 1 starts at 800, so the scroll is 400, showing the tabs at 0, 400
					// and 800.
					if (idx==mSelectedTabIndex) {			
						leftMargin = Math.max(0, offset - prevWidth);
					} else if (idx-1==mSelectedTabIndex) {
						// The left margin is also at the mercy of the previous tab's width
						leftMargin = Math.max(0, containerWidth - offset - curWidth - prevWidth);
					} else {
						// Some tab in the middle
						leftMargin = 0;
					}
				}				
				
				if (idx==(tabCount-1)) {
					// This lets the last tab be centred at the end of the scroll range.
					rightMargin = containerWidth - offset - curWidth;
				} else {
					rightMargin = 0;
				}
			}

			childLP.setMargins(leftMargin, 0, rightMargin, 0);
			mScroller.mTabLayout.updateViewLayout(child, childLP);												
			
			totalWidth += leftMargin + curWidth + rightMargin;
			
			prevWidth = curWidth;
		}		
					
		// Measuring the row at exactly the total makes the scroll range include every margin.
		mScroller.mTabLayout.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), containerHeight);		
	}

	/**
	 * Scroll x that centres the tab in the scroller, or 0 for an invalid index. It reads laid-out
	 * positions, so it is meaningful only after layout.
	 */
	private int calcTabScrollOfs(int tabPos) {
		int retval = 0;
		if (isValidIndex(tabPos)) {
			Tab selectedChild = getTab(tabPos);
			retval=selectedChild.getLeft() - ((mScroller.getWidth() - selectedChild.getWidth()) / 2);
		} 
		return retval;
	}

	private void unscheduleScrollToIdealPosition() {
		mScrollTimeout = 0;
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	/**
	 * Replaces any pending scroll with one that centres the selected tab after timeout ms, or on
	 * the next message-loop pass when timeout is 0 or less.
	 */
	private void scheduleScrollToIdealPosition(int timeout) {
		unscheduleScrollToIdealPosition();
		mTabSelector = new Runnable() {
			public void run() {
				if (isValidIndex(mSelectedTabIndex)) {
					final int scrollPos = calcTabScrollOfs(mSelectedTabIndex);
					mScroller.smoothScrollTo(scrollPos, 0);
					mTabSelector = null;	
				}
			}
		};
		
		mScrollTimeout = timeout;

		if (mScrollTimeout <= 0) {
			post(mTabSelector);			
		} else {
			postDelayed(mTabSelector, mScrollTimeout);
		}
	}
	
	/**
	 * When a touch ends away from the centred position, a return is scheduled 5 s later. An
	 * immediate scroll that is still pending is kept, and a pending delayed return is restarted,
	 * so the delay counts from the last touch.
	 */
	private void handleTouchCompleted() {		
		if (null!=mScroller) {			
			if (mScroller.getScrollX()!=calcTabScrollOfs(mSelectedTabIndex)) {
				if ((null==mTabSelector) || (mScrollTimeout>=TIMEOUT_RESTORE_IDEAL)) {
					scheduleScrollToIdealPosition(TIMEOUT_RESTORE_IDEAL);					
				}
			}	
		}		
	}
			
}
