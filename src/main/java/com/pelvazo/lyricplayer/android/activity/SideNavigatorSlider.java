package com.pelvazo.lyricplayer.android.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvazo.common.Log;
import com.pelvazo.common.view.LinearLayoutEx;
import com.pelvazo.common.view.RelativeLayoutEx;
import com.pelvazo.common.view.SlideHandler;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.views.NineFrameLayoutEx;
import com.pelvazo.lyricplayer.library.R;

/**
 * Opens and closes the side navigator by scrolling the content view horizontally. Scroll x is 0
 * when closed and minus the navigator width when open.
 */
public class SideNavigatorSlider {

	private View                mNavigator;
	private LinearLayoutEx      mActionBar; 
	private NineFrameLayoutEx   mContainerLayout;
	private View                mContent;
	private RelativeLayoutEx    mNavigatorMain;
	private Context             mContext;	
	private boolean             enableCloseGesture;
	private PelvaZoAnalytics   mAnalytics;

	private SlideHandler mSlider;
	private GestureDetector mCloseFlingDetector;
	private GestureDetector mLeftBezelSwipeDetector;	
	private boolean mEnabled;


	public SideNavigatorSlider(Activity activity, PelvaZoAnalytics analytics)
	{
		mAnalytics = analytics;

		// get children views
		mNavigator = activity.findViewById(R.id.navigator_fragment);
		mActionBar = (LinearLayoutEx) activity.findViewById(R.id.actionbar_compat);
		mContainerLayout = (NineFrameLayoutEx) activity.findViewById(R.id.content_frame);
		mContent = (RelativeLayoutEx) activity.findViewById(R.id.navigator_container);
		mNavigatorMain = (RelativeLayoutEx) activity.findViewById(R.id.main_layout);
		mContext = activity.getApplicationContext();

		// side nav starts hidden
		mNavigator.setVisibility(View.GONE);
	}

	/**
	 * Enable or disable the side navigator.
	 * If set to disabled, side navigator will close if open.
	 * If set to enabled, side navigator will remain closed until opened.
	 */
	public void setEnabled(boolean enabled)
	{
		// This only acts on a real change. Repeated calls with the same flag do not register the
		// touch listeners twice.
		if(mEnabled != enabled)
		{
			if(enabled) {
				// enable
				setListeners();
			} else {
				// disable
				stopSlider();
				forceCloseSideNavigator();
				cleanListeners();				
				enableCloseGesture = false;
				mNavigator.setVisibility(View.GONE);
			}

			// update state					
			mEnabled = enabled;
		}
	}

	/**
	 * Tells the navigator to close, will animate to the closed position.
	 */
	public void closeSideNavigator()
	{
		// closeSideNavigator skips the mEnabled check, so the post-touch close may create a slider
		// even while disabled.
		getSlider().animateToMinimum();
	}

	/**
	 * Tells the navigator to open, will animate to the open position.
	 */
	public void openSideNavigator()
	{
		if(mEnabled)
		{
			// The screen is tagged only when opening from closed, so re-opening during an open
			// animation is not counted twice.
			if(!isSideNavigatorOpen()) {
				mAnalytics.tagScreen(PelvaZoAnalytics.TwAnalyticScreen.SIDE_NAV);
			}
			
			getSlider().animateToMaximum();
		}
	}

	/**
	 * Tells the navigation to toggle it, animates closed if open and open if closed.
	 */
	public void toggleSideNavigator()
	{
		if(mEnabled) {
			if(isSideNavigatorOpen()) {
				closeSideNavigator();
			} else {
				openSideNavigator();
			}
		}
	}

	/**
	 * Returns true if the navigator is currently open, such that we are visible.
	 * Will also return true if in the process of opening.
	 */
	public boolean isSideNavigatorOpen()
	{
		// Any non-zero scroll counts as open, including a drag or animation part way through.
		int curX = mContent.getScrollX();
		return (0 != curX);
	}

	/** informs : a key was handled. 
	 * will close the side navigator 
	 */
	public void onKeyHandled()
	{
		if(mEnabled) {
			closeSideNavigator();
		}
	}

