package android.support.v4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** TWPagerTitleStrip, as a pager's title bar, follows the pages and marks the current title. */
@RunWith(RobolectricTestRunner.class)
public class TWPagerTitleStripTest {

    @Test
    public void stripShowsTheNeighbouringTitlesAndMarksTheCurrentOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        final String[] titles = { "Lyrics", "Player", "Video" };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return titles.length; }

            @Override
            public CharSequence getPageTitle(int position) { return titles[position]; }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        TWPagerTitleStrip strip = new TWPagerTitleStrip(activity,
                Robolectric.buildAttributeSet().build());
        pager.addView(strip, new ViewPager.LayoutParams());
        activity.setContentView(pager);
        pager.setCurrentItem(1, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lyrics", strip.getPrevText().getText().toString());
        assertEquals("Player", strip.getCurrentText().getText().toString());
        assertEquals("Video", strip.getNextText().getText().toString());
        assertTrue(strip.getHeight() > strip.getCurrentText().getHeight());
    }
}
