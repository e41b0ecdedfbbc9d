/*
 * Lays out the feed items as rows of columnCount cells, followed at the end by two special rows,
 * RETRY and then EXPANDING. The constructor derives the column count from screen width and
 * measures one inflated cell once, so every item row gets the same fixed size. getItemId encodes
 * the row kind: ids below DashboardSpecialView.COUNT are special rows, larger ids are the item row
 * index plus that count. getView decodes the id to build or bind the row, binding item cells
 * through the fragment's helper and special rows through tuneSpecialView.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.R;

import java.util.ArrayList;

final class FeedGridAdapter extends BaseAdapter {
  final DashboardFeedFragmentBase owner;
  /**
   * Same padding on all sides; it sets the gaps around cells and the space above each row.
   */
  private final Rect padding;
  private final Point cellSize;
  private final Point bounds;
  /**
   * Ids given to the cells of an item row, one per column; the five entries let findItemContainer
   * and getView find a cell again.
   */
  private final int[] itemIds;

  /**
   * Screen width split by the base count and passed to tuneDataView; it can differ from cellSize.x,
   * which allows for padding and for mDesc.mColumnCountMin.
   */
  public final int columnWidth;
  public final int columnCount;

  private ArrayList<DashboardSpecialView> specialViews;

  public FeedGridAdapter(final DashboardFeedFragmentBase fragment) {
    owner = fragment;
    final Resources r = owner.getResources();
    final DisplayMetrics dm = r.getDisplayMetrics();

    specialViews = new ArrayList<DashboardSpecialView>();
    specialViews.add(DashboardSpecialView.RETRY);
    specialViews.add(DashboardSpecialView.EXPANDING);

    // Example: width 750 with item width 200 gives 3.75+0.25=4 columns, while 740 gives 3.95,
    // which truncates to 3, so a further column appears once three quarters of it fits. The result
    // is clamped to 1..5.
    int calcColumnCount = (int)((float)dm.widthPixels /
        r.getDimensionPixelSize(R.dimen.dashboard2_feeddataitem_width) + 0.25f);
    int baseColumnNumber = Math.min(Math.max(1, calcColumnCount), 5);
    Log.debug("DashboardFeedFragmentBase[" + owner.mDesc.mId + "]::Adapter::Adapter: src.w=" + dm.widthPixels +
        " calc.col.cnt=" + calcColumnCount + " base.col.cnt=" + baseColumnNumber);
    columnWidth = dm.widthPixels / baseColumnNumber;
    // mDesc.mColumnCountMin acts only as a minimum.
    columnCount = Math.max(baseColumnNumber, owner.mDesc.mColumnCountMin);

    int padPix = owner.getResources().getDimensionPixelSize(R.dimen.dashboard2_padding);
    padding = new Rect(padPix, padPix, padPix, padPix);

    // measure a single cell at the computed column width
    Point nbounds = new Point(dm.widthPixels, 0);
    // Leaves padding before, between and after the columns: 720 px, 3 columns and 8 px padding
    // give (720-32)/3=229.
    Point ncellSize =
        new Point((nbounds.x - padding.left * (columnCount + 1)) / columnCount, 0);
    View cell =
        owner.getLayoutInflater(null).inflate(owner.mDesc.mItemLayoutId, owner.getListView(), false);
    int spec = View.MeasureSpec.UNSPECIFIED;
    // Exact width with unspecified height gives the cell's natural height; each row is that plus
    // the top padding, so all cells are assumed to share the measured height.
    cell.measure(View.MeasureSpec.makeMeasureSpec(ncellSize.x, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, spec));
    ncellSize.y = cell.getMeasuredHeight();
    nbounds.y = ncellSize.y + padding.top;
    cellSize = ncellSize;
    bounds = nbounds;

    itemIds = new int[] {
        R.id.dashboard2_feeddata_item0, R.id.dashboard2_feeddata_item1,
        R.id.dashboard2_feeddata_item2, R.id.dashboard2_feeddata_item3,
        R.id.dashboard2_feeddata_item4 };
  }

  @Override
  public final int getCount() {
    // Item rows round up: 7 items in 3 columns give (7+2)/3=3 rows, plus 2 special rows, 5 in
    // total; an empty feed gives only the special rows.
    return specialViews.size() +
        (owner.mDesc.mItems.size() + columnCount - 1) / columnCount;
  }

  @Override
  public final Object getItem(int pos) {
    // Rows have no single data object; getView reads owner.mDesc.mItems directly.
    return null;
  }

  @Override
  public final long getItemId(int pos) {
    int id = -1;
    if(pos >= 0) {
      final int count = getCount();
      if(pos < count) {
        int specialStart = count - specialViews.size();
        // Example with 5 rows: positions 3 and 4 map to the RETRY and EXPANDING ordinals, and
        // position 1 gets DashboardSpecialView.COUNT+1; out-of-range positions give -1.
        id = pos >= specialStart ? specialViews.get(pos - specialStart).ordinal()
            : (DashboardSpecialView.COUNT + pos);
      }
    }
    return id;
  }

  @Override
  public final int getViewTypeCount() {
    return DashboardSpecialView.COUNT + 5; // possible numbers of items in a
                                           // row
  }

  @Override
  public final int getItemViewType(int pos) {
    int type = -1;
    if(pos >= 0) {
      final int count = getCount();
      if(pos < count) {
        int specialStart = count - specialViews.size();
        // Every item row shares one type, so a recycled item row always has columnCount cells;
        // special rows use their ordinal as their type.
        type = pos >= specialStart ? specialViews.get(pos - specialStart).ordinal() : (columnCount - 1 +
            DashboardSpecialView.COUNT);
      }
    }
    return type;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    final int iid = (int)getItemId(position);
    if(iid >= 0) {
      DashboardSpecialView surface = null;
      if(iid < DashboardSpecialView.COUNT)
        surface = DashboardSpecialView.values()[iid];

      if(row == null) {
        if(surface == null) {
          RelativeLayout layout = new RelativeLayout(owner.getActivity());
          layout.setLayoutParams(new AbsListView.LayoutParams(bounds.x, bounds.y));
          LayoutInflater i = owner.getLayoutInflater(null);

          // Spreads the leftover width over columnCount+1 gaps: width 720 and cells of 229 in 3
          // columns give 8.25, placing cells at left margins 8, 246 and 483.
          float spacer = (bounds.x - cellSize.x * columnCount) / (columnCount + 1.0f);
          for(int k = 0; k < columnCount; k++) {
            View cell = i.inflate(owner.mDesc.mItemLayoutId, layout, false);
            // The column id lets the binding loop below and findItemContainer locate this cell.
            cell.setId(itemIds[k]);
            cell.setVisibility(View.INVISIBLE); // doesn't receive click
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellSize.x, cellSize.y);
            params.setMargins(cellSize.x * k + Math.round((k + 1) * spacer), padding.top, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout.addView(cell, params);
          }
          row = layout;
        } else
          row = owner.getLayoutInflater(null)
              .inflate(surface.mLayoutId, parent, false);
        row.setClickable(true);
      }

      if(surface != null)
        owner.tuneSpecialView(surface, row);
      else {
        int ooc = owner.mDesc.mItems.size();
        // Example: id DashboardSpecialView.COUNT+2 with 3 columns covers items 6, 7 and 8; cells
        // past the last item are hidden.
        int idx = (iid - DashboardSpecialView.COUNT) * columnCount;
        for(int k = 0; k < columnCount; k++) {
          View iview = row.findViewById(itemIds[k]);
          if(idx < ooc) {
            iview.setVisibility(View.VISIBLE);
            SongboxListItemInfo s = owner.mDesc.mItems.get(idx);
            owner.mHelper.tuneDataView(s, iview, columnWidth, false);
          } else
            iview.setVisibility(View.INVISIBLE);
          idx++;
        }
      }
    }
    return row;
  }

  /**
   * Walks up through the parents of a clicked view until one carries a cell id, stopping at the
   * ListView; returns null when the view is not inside a cell.
   */
  public final View findItemContainer(View v) {
    View pv = null;
    View root = owner.getListView();
    while(v != null && v != root) {
      int id = v.getId();
      int k = 0;
      for(; k < itemIds.length; k++) {
        if(itemIds[k] == id)
          break;
      }
      if(k < itemIds.length) {
        pv = v;
        break;
      }
      Object pvo = v.getParent();
      v = (pvo instanceof View ? (View)pvo : null);
    }
    return pv;
  }
}