	/**
	 * Call whenever fragments are shown.</br>
	 * If the navigator is allowed by the activity, the current fragment will be used to determine if allowed.
	 * @param currentFragment
	 * @param allowNavByActivity
	 */
	public void onFragmentShown(Fragment currentFragment, boolean allowNavByActivity)
	{
		// get allowed by fragment
		boolean allowNav = allowNavByActivity;
		// A fragment can only veto the activity's permission and cannot grant it. Fragments
		// without the interface follow the activity.
		if(allowNav && (currentFragment instanceof SideNavigatorVisibility))
		{
			SideNavigatorVisibility visibility = ((SideNavigatorVisibility) currentFragment);
			allowNav = visibility.isSideNavigatorVisible();
		}

		// enable based on allowed
		setEnabled(allowNav);
	}

	/**
	 * Sets the listeners for when closing or opening side navigator.
	 */
	private void setListeners()
	{		
		// listen for close flings
		mCloseFlingDetector = new GestureDetector(mContext, new FlingGestureListener(mContext));

		mContainerLayout.setPreProcessTouchListener(new NineFrameLayoutEx.PreProcessTouchListener()
		{
			public boolean onPreProcessTouchEvent(MotionEvent event, NineFrameLayoutEx.PreProcessTouchResult preProcessResult)
			{
				boolean handled = false;

				// Close flings are checked only once the navigator has fully opened. The max
				// callback sets this flag, and the min callback clears it.
				if(enableCloseGesture)
				{
					// prevent fling close during animations
					if(getSlider().isAnimating())
					{
						// event no longer usable, force cancel
						preProcessResult.eventForChilds = null;
					}
					// process event based on gesture
					else if(mCloseFlingDetector.onTouchEvent(event)) 
					{
						// we have a fling
						handled = true;
						closeSideNavigator();

						// force cancel event
						int action = event.getAction();
						// The low 8 bits hold the action code, so they are cleared and
						// ACTION_CANCEL is put there, keeping the pointer index bits. Children
						// then get a cancel instead of the fling's own event.
						action &= ~0xFF;
						action |= MotionEvent.ACTION_CANCEL;

						// new usable event with cancel
						MotionEvent eventForChilds = MotionEvent.obtain(event);
						eventForChilds.setAction(action);
						preProcessResult.eventForChilds = eventForChilds;
					}
				}

				return handled;
			}
		});


		// touch finished on main framelayout, close the navigator
		mContainerLayout.setPostProcessTouchListener(new NineFrameLayoutEx.PostProcessTouchListener()
		{
			public boolean onPostProcessTouchEvent(MotionEvent event, boolean childsTouchHandledResult)
			{
				int action = event.getActionMasked();
				// Every completed or cancelled touch on the container asks for a close. A drag
				// left part way therefore animates shut unless the slider sticks elsewhere.
				if((MotionEvent.ACTION_UP == action) || (MotionEvent.ACTION_CANCEL == action))
				{
					closeSideNavigator();
				}

				return childsTouchHandledResult;
			}
		});

		// presses on action bar enter drag mode
		mActionBar.setPostProcessTouchListener(new LinearLayoutEx.PostProcessTouchListener()
		{
			public boolean onPostProcessTouchEvent(MotionEvent event, boolean childsTouchHandledResult)
			{
				int action = event.getActionMasked();
				// A press on the action bar starts dragging. From then on, the main layout passes
				// every touch to the slider until onDragModeFinished removes the listener.
				if(MotionEvent.ACTION_DOWN == action) {
					// enter drag mode
					getSlider().startDragMode();
					mNavigatorMain.setPostProcessTouchListener(new RelativeLayoutEx.PostProcessTouchListener() {
						public boolean onPostProcessTouchEvent(MotionEvent event, boolean childsTouchHandledResult) {
							getSlider().processTouchEvent(event);
							return childsTouchHandledResult;
						}
					});
				}

				return childsTouchHandledResult;
			}
		});

		// bezel left edge opens side nav
		mLeftBezelSwipeDetector = new GestureDetector(mContext, new BezelGestureListener(mContext));
		mNavigatorMain.setPreProcessTouchListener(new RelativeLayoutEx.PreProcessTouchListener() {
			public boolean onPreProcessTouchEvent(MotionEvent ev, RelativeLayoutEx.PreProcessTouchResult preProcessResult) {
				boolean handled;
				if(mLeftBezelSwipeDetector.onTouchEvent(ev)) {
					// Once the bezel detector claims the gesture, children stop getting its
					// events.
					preProcessResult.eventForChilds = null;
					handled = true;
				} else {
					handled = false;
				}

				return handled;
			}
		});
	}

