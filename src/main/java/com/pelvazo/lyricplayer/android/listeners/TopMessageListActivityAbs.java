/*
 * A list fragment base that manages optional header views above its list: a pull-to-refresh header
 * and a one-line message header. Each setListAdapter call removes the old headers and detaches the
 * current adapter. It then adds the headers selected by getVisibleItems bit flags and attaches the
 * new adapter, calling subclass hooks around each step. Subclasses override the flags, message
 * text, progress bar id and refresh action. showEmptyList replaces the content with a single
 * disabled row showing getEmptyMessageString.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.Assert;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.library.R;

public abstract class TopMessageListActivityAbs extends AbsListFragment {

   /**
    * Bit flags combined with | and returned by getVisibleItems; for example, 3 shows both headers.
    */
   public final static int ITEM_REFRESH = 1 << 0;
   public final static int ITEM_MESSAGE = 1 << 1;

   /**
    * Kept as one field so the same instance is attached and detached; it forwards to the
    * overridable onRefresh.
    */
   private final PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {
      public void onRefresh() {
         TopMessageListActivityAbs.this.onRefresh();
      }
   };

   public TopMessageListActivityAbs() {
      super();
   }

   @Override
   public void setListAdapter(ListAdapter adapter) {
      removeHeaders();
      onRemoveHeaders(adapter);

      // On older Android versions a ListView accepts header views only while no adapter is set, so
      // the current adapter is detached before headers change.
      if (getListAdapter() != null) {
         super.setListAdapter(null);
      }
      // Fires only if detaching the adapter did not take effect.
      if (getListAdapter() != null) {
         Assert.ASSERT();
      }

      onAddTopHeaders(adapter);
      addHeaders(adapter);
      onAddBottomHeaders(adapter);

      super.setListAdapter(adapter);
   }

   private void removeHeaders() {
      // The refresh header and listener are handled only when the list is a PullToRefreshListView.
      if(getListView() instanceof PullToRefreshListView) {
         PullToRefreshListView plv = (PullToRefreshListView)getListView();
         plv.setOnRefreshListener(null);
         plv.onRefreshComplete();
         plv.removeRefreshHeader();
      }

      // Finds the message header by the id addHeaders gave it.
      View topMessageView = this.getListView().findViewById(R.id.listview_top_message_header);
      if(null!=topMessageView) this.getListView().removeHeaderView(topMessageView);
   }

   private void addHeaders(ListAdapter adapter) {

      int visibleItems = getVisibleItems(adapter);

      // The refresh header needs both the flag and a PullToRefreshListView; otherwise the flag is
      // ignored.
      if( 0!=(visibleItems & ITEM_REFRESH) &&
            (getListView() instanceof PullToRefreshListView)) {
         PullToRefreshListView plv = (PullToRefreshListView)getListView();
         plv.addRefreshHeader();
         // Resets the header to its idle state before the listener is attached.
         plv.onRefreshComplete();
         plv.setOnRefreshListener(mOnRefreshListener);
      }

      if(0!=(visibleItems & ITEM_MESSAGE)) {
         CharSequence msg = getMessageItemText(adapter);
         // A null or empty message suppresses the header even when ITEM_MESSAGE is set.
         if( !TextUtils.isEmpty(msg) ) {
            View view = getLayoutInflater(null).inflate(R.layout.list_item_message, null, false);
            view.setId(R.id.listview_top_message_header);
            final TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(msg);
            // Passing false for isSelectable makes the message header unselectable.
            getListView().addHeaderView(view, null, false);
         }
      }
   }


   protected void showProgressBar() {
      int progressbarId = getProgressBarId();
      // -1 is the default and means there is no progress bar.
      if(progressbarId != -1) {
         View progressbar = this.findViewById(progressbarId);
         if(progressbar != null) progressbar.setVisibility(View.VISIBLE);
      }
   }

   protected void hideProgressBar() {
      int progressbarId = getProgressBarId();
      if (progressbarId != -1) {
         View progressbar = this.findViewById(progressbarId);
         if(progressbar!=null) progressbar.setVisibility(View.GONE);
      }
   }


   /**
    * The default 0 adds no headers.
    */
   protected int getVisibleItems(ListAdapter adapter) {
      return 0;
   }

   protected void onRemoveHeaders(ListAdapter adapter) {}
   protected void onAddTopHeaders(ListAdapter adapter) {}
   protected void onAddBottomHeaders(ListAdapter adapter) {}

   protected CharSequence getMessageItemText(ListAdapter adapter) {
      return null;
   }

   protected int getProgressBarId() {
      return -1;
   }

   protected void onRefresh() {
      // do nothing by default
   }

   protected void showEmptyList() {
      hideProgressBar();

      getListView().setOnScrollListener(null);

      ArrayAdapter<String> adp = new ArrayAdapter<String>(getContext(),
            R.layout.list_item_message, R.id.text) {

         // Every row is disabled, so the message row cannot be tapped.
         @Override
         public boolean isEnabled(int position) {
            return false;
         }
      };

      adp.add(getEmptyMessageString());
      // Goes through the override above, so headers are rebuilt for the empty list as well.
      setListAdapter(adp);
   }


   abstract protected String getEmptyMessageString();

}
