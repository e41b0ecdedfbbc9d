package com.pelvazo.lyricplayer.android.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// Outer scroller that hands vertical scrolling over to nested list/grid views
// once it has reached the bottom of its scroll range
public class DashboardScrollView extends ScrollView {

  private int mSyncScrollRangeY;
  private int mSyncScrollY;

  private int mMinimumVelocity;

  private Listener mListener;

  public DashboardScrollView(Context context) {
    super(context);
    init(context, null);
  }

  public DashboardScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public DashboardScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  private void init(Context context, AttributeSet attrs) {
    ViewConfiguration viewConfig = ViewConfiguration.get(context);
    mMinimumVelocity = viewConfig.getScaledMinimumFlingVelocity();
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
      setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Don't let ScrollView rescale the scroll position on size changes;
    // the position is restored in onLayout() using the "sync" range/scroll Y
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if (mSyncScrollRangeY > 0) {
      int syncScrollRangeY = mSyncScrollRangeY;
      int syncScrollY = mSyncScrollY;

      // reset now
      mSyncScrollRangeY = 0;

      // Get up-to-date range
      int nowScrollRangeY = getScrollRange();
  
      // With no scroll range (no child, or a child no taller than the viewport) there is nothing
      // to restore, and the pending sync is dropped.
      if (nowScrollRangeY > 0) {
        if (syncScrollY <= 0) {
          syncScrollY = 0;
        } else if (syncScrollY >= syncScrollRangeY) {
          // A position saved at or past the old bottom is pinned to the new bottom, so a view that
          // was handed over to its nested lists stays handed over.
          syncScrollY = nowScrollRangeY;
        } else if (syncScrollRangeY == nowScrollRangeY) {
          // keep syncScrollY as-is
        } else {
          // ranges don't match up, just scroll to top
          syncScrollY = 0;
        }
  
        if (syncScrollY != getScrollY())
          scrollTo(0, syncScrollY);
      }
    }
  }

  /**
   * The parent height spec is passed through unchanged, so the child is not measured as
   * UNSPECIFIED the way ScrollView would measure it. SplitLayout relies on getting a real height
   * here to size its last child.
   */
  @Override
  protected void measureChild(View child, int parentWidthMeasureSpec,
      int parentHeightMeasureSpec) {
    final ViewGroup.LayoutParams lp = child.getLayoutParams();

    final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
            getPaddingLeft() + getPaddingRight(), lp.width);

