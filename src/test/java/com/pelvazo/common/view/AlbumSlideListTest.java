/*
 * Checks the carousel list against adapters of three AlbumSlideView cards, measured and laid out
 * at 480 by 160 pixels. The first test builds the list on the bare application; the others use
 * shownCarousel, which puts the list in a set-up activity so its cards can join and leave a
 * window. The touch and endSlide helpers drive a slide by calling onTouchEvent and computeScroll
 * directly, with the shadow clock moved on between them. The tests then read getCurrentItem and
 * whether the earlier front card is still attached.
 */
package com.pelvazo.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvazo.lyricplayer.android.views.AlbumSlideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The album carousel shows an adapter's cards. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSlideListTest {

    @Test
    public void cardsMadeWithTheListAsParentAreShown() {
        final Application app = RuntimeEnvironment.getApplication();
        AlbumSlideList carousel = new AlbumSlideList(app);
        carousel.setAdapter(new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled card is handed back as it is, so only the first call for a position
                // builds a view.
                if (convertView != null) {
                    return convertView;
                }
                View card = new AlbumSlideView(app, parent);
                // the layout params a view inflated with this list as parent gets
                card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return card;
            }
        });
        // EXACTLY specs pin the list at 480 by 160 whatever its own params say; layout then places
        // the children inside that box.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 480, 160);

        // the front card and, behind it, the next card's strip
        assertEquals(2, carousel.getChildCount());
        // The expected 460 is 20 below the list's 480-pixel width, so the test requires the list,
        // not the card's MATCH_PARENT params alone, to settle the front card's width.
        assertEquals(460, carousel.getChildAt(1).getWidth());
    }

    /** Three cards; an adapter that does not reuse makes a new card on every call. */
    private static BaseAdapter cards(final Context context, final boolean reuse) {
        return new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // With reuse off, every getView call returns a fresh card, so a card the list asks
                // for again is a different object from the one it showed.
                return reuse && convertView != null ? convertView : new AlbumSlideView(context, parent);
            }
        };
    }

    private static AlbumSlideList shownCarousel(BaseAdapter cards) {
        // A set-up activity supplies a window; a view built on the bare application, as in the
        // first test, is never attached, so isAttachedToWindow could not change.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumSlideList carousel = new AlbumSlideList(activity);
        activity.setContentView(carousel);
        carousel.setAdapter(cards);
        carousel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 480, 160);
        return carousel;
    }

    private static void touch(AlbumSlideList carousel, int action, long time, float x) {
        // Down time stays at 0 and y at 80, the middle of the 160-pixel height; only eventTime,
        // action and x vary between calls.
        carousel.onTouchEvent(MotionEvent.obtain(0, time, action, x, 80, 0));
    }

    /** Lets the slide run out, so the list either advances or goes still. */
    private static void endSlide(AlbumSlideList carousel) {
        // The shadow clock only moves when told, so without this jump computeScroll would see no
        // time pass and the slide would not end.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // the frame that reaches the end, then the one that finds the slide over
        carousel.computeScroll();
        carousel.computeScroll();
    }

    @Test
    public void cardsReplacedOnMeasureLeaveTheWindow() {
        AlbumSlideList carousel = shownCarousel(cards(RuntimeEnvironment.getApplication(), false));
        View front = carousel.getChildAt(1);

        // requestLayout clears the cached measurement, so the measure below runs a full pass
        // instead of returning early; with the non-reusing adapter that pass gets new cards.
        carousel.requestLayout();
        carousel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));

        assertFalse(front.isAttachedToWindow());
    }

    @Test
    public void frontReplacedOnAdvanceLeavesTheWindow() {
        AlbumSlideList carousel = shownCarousel(cards(RuntimeEnvironment.getApplication(), false));
        View front = carousel.getChildAt(1);

        // Down and up at the same x, 50 ms apart, make a tap with no drag, which the test expects
        // to move the list to item 1.
        touch(carousel, MotionEvent.ACTION_DOWN, 0, 100);
        touch(carousel, MotionEvent.ACTION_UP, 50, 100);
        endSlide(carousel);

        assertEquals(1, carousel.getCurrentItem());
        assertFalse(front.isAttachedToWindow());
    }

    @Test
    public void frontDraggedPastTheRightEdgeAdvances() {
        AlbumSlideList carousel = shownCarousel(cards(RuntimeEnvironment.getApplication(), true));

        touch(carousel, MotionEvent.ACTION_DOWN, 0, 10);
        // x goes 10, 300, 600 over two seconds, past the 480-pixel right edge, and the lift comes
        // six seconds after the last move, so the pointer carries little speed and the outcome
        // turns on the distance dragged.
        touch(carousel, MotionEvent.ACTION_MOVE, 1000, 300);
        touch(carousel, MotionEvent.ACTION_MOVE, 2000, 600);
        touch(carousel, MotionEvent.ACTION_UP, 8000, 600);
        endSlide(carousel);

        assertEquals(1, carousel.getCurrentItem());
    }
}
