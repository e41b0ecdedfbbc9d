/*
 * Extends ViewPager so that several listeners, each with extra scroll and current-item callbacks,
 * can follow one pager. The constructor installs a single forwarding ViewPager listener that
 * relays scroll, selection and state events to every registered listener. The overridden
 * onScrollChanged and setCurrentItem relay their own calls after the base class has run. Listeners
 * are kept in mListeners in registration order through addOnPageChangeListener and
 * removeOnPageChangeListener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-classes ViewPager.
 * Adds extra callbacks to TWViewPager.OnPageChangeListener for getting scroll and currentPageItem updates.
 * @see ViewPager#setCurrentItem(int)
 * @see ViewPager#onScrollChanged(int, int, int, int) 
 */
public class TWViewPager extends ViewPager {

    public static interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
        void onScrollChanged(int h, int v, int oldh, int oldv);

        void setCurrentItem(int itemIndex);

        void setCurrentItem(int itemIndex, boolean smoothScroll);
    }

    /**
     * Helper class for cases where only a subset of the OnPageChangeListener's functions are needed
     * by a sub class.
     */
    public static class SelectiveOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onScrollChanged(int h, int v, int oldh, int oldv) {}

        @Override
        public void setCurrentItem(int itemIndex) {}

        @Override
        public void setCurrentItem(int itemIndex, boolean smoothScroll) {}

    };

    /**
     * Holds each listener at most once, in registration order. Adding or removing a listener from
     * inside a callback makes the for-each loops throw ConcurrentModificationException.
     */
    private List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();

    public TWViewPager(Context context) {
        this(context, null);
    }

    public TWViewPager(Context context, AttributeSet attrs) {
        // A later setOnPageChangeListener call on this pager would replace the forwarder and stop
        // page events from reaching mListeners.
        super(context, attrs);

        // This constructor installs the forwarding listener; the context-only constructor
        // delegates here so page scroll, selection and state changes are always forwarded.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : mListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : mListeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener listener : mListeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        // h and v are the new horizontal and vertical scroll offsets, and oldh and oldv the
        // previous ones; listeners get them after the base handling.
        super.onScrollChanged(h, v, oldh, oldv);
        for (OnPageChangeListener listener : mListeners) {
            listener.onScrollChanged(h, v, oldh, oldv);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // The base call runs first, so listeners see the item only after the pager has switched to
        // it, and after any onPageSelected that the switch sent through the forwarder.
        super.setCurrentItem(item);
        for (OnPageChangeListener listener : mListeners) {
            listener.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        for (OnPageChangeListener listener : mListeners) {
            listener.setCurrentItem(item, smoothScroll);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // contains compares with equals, so an equal listener added twice is registered once and
        // receives each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }
}