    child.measure(childWidthMeasureSpec, parentHeightMeasureSpec);
  }

  /**
   * Same as measureChild: the height spec is passed through as-is, and the vertical margins and
   * heightUsed are not taken off it.
   */
  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
      int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
      final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

      final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
              getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                      + widthUsed, lp.width);
      child.measure(childWidthMeasureSpec, parentHeightMeasureSpec);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // On touch down, check if the child is at the scroll limit.
    // If the child is *not*, let it capture any future events (before
    // even calling super.onInterceptTouchEvent).
    final boolean normalTouches;
    // A down event that lands on the last SplitLayout child while the outer view is at the bottom
    // is never intercepted. The nested list then receives the whole gesture.
    if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN &&
        canChildScroll() && !canScrollAt(ev.getX(), ev.getY())) {
      normalTouches = false;
    } else {
      normalTouches = true;
    }

    boolean out;
    if (normalTouches)
      out = super.onInterceptTouchEvent(ev);
    else
      out = false;
    return out;
  }

  private boolean canScrollAt(float x, float y) {
    boolean out;
    if (getChildCount() > 0) {
      View child = getChildAt(0);
      // note: getChildAt(0) is typically SplitLayout

      if (child instanceof SplitLayout) {
        SplitLayout split = (SplitLayout)child;
        // Scroll offsets are added because the touch point is in this view's coordinates, while
        // the child bounds are in the scrolled content's coordinates.
        if (split.isAtLastChild(getScrollX() + x, getScrollY() + y)) {
          // touching the last child: leave the scrolling to it
          out = false;
        } else {
          // otherwise, allow this view to scroll
          out = true;
        }
      } else {
        out = true;
      }
    } else {
      // no children
      out = true;
    }
    return out;
  }

 private int getScrollRange() {
     int out = 0;
     if (getChildCount() > 0) {
       View child = getChildAt(0);

       // The range is the child height minus the inner height between the paddings, clamped at 0.
       // Example: child 1800, view 1000, paddings 20+20, so the range is 1800-960 = 840.
       out = Math.max(0, child.getHeight() - (getHeight() - this.getPaddingBottom() - this.getPaddingTop()));
     }
     return out;
 }

  /**
   * Leaving this empty means focus changes never scroll the outer view, for example while a nested
   * list gains focus.
   */
  @Override
  public void requestChildFocus(View child, View focused) {
    // do nothing (avoid scrolling if focus goes to child)
    // TODO: don't avoid scrolling if unsynced-scroll is still in effect
  }

  boolean canChildScroll() {
    return canChildScroll(getScrollY());
  }

  private boolean canChildScroll(int scrollY) {
    // The nested lists may scroll only once this view sits at, or past, the bottom of its own
    // range.
    return (scrollY >= getScrollRange());
  }

  /**
   * Returns true when no DashboardScrollView ancestor is found, so a list placed outside a
   * dashboard always scrolls. The search stops at the first such ancestor.
   */
  private static boolean dadLetMeScroll(View child) {
    // walk up the tree until reaching a DashboardScrollView parent
    // to determine if it lets us scroll
    boolean out = true;
    while (child != null) {
      ViewParent parent = child.getParent();
      if (parent instanceof DashboardScrollView) {
        DashboardScrollView strictParent = (DashboardScrollView)parent;
        if (!strictParent.canChildScroll()) {
          out = false;
        }
        break;
      }
      if (parent instanceof View) {
        child = (View)parent;
      } else {
        break;
      }
    }
    return out;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    // When the "can child scroll" status changes from true to false,
    // reset the nested list views to the top.
    //
    // Check against the new/old positions directly since getScrollY()
    // may not reflect the new position yet
    if(!canChildScroll(t) && canChildScroll(oldt)) {
      Log.d("DashboardScrollView::onScrollChanged: will disable scroll: t=" + t + " oldt=" + oldt);
      scrollListViewsToTop();
    }
  }

  private void scrollListViewsToTop() {
    doScrollListViewsToTop(this);
  }

  private void doScrollListViewsToTop(ViewGroup parent) {
    int cnt = parent.getChildCount();
    for (int idx = 0; idx < cnt; ++idx) {
      View child = parent.getChildAt(idx);
      if (child instanceof ListViewExt) {
        ListViewExt childListView = (ListViewExt)child;
        childListView.setSelection(0);
      } else if (child instanceof StaggeredGridViewExt) {
        StaggeredGridViewExt childListView = (StaggeredGridViewExt)child;
        childListView.setSelectionToTop();
      } else if (child instanceof AbsListView) {
        // a list of some other type: avoid recursing any deeper
      } else if (child instanceof ViewGroup) {
        ViewGroup childGroup = (ViewGroup)child;
        doScrollListViewsToTop(childGroup);
      }
    }
  }

  public static DashboardScrollView getSuperScroller(View view) {
    // walk up the tree to get a reference to the first DashboardScrollView parent
    DashboardScrollView out = null;
    while (view != null) {
      ViewParent parent = view.getParent();
      if (parent == null) {
        break;
      } else if (parent instanceof DashboardScrollView) {
        out = (DashboardScrollView)parent;
        break;
      } else if (parent instanceof View) {
        view = (View)parent;
      } else {
        break;
      }
    }
    return out;
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  @Override
  protected boolean overScrollBy(int deltaX, int deltaY,
                                 int scrollX, int scrollY,
                                 int scrollRangeX, int scrollRangeY,
                                 int maxOverScrollX, int maxOverScrollY,
                                 boolean isTouchEvent) {
    // support notifications of overscrolling done by the user
    boolean out = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
        maxOverScrollX, maxOverScrollY, isTouchEvent);
    // Only downward overscroll with a positive scrollY is reported, so the listener's "down"
    // argument is always true.
    if (out && deltaY > 0 && scrollY > 0) {
      // vertical overscroll! Figure out the velocity (if a fling event)
      int velocity = Math.abs(Math.round(getScrollVelocity(isTouchEvent)));
      // Slow drags below the system fling threshold are not reported.
      if (velocity > mMinimumVelocity && mListener != null) {
        mListener.onOverscrollVert(this, true, velocity);
      }
    }
    return out;
  }

  public void setListener(Listener listener) {
    mListener = listener;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    // save the scroll-y/max for later, when the view is recreated with a different layout.
    SavedState state = new SavedState(super.onSaveInstanceState());
    // The range is saved together with the position so that onLayout() can tell whether the
    // content height changed after recreation.
    state.mScrollRangeY = getScrollRange();
    state.mScrollY = getScrollY();
    return state;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    SavedState ss = (SavedState)state;
    super.onRestoreInstanceState(ss.getSuperState());

    // "schedule" a sync to happen during the next onLayout()
    mSyncScrollRangeY = ss.mScrollRangeY;
    mSyncScrollY = ss.mScrollY;

    // The restore itself is applied in onLayout(), after the new layout has produced a valid
    // scroll range.
    requestLayout();
  }

  /**
   * Schedules a restore for the next onLayout(), to be paired with a relayout that may change the
   * content height.
   */
  public void rememberScrollPositionToSync() {
    mSyncScrollRangeY = getScrollRange();
    mSyncScrollY = getScrollY();
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private float getScrollVelocity(boolean touch) {
    float out = 0;
    try {
      if(touch) {
        Field field = ScrollView.class.getDeclaredField("mVelocityTracker");
        field.setAccessible(true);
        Object velocityTrackerObj = field.get(this);
        if (!(velocityTrackerObj instanceof VelocityTracker)) {
          Log.d("DashboardScrollView::getScrollVelocity: [touch] unsupported velocity tracker: cls=" + (velocityTrackerObj != null ? velocityTrackerObj.getClass().getCanonicalName() : "null"));
        } else {
          VelocityTracker velocityTracker = (VelocityTracker)velocityTrackerObj;
          // Compute the current velocity in pixels per second.
          velocityTracker.computeCurrentVelocity(1000);
          out = velocityTracker.getYVelocity();
        }
      } else {
        Field field = ScrollView.class.getDeclaredField("mScroller");
        field.setAccessible(true);

        Object scrollerObj = field.get(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD &&
            (scrollerObj instanceof OverScroller))
        {
          OverScroller scroller = (OverScroller)scrollerObj;
          // The reflective path runs only when the scroller is not an OverScroller.
          out = scroller.getCurrVelocity();
        } else if (scrollerObj instanceof Scroller) {
          Scroller scroller = (Scroller)scrollerObj;
          Method method = AndroidUtils.getDeclaredMethodByName(scroller.getClass(), "getCurrVelocity");
          if (method == null) {
            Log.d("DashboardScrollView::getScrollVelocity: [fling] scroller.getCurrVelocity not found");
          } else {
            method.setAccessible(true);
            out = (Float)method.invoke(scroller);
          }
        } else {
          Log.d("DashboardScrollView::getScrollVelocity: [fling] unsupported scroller: cls=" + (scrollerObj != null ? scrollerObj.getClass().getCanonicalName() : "null"));
        }
      }
    } catch (Exception exception) {
      Log.e("DashboardScrollView::getScrollVelocity: failed", exception);
    }

    return out;
  }

  public interface Listener {
    // called when the view overscrolls in the vertical direction
    // note: currently only "down"-direction overscrolls are called
    public void onOverscrollVert(DashboardScrollView view, boolean down, int velocity);
  }

  private static class SavedState extends BaseSavedState {
    public int mScrollY;
    public int mScrollRangeY;

    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      mScrollY = in.readInt();
      mScrollRangeY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(mScrollY);
      dest.writeInt(mScrollRangeY);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }

  public static class ListViewExt extends com.pelvazo.common.view.ListViewExt {
    private int mMinimumVelocity;

    public ListViewExt(Context context) {
      super(context);
      init(context, null);
    }

    public ListViewExt(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    public ListViewExt(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
      ViewConfiguration viewConfig = ViewConfiguration.get(context);
      mMinimumVelocity = viewConfig.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      // Deny the touch (before calling super.onInterceptTouchEvent)
      // while the parent scroller doesn't let this list scroll.
      final boolean normalTouches;
      if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN &&
          !dadLetMeScroll(this)) {
        normalTouches = false;
      } else {
        normalTouches = true;
      }
  
      boolean out;
      if (normalTouches)
        out = super.onInterceptTouchEvent(ev);
      else
        out = false;
      return out;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
      boolean out = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
          maxOverScrollX, maxOverScrollY, isTouchEvent);
      // Overscrolling past the top of the list hands the movement back to the outer view, but only
      // while the outer view is at its bottom.
      if (out && deltaY < 0 && scrollY <= 0) {
        // vertical overscroll past the top! Let the super-scroller handle the scroll
        DashboardScrollView superS = getSuperScroller(this);
        if (superS != null && superS.canChildScroll()) {
          // Figure out the velocity (if a fling event)
          int velocity = Math.abs(Math.round(getScrollVelocity(isTouchEvent)));
          if (velocity <= mMinimumVelocity) {
            // Slow movement scrolls the outer view up by half its range, and a negative fling
            // velocity moves it upward.
            superS.smoothScrollBy(0, -superS.getScrollRange()/2);
          } else {
            superS.fling(-velocity);
          }
        }
      }
      return out;
    }

    @Override
    protected void onScrollStateChanged(int newState, int oldState) {
      super.onScrollStateChanged(newState, oldState);
  
      try {
        // Before API 9 there is no overScrollBy: when a touch scroll starts at the top
        // of the list, check the motion correction and let the parent scroll instead
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && newState != oldState && newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
            getFirstVisiblePosition() <= 0) {
          Field motionCorrectionfield = AbsListView.class.getDeclaredField("mMotionCorrection");
          motionCorrectionfield.setAccessible(true);
          int motionCorrection = (Integer)motionCorrectionfield.get(this);
          if (motionCorrection > 0) {
            // Let the super-scroller handle the scroll
            DashboardScrollView superS = getSuperScroller(this);
            if (superS != null && superS.canChildScroll()) {
              // Figure out the velocity (if a fling event)
              int velocity = Math.abs(Math.round(getScrollVelocity(true)));
              if (velocity <= mMinimumVelocity) {
                superS.smoothScrollTo(0, 0);
              } else {
                superS.fling(-velocity);
              }
            }
          }
        }
      } catch (Exception ex) {
        Log.e("DashboardScrollView::ListViewExt::onScrollStateChanged: failed", ex);
      }
    }


  }

  public static class StaggeredGridViewExt extends com.pelvazo.common.view.StaggeredGridViewExt {
    private int mMinimumVelocity;

    public StaggeredGridViewExt(Context context) {
      super(context);
      init(context, null);
    }

    public StaggeredGridViewExt(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    public StaggeredGridViewExt(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
      ViewConfiguration viewConfig = ViewConfiguration.get(context);
      mMinimumVelocity = viewConfig.getScaledMinimumFlingVelocity();
    }

    @Override
    protected boolean isTouchScrollAllowed() {
      return dadLetMeScroll(this);
    }

    @Override
    protected boolean handleOverscroll(int deltaY) {
      boolean out;
      // In this grid, a positive deltaY is treated as overscrolling past the top. Returning true
      // consumes it even when no outer scroller takes over.
      if (deltaY > 0) {
        out = true;
        // vertical overscroll! Let the super-scroller handle the scroll
        DashboardScrollView superS = getSuperScroller(this);
        if (superS != null && superS.canChildScroll()) {
          // Figure out the velocity (if a fling event)
          int velocity = Math.abs(Math.round(getScrollVelocity(false)));
          if (velocity <= mMinimumVelocity) {
            superS.smoothScrollBy(0, -superS.getScrollRange()/2);
          } else {
            superS.fling(-velocity);
          }
        }
      } else {
        out = false;
      }

      if (!out)
        out = super.handleOverscroll(deltaY);

      return out;
    }
  }

  public static class SplitLayout extends ViewGroup {
  
    public SplitLayout(Context context) {
      super(context);
      init(context, null);
    }

    public SplitLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    public SplitLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    /**
     * Example: with outH 1000, children [header 300, SplitView 0, tabs 100, list], the list gets
     * exactly 1000-100 = 900 and the total is 1300. The outer scroll range is therefore 300, which
     * is enough to scroll the header out of view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The measured height is the total height of all visible children.
      // The last child gets exactly the available height minus the heights of
      // the visible children placed after the first SplitView.
      // If a spec is UNSPECIFIED, the display metrics are used instead.

      final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

      final int outW;
      int outH;
      if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
        outW = MeasureSpec.getSize(widthMeasureSpec);
      else
        outW = displayMetrics.widthPixels;
      if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
        outH = MeasureSpec.getSize(heightMeasureSpec);
      else
        outH = displayMetrics.heightPixels;

      int totalH = 0;
      boolean foundSplitView = false;

      int cnt = getChildCount();

      final int childSpecW = MeasureSpec.makeMeasureSpec(outW, MeasureSpec.EXACTLY);
      final int childSpecH = MeasureSpec.makeMeasureSpec(outH, MeasureSpec.AT_MOST);

      // all children except the last one
      for (int idx = 0; idx < cnt - 1; ++idx) {
        View child = getChildAt(idx);
        child.measure(childSpecW, childSpecH);
        int childH = child.getMeasuredHeight();
        if ( child.getVisibility() != GONE ) {
          totalH += childH;
          if (foundSplitView) {
            outH -= childH;
          }
        }
        if (!foundSplitView && child instanceof SplitView) {
          foundSplitView = true;
        }
      }

      if (cnt > 0) {
        View child = getChildAt(cnt - 1);
        child.measure(childSpecW, MeasureSpec.makeMeasureSpec(outH, MeasureSpec.EXACTLY));
  
        int childH = child.getMeasuredHeight();
        totalH += childH;
      }

      setMeasuredDimension(outW, totalH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int w = r - l;
      int cnt = getChildCount();

      // Stack the children vertically. A hidden child doesn't move the
      // next child's top, so the next child starts at the same spot.
      int lastTop = 0;
      for (int idx = 0; idx < cnt; ++idx) {
        View child = getChildAt(idx);
        int childH = child.getMeasuredHeight();

        child.layout(0, lastTop, w, lastTop + childH);

        // Hidden views don't change the offset of the next top,
        // except for the last child
        if (child.getVisibility() != GONE || idx >= cnt-1)
          lastTop += childH;
      }
    }

    public boolean isAtLastChild(float x, float y) {
      boolean out = false;

      int childCnt = getChildCount();
      if (childCnt > 0) {
        // check whether the point is inside the last child
        View child = getChildAt(childCnt - 1);

        if (x >= child.getLeft() && x < child.getRight() &&
            y >= child.getTop() && y < child.getBottom()) {
          out = true;
        }
      }
      return out;
    }
  }

  public static class SplitView extends View {
    public SplitView(Context context) {
      super(context);
      init(context, null);
    }

    public SplitView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    public SplitView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // A height of 0 makes this view act only as a marker for where the split falls inside
      // SplitLayout.
      setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
  }

  public static class ViewPager extends com.pelvazo.lyricplayer.android.viewpager.ViewPager {
    // Support a customized page change listener that can disable parent scrolling
    private android.support.v4.view.ViewPager.OnPageChangeListener mOnPageChangeListener;

    public ViewPager(Context context) {
      super(context);
      init(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    public ViewPager(Context context, AttributeSet attrs, int defStyle) {
      // The defStyle argument is not forwarded here; the two-argument super constructor is called
      // instead.
      super(context, attrs);
      init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
      // This registration goes through super, so the own listener stays in place and the override
      // below cannot replace it.
      super.setOnPageChangeListener(new OwnPageChangeListener());
    }

    @Override
    public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
      // Only the own listener is registered with the super implementation
      // (at construction time); external listeners are forwarded by it
      mOnPageChangeListener = listener;
    }

    private class OwnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

      @Override
      public void onPageScrollStateChanged(int state) {
        // keep a parent scroll view from intercepting the touch events
        // while the pager is being dragged or settling
        if (state != ViewPager.SCROLL_STATE_IDLE) {
          ViewParent parent = getParent();
          if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
          }
        }
        if (mOnPageChangeListener != null) {
          mOnPageChangeListener.onPageScrollStateChanged(state);
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
          mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
      }

      @Override
      public void onPageSelected(int position) {
        if (mOnPageChangeListener != null) {
          mOnPageChangeListener.onPageSelected(position);
        }
      }
    }
  }

}
