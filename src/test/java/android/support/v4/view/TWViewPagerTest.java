/*
 * Exercises two pager additions under Robolectric: page-change listeners registered on
 * TWViewPager, and the TWPagerTitleStrip title bar placed inside a plain ViewPager. Every test
 * builds its pages with the pages helper, which supplies titles and throwaway views. The listener
 * tests call setCurrentItem directly and record each callback in a list. The strip tests attach
 * the pager to a started activity, select the middle page and drain the main looper so that layout
 * and title updates have run before the asserts.
 */
package android.support.v4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The pager additions: TWViewPager's listeners and the TWPagerTitleStrip title bar. */
@RunWith(RobolectricTestRunner.class)
public class TWViewPagerTest {

    /**
     * Builds an adapter with one page per title; getCount and getPageTitle read the same array, so
     * a position past the last title throws ArrayIndexOutOfBoundsException.
     */
    private static PagerAdapter pages(final String... titles) {
        return new PagerAdapter() {
            @Override
            public int getCount() { return titles.length; }

            @Override
            public CharSequence getPageTitle(int position) { return titles[position]; }

            // Each page object is its own view, so an identity comparison links a view to its
            // item.
            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // instantiateItem must add the view to the container itself and return a key;
                // returning the view makes it its own key, matching isViewFromObject.
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added, keeping the container's
                // children in step with the pager's live items.
                container.removeView((View) object);
            }
        };
    }

    @Test
    public void itemChangesReachEachListenerOnce() {
        TWViewPager pager = new TWViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapter(pages("Lyrics", "Player", "Video"));
        final List<String> heard = new ArrayList<String>();
        // Overrides both onPageSelected and setCurrentItem, so one list shows both the selection
        // callback and the item callback in the order they arrive.
        TWViewPager.SelectiveOnPageChangeListener listener = new TWViewPager.SelectiveOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { heard.add("selected " + position); }

            @Override
            public void setCurrentItem(int itemIndex, boolean smoothScroll) { heard.add("item " + itemIndex); }
        };
        pager.addOnPageChangeListener(listener);
        // The same instance is registered twice, but the expected list holds each entry once, so a
        // duplicate registration must not cause a second delivery.
        pager.addOnPageChangeListener(listener);

        pager.setCurrentItem(2, false);
        // After removal, the switch to item 1 must reach nothing: the final list has no entry for
        // position 1.
        pager.removeOnPageChangeListener(listener);
        pager.setCurrentItem(1, false);

        // Order matters too: onPageSelected is expected before the item callback.
        assertEquals("[selected 2, item 2]", heard.toString());
    }

    @Test
    public void pagerBuiltInCodeForwardsPageSelection() {
        // Uses the one-argument constructor and overrides only onPageSelected, so the other
        // callbacks come from SelectiveOnPageChangeListener itself.
        TWViewPager pager = new TWViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(pages("Lyrics", "Player", "Video"));
        final List<String> heard = new ArrayList<String>();
        pager.addOnPageChangeListener(new TWViewPager.SelectiveOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { heard.add("selected " + position); }
        });

        pager.setCurrentItem(2, false);

        assertEquals("[selected 2]", heard.toString());
    }

    @Test
    public void titleStripShowsTheNeighbouringTitlesAndMarksTheCurrentOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages("Lyrics", "Player", "Video"));
        // Built with an empty Robolectric attribute set, whereas the next test uses the
        // one-argument constructor.
        TWPagerTitleStrip strip = new TWPagerTitleStrip(activity, Robolectric.buildAttributeSet().build());
        // The strip is a child of the pager, so it follows the pager's adapter and current item.
        pager.addView(strip, new ViewPager.LayoutParams());
        activity.setContentView(pager);
        pager.setCurrentItem(1, false);
        // Draining the main looper runs the queued layout and update work; without it, the strip's
        // texts and heights may not be set yet.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // With page 1 current, the previous, current and next texts are the titles at positions 0,
        // 1 and 2.
        assertEquals("Lyrics", strip.getPrevText().getText().toString());
        assertEquals("Player", strip.getCurrentText().getText().toString());
        assertEquals("Video", strip.getNextText().getText().toString());
        // The strip must be taller than its current-title view, so it adds space around the title.
        assertTrue(strip.getHeight() > strip.getCurrentText().getHeight());
    }

    @Test
    public void titleStripBuiltInCodeLaysOutWithVisibleNeighbourTitles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages("Lyrics", "Player", "Video"));
        TWPagerTitleStrip strip = new TWPagerTitleStrip(activity);
        pager.addView(strip, new ViewPager.LayoutParams());
        activity.setContentView(pager);
        pager.setCurrentItem(1, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(strip.getHeight() > strip.getCurrentText().getHeight());
        // An alpha of 0xFF means the previous title is drawn fully opaque, not faded.
        assertEquals(0xFF, Color.alpha(strip.getPrevText().getCurrentTextColor()));
    }
}