	/**
	 * Cleans up the listeners for when closing or opening side navigator.
	 */
	private void cleanListeners()
	{
		mContainerLayout.setPreProcessTouchListener(null);
		mCloseFlingDetector = null;

		mContainerLayout.setPostProcessTouchListener(null);

		mActionBar.setPostProcessTouchListener(null);
		
		mNavigatorMain.setPreProcessTouchListener(null);
		mLeftBezelSwipeDetector = null;
	}

	private void stopSlider()
	{	
		if(null != mSlider) {
			// The slider is dropped after stopping, so the next getSlider builds a fresh one with
			// a fresh listener.
			mSlider.forceStop();
			mSlider = null;
		}
	}

	private void forceCloseSideNavigator()
	{
		mContent.scrollTo(0, 0);
	}

	private SlideHandler getSlider()
	{		
		// The slider is built lazily, because the navigator width comes from resources. The range
		// is 0 to width and the start is 0. For example, with width 240, a value of 240 scrolls
		// the content to -240.
		if(null == mSlider) {
			// side nav size
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.side_navigator_width);

			// when closed content will be at 0 scrollX coordinate
			// when open will be at negative width scrollX coordinate

			mSlider = new SlideHandler(mContext, 0, width, 0);
			mSlider.setStickyPosition(true);
			mSlider.setValueChangeListener(new SlideHandler.ValueChangeListener()
			{

				public void onCurrentValueMinimum(int curValue) {
					int x = mContent.getScrollX();
					int newX = -curValue;
					// The scroll is only written when it differs. This also keeps the visibility
					// and log side effects from repeating.
					if(x != newX) {
						mContent.scrollTo(newX, 0);
						enableCloseGesture = false;
						mNavigator.setVisibility(View.GONE);
						Log.d("SideNavigatorSlider::onCurrentValueMinimum");
					}
				}

				public void onCurrentValueMaximum(int curValue) {
					int x = mContent.getScrollX();
					int newX = -curValue;
					if(x != newX) {
						mContent.scrollTo(newX, 0);
						enableCloseGesture = true;
						mNavigator.setVisibility(View.VISIBLE);
					}
				}

				public void onCurrentValueChanged(int curValue) {
					int x = mContent.getScrollX();
					int newX = -curValue;
					if(x != newX) {
						mContent.scrollTo(newX, 0);
						mNavigator.setVisibility(View.VISIBLE);
					}
				}

				public void onDragModeFinished() {
					// remove the drag mode listener
					mNavigatorMain.setPostProcessTouchListener(null);
				}
			});
		}

		return mSlider;
	}

	/**
	 * Detects fling gesture toward the closed side navigator position.
	 */
	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
	{		
		private int mMinimumFlingVelocity;

		public FlingGestureListener(Context context)
		{
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		}

		/**
		 * Process Scroll events to prevent vertical scrolls gestures from triggering the fling
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A gesture counts as horizontal only when x movement is more than twice y movement.
			// For example, dx 30 and dy 10 passes, while dx 30 and dy 20 does not. Positive
			// distanceX means the finger moved left, toward closing.
			if(Math.abs(distanceX) > (Math.abs(distanceY) * 2)) {
				// imply that mostly horizontal is intended
				if(distanceX > 0) {
					// force fling to be caught
					return true;
				}
			}

			return false;
		}

		/**
		 * Detect gesture for close flings.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// check for a close fling
			if((-velocityX >= mMinimumFlingVelocity)) {
				Log.d("SideNavigatorSlider::FlingGestureListener close fling consumed");
				return true;
			}

			return false;
		}
	}

	/**
	 * Detect swipe gesture in from the left edge of the screen.
	 */
	private class BezelGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private int mScaledEdgeSlop;
		private int mMinimumFlingVelocity;

		public BezelGestureListener(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mScaledEdgeSlop = configuration.getScaledEdgeSlop();
			mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		}

		/**
		 * Prevent other processors from receiving touch events if from edge of screen.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			// The down event is claimed only within the edge slop of the left edge. Otherwise the
			// detector ignores the gesture.
			int x = (int)e.getX();
			return (x <= mScaledEdgeSlop);
		}

		/**
		 * Open bezel swipe gesture opens side nav.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 can be null, so it is checked first. A rightward fling opens the navigator only
			// if it started inside the edge slop.
			if((null != e1) && (velocityX >= mMinimumFlingVelocity)) {
				int x = (int) e1.getX();
				if(x <= mScaledEdgeSlop) {
					Log.d("SideNavigatorSlider::BezelGestureListener left bezel swipe");
					openSideNavigator();
					return true;
				}
			}

			return false;
		}
	}
}
