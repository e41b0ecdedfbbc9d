package android.support.v4.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TWViewPager, as a layout inflates it, tells each added listener of item changes once. */
@RunWith(RobolectricTestRunner.class)
public class TWViewPagerTest {

    @Test
    public void itemChangesReachEachListenerOnce() {
        TWViewPager pager = new TWViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return 3; }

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
        final List<String> heard = new ArrayList<String>();
        TWViewPager.SelectiveOnPageChangeListener listener = new TWViewPager.SelectiveOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { heard.add("selected " + position); }

            @Override
            public void setCurrentItem(int itemIndex, boolean smoothScroll) { heard.add("item " + itemIndex); }
        };
        pager.addOnPageChangeListener(listener);
        pager.addOnPageChangeListener(listener);

        pager.setCurrentItem(2, false);
        pager.removeOnPageChangeListener(listener);
        pager.setCurrentItem(1, false);

        assertEquals("[selected 2, item 2]", heard.toString());
    }
}
