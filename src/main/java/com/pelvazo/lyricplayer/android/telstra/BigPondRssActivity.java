/*
 * Shows a list of items fetched from an RSS feed inside a list fragment. Each time the fragment is
 * shown, it cancels any fetch still running and starts a new FetchBigPondRss task. That task calls
 * BigPondRssParser.getRssItems off the UI thread and, unless cancelled, hands a non-empty list to
 * RssAdapter or shows a long error toast. The fragment and the task share mFetchTask, which holds
 * the one fetch in flight and is set to null on completion or on hide. Tapping a row opens that
 * item's link through an ACTION_VIEW intent.
 */
package com.pelvazo.lyricplayer.android.telstra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.concurrent.AbsAsyncTask;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.library.R;

import java.util.List;

public class BigPondRssActivity extends AbsListFragment {
    //===========================================================
    //= Fields
    //===========================================================
    private FetchBigPondRss mFetchTask;
    
    //===========================================================
    //= Basic Overrides
    //===========================================================
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    
    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.bigpond_top_10);
    }
    
    //===========================================================
    //= Runtime Lifecycle
    //===========================================================

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.list_scrollable_loading, container,
                false);
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Cancelling the old task first means its late result is dropped by the isCancelled check
        // in onPostExecute, instead of replacing the newer list.
        if (mFetchTask != null) {
            mFetchTask.cancel();
        }
        mFetchTask = new FetchBigPondRss();
        mFetchTask.execute();
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        // After a hide no task is tracked, so a later onFragmentShow has nothing to cancel and
        // simply starts a fresh fetch.
        if (mFetchTask != null) {
            mFetchTask.cancel();
            mFetchTask = null;
        }
    }

    //===========================================================
    //= UI Management
    //===========================================================
    
    private void showCommunicationError() {
        Toast.makeText(getContext(), R.string.communications_error,
                Toast.LENGTH_LONG).show();
    }
    
    private void showResults(List<BigPondRssParser.Item> results) {
        // A new adapter is built on every successful fetch, and thumbnails load through the
        // activity's shared RemoteImageLoader.
        ListAdapter adapter = new RssAdapter(getLayoutInflater(null), results,
                getFragmentActivity().getDataCache().getRemoteImageLoader());
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item is read from the row tag set in RssAdapter.getView, not looked up by position,
        // so the click always uses the item that row was last bound to.
        BigPondRssParser.Item item = (BigPondRssParser.Item) v.getTag();
        String url = item.link_url;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    //===========================================================
    //= Inner Classes
    //===========================================================
    private static class RssAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<BigPondRssParser.Item> mItems;
        RemoteImageLoader mImageLoader;
        
        /**
         * The list is kept by reference; getCount and getItem read it directly.
         */
        public RssAdapter(LayoutInflater inflater, List<BigPondRssParser.Item> items, RemoteImageLoader imageLoader) {
            super();
            mItems = items;               
            mInflater = inflater;
            mImageLoader = imageLoader;
        }
        
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since items carry no id of their own.
            return i;
        }

        /**
         * Rows are recycled; the thumbnail is only set when an item has a thumb URL and is
         * hidden otherwise.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v;
            if (view != null) {
                v = view;
            } else {
                v = mInflater.inflate(R.layout.big_pond_list_item, viewGroup, false);
            }
            
            BigPondRssParser.Item item = (BigPondRssParser.Item) getItem(i);
            
            RemoteImageView2 thumb = (RemoteImageView2)v.findViewById(R.id.icon);
            // An empty string is treated like null, so only a non-empty thumb URL shows the image
            // view. initialize and setUrl run on every bind because a recycled row may have been
            // hidden or bound to another URL.
            if (item.thumb_url != null && item.thumb_url.length() > 0) {
                thumb.initialize(mImageLoader, BitmapCache.BitmapType.URL);
                thumb.setUrl(item.thumb_url);
                thumb.setVisibility(View.VISIBLE);
            } else {
                thumb.setVisibility(View.GONE);
            }
            
            TextView textView = (TextView)v.findViewById(R.id.title);
            textView.setText(item.title);
            textView.setVisibility(View.VISIBLE);
            // onListItemClick reads this tag to find the tapped item.
            v.setTag(item);
            
            return v;
        }
    }

    //===========================================================
    //= Inner Classes
    //===========================================================
    private class FetchBigPondRss extends AbsAsyncTask<Void, Void, List<BigPondRssParser.Item>> {
        /**
         * Runs off the UI thread. A CommunicationException from the parser is swallowed and leaves
         * result null, which onPostExecute turns into the error toast. The parser also returns
         * null when it finds fewer than two items.
         */
        @Override
        protected List<BigPondRssParser.Item> doInBackground(Void... params) {
            List<BigPondRssParser.Item> result = null;
            try {
                result = BigPondRssParser.getRssItems();
            } catch (CommunicationException e) {}
            return result;
        }
        
        @Override
        protected void onPostExecute(List<BigPondRssParser.Item> results) {
            // A cancelled task touches neither the UI nor mFetchTask, which may already belong to
            // a newer task.
            if(!isCancelled()) {
                mFetchTask = null;
                // Both null and an empty list count as failure; for example, a feed with zero
                // items shows the communications error toast.
                if (results != null && results.size() != 0) {
                    showResults(results);
                } else {
                    showCommunicationError();
                }
            }
        }
    }
}
