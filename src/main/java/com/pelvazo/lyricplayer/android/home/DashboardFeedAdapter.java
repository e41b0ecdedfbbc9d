/*
 * Lays out the dashboard list in three bands: leading special rows (a general header, horizontal
 * on wide screens, then the feed selector), rows of the current feed's items placed side by side
 * in columns, and trailing retry and expanding rows. The constructor fixes a base column count
 * from the screen width; each feed gets the larger of that count and its own column setting. Item
 * ids and view types encode special rows by enum ordinal and feed rows offset by
 * DashboardSpecialView.count. getView decodes the id to choose a special view or the slice of
 * items to bind, and refreshItem rebinds a single cell in place.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;
import java.util.HashMap;

final class DashboardFeedAdapter
        extends BaseAdapter {
    final DashboardFragment fragment;
    /**
     * Screen width split evenly over the base column count; for example, 1080 px over 3 columns
     * gives 360 px.
     */
    public final int columnWidth;
    /**
     * Column count per feed, never below the base count. getCount, getItemViewType and getView
     * unbox it without a null check, so currentFeed must be one of the feedTabs keys present at
     * construction.
     */
    public HashMap<DashboardFeed, Integer> columnCountByFeed;
    /**
     * Ids given to the cells of a feed row, one per column, so getView and refreshItem can find
     * cells by id.
     */
    private final int[] itemViewIds = {
            R.id.dashboard2_feeddata_item0,
            R.id.dashboard2_feeddata_item1,
            R.id.dashboard2_feeddata_item2,
            R.id.dashboard2_feeddata_item3,
            R.id.dashboard2_feeddata_item4 };
    private ArrayList<DashboardSpecialView> leadingSpecialViews;
    private ArrayList<DashboardSpecialView> trailingSpecialViews;

    public DashboardFeedAdapter(DashboardFragment dashboardfragment) {
        super();
        fragment = dashboardfragment;
        Resources resources = dashboardfragment.getResources();
        android.util.DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        leadingSpecialViews = new ArrayList();
        // Use the horizontal header when the screen is much wider than tall
        boolean flag;
        // The header is horizontal when width is at least 1.5 times height: 1280x720 gives 1280 >=
        // 1080, so true; 720x1280 gives false.
        if (displaymetrics.widthPixels >= Math.round(1.5F * (float) displaymetrics.heightPixels))
            flag = true;
        else
            flag = false;
        Log.debug((new StringBuilder()).append("DashboardFragment::Adapter::Adapter: src.w=").append(displaymetrics.widthPixels).append(" src.h=").append(displaymetrics.heightPixels).append(" show.horz=").append(flag).toString());
        ArrayList arraylist = leadingSpecialViews;
        Object obj;
        if (!flag)
            obj = DashboardSpecialView.GENERAL;
        else
            obj = DashboardSpecialView.GENERAL_HORZ;
        arraylist.add(obj);
        leadingSpecialViews.add(DashboardSpecialView.FEED_SELECTOR);
        trailingSpecialViews = new ArrayList();
        trailingSpecialViews.add(DashboardSpecialView.RETRY);
        trailingSpecialViews.add(DashboardSpecialView.EXPANDING);
        // Adding 0.25 before truncating rounds up only large fractions. With a 400 px item width,
        // 1100 px gives 2.75+0.25=3 columns, but 1080 px gives 2.7+0.25=2.95, so 2.
        int i = (int) (0.25F + (float) displaymetrics.widthPixels / (float) resources.getDimensionPixelSize(R.dimen.dashboard2_feeddataitem_width));
        // At most five columns, one per item view id
        int k = Math.min(Math.max(1, i), 5);
        Log.debug((new StringBuilder()).append("DashboardFragment::Adapter::Adapter: src.w=").append(displaymetrics.widthPixels).append(" calc.col.cnt=").append(i).append(" base.col.cnt=").append(k).toString());
        columnWidth = displaymetrics.widthPixels / k;
        columnCountByFeed = new HashMap();
        // Stores, for every feed tab, the larger of the base count and the tab's own columns, then
        // returns.
        java.util.Iterator iterator = fragment.feedTabs.values().iterator();
        do {
            if (!iterator.hasNext())
                return;
            DashboardFeedDesc dashboardfeeddesc = (DashboardFeedDesc) iterator.next();
            columnCountByFeed.put(dashboardfeeddesc.feed, Integer.valueOf(Math.max(k, dashboardfeeddesc.columns)));
        } while (true);
    }

    @Override
    public final int getCount() {
        int i = ((Integer) columnCountByFeed.get(fragment.currentFeed)).intValue();
        int j = leadingSpecialViews.size() + trailingSpecialViews.size();
        // Feed rows are the item count divided by the column count, rounded up, plus all special
        // rows. For example, 7 items in 3 columns give (2+7)/3=3 rows; with 2 leading and 2
        // trailing views that makes 7 rows, and an empty feed leaves only the 4 special rows.
        return ((i + -1) + ((DashboardFeedDesc) fragment.feedTabs.get(fragment.currentFeed)).items.size()) / i + j;
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // Positions outside 0..getCount()-1 get -1.
        int id = -1;
        if (i >= 0) {
            int j = leadingSpecialViews.size();
            if (i < j) {
                id = leadingSpecialViews.get(i).ordinal();
            } else {
                int k = getCount();
                if (i < k) {
                    // Trailing rows take the last positions. A feed row's id is its index among
                    // feed rows plus DashboardSpecialView.count, so with 2 leading rows, position
                    // 3 gets id count+1, above every id getView treats as special.
                    int l = k - trailingSpecialViews.size();
                    if (i >= l)
                        id = trailingSpecialViews.get(i - l).ordinal();
                    else
                        id = i - j + DashboardSpecialView.count;
                }
            }
        }
        return (long) id;
    }

    @Override
    public final int getItemViewType(int i) {
        int type = -1;
        if (i >= 0) {
            int j = leadingSpecialViews.size();
            if (i < j) {
                type = leadingSpecialViews.get(i).ordinal();
            } else {
                int k = getCount();
                if (i < k) {
                    int l = k - trailingSpecialViews.size();
                    if (i >= l) {
                        type = trailingSpecialViews.get(i - l).ordinal();
                    } else {
                        // All rows of one feed share one type (five times feed ordinal plus column
                        // count minus one plus DashboardSpecialView.count), so a recycled row always
                        // carries cells built for that feed. For example, feed ordinal 2 with 3
                        // columns gives count+12.
                        int i1 = fragment.currentFeed.ordinal();
                        type = i1 * 5 + ((Integer) columnCountByFeed.get(fragment.currentFeed)).intValue() - 1 + DashboardSpecialView.count;
                    }
                }
            }
        }
        return type;
    }

    @Override
    public final int getViewTypeCount() {
        // Reserves five type slots per feed after the special types.
        return DashboardSpecialView.count + DashboardFeed.values().length * 5;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        DashboardSpecialView dashboardspecialview;
        View view1;
        // Decoding the id rather than the position tells special rows from feed rows. An id of -1
        // skips all binding and returns the passed view unchanged.
        int j = (int) getItemId(i);
        view1 = view;
        if (j >= 0) {
            if (j < DashboardSpecialView.count)
                dashboardspecialview = DashboardSpecialView.values()[j];
            else
                dashboardspecialview = null;
            DashboardFeedDesc dashboardfeeddesc = (DashboardFeedDesc) fragment.feedTabs.get(fragment.currentFeed);
            view1 = view;
            if (view1 == null) {
                LayoutInflater layoutinflater = fragment.getLayoutInflater(null);
                if (dashboardspecialview == null) {
                    // A feed row holds one hidden cell per column
                    int k = ((Integer) columnCountByFeed.get(fragment.currentFeed)).intValue();
                    int i1 = fragment.getResources().getDimensionPixelSize(R.dimen.dashboard2_padding);
                    LinearLayout linearlayout = new LinearLayout(fragment.getActivity());
                    linearlayout.setOrientation(0);
                    linearlayout.setPadding(i1, i1, i1, 0);
                    // The third argument records the row's view type in its list layout params.
                    linearlayout.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, -2, getItemViewType(i)));
                    for (int l = 0; l < k; l++) {
                        // Each cell is inflated from the feed's titleResId layout and starts
                        // invisible. With width 0 and weight 2, every cell takes an equal share of
                        // the row; cells after the first get a left margin equal to the padding.
                        View view2 = layoutinflater.inflate(dashboardfeeddesc.titleResId, linearlayout, false);
                        view2.setId(itemViewIds[l]);
                        view2.setVisibility(4);
                        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(0, -1, 2.0F);
                        int j1 = 0;
                        if (l > 0)
                            j1 = i1;
                        layoutparams.setMargins(j1, 0, 0, 0);
                        linearlayout.addView(view2, layoutparams);
                    }

                    view1 = linearlayout;
                } else {
                    view1 = layoutinflater.inflate(dashboardspecialview.textResId, viewgroup, false);
                }
                view1.setClickable(true);
            }
            if (dashboardspecialview != null) {
                fragment.bindSpecialView(dashboardspecialview, view1);
            } else {
                int i2 = ((Integer) columnCountByFeed.get(fragment.currentFeed)).intValue();
                int j2 = dashboardfeeddesc.items.size();
                // The first item index for this row is the column count times the feed-row index
                // recovered from the id. For example, id count+1 with 3 columns binds items 3, 4
                // and 5.
                int k2 = i2 * (j - DashboardSpecialView.count);
                for (int l2 = 0; l2 < i2; l2++) {
                    View view3 = view1.findViewById(itemViewIds[l2]);
                    // Cells past the last item become invisible (4) rather than gone, so the
                    // remaining cells keep their column width.
                    if (k2 < j2) {
                        view3.setVisibility(0);
                        fragment.bindFeedItem((SongboxListItemInfo) dashboardfeeddesc.items.get(k2), view3);
                    } else {
                        view3.setVisibility(4);
                    }
                    k2++;
                }

            }
        }
        return view1;
    }

    /**
     * Rebinds one cell after its item has changed. Starting from the clicked view, it climbs
     * through parents until it finds a view whose id is in itemViewIds, stopping at the ListView
     * or at a non-View parent. A null item or no matching cell does nothing.
     */
    public final void refreshItem(View view, SongboxListItemInfo songboxlistiteminfo) {
        if (songboxlistiteminfo != null) {
            View view1 = null;
            ListView listview = fragment.getListView();
            // Walk up from the clicked view to the feed cell that contains it
            for (; view != null && view != listview; ) {
                int i = view.getId();
                int j = 0;
                do {
                    if (j >= itemViewIds.length || itemViewIds[j] == i)
                        break;
                    j++;
                } while (true);
                if (j < itemViewIds.length) {
                    view1 = view;
                    break;
                }
                ViewParent viewparent = view.getParent();
                if (viewparent instanceof View)
                    view = (View) viewparent;
                else
                    view = null;
            }

            if (view1 != null) {
                fragment.bindFeedItem(songboxlistiteminfo, view1);
                // Only that one cell is redrawn, instead of notifying the whole adapter.
                view1.invalidate();
            }
        }
    }
}
